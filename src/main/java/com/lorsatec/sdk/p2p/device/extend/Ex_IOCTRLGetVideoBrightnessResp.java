/*
 * Holds a brightness reply: a night flag and a raw level, which getBrightnessValue maps back to
 * its position in a five-entry level table.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLGetVideoBrightnessResp {
	public final static int LEN_HEAD = 8;
	
	short is_night = 0;//unsigned char
	int value = 0;

	int mBrightnessArray[]={63,66,69,72,75};

	public Ex_IOCTRLGetVideoBrightnessResp() {

	}
	
	private void reset() {
		is_night = 0;
		value = 0;
	}
	
	
	public int getBrightnessArrayValue(int which) {
		return mBrightnessArray[which];
	}
	
	
	/**
	 * Scans the table for value, e.g. 69 gives 2; a value not in the table gives 0, the same as
	 * 63.
	 */
	public int getBrightnessValue() {
		
		int brightness=0;
		for (int i=0;i < mBrightnessArray.length;i++) {
			if (mBrightnessArray[i]==value) {
				brightness=i;
			}
		}
		return brightness;
		
	}
		
	public boolean isNight() {
		return (is_night==1);
	}
	
	/**
	 * Byte 0 is the night flag and byte 1 the level, both read unsigned.
	 */
	public void setData(byte[] buf, int start_index) {
		if (buf == null || buf.length < LEN_HEAD) {
			reset();
			return;
		}
		is_night = (short)(buf[start_index]&0xff);
		value = buf[start_index+1]&0xff;
	}
}
