/*
 * Holds a device's lighting settings and converts them to and from a 128-byte control payload.
 * setData and getBytes share one layout: bytes 0..5 enable, brightness, red, green, blue and auto
 * mode; 8..15 the on and off schedules; 16..47 country and 48..79 region names; 80..95 sunrise and
 * sunset seconds as little-endian longs. The two Ex_schedule objects hold schedule state, and the
 * schedule getters read their bytes as unsigned.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Ex_IOCTRL_LIGHTING {
    static final public int DISABLE = 0;
    static final public int ENABLE = 1;
    static final public int NO_NETWORK = 0;


    static final public int LEN_HEAD = 128;

    static final public int STATUS_OFF = 0;
    static final public int STATUS_ALWAYS_ON = 1;
    static final public int STATUS_AUTO = 2;
    static final public int AUTO_BY_MANUAL_SCHEDULE = 0;
    static final public int AUTO_BY_SUNRISE_SUNSET = 1;
    static final public int AUTO_BY_TRIGGER = 2;

    static final public int SET_LIGHTING_SETTING_REQ = 0x000000D0;
    static final public int SET_LIGHTING_SETTING_RESP = 0x000000D1;

    static final public int GET_LIGHTING_SETTING_REQ = 0x000000D2;
    static final public int GET_LIGHTING_SETTING_RESP = 0x000000D3;

    private int enable;
    private int brightness;
    private int red;
    private int green;
    private int blue;
    private int autoMode;
    private Ex_schedule scheduleOn;
    private Ex_schedule scheduleOff;
    private String countryName;
    private String regionName;
    private long sunriseTimeInSecond;
    private long sunsetTimeInSecond;

    private P2PDev m_curCamera = null;

    /**
     * Schedules and names start non-null so getBytes can run before any setData; numeric fields
     * start at 0.
     */
    public Ex_IOCTRL_LIGHTING(P2PDev curCamera) {
        countryName = "";
        regionName = "";
        scheduleOn = new Ex_schedule();
        scheduleOff = new Ex_schedule();
        m_curCamera = curCamera;
    }

    public int getAutoMode() {
        return autoMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public byte[] getBytes() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0);

        data[0] = (byte) enable;
        data[1] = (byte) brightness;
        data[2] = (byte) red;
        data[3] = (byte) green;
        data[4] = (byte) blue;
        data[5] = (byte) autoMode;

        // Ex_schedule.getBytes returns exactly 4 bytes: enable, hour, minute, weekday mask.
        System.arraycopy(scheduleOn.getBytes(), 0, data, 8, 4);
        System.arraycopy(scheduleOff.getBytes(), 0, data, 12, 4);
        // Each name slot is 32 bytes and the copy length is the encoded length in the platform
        // default charset, so names must stay within 32 bytes to leave the following fields
        // intact.
        System.arraycopy(countryName.getBytes(), 0, data, 16, countryName.getBytes().length);
        System.arraycopy(regionName.getBytes(), 0, data, 48, regionName.getBytes().length);
        System.arraycopy(Packet.longToByteArray_Little(sunriseTimeInSecond), 0, data, 80, 8);
        System.arraycopy(Packet.longToByteArray_Little(sunsetTimeInSecond), 0, data, 88, 8);
        return data;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getScheduleOffHour() {
        return scheduleOff.hour & 0xff;
    }

    public int getScheduleOffMin() {
        return scheduleOff.min & 0xff;
    }

    public int getScheduleOffWeek() {
        return scheduleOff.repeat_weekday & 0xff;
    }

    public int getScheduleOnHour() {
        return scheduleOn.hour & 0xff;
    }

    public int getScheduleOnMin() {
        return scheduleOn.min & 0xff;
    }

    public int getScheduleOnWeek() {
        return scheduleOn.repeat_weekday & 0xff;
    }

    public int getStatus() {
        return enable;
    }

    public long getSunriseTimeInSecond() {
        return sunriseTimeInSecond;
    }

    public long getSunsetTimeInSecond() {
        return sunsetTimeInSecond;
    }

    /**
     * Brightness and colors go to 50 and both schedules are cleared; autoMode keeps its value.
     */
    public void reset() {
        enable = DISABLE;
        brightness = 50;
        red = 50;
        green = 50;
        blue = 50;

        scheduleOn.setSchedule(false, 0, 0, 0);
        scheduleOff.setSchedule(false, 0, 0, 0);
        countryName = "";
        regionName = "";
        sunriseTimeInSecond = 0;
        sunsetTimeInSecond = 0;
    }

    public boolean scheduleOffEnabled() {
        // A schedule counts as on when any weekday bit is set, regardless of its enable byte; mask
        // 0x02 with enable 0 gives true.
        return (scheduleOff.repeat_weekday & 0xff) > 0;
    }

    public boolean scheduleOnEnabled() {
        return (scheduleOn.repeat_weekday & 0xff) > 0;
    }

    public void setAutoMode(int mode) {
        autoMode = mode;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setData(byte[] data) {
        if ((data == null) || (data.length < LEN_HEAD)) {
            reset();
        } else {
            enable = data[0] & 0xff;
            brightness = data[1] & 0xff;
            red = data[2] & 0xff;
            green = data[3] & 0xff;
            blue = data[4] & 0xff;
            autoMode = data[5] & 0xff;
            // The enable byte is true only when exactly 1; hour, minute and mask are read unsigned
            // and setSchedule narrows them back to bytes.
            scheduleOn.setSchedule((data[8] & 0xff) == 1, data[9] & 0xff, data[10] & 0xff, data[11] & 0xff);
            scheduleOff.setSchedule((data[12] & 0xff) == 1, data[13] & 0xff, data[14] & 0xff, data[15] & 0xff);
            try {
                // Each name decodes the whole 32-byte slot including zero padding; replaceAll
                // keeps only word characters and hyphens, which drops the padding and also spaces,
                // so "New York" becomes "NewYork".
                countryName = new String(data, 16, 32, "UTF-8");
                countryName = countryName.replaceAll("[^\\w-]", "");
                regionName = new String(data, 48, 32, "UTF-8");
                regionName = regionName.replaceAll("[^\\w-]", "");
                sunriseTimeInSecond = Packet.byteArrayToLong_Little(data, 80);
                sunsetTimeInSecond = Packet.byteArrayToLong_Little(data, 88);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the caller's object itself, so later changes to it show up in getBytes and the
     * getters.
     */
    public void setScheduleOff(Ex_schedule scheduleOff) {
        this.scheduleOff = scheduleOff;
    }

    public void setScheduleOn(Ex_schedule scheduleOn) {
        this.scheduleOn = scheduleOn;
    }

    public void setStatus(int status) {
        enable = status;
    }
}
