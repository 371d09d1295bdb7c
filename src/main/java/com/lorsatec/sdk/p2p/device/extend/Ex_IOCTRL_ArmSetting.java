/*
 * Builds and parses the arm and siren control payloads of a device. setArmSetting and
 * setSirenSetting encode a 44-byte request with the getBytes overloads and send it through the
 * P2PDev given to the constructor, getArmSettingStatus sends a query, and setData decodes a reply
 * into arm, siren, schedule and authorization fields. bArmEnable is shared state: setSirenSetting
 * resends it unchanged, and setArmSetting updates it only after a positive send result.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRL_ArmSetting {

    private P2PDev m_curCamera = null;


    public static final int SET_ARM_REQ = 0x000000BA;
    public static final int SET_ARM_RESP= 0x000000BB;
    public static final int GET_ARM_REQ = 0x000000BC;
    public static final int GET_ARM_RESP = 0x000000BD;


    public static final int LEN_HEAD = 44;


    // If internet camera is armed or not.
    private boolean bArmEnable = false;

    /**
     * Siren volume as a position index, taken from byte 1 of a reply.
     */
    private int posSiren_volume = 0;

    // Siren duration in seconds
    private int siren_dur = 60;




    private boolean  bScheduleArmEnable = false;
    private int mScheduleArmHour = 0;
    private int mScheduleArmMin = 0;
    private int mScheduleArmRepeatWday = 0;


    private boolean  bScheduleDisarmEnable = false;
    private int mScheduleDisArmHour = 0;
    private int mScheduleDisArmMin = 0;
    private int mScheduleDisArmRepeatWday = 0;



    private byte mArmHour = 0;
    private byte mArmMin = 0;
    private byte mArmRepeatWday = 0;


    private boolean bDisarmEnable = false;
    private byte mDisArmHour = 0;
    private byte mDisArmMin = 0;
    private byte mDisArmRepeatWday = 0;


    /**
     * Filled only by setData from byte 12; isAuthorized returns it.
     */
    private boolean bAuthodized = false;
    private byte[] admin_password = new byte[32];




    public boolean isArmEnable() {
        return bArmEnable;
    }

    // The device reports 0 when authorized
    public boolean isAuthorized() {
        return bAuthodized;
    }



    /**
     * Sends the current arm flag along with the new siren values, so this call does not change the
     * arm state; both values are cut to their low 8 bits.
     */
    public int setSirenSetting(int siren_Volume_pos, int sirenDur) {
        byte[] buf = getBytes(isArmEnable(), siren_Volume_pos, sirenDur);
        int ret = m_curCamera.sendIOCtrl_outer(SET_ARM_REQ, buf, buf.length);

        return ret;

    }

    public int setArmSetting(boolean isArm, String str) {
        byte[] buf = getBytes(isArm, str);
        int iRet = m_curCamera.sendIOCtrl_outer(SET_ARM_REQ, buf, buf.length);
        // The local flag follows the request only when sendIOCtrl_outer returns a positive value,
        // so a failed send keeps the previous state.
        if (iRet > 0) {
            bArmEnable = isArm;
        }
        return iRet;
    }

    public int getArmSettingStatus() {
        // The query payload is 8 zero bytes, smaller than LEN_HEAD.
        byte[] buf = new byte[8];
        return m_curCamera.sendIOCtrl_outer(GET_ARM_REQ, buf, buf.length);
    }



    public byte[] getBytes(boolean isArm, String passw) {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);

        int indexof = 0;
        buf[indexof++] = (isArm) ? (byte)1 : (byte) 0;
        // Bytes 1..11 stay zero and the password starts at offset 12, so with 44 bytes it can take
        // at most 32 encoded bytes in the platform default charset before arraycopy throws
        // IndexOutOfBoundsException.
        indexof = 12;

        System.arraycopy(passw.getBytes(), 0, buf, indexof, passw.getBytes().length);
        return buf;
    }
    public byte[] getBytes(boolean isArm, int pos_siren_volume, int sirenDur) {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);

        int indexof = 0;
        buf[indexof++] = (isArm) ? (byte)1 : (byte) 0;
        buf[indexof++] = (byte)pos_siren_volume;
        buf[indexof++] = (byte)sirenDur;


        return buf;
    }

    /**
     * Maps the duration in seconds to a list position: 15 gives 0, 30 gives 1, 60 gives 2, and any
     * other value gives 0.
     */
    public int getSirenDuringPosition() {
        int ret = 0;
        switch (siren_dur) {
            case 15:
                ret = 0;
                break;
            case 30:
                ret = 1;
                break;
            case 60:
                ret = 2;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }


    public int getSirenVolumePosition() {
        return posSiren_volume;
    }

    public void setData(byte[] data) {
        int indexof = 0;
        bArmEnable = ((data[indexof++] & 0xff) == 0x01);
        // Volume and duration bytes are read signed, with no 0xff mask.
        posSiren_volume = data[indexof++];
        siren_dur = data[indexof++];
        // Byte 3 is skipped; the arm and disarm schedule blocks start at byte 4 and byte 8, each
        // as enable, hour, minute, weekday mask.
        indexof++;

        bScheduleArmEnable = ((data[indexof++] & 0xff) == 0x01);
        mScheduleArmHour = data[indexof++];
        mScheduleArmMin = data[indexof++];
        mScheduleArmRepeatWday = data[indexof++];

        bScheduleDisarmEnable = ((data[indexof++] & 0xff) == 0x01);
        mScheduleDisArmHour = data[indexof++];
        mScheduleDisArmMin = data[indexof++];
        mScheduleDisArmRepeatWday = data[indexof++];

        // Reading byte 12 means data must hold at least 13 bytes.
        bAuthodized = (data[indexof++] == 0);

    }


    public Ex_IOCTRL_ArmSetting(P2PDev curCamera) {
        m_curCamera = curCamera;
    }




    /**
     * Builds a parsed copy with no camera, so the send methods cannot be used on such an instance.
     */
    public Ex_IOCTRL_ArmSetting(byte[] data) {
        setData(data);
    }


    public Ex_IOCTRL_ArmSetting() {
    }
}
