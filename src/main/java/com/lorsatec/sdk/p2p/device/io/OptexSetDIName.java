/*
 * Builds and parses a 40-byte rename request. The device index is in byte 0 and the UTF-8 name
 * fills bytes 8 to 39, cut to 32 bytes. Everything else is zero.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.general.ByteArrayConvert;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class OptexSetDIName {
    public static final Companion Companion = new Companion();

    public static byte[] toBytes(final int deviceIndex, final String name) {
        return Companion.toBytes(deviceIndex, name);
    }

    public static final class Companion {

        public final byte[] toBytes(final int deviceIndex, final String name) {
            byte[] data = new byte[getLENGTH()];
            Arrays.fill(data, (byte) 0);
            // The cast keeps the low 8 bits of the index.
            data[0] = (byte) deviceIndex;

            try {
                // declares the checked exception handled by the catch below
                if (false) {
                    throw (UnsupportedEncodingException) null;
                }
                // A null name throws NullPointerException here; that exception is not the one
                // caught below.
                byte[] bytes = name.getBytes(Charset.forName("UTF-8"));
                // Names longer than 32 bytes are cut at 32, and the cut may land inside a
                // multi-byte UTF-8 character. Shorter names leave the rest of the field zero.
                System.arraycopy(bytes, 0, data, 8, Math.min(bytes.length, DI_NAME_LENGTH));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return data;
        }

        private int LENGTH = 40;

        public final int getLENGTH() {
            return LENGTH;
        }

        private int DI_NAME_LENGTH = 32;

        /**
         * LENGTH is derived from DI_NAME_LENGTH: 8 + 32 = 40.
         */
        private Companion(){
            DI_NAME_LENGTH = 32;
            LENGTH = 8 + DI_NAME_LENGTH;
        }

    }

    public OptexSetDIName(byte[] src) {
        deviceName = "";

        // Read signed, without & 0xFF.
        deviceIndex = src[0];
        // Reads the 32-byte name field at offset 8, the same place toBytes writes it.
        deviceName = ByteArrayConvert.Companion.toString(src,8, Companion.DI_NAME_LENGTH);
    }

    private int deviceIndex;
    private String deviceName;


    public final int getDeviceIndex() {
        return deviceIndex;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

}
