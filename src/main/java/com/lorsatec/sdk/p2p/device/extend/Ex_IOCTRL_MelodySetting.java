/*
 * Reads and sends a doorbell melody setting of track, interval and volume through the P2PDev given
 * to the constructor. Track and volume are one-based on the wire and zero-based here:
 * sendMelodySetting adds 1 and setData subtracts 1, so callers always work with zero-based
 * indexes.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRL_MelodySetting {


    public static final int SET_RVDP_DOOR_BELL_REQ = 0x00000061;
    public static final int SET_RVDP_DOOR_BELL_RESP = 0x00000062;
    public static final int GET_RVDP_DOOR_BELL_REQ = 0x00000098;
    public static final int GET_RVDP_DOOR_BELL_RESP = 0x00000099;
    public static final int LEN_HEAD = 8;


    private P2PDev m_curCamera = null;


    private byte mMelodyTrack = 0;
    private byte mMelodyInterval = 0;
    private byte mMelodyVolume = 0;

    public Ex_IOCTRL_MelodySetting(P2PDev curCamera) {
        m_curCamera = curCamera;
    }

    public Ex_IOCTRL_MelodySetting () {

    }

    private void reset() {
        mMelodyTrack = 0;
        mMelodyInterval = 0;
        mMelodyVolume = 0;
    }


    public void fetchMelodySetting() {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);
        DebugName.Debug(DebugName.MELODY_SETTING, "fetchMelodySetting", "Ex_IOCTRL_MelodySetting");
        m_curCamera.sendIOCtrl_outer(GET_RVDP_DOOR_BELL_REQ, buf, buf.length);
    }

    public int getMelodyTrack() {
        // Out-of-range values return 0; a device byte of 0 is stored as -1 and so reads back as
        // track 0.
        if (mMelodyTrack < 0 || mMelodyTrack > 5) {
            return 0;
        }

        return mMelodyTrack;
    }

    public int getMelodyVolume() {
        if (mMelodyVolume < 0 || mMelodyVolume > 3) {
            return 0;
        }

        return mMelodyVolume;
    }

    public void sendMelodySetting(int track, int volume) {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);


        // Example: track 2 and volume 0 send bytes 3 and 1; byte 1, the interval, is sent as 0.
        buf[0] = (byte) (track + 1);
        buf[2] = (byte) (volume + 1);

        DebugName.Debug(DebugName.MELODY_SETTING, "sendMelodySetting", "Ex_IOCTRL_MelodySetting"
                , "mMelodyTrack=" + (track + 1) + " mMelodyVolume=" + (volume + 1));
        m_curCamera.sendIOCtrl_outer(SET_RVDP_DOOR_BELL_REQ, buf, buf.length);
    }


    public void setData(byte[] data) {
        mMelodyTrack = data[0];
        mMelodyInterval = data[1];
        mMelodyVolume = data[2];

        // Only track and volume are shifted; the interval stays as received.
        mMelodyTrack--;
        mMelodyVolume--;
    }
}
