package com.lorsatec.sdk.p2p.device.extend;

/**
 * The 4-byte head in front of every packet on a P2P channel: bytes 0-2 hold the little-endian
 * size of what follows, byte 3 the stream IO type (1 auth, 2 video, 3 audio, 4 IOCTRL, 5 file).
 */
public class AVStreamIOHead {
	public static final int LEN_HEAD = 4;
	int nDataSize = 0;
	int nStreamIOType = 0;

	public void setData(byte[] message) {
		// A null or short buffer reads as size 0 and type 0.
		if (message == null || message.length < LEN_HEAD) {
			nDataSize = 0;
			nStreamIOType = 0;
		} else {
			nDataSize = (message[2] & 0xFF) << 16 | (message[1] & 0xFF) << 8 | (message[0] & 0xFF);
			nStreamIOType = message[3] & 0xFF;
		}
	}

	public int getDataSize() {
		return nDataSize;
	}

	public int getStreamIOType() {
		return nStreamIOType;
	}
}
