/*
 * Converts between an 8-byte date-time layout and Java values. The constructor reads a two-byte
 * year through Packet, then single bytes for month, day, weekday, hour, minute and second.
 * parseContent writes the same layout. getTimeInMillis turns the stored fields into epoch
 * milliseconds. parseContentZenreLin builds a 7-byte variant with no weekday byte.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Calendar;
import java.util.TimeZone;

public class Ex_DayTime_t {
	public short year;   //4-digit year 1900~ 
	public byte month;  //0 - 11 
	public byte day;    //1 - 31 
	public byte wday;   //0 - 6 Sunday-Saturday
	public byte hour;   //0 - 23 
	public byte minute; //0 - 59 
	public byte second; //0 - 59 

	/**
	 * buff must hold at least 8 bytes.
	 */
	public Ex_DayTime_t(byte[] buff)
	{
		year = Packet.byteArrayToShort_Little(buff,0);
		month = buff[2];	
		day = buff[3];
		wday = buff[4];
		hour = buff[5];
		minute = buff[6];
		second = buff[7];
	}
	
	public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second){
		byte[] byteFlag = new byte[8];
		System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, byteFlag, 0, 2);
		byteFlag[2] = (byte) month;
		byteFlag[3] = (byte) day;
		byteFlag[4] = (byte) wday;
		byteFlag[5] = (byte) hour;
		byteFlag[6] = (byte) minute;
		byteFlag[7] = (byte) second;
		return byteFlag;
	}
	
    public long getTimeInMillis(boolean normalTime)
    {
        
            Calendar calendar = null;
        
        if(normalTime){
        calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        }else {
        	  calendar = Calendar.getInstance();
        }
        // month goes straight to Calendar, whose months start at 0, matching the field's 0-11
        // range. wday is ignored, and the millisecond field keeps the current time's value, so
        // results can differ by up to 999 ms.
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }
    
    public static byte[] parseContentZenreLin(int year,int month,int day,int hour,int minute,int second){
		byte[] byteFlag = new byte[7];
		// The year is written low byte first, so 2024 becomes 0xE8, 0x07.
		byteFlag[0] = (byte) (year & 0xFF);
		byteFlag[1] = (byte) (year >> 8 & 0xFF);
		byteFlag[2] = (byte) month;
		byteFlag[3] = (byte) day;
		byteFlag[4] = (byte) hour;
		byteFlag[5] = (byte) minute;
		byteFlag[6] = (byte) second;
		return byteFlag;
	}
}
