/*
 * Decodes a pairing reply from its first three bytes, read unsigned, as result, index and serial
 * number.
 */
package com.lorsatec.sdk.p2p.device.io;

/**
 * Summary:
 *   RF pairing result
 */

public final class OptexRfPairing {

    private int result;

    private int index;

    private int sn;

    /**
     * data needs at least 3 bytes and any more are ignored; a byte 0xFF reads as 255.
     */
    public OptexRfPairing(byte[] data) {
        result = data[0] & 0xFF;
        index = data[1] & 0xFF;
        sn = data[2] & 0xFF;
    }

    public final int getIndex() {
        return index;
    }

    public final int getResult() {
        return result;
    }

    public final int getSn() {
        return sn;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setResult(int result) {
        this.result = result;
    }

    public final void setSn(int sn) {
        this.sn = sn;
    }

}
