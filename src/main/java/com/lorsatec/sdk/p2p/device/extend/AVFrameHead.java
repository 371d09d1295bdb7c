package com.lorsatec.sdk.p2p.device.extend;

/**
 * The 16-byte head of a video, audio or file frame, all values little-endian:
 * 0-1 codec id (3 H.264, 1280 ADPCM, 1279 PCM), 2 flag (0 = I-frame), 3 online number,
 * 4 XOR key of the payload, 5 percentage of a file transfer (audio: ADPCM index),
 * 6 remote recording state (audio: 6-7 ADPCM pre-sample), 8-11 payload size,
 * 12-15 timestamp in ms.
 */
public class AVFrameHead {
	public static final int LEN_HEAD = 16;
	int nCodecID = 0;
	int nFlag = 0;
	int nOnlineNum = 0;
	byte XorKey = 0;
	int nPercentage = 0;
	int nRemoteRecording = 0;
	int nAdpcmAudioIndex = 0;
	int nAdpcmPreSample = 0;
	int nDataSize = 0;
	long nTimeStamp = 0;

	private void reset() {
		nCodecID = 0;
		nFlag = 0;
		nOnlineNum = 0;
		XorKey = 0;
		nPercentage = 0;
		nRemoteRecording = 0;
		nAdpcmAudioIndex = 0;
		nAdpcmPreSample = 0;
		nDataSize = 0;
		nTimeStamp = 0;
	}

	public void setData(byte[] message, int offset) {
		// A null or short buffer zeroes all fields, as AVIOCtrlHead does.
		if (message == null || message.length < offset + LEN_HEAD) {
			reset();
			return;
		}
		nCodecID = (message[offset + 1] & 0xFF) << 8 | (message[offset] & 0xFF);
		nFlag = message[offset + 2] & 0xFF;
		nOnlineNum = message[offset + 3] & 0xFF;
		XorKey = message[offset + 4];
		nPercentage = message[offset + 5] & 0xFF;
		nAdpcmAudioIndex = message[offset + 5] & 0xFF;
		nRemoteRecording = message[offset + 6] & 0xFF;
		// The pre-sample is a signed 16-bit PCM value.
		nAdpcmPreSample = (short) ((message[offset + 7] & 0xFF) << 8 | (message[offset + 6] & 0xFF));
		nDataSize = (message[offset + 11] & 0xFF) << 24 | (message[offset + 10] & 0xFF) << 16
				| (message[offset + 9] & 0xFF) << 8 | (message[offset + 8] & 0xFF);
		nTimeStamp = ((message[offset + 15] & 0xFF) << 24 | (message[offset + 14] & 0xFF) << 16
				| (message[offset + 13] & 0xFF) << 8 | (message[offset + 12] & 0xFF)) & 0xFFFFFFFFL;
	}

	public int getCodecID() {
		return nCodecID;
	}

	public int getFlag() {
		return nFlag;
	}

	public int getOnlineNum() {
		return nOnlineNum;
	}

	public byte getXorKey() {
		return XorKey;
	}

	public int getPercentage() {
		return nPercentage;
	}

	public int isRemoteRecording() {
		return nRemoteRecording;
	}

	public int getAdpcmAudioIndex() {
		return nAdpcmAudioIndex;
	}

	public int getAdpcmPreSample() {
		return nAdpcmPreSample;
	}

	public int getDataSize() {
		return nDataSize;
	}

	public long getTimeStamp() {
		return nTimeStamp;
	}
}
