/*
 * Builds an 8-byte set-track request with the track in byte 0 and zeros after it. The constructor
 * reads byte 0 back.
 */
package com.lorsatec.sdk.p2p.device.io;

import java.util.Arrays;

public final class OptexSetDCTrack {
    public static final Companion Companion = new Companion();

    public static byte[] toBytes(final int track) {
        return Companion.toBytes(track);
    }

    public static final class Companion {
        public final byte[] toBytes(final int track) {

            byte[] data = new byte[getLENGTH()];
            Arrays.fill(data, (byte) 0);
            // Only the low 8 bits are kept, so track 260 is sent as 4.
            data[0] = (byte) track;

            return data;
        }
        private int LENGTH = 8;

        public final int getLENGTH() {
            return LENGTH;
        }

        private Companion(){
            LENGTH = 8;
        }

    }

    private int track;

    public OptexSetDCTrack(byte[] src) {
        // Read signed, so a stored 0x80 comes back as -128.
        track = src[0];
    }

    public final int getTrack() {
        return track;
    }

    public final void setTrack(int track) {
        this.track = track;
    }

}
