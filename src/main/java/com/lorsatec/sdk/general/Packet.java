/*
 * Converts ints, shorts and longs to little-endian byte arrays and back, and formats byte counts
 * for display. Writers split the value with unsigned shifts and byte casts, and readers mask each
 * byte with 0xFF before shifting it back into place.
 */
package com.lorsatec.sdk.general;

import java.util.Locale;

/**
 * Little-endian packing of the integers in device messages: the lowest byte comes first, so
 * 0x12345678 is sent as 78 56 34 12.
 */
public class Packet {

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{
                (byte) value,
                (byte) (value >>> 8),
                (byte) (value >>> 16),
                (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{
                (byte) value,
                (byte) (value >>> 8)};
    }

    public static byte[] longToByteArray_Little(long value) {
        byte[] data = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The cast keeps the low 8 bits of each shift, so byte i holds bits 8i to 8i+7 of the
            // value.
            data[i] = (byte) (value >>> (8 * i));
        }
        return data;
    }

    public static int byteArrayToInt_Little(byte[] data) {
        return byteArrayToInt_Little(data, 0);
    }

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        // Without the 0xFF mask, a byte such as 0x80 would sign-extend to 0xFFFFFF80 and overwrite
        // the higher bytes in the OR.
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public static short byteArrayToShort_Little(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    public static long byteArrayToLong_Little(byte[] data, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            // Starting from the highest byte, each step shifts the sum up by 8, so bytes 01 02 00
            // 00 00 00 00 00 give 0x0201.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * e.g. 1500000 gives "1.5 MB" with SI units (1000) and "1.4 MiB" without (1024).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
