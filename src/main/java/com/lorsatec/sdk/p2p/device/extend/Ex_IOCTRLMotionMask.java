/*
 * Holds day and night motion-detection masks as 32-bit ints and converts them to and from a
 * 16-byte message whose first 8 bytes carry the two masks little-endian. Masks can be set
 * directly, from a reply through setData, or from a binary digit string that gives both the same
 * value. getByteToQueryStatus yields an all-zero 16-byte buffer to ask for the current masks.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

public class Ex_IOCTRLMotionMask {
	public final static int LEN_HEAD = 16;

	private int MotionMaskDay = 0;//unsigned int; motionDetect day mask
	private int MotionMaskNight = 0; //unsigned int; motionDetect night mask

	public Ex_IOCTRLMotionMask() {
		
	}
	
	public Ex_IOCTRLMotionMask(int maskDay, int maskNight) {
		MotionMaskDay = maskDay;
		MotionMaskNight = maskNight;
	}
	
	public static byte[] getByteToQueryStatus() {
		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		return buf;
	}

	private void reset() {
		MotionMaskDay = 0;
		MotionMaskNight = 0;
	}

	/**
	 * Bytes 0-3 hold the day mask, 4-7 the night mask, and 8-15 stay zero.
	 */
	public byte[] getByte() {
		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		int offset = 0;
		System.arraycopy(Packet.intToByteArray_Little(MotionMaskDay), 0, buf, offset, 4);
		offset += 4;
		System.arraycopy(Packet.intToByteArray_Little(MotionMaskNight), 0, buf, offset, 4);
		
		return buf;
	}
	
	public int getDayMask() {
		return MotionMaskDay;
	}
	
	public int getNightMask() {
		return MotionMaskNight;
	}
	
	/**
	 * Base-2 parse: "101" gives 5; an empty or non-binary string throws NumberFormatException, and
	 * more than 32 significant digits overflow.
	 */
	public int parseBinaryToInteger(String s) {
	    int value = (int) Long.parseLong(s, 2);//The single line of code converts binary to decimal.
	    return value;
	}
	
	public String parseIntegerToBinary(int i) {
		// Leading zeros are dropped and a negative int gives 32 digits, e.g. 5 gives "101".
		String str = Integer.toBinaryString(i);
		return str;
	}

	public void setData(byte[] buf, int start_index) {
		// A null buffer or one under 16 bytes clears both masks.
		if (buf == null || buf.length < LEN_HEAD) {
			reset();
			return;
		}

		int offset = start_index;
		MotionMaskDay = Packet.byteArrayToInt_Little(buf, offset);
		offset += 4;
		MotionMaskNight = Packet.byteArrayToInt_Little(buf, offset);
	}

	public void setMask(String binaryString) {
		// E.g. "1100" sets both masks to 12.
		MotionMaskNight = MotionMaskDay = parseBinaryToInteger(binaryString);
	}
	

	public void setMask(int day, int night) {
		MotionMaskDay = day;
		MotionMaskNight = night;
	}
	
}
