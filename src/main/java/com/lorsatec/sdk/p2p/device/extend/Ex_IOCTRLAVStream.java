/*
 * Builds the 8-byte stream request payload from a channel, a quality code and an audio-notify
 * flag. The shorter constructors set missing values to 0, which means QualityBySetting for quality
 * and AUDIO_NOTIFY_NOT_CONSUME for the flag.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLAVStream {


	public static final int QualityBySetting = 0;
	public static final int QualityFullHd = 1;
	public static final int QualityHd = 2;
    public static final int QualitySd = 3;
	public static final int QualityAutomatic = 4;

	public static final int AUDIO_NOTIFY_NOT_CONSUME        = 0;
	public static final int AUDIO_NOTIFY_CONSUMED           = 1;

	int channel;
	int resolution;
	int audioNotify;

	public Ex_IOCTRLAVStream(){
		channel = 0;
		resolution = 0;
		audioNotify = 0;
	}
	
	public Ex_IOCTRLAVStream(int index) {
		channel = index;
		resolution = 0;
		audioNotify = 0;
	}
	
	public Ex_IOCTRLAVStream(int index, int quality) {
		channel = index;
		resolution = quality;
		audioNotify = 0;
	}

	public Ex_IOCTRLAVStream(int index, int quality, int callAnswer) {
		channel = index;
		resolution = quality;
		audioNotify = callAnswer;
		Log.i("Ex_IOCTRLAVStream", "index:" + index+" quality:"+quality+" call answer:"+callAnswer);
	}

	public byte[] getBytes() {
		byte[] byteFlag = new byte[8];
		Arrays.fill(byteFlag, (byte) 0);

		// Byte 0 holds the channel, byte 4 the quality and byte 5 the audio flag; all other bytes
		// stay zero. Only the low 8 bits of each value are kept, so channel 256 is sent as 0.
		byteFlag[0] = (byte) channel;
		byteFlag[4] = (byte) resolution;
		byteFlag[5] = (byte) audioNotify;
		
		Log.i("Ex_IOCTRLAVStream", "getBytes()," + " index:" + channel
				+ " quality:" + resolution+" call answer:"+audioNotify);
		return byteFlag;
	}
}
