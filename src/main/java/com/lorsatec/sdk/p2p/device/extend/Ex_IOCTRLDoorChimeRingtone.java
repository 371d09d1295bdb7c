/*
 * Holds four doorbell chime settings read from a reply and builds the eight-byte set request,
 * which carries only the RF433 chime index at byte 3. On the wire the chime index is one higher
 * than the ringtone number that the getter and setter use.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLDoorChimeRingtone {

    public static final int GET_RVDP_DOOR_BELL_REQ = 0x98;
    public static final int GET_RVDP_DOOR_BELL_RESP = 0x99;
    public static final int SET_RVDP_DOOR_BELL_REQ = 0x61;
    public static final int SET_RVDP_DOOR_BELL_RESP = 0x62;
    public static final int LEN_HEAD = 8;

    private byte doorbellIndex = 0;
    private byte doorbellInterval = 0;
    private byte doorbellVolume = 0;
    private byte rf433ChimeIndex = 0;

    public Ex_IOCTRLDoorChimeRingtone() {
        reset();
    }

    public Ex_IOCTRLDoorChimeRingtone(byte[] data) {
        this.getData(data);
    }

    private void reset() {
        doorbellIndex = 0;
        doorbellInterval = 0;
        doorbellVolume = 0;
        rf433ChimeIndex = 0;
    }

    public byte[] getBytes() {
        byte[] pIoCtrlBuf = new byte[LEN_HEAD];
        Arrays.fill(pIoCtrlBuf, (byte)0);
        pIoCtrlBuf[3] = this.rf433ChimeIndex;

        return pIoCtrlBuf;
    }

    /**
     * Copies bytes 0-3 in order with no length check, so data needs at least four bytes.
     */
    public void getData(byte[] data) {
        this.doorbellIndex = data[0];
        this.doorbellInterval = data[1];
        this.doorbellVolume = data[2];
        this.rf433ChimeIndex = data[3];
    }

    /**
     * A raw 0 reports 254 and a raw 0xFF reports 255; other values drop by one, so a raw 5 gives
     * ringtone 4.
     */
    public int getRF433DoorChimeRingtone() {
        int rtn = rf433ChimeIndex & 0xFF;
        switch (rtn) {
            case 0x0:
                rtn = 254;
                break;
            case 0xFF:
                rtn = 255;
                break;
            default:
                rtn = (rf433ChimeIndex & 0xFF) - 1;
        }
        return rtn;
    }

    public void setRF433DoorChimeRingtone(int ringtone) {
        this.rf433ChimeIndex = (byte)(ringtone+1);
    }
}
