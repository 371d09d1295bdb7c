/*
 * Converts a doorbell setting of enable flag, track and volume to and from an 8-byte buffer whose
 * first three bytes carry those values and whose rest stays zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLOvDoorBellSetting extends Ex_IOCTRLBase {

	/**
	 * isEnable is left at its default of true, so the built buffer always has 1 in byte 0.
	 */
	public static byte[] getByte(int track, int volume)
	{
		DoorBellSetting doorBellSetting=new DoorBellSetting();
		doorBellSetting.track=track;
		doorBellSetting.volume=volume;
		
		return parseDoorBellSetting(doorBellSetting);
	}

	/**
	 * Casting to byte keeps only the low 8 bits, e.g. a track of 300 is sent as 44.
	 */
	private static byte[] parseDoorBellSetting(DoorBellSetting doorBellSetting){
		byte[] buf = new byte[DoorBellSetting.length];
		Arrays.fill(buf, (byte)0);
		buf[0] = (byte) (doorBellSetting.isEnable ? 1 : 0);
		buf[1] = (byte) doorBellSetting.track;
		buf[2] = (byte) doorBellSetting.volume;
		return buf;
	}


	
	
	/**
	 * Only an exact 1 in byte 0 counts as enabled; track and volume are read unsigned, so 0xFF
	 * gives 255. The array needs at least 3 bytes.
	 */
	public static DoorBellSetting setByte(byte[] value_data) {
		
		DoorBellSetting doorBellSetting=new DoorBellSetting();
		doorBellSetting.isEnable=value_data[0]==1?true:false;
		doorBellSetting.track=value_data[1]&0xff;
		doorBellSetting.volume=value_data[2]&0xff;
		return doorBellSetting;
	}
	
	/**
	 * 对应DoorBellSetting结构体
	 */
	public static class DoorBellSetting{
		public static final int length=8;
		public int [] Reserved= new int[5];//short Reserved[5];
		public boolean isEnable = true;//char, Enum(OnOff_e) 0: Off, 1: On
		public int track = 0; //char, Enum(AlarmRing_e)
		public int volume = 0; //char, Enum(AlarmVolume_e)
	}

}
