/*
 * Holds an event's channel, type and eight-byte time, unparsed.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLEvent {
    
    public static final int LEN_HEAD= 24;

    int channel = 0;
    byte eventType = 0;
    byte[] stUTCTime = new byte[8];

    public Ex_IOCTRLEvent() {
    }
}
