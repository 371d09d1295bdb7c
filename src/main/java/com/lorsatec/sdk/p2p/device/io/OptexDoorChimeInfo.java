/*
 * Parses a chime settings block of 328 bytes. An 8-byte header holds mode, tracks and volume in
 * bytes 0 to 2. Eight 40-byte receiver records follow, each parsed by OptexRfDeviceInfo at its own
 * offset.
 */
package com.lorsatec.sdk.p2p.device.io;

/**
 * Summary:
 *   Doorbell Information
 */

public final class OptexDoorChimeInfo {
    public static final int RF_MAX_COUNT = 8;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private int LENGTH = 328;
        public final int getLENGTH() {
            return LENGTH;
        }

        private Companion(){
            // 8 + 40 * 8 = 328, the same as the initializer value.
            LENGTH = 8 + (OptexRfDeviceInfo.Companion.getLENGTH() * RF_MAX_COUNT);
        }
    }

    private int mode;
    private OptexRfDeviceInfo [] rfDevice;
    private int tracks;
    private int volume;

    /**
     * The last record starts at 8 + 7 * 40 = 288, so data must cover the full block.
     */
    public OptexDoorChimeInfo(byte[] data) {
        rfDevice = new OptexRfDeviceInfo[RF_MAX_COUNT];

        // The & 0xFF masks give unsigned values from 0 to 255.
        mode = data[0] & 0xFF;
        tracks = data [1] & 0xFF;
        volume = data [2] & 0xFF;

        int offset = 8;

        for (int i = 0; i < RF_MAX_COUNT; i++) {
            rfDevice[i] = new OptexRfDeviceInfo(data, offset);
            offset += OptexRfDeviceInfo.Companion.getLENGTH();
        }
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Returns the internal array, not a copy, so changes through it affect this object.
     */
    public final OptexRfDeviceInfo[] getRfDevice() {
        return rfDevice;
    }

    public final int getTracks() {
        return tracks;
    }

    /**
     * A slot counts as used only when its serial number is not 0; empty slots are still parsed.
     */
    public final int getValidRfDeviceCount() {
        int count = 0;

        for (int i = 0; i < RF_MAX_COUNT; i++) {
            OptexRfDeviceInfo info = rfDevice[i];

            if ( info.getDeviceSN() != 0 ) {
                count++;
            }
        }

        return count;
    }

    public final int getVolume() {
        return volume;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setRfDevice(OptexRfDeviceInfo[] rfDevice) {
        this.rfDevice = rfDevice;
    }

    public final void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

}
