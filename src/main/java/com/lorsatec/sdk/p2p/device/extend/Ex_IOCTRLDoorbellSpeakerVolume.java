/*
 * Parses an audio-settings reply that holds output and input codec, sample rate, bit depth,
 * channel, volume and ECC bytes, and builds the 16-byte set request. Only the output volume is
 * exposed. On the wire it is one higher than the value callers use.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLDoorbellSpeakerVolume {

    public static final int GET_AUDIO_SETTING_REQ = 0xC8;
    public static final int GET_AUDIO_SETTING_RESP = 0xC9;
    public static final int SET_AUDIO_SETTING_REQ = 0xC6;
    public static final int SET_AUDIO_SETTING_RESP = 0xC7;
    public static final int LEN_HEAD = 16;

    private byte out_CODECID = 0;
    private byte out_SAMPLERATE = 0;
    private byte out_DATABITS = 0;
    private byte out_CHANNEL = 0;
    private int out_VOLUME = 0;
    private byte out_ECC = 0;
    private byte in_CODECID = 0;
    private byte in_SAMPLERATE = 0;
    private byte in_DATABITS = 0;
    private byte in_CHANNEL = 0;
    private byte in_VOLUME = 0;
    private byte in_ECC = 0;

    public Ex_IOCTRLDoorbellSpeakerVolume() {
        this.reset();
    }

    public Ex_IOCTRLDoorbellSpeakerVolume(byte[] data) {
        this.getData(data);
    }

    private void reset() {
        this.out_CODECID = 0;
        this.out_SAMPLERATE = 0;
        this.out_DATABITS = 0;
        this.out_CHANNEL = 0;
        this.out_VOLUME = 0;
        this.out_ECC = 0;
        this.in_CODECID = 0;
        this.in_SAMPLERATE = 0;
        this.in_DATABITS = 0;
        this.in_CHANNEL = 0;
        this.in_VOLUME = 0;
        this.in_ECC = 0;
    }

    /**
     * Output fields come from bytes 0-5 and input fields from bytes 9-14; bytes 6-8 are skipped,
     * so data needs at least 15 bytes.
     */
    public void getData(byte[] data) {
        this.out_CODECID = data[0];
        this.out_SAMPLERATE = data[1];
        this.out_DATABITS = data[2];
        this.out_CHANNEL = data[3];
        this.out_VOLUME = data[4];
        this.out_ECC = data[5];
        this.in_CODECID = data[9];
        this.in_SAMPLERATE = data[10];
        this.in_DATABITS = data[11];
        this.in_CHANNEL = data[12];
        this.in_VOLUME = data[13];
        this.in_ECC = data[14];
    }

    /**
     * Undoes the wire offset: a raw 6 gives 5. A raw 0 gives 0, and so does any byte from 0x80 up,
     * because it was stored sign-extended.
     */
    public int getOutVolume() {
        int rtn = this.out_VOLUME;

        if (rtn > 0) {
            --rtn;
        } else {
            rtn =0;
        }
        return rtn;
    }

    /**
     * Returns a fresh request with only byte 4 set and leaves the object's own fields untouched,
     * so getOutVolume still shows the last parsed value.
     */
    public byte[] setOutVolume(int pVolume) {
        byte[] pIoCtrlBuf = new byte[LEN_HEAD];
        Arrays.fill(pIoCtrlBuf, (byte)0);
        pIoCtrlBuf[4] = (byte) (pVolume + 1);

        return pIoCtrlBuf;
    }
}
