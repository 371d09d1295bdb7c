/*
 * Reads and switches a device's external Wi-Fi through control messages sent via the P2PDev passed
 * in. fetchWifiController sends a zeroed 8-byte query, changeWifiStatus sends the on/off request,
 * and setData decodes a reply into the enable flag and frequency.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRLWifiExternSetting {

    public static final int SETWIFI_EXTERN_REQ = 0x000000ca;
    public static final int SETWIFI_EXTERN_RESP = 0x000000cb;
    public static final int GETWIFI_EXTERN_REQ = 0x000000cc;
    public static final int GETWIFI_EXTERN_RESP = 0x000000cd;

    public static final int LEN_HEAD = 8;

    private P2PDev m_curCamera = null;
    private boolean bEnable = false;
    private int freq = 0;


    public void changeWifiStatus(boolean isChecked) {
        DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "changeWifiStatus", "ActivitySettingAdvanced", "isChecked=" + isChecked);
        byte[] buf = setBytes(isChecked, 0);
        // Requires m_curCamera to be non-null, whereas fetchWifiController skips the send when it
        // is null.
        m_curCamera.sendIOCtrl_outer(SETWIFI_EXTERN_REQ, buf, buf.length);
    }

    public void fetchWifiController() {
        if (m_curCamera != null) {
            byte[] buf = getZeroBytes();
            m_curCamera.sendIOCtrl_outer(GETWIFI_EXTERN_REQ, buf, buf.length);
        }
    }

    private void reset() {
        bEnable = false;
        freq = 0;
    }

    public boolean getEnable() {
        return bEnable;
    }

    public byte[] getZeroBytes() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);

        return data;
    }

    public byte[] setBytes(boolean mode, int fq) {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);

        // Byte 0 is 1 for on and 0 for off, byte 1 is the low 8 bits of fq, and bytes 2..7 stay
        // zero.
        data[0] = (byte) ((mode) ? 1 : 0);
        data[1] = (byte) (fq);

        return data;
    }

    public void setData(byte[] data) {
        // Only exactly 1 counts as enabled; freq keeps the byte's sign, so 0xFF gives -1. data
        // needs at least 2 bytes.
        this.bEnable = ((data[0] & 0xff) == 1);
        this.freq = data[1];
    }

    public Ex_IOCTRLWifiExternSetting(P2PDev curCamera, byte[] data) {
        m_curCamera = curCamera;
        setData(data);
    }

    public Ex_IOCTRLWifiExternSetting(P2PDev curCamera) {
        m_curCamera = curCamera;
        reset();
    }


}
