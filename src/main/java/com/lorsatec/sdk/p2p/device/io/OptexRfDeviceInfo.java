/*
 * Reads one 40-byte receiver record. Index, serial and duration are unsigned bytes at offsets 0 to
 * 2, and the name comes from a 32-byte field at offset 8. Bytes 3 to 7 are not read. Both
 * constructors go through setupParameter with a starting offset.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.general.ByteArrayConvert;

/**
 * Summary:
 *   Receiver information
 */

public final class OptexRfDeviceInfo {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * These statics are set again when the Companion singleton is built, giving LENGTH = 8 +
         * 32 = 40.
         */
        private static int DEVICE_NAME_LENGTH = 32;

        public final int getLENGTH() {
            return LENGTH;
        }

        private static int LENGTH = 40;

        private Companion(){
            DEVICE_NAME_LENGTH = 32;
            LENGTH = 8 + DEVICE_NAME_LENGTH;
        }
    }

    private int deviceDuration;
    private int deviceIndex;
    private String deviceName;
    private int deviceSN;

    /**
     * Same as passing startOffset 0.
     */
    public OptexRfDeviceInfo(byte[] data) {
        deviceName = "";
        setupParameter(data, 0);
    }

    public OptexRfDeviceInfo(byte[] data,final int startOffset) {
        deviceName = "";
        setupParameter(data, startOffset);
    }

    private void setupParameter(final byte[] data,final int startOffset) {
        deviceIndex = data[startOffset + 0] & 0xFF;
        // A serial of 0 marks an empty slot for OptexDoorChimeInfo.getValidRfDeviceCount.
        deviceSN = data[startOffset + 1] & 0xFF;
        deviceDuration = data[startOffset + 2] & 0xFF;
        // The name is read by ByteArrayConvert over DEVICE_NAME_LENGTH bytes starting 8 bytes into
        // the record.
        deviceName = ByteArrayConvert.Companion.toString(data, startOffset + 8, Companion.DEVICE_NAME_LENGTH);
    }

    public final int getDeviceDuration() {
        return deviceDuration;
    }

    public final int getDeviceIndex() {
        return deviceIndex;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final int getDeviceSN() {
        return deviceSN;
    }

    public final void setDeviceDuration(int deviceDuration) {
        this.deviceDuration = deviceDuration;
    }

    public final void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setDeviceSN(int deviceSN) {
        this.deviceSN = deviceSN;
    }

}
