/*
 * Decodes a video-parameter reply of five consecutive unsigned bytes from start_index: camera
 * index, stream bit field, quality, orientation and anti-flicker environment. The two
 * range-checked getters overwrite an out-of-range stored value with 0 before returning it, so
 * later calls also see 0.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLGetVideoParameterResp {
	public final static int LEN_HEAD = 8;
	
	short cam_index = 0;	//camera runtime index, unsigned char;
	short bit_field = 0;	//stream strategy bit field, unsigned char;
	short quality = 0;	//video quality level, unsigned char;
	short orientation = 0;      //orientation, 0~3
	short environment = 0;      //anti-flicker environment, 0~2

	public Ex_IOCTRLGetVideoParameterResp() {

	}
	
	private void reset() {
		cam_index = 0;
		bit_field = 0;
		quality = 0;
		orientation = 0;
		environment = 0;
	}
	
	public int getEnvironment() {
		if (environment < 0 || environment > 2) {
			environment = 0;
		}
		return environment;
	}
	
	public int getOrientation() {
		if (orientation < 0 || orientation > 3) {
			orientation = 0;
		}
		return orientation;
	}
	
	public int getQuality() {
		return quality;
	}

	public void setData(byte[] buf, int start_index) {
		// A null buffer or one under 8 bytes zeroes all five fields.
		if (buf == null || buf.length < LEN_HEAD) {
			reset();
			return;
		}
		int offset = start_index;
		cam_index = (short)(buf[offset]&0xff);
		offset += 1;
		bit_field = (short)(buf[offset]&0xff);
		offset += 1;
		quality = (short)(buf[offset]&0xff);
		offset += 1;
		orientation = (short)(buf[offset]&0xff);
		offset += 1;
		environment = (short)(buf[offset]&0xff);
	}
}
