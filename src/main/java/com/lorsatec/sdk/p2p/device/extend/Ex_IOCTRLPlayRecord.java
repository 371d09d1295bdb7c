/*
 * Builds 24-byte playback request buffers: parseConent for a playback command at a start time,
 * parseSensorConent for a request tagged with a sensor id and value. Both put the camera index
 * little-endian in bytes 0-3 and an 8-byte Ex_DayTime_t time at bytes 12-19. They differ in what
 * fills bytes 4-11 and 20-23, and parseConent breaks the time down in GMT while parseSensorConent
 * uses the default time zone. getHex formats bytes as hex text.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLPlayRecord {

	public final static int LEN_HEAD = 24;
    int camIndex = 0;			//videostream runtime index
    int playbackCmd = 0;
    int playbackPara = 0;
    byte[] stUTCTime = new byte[8];
	
    public Ex_IOCTRLPlayRecord() {
	}
    	
	private final static String HEXES = "0123456789ABCDEF";
	
	/**
	 * Each byte becomes two uppercase hex digits and a space, stopping after pos bytes; since the
	 * check follows the append, pos of 0 or less still prints the first byte. E.g. {0x1A,0x05}
	 * with pos 1 gives "1A "; null gives null.
	 */
	static String getHex( byte [] raw, int pos) {
		if ( raw == null ) {
			return null;
		}
		
		final StringBuilder hex = new StringBuilder( 2 * raw.length );
		
		int idx = 0;
		for ( final byte b : raw ) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4))
		      .append(HEXES.charAt((b & 0x0F)));
			
			//the space
			hex.append((" "));
			idx++;
			if(idx>=pos)
			{
				break;
			}
		}
		
		return hex.toString();
	}
    

	/**
	 * Layout: 0-3 camIndex, 4-7 playbackCmd, 8-11 zero, 12-19 start time, 20 speed 1, 21 low byte
	 * of playbackPara, 22-23 zero. playbackPara comes before playbackCmd in the parameter list.
	 */
	public static byte[] parseConent(int camIndex, int playbackPara, int playbackCmd, long startTime) {
		Calendar startTimeDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		startTimeDate.setTimeInMillis(startTime);
		
		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		int offset = 0;//0
		System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, buf, offset, 4);
		offset += 4;//4
		System.arraycopy(Packet.intToByteArray_Little(playbackCmd), 0, buf, offset, 4);
		offset += 4;//8
		// Bytes 8-11 are skipped and stay zero.
		offset += 4;//12
		
		byte[] startDayTime = Ex_DayTime_t.parseContent(startTimeDate.get(Calendar.YEAR), 
				startTimeDate.get(Calendar.MONTH)+1, startTimeDate.get(Calendar.DATE), 
				startTimeDate.get(Calendar.DAY_OF_WEEK), startTimeDate.get(Calendar.HOUR_OF_DAY), 
				startTimeDate.get(Calendar.MINUTE), startTimeDate.get(Calendar.SECOND));
		System.arraycopy(startDayTime, 0, buf, offset, 8);
		offset += 8;//20
		buf[offset++] = 1;		//playbackSpeed
		buf[offset++] = (byte) playbackPara;

		System.out.println("Ex_IOCTRLPlayRecord, playCmd=" + playbackCmd + ", camIndex:" + camIndex + ", DayTime_t:" + 
				startTimeDate.get(Calendar.YEAR) + "/" + (startTimeDate.get(Calendar.MONTH)+1) + "/" + startTimeDate.get(Calendar.DATE) + " " + 
				startTimeDate.get(Calendar.HOUR_OF_DAY) + ":" + startTimeDate.get(Calendar.MINUTE) + ":" + startTimeDate.get(Calendar.SECOND) +
				") " );
		
		return buf;
	}
	
   /**
    * Layout: 0-3 camIndex, 4-8 zero, 9 and 10 set to 1, 11 zero, 12-19 start time, 20 low byte of
    * sensor_id, 21 zero, 22 low byte of sensor_value, 23 zero.
    */
   public static byte[] parseSensorConent(int camIndex, long startTime, int sensor_id, int sensor_value) {
		// The default time zone is used here, so the packed time is local rather than GMT.
		Calendar startTimeDate = Calendar.getInstance();
		startTimeDate.setTimeInMillis(startTime);
		
		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		int off = 0;
		System.arraycopy(Packet.intToByteArray_Little(camIndex), 0, buf, off, 4);
		buf[9] = 1;
		buf[10] = 1;
		buf[11] = 0;
		
		byte[] startDayTime = Ex_DayTime_t.parseContent(startTimeDate.get(Calendar.YEAR)
				, (startTimeDate.get(Calendar.MONTH)+1), startTimeDate.get(Calendar.DATE)
				, startTimeDate.get(Calendar.DAY_OF_WEEK), startTimeDate.get(Calendar.HOUR_OF_DAY)
				, startTimeDate.get(Calendar.MINUTE), startTimeDate.get(Calendar.SECOND));
		System.arraycopy(startDayTime, 0, buf, 12, 8);//20

		buf[20] = (byte)sensor_id;
		buf[21] = 0;
		buf[22] = (byte)sensor_value;	buf[23] = 0;
		
		return buf;
	}

}
