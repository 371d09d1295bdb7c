package com.lorsatec.sdk.general;

import java.nio.charset.Charset;

public final class ByteArrayConvert {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Reads a zero-padded UTF-8 text field of length bytes; the text ends at the first zero
         * byte.
         */
        public final String toString(byte[] data, int offset, int length) {
            int end = offset;
            while (end < offset + length && data[end] != 0) {
                end++;
            }
            return new String(data, offset, end - offset, Charset.forName("UTF-8"));
        }

        private Companion() {
        }
    }
}
