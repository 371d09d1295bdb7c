/*
 * Packs a remove-event request into a fixed 16-byte buffer for a device control message. One
 * offset advances field by field, so each field's position follows from the sizes of the fields
 * before it.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLRemoveEventReq {
	public final static int LEN_HEAD = 16;
	int channel = 0;
	byte eventType = 0;
	byte eventStatus = 0;
	byte[] reserved = new byte[2];
	byte[] eventUTCTime = new byte[8];

	/**
	 * Removes one event: channel (4, little-endian), eventType, eventStatus, 2 reserved bytes, then
	 * the event time broken down in GMT (8 bytes, 1-based month) = 16.
	 */
	public static byte[] parseConent(int channel, long eventTime, byte eventType, int eventStatus) {
		// TimeZone falls back to GMT for any id it does not recognise, so the calendar fields
		// below are read in GMT either way.
		Calendar eventTimeDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		eventTimeDate.setTimeInMillis(eventTime);

		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		int offset = 0;
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, buf, offset, 4);
		offset += 4;
		buf[offset++] = eventType;
		buf[offset++] = (byte) eventStatus;
		// The offset runs 4 + 1 + 1 + 2 = 8 here, so the 8 time bytes fill positions 8 to 15.
		offset += 2; //reserved bytes
		byte[] eventDayTime = Ex_DayTime_t.parseContent(eventTimeDate.get(Calendar.YEAR),
				eventTimeDate.get(Calendar.MONTH)+1, eventTimeDate.get(Calendar.DATE),
				eventTimeDate.get(Calendar.DAY_OF_WEEK), eventTimeDate.get(Calendar.HOUR_OF_DAY),
				eventTimeDate.get(Calendar.MINUTE), eventTimeDate.get(Calendar.SECOND));
		System.arraycopy(eventDayTime, 0, buf, offset, 8);

		return buf;
	}
}
