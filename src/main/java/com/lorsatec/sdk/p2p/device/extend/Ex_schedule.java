/*
 * Four-byte schedule record of enable, hour, minute and weekday mask, whose public fields
 * Ex_IOCTRL_LIGHTING reads directly and packs into its payload.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_schedule {
    static final public int LEN_HEAD = 4;

    public byte enable = 0x0;
    public byte hour = 0x0;
    public byte min = 0x0;
    public byte repeat_weekday = 0x0;

    public Ex_schedule() {
        super();
    }

    /**
     * Needs at least 4 bytes; values are copied unchanged.
     */
    public Ex_schedule(byte[] data) {
        int indexof = 0;
        enable = data[indexof++];
        hour = data[indexof++];
        min = data[indexof++];
        repeat_weekday = data[indexof++];
    }

    public Ex_schedule(boolean enable, int hour, int min, int repeat_weekday) {
        super();
        setSchedule(enable, hour, min, repeat_weekday);
    }

    public byte[] getBytes() {
        return new byte[]{enable, hour, min, repeat_weekday};
    }

    public void setSchedule(boolean enable, int hour, int min, int repeat_weekday) {
        // Narrowing casts keep the low 8 bits, so hour 300 is stored as 44; readers mask with 0xff
        // to get 0..255 back.
        this.enable = enable ? (byte) 1 : (byte) 0;
        this.hour = (byte) hour;
        this.min = (byte) min;
        this.repeat_weekday = (byte) repeat_weekday;
    }
}
