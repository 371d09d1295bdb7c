/*
 * Decodes the first fields of a 16-byte IO-control header found at an offset in a byte buffer. A
 * null buffer, or one too short to hold the header at that offset, resets all three fields to
 * zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class AVIOCtrlHead {
	public static final int LEN_HEAD = 16;		//! 协议头长度.
	int nIOCtrlType = 0;
	int nIOCtrlDataSize = 0;
	byte XorKey = 0;

    private void reset()
    {
		nIOCtrlType = 0;
		nIOCtrlDataSize = 0;
		XorKey = 0;
    }
	public void setData(byte[] message, int offset) {
		if(message == null || message.length < offset + LEN_HEAD)
		{
            reset();
		}
		else {
            // Reads 16-bit little-endian unsigned values: bytes 0x34, 0x12 give 0x1234. The masks
            // stop a negative byte from sign-extending into the result.
            nIOCtrlType = (message[offset + 1] << 8 & 0xFF00) | (message[offset + 0] & 0xFF);
            nIOCtrlDataSize = ((message[offset + 3] << 8) & 0xFF00) | (message[offset + 2] & 0xFF);
            XorKey = message[offset + 4];
        }
	}
    public int getIOCtrlType(){
        return nIOCtrlType;
    }

    public int getDataSize(){
        return nIOCtrlDataSize;
    }

    public byte getXorKey(){
        return XorKey;
    }
}
