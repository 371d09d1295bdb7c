/*
 * Encodes a delete request as 8 bytes, with the device index in byte 0 and zeros after it. It also
 * decodes a reply whose byte 0 is the index and byte 1 the result.
 */
package com.lorsatec.sdk.p2p.device.io;

import java.util.Arrays;

public final class OptexDeleteDIDevice {
    public static final Companion Companion = new Companion();

    /**
     * Static shortcut that hands the work to the Companion singleton.
     */
    public static byte[] toBytes(final int deviceIndex) {
        return Companion.toBytes(deviceIndex);
    }

    public static final class Companion {
        public final byte[] toBytes(final int deviceIndex) {
            byte[] data = new byte[getLENGTH()];
            // Bytes 1 to 7 stay zero as padding.
            Arrays.fill(data, (byte) 0);
            // The cast keeps only the low 8 bits, so index 300 is sent as 44.
            data[ 0] = (byte) deviceIndex;
            return data;
        }

        /**
         * Both the initializer and the constructor give 8, the fixed request size.
         */
        private int LENGTH = 8;

        public final int getLENGTH() {
            return LENGTH;
        }

        private Companion(){
            LENGTH = 8;
        }
    }

    private int deviceIndex;
    private int result;

    public OptexDeleteDIDevice(byte[] src) {
        // Bytes are read signed here, without & 0xFF, so 0xFF becomes -1 and src needs at least 2
        // bytes.
        deviceIndex = src[0];
        result = src[1];
    }

    public final int getDeviceIndex() {
        return deviceIndex;
    }

    public final int getResult() {
        return result;
    }

    public final void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public final void setResult(int result) {
        this.result = result;
    }
}
