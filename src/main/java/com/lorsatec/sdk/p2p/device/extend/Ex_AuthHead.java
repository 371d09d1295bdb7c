/*
 * Decodes the auth type and data size from the first four bytes of a 16-byte authentication header
 * as little-endian 16-bit values. A null or short buffer resets both to zero.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_AuthHead {
	public static final int LEN_HEAD = 16;		//! 协议头长度.
	int AuthType = 0;
	int nAuthDataSize = 0;

    private void reset()
    {
        AuthType = 0;
        nAuthDataSize = 0;
    }
    
    public int getAuthType(){
    	return AuthType;
    }
    
    public int getDataSize(){
    	return nAuthDataSize;
    }
	public void setData(byte[] message)
	{
		if(message == null || message.length < LEN_HEAD)
		{
			reset();
		}
		else
		{
			AuthType = ((message[1] << 8) & 0xFF00) | (message[0] & 0xFF);
			nAuthDataSize = ((message[3] << 8) & 0xFF00) | (message[2] & 0xFF);
		}
	}

}
