/*
 * Builds the 24-byte request to remove events over a time range, from a channel, a start and end
 * time in epoch milliseconds, an event type and a status. Both times are broken down into GMT
 * calendar fields, printed to standard output, and packed through Ex_DayTime_t.parseContent into
 * 8-byte slots. The instance fields mirror the layout, but parseConent fills none of them.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLRemoveEventListReq {
	public final static int LEN_HEAD = 24;
	int channel = 0;
	byte eventType = 0;
	byte utc = 0;
	byte[] reserved = new byte[2];
	byte[] startUTCTime = new byte[8];
	byte[] endUTCTime = new byte[8];

	/**
	 * Layout: bytes 0-3 channel little-endian, 4 event type, 5 status, 6-7 zero, 8-15 start time,
	 * 16-23 end time. Unlike the list request, byte 6 stays zero.
	 */
	public static byte[] parseConent(int channel, long startTime, long endTime,  byte eventType, byte eventStatus) {
		// GMT makes the calendar fields match UTC; months get +1 below because Calendar counts
		// them from 0.
		Calendar startTimeDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		Calendar endTimeDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		startTimeDate.setTimeInMillis(startTime);
		endTimeDate.setTimeInMillis(endTime);
		System.out.println("RemoveEventListReq "+channel+" from " + 
				startTimeDate.get(Calendar.YEAR) + "/" + (startTimeDate.get(Calendar.MONTH)+1) + "/" + startTimeDate.get(Calendar.DATE) + " " + 
				startTimeDate.get(Calendar.HOUR_OF_DAY) + ":" + startTimeDate.get(Calendar.MINUTE) + ":" + startTimeDate.get(Calendar.SECOND));
		System.out.println("       to   " + 
				endTimeDate.get(Calendar.YEAR) + "/" + (endTimeDate.get(Calendar.MONTH)+1) + "/" + endTimeDate.get(Calendar.DATE) + " " + 
				endTimeDate.get(Calendar.HOUR_OF_DAY) + ":" + endTimeDate.get(Calendar.MINUTE) + ":" + endTimeDate.get(Calendar.SECOND));

		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		int offset = 0;
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, offset, 4);
		offset += 4;
		buf[offset++] = eventType;
		buf[offset++] = eventStatus;
		offset += 2; //reserved bytes
		byte[] startDayTime = Ex_DayTime_t.parseContent(startTimeDate.get(Calendar.YEAR), 
				startTimeDate.get(Calendar.MONTH)+1, startTimeDate.get(Calendar.DATE), 
				startTimeDate.get(Calendar.DAY_OF_WEEK), startTimeDate.get(Calendar.HOUR_OF_DAY), 
				startTimeDate.get(Calendar.MINUTE), startTimeDate.get(Calendar.SECOND));
		System.arraycopy(startDayTime, 0, buf, offset, 8);
		offset += 8;
		byte[] endDayTime = Ex_DayTime_t.parseContent(endTimeDate.get(Calendar.YEAR),
				endTimeDate.get(Calendar.MONTH)+1, endTimeDate.get(Calendar.DATE), 
				endTimeDate.get(Calendar.DAY_OF_WEEK), endTimeDate.get(Calendar.HOUR_OF_DAY), 
				endTimeDate.get(Calendar.MINUTE), endTimeDate.get(Calendar.SECOND));
		System.arraycopy(endDayTime, 0, buf, offset, 8);

		return buf;
	}
}
