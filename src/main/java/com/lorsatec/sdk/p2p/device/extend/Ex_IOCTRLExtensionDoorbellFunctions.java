/*
 * Reads four relay mode bytes from a reply, maps the first three to selector positions, and builds
 * the eight-byte set request. Each relay has its own mapping from raw code to position.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLExtensionDoorbellFunctions {

    public static final int GET_RVDP_EXTERN_RELAY_REQ = 0xC4;
    public static final int GET_RVDP_EXTERN_RELAY_RESP = 0xC5;
    public static final int SET_RVDP_EXTERN_RELAY_REQ = 0xC2;
    public static final int SET_RVDP_EXTERN_RELAY_RESP = 0xC3;
    public static final int LEN_HEAD = 8;

    public int relay_1 = 0;
    public int relay_2 = 0;
    public int relay_3 = 0;
    public int relay_4 = 0;

    public Ex_IOCTRLExtensionDoorbellFunctions() {
    }

    /**
     * The bytes are sign-extended into the ints, so a byte of 0x80 or above never matches the
     * positive codes and takes each getter's default.
     */
    public void getData(byte[] data) {
        this.relay_1 = data[0];
        this.relay_2 = data[1];
        this.relay_3 = data[2];
        this.relay_4 = data[3];
    }

    /**
     * Code 3 gives 1, code 1 gives 0, and anything else gives 2.
     */
    public int getRelay_1Pos() {
        int rtn = 0;
        switch (relay_1) {
            case 0x3:
                rtn = 1;
                break;
            case 0x1:
                rtn = 0;
                break;
            default:
                rtn = 2;
                break;
        }
        return rtn;
    }

    /**
     * Codes 0 and 1 give 0, 3 gives 1 and 5 gives 2; unknown codes also fall back to 0.
     */
    public int getRelay_2Pos() {
        int rtn = 0;
        switch (relay_2) {
            case 0x0:
                rtn = 0;
                break;
            case 0x5:
                rtn = 2;
                break;
            case 0x3:
                rtn = 1;
                break;
            case 0x1:
                rtn = 0;
                break;
            default:
                break;
        }
        return rtn;
    }

    /**
     * Codes 0, 1, 3 and 5 give 0, 1, 2 and 3; unknown codes give 2.
     */
    public int getRelay_3Pos() {
        int rtn = 0;
        switch (relay_3) {
            case 0x0:
                rtn = 0;
                break;
            case 0x5:
                rtn = 3;
                break;
            case 0x3:
                rtn = 2;
                break;
            case 0x1:
                rtn = 1;
                break;
            default:
                rtn = 2;
                break;
        }
        return rtn;
    }

    /**
     * Byte order differs from parameter order: relay_2 goes to byte 0, relay_1 to byte 1 and
     * relay_3 to byte 2, and bytes 3-7 stay zero.
     */
    public byte[] setData(int relay_3, int relay_2, int relay_1) {
        byte[] pIoCtrlBuf = new byte[LEN_HEAD];
        Arrays.fill(pIoCtrlBuf, (byte)0);
        pIoCtrlBuf[0] = (byte)relay_2;
        pIoCtrlBuf[1] = (byte)relay_1;
        pIoCtrlBuf[2] = (byte)relay_3;

        return pIoCtrlBuf;
    }
}
