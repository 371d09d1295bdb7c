/*
 * Tracks whether a device siren is sounding, from either a status reply through setData or an
 * event notification through setData_BeNotified. Both paths write mInstantAlarmStatus, which
 * isAlarming compares with the start value 1.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

public class Ex_IOCTRL_InstantAlarm {

    public final static int SIREN_GET_STATUS_REQ = 0x000000d5;
    public final static int SIREN_GET_STATUS_RESP = 0x000000d6;

    public final static int SIREN_SING = 0x000000d4;

    public final static int EVENT_NOTIFY = 12;
    public final static int LEN_HEAD = 24;

    private Ex_DayTime_t eventTime;
    private int mInstantAlarmStatus;

    // InstantAlarm messages
    public final static byte SIREN_START = 'A';
    public final static byte SIREN_STOP = 'B';
    private final int mAlarmStop = 0x0;
    private final int mAlarmStart = 0x1;

    private int channel = 0;
    private int eventType = 0;

    private byte[] stUTCTime = new byte[8];
    private int utcSec = 0;
    private byte sensorType = 0;


    public boolean isActivated() {
        // Compares the last notified event type with 'A' and 'B', the same values as SIREN_START
        // and SIREN_STOP.
        return (eventType == 'A') || ( eventType == 'B');
    }

    public boolean isAlarming() {
        return (mInstantAlarmStatus == mAlarmStart);
    }

    /**
     * Only returns the status code for a started alarm; no state changes.
     */
    public int setStart() {
        return mAlarmStart;
    }
    public int setStop() {
        return mAlarmStop;
    }

    public void reset() {
        mInstantAlarmStatus = 0;
    }

    public void setData(byte[] data) {
        // Byte 0 is stored as is, so only exactly 1 makes isAlarming true.
        mInstantAlarmStatus = data[0];
    }


    public void setData_BeNotified(byte[] data) {
        int indexof = 0;
        // Reads two little-endian ints, the channel from bytes 0..3 and the event type from bytes
        // 4..7, so data needs at least 8 bytes; any other event type leaves the status unchanged.
        channel = Packet.byteArrayToInt_Little(data, indexof);
        indexof+=4;
        eventType = Packet.byteArrayToInt_Little(data, indexof);
        if (eventType == SIREN_START) {
            mInstantAlarmStatus = mAlarmStart;
        } else if (eventType == SIREN_STOP){
            mInstantAlarmStatus = mAlarmStop;
        }

    }


}
