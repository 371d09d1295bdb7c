package com.lorsatec.sdk.general;

import java.util.Arrays;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding) for the SDK: an encoder for byte payloads and
 * the text form stored in the database.
 */
public class Base64 {

    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }

    public static String base64Encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64Decode(byte[] data, int offset, int length) {
        return java.util.Base64.getDecoder().decode(Arrays.copyOfRange(data, offset, offset + length));
    }
}
