/*
 * Declares the fields of a 12-byte event record: a type byte, a status byte, an 8-byte time and
 * two reserved bytes.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_AvEvent_t {
    public static final int LEN_HEAD = 12;
    
	byte eventType;
	byte status;
    byte[] stUTCTime = new byte[8]; //struct DayTime day
    byte[] reserved = new byte[2];

}
