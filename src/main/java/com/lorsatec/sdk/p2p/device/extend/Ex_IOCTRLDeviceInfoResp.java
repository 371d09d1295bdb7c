/*
 * Decodes a device-information reply into model, vendor, firmware, storage and upgrade fields,
 * then exposes them through getters. setData walks the buffer with a running offset. It reads
 * fixed-width NUL-padded strings and little-endian 32-bit integers, then picks the tail layout by
 * total buffer length: a 56-byte reply ends with a server firmware version, and an 88-byte reply
 * adds two padding bytes and a 16-byte MCU version. Firmware versions are four bytes with the most
 * significant byte last, so the static helpers reverse them or weight them from index 3 down.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLDeviceInfoResp {

    /**
     * Full reply length; bytes 72-87 (the reserved block) are not parsed.
     */
    public final int DATA_LENGTH = 88;
    public static final int DATA_LENGTH_MINIMUM = 56;
    public final static int  SDCARD_STATUS_NORMAL=0;
    public final static int  SDCARD_STATUS_ERROR=0xf0;
    public final static int  SDCARD_STATUS_SLOW=0x40;
    public final static int  SDCARD_STATUS_NOCARD=0x30;
    public final static int  SDCARD_STATUS_BUSY=0x20;

    byte[] model                   = new byte[16];
    byte[] vendor                  = new byte[16];
    byte[] fw_version              = new byte[4];
    int    api_version             = 0;
    long    total                   = 0;
    long    free                    = 0;
    int    sd_card_status;
    int    need_upgrade;
    byte[] remote_version          = new byte[4];
    byte[] padding                 = new byte[2];
    byte[] MCU_version             = new byte[16];
    byte[] reserved                = new byte[16];
    public boolean showMCU_Version = false;

    public Ex_IOCTRLDeviceInfoResp() {
        reset();
    }

    public boolean firmwareNeedUpgrade() {
        return (need_upgrade == 1) ? true : false;
    }

    public int getAPIVersion() {
        return api_version;
    }

    /**
     * Reads up to the first zero byte, or the whole array if there is none, and decodes with the
     * platform default charset; a leading zero gives an empty string.
     */
    public static String bytesToString(byte[] data) {
        int i;
        for (i = 0; i < data.length; i++) {
            if (data[i] == 0)
                break;
        }

        if ( i==0 ) {
            return "";
        } else {
            return new String(data, 0, i);
        }
    }

    /**
     * Only the last byte counts: for the four-byte field that is index 3, so {0,0,0,1} is new and
     * {9,9,9,0} is not. An empty array yields false.
     */
    public static boolean FirmwareIsNew(byte[] fw_version) {
        int value = 0;
        if(fw_version.length >= 1){
            value = fw_version[fw_version.length - 1] & 0xff;
            Log.v("firmware version first bit", String.valueOf(value));
        }

        return (value >= 1)?true:false;
    }

    /**
     * Weights bytes 0 to 3 by 1, 10, 100 and 1000, so {7,3,0,1} gives 7+30+0+1000 = 1037, just
     * reaching the threshold. Any length other than four leaves value at 0 and returns false.
     */
    public static boolean FirmwareIsSupportMultiHD(byte[] fw_version){
        int value = 0;
        if (fw_version.length==4){
            int v1 = fw_version[3] & 0xff;
            int v2 = fw_version[2] & 0xff;
            int v3 = fw_version[1] & 0xff;
            int v4 = fw_version[0] & 0xff;
            value = v4 + v3*10 + v2*100 + v1*1000;
            Log.v("firmware version first bit", String.valueOf(value));
        }
        return (value >= 1037)?true:false;
    }

    public static String fwverToString(byte[] bytes) {
        String ret = "";
        for (int i = bytes.length - 1; i >= 0; i--) {
            int vers = bytes[i] & 0xFF;
            if (i >= 1) {
                ret += vers + ".";
            } else {
                ret += vers;
            }
        }

        return ret;
    }

    public String getFWVersion() {
        return fwverToString(fw_version);
    }

    public FWVersion getFWVersionObj() {
        return FWVersion.create(true, fw_version);
    }

    public long getFree() {
        return free;
    }

    public boolean getIsNewFirmware(){return FirmwareIsNew(fw_version);}

    public boolean getIsSupportMultiHD(){return FirmwareIsSupportMultiHD(fw_version);}

    public String getMCU_Version(){
        return bytesToString(MCU_version);
    }

    public String getModel() {
        return bytesToString(model);
    }

    public int getSdCardStatus() {
        return sd_card_status;
    }

    public String getServerFwVersion() {
        return fwverToString(remote_version);
    }

    public long getTotal() {
        return total;
    }

    public String getVendor() {
        return bytesToString(vendor);
    }

    /**
     * Clears only the first six fields; sd_card_status, need_upgrade, the remote and MCU versions
     * and showMCU_Version keep their previous values.
     */
    protected void reset() {
        Arrays.fill(model, (byte) 0);
        Arrays.fill(vendor, (byte) 0);
        Arrays.fill(fw_version, (byte) 0);
        api_version = 0;
        total = 0;
        free = 0;
    }

    /**
     * Layout from offset: model 0-15, vendor 16-31, firmware 32-35, API version 36-39, total
     * 40-43, free 44-47, SD status 48, upgrade flag 49, then the length-dependent tail.
     */
    public void setData(byte[] data, int offset) {
        if (data == null || data.length < DATA_LENGTH_MINIMUM) {
            reset();
            return;
        }
        System.arraycopy(data, offset, model, 0, 16);
        offset += 16;
        System.arraycopy(data, offset, vendor, 0, 16);
        offset += 16;
        System.arraycopy(data, offset, fw_version, 0, 4);
        offset += 4;
        // Little-endian, so bytes 01 00 00 00 give 1.
        api_version = ((data[offset+3] & 0xFF) << 24  | (data[offset+2] & 0xFF) << 16  |  (data[offset+1] & 0xFF) << 8  |  (data[offset] & 0xFF));
        offset += 4;
        total = ((data[offset+3] & 0xFF) << 24  | (data[offset+2] & 0xFF) << 16  |  (data[offset+1] & 0xFF) << 8  |  (data[offset] & 0xFF));
        offset += 4;
        free = ((data[offset+3] & 0xFF) << 24  | (data[offset+2] & 0xFF) << 16  |  (data[offset+1] & 0xFF) << 8  |  (data[offset] & 0xFF));
        offset += 4;
        sd_card_status = data[offset] & 0xFF;
        offset += 1;
        need_upgrade = data[offset] & 0xFF;
        offset += 1;
        // The tail is chosen by data.length, not by the bytes left after offset. A length other
        // than 56 or 88 matches no case, so remote_version, MCU_version and showMCU_Version stay
        // unchanged.
        switch (data.length) {
            case DATA_LENGTH_MINIMUM:
                System.arraycopy(data, offset, remote_version, 0, 4);
                showMCU_Version = false;
                break;
            case DATA_LENGTH:
                System.arraycopy(data, offset, padding,         0, 2); offset += 2;
                System.arraycopy(data, offset, remote_version,  0, 4); offset += 4;
                System.arraycopy(data, offset, MCU_version,     0, 16);
                showMCU_Version = true;
                break;
        }
    }

    public boolean showMCU_Version(){
        return this.showMCU_Version;
    }
}
