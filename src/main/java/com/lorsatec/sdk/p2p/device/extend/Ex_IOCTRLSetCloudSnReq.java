/*
 * Builds the 256-byte set-SN request with localSN at the start and zeros after it.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudSnReq {
	public static final int LEN_HEAD = 256;

	public static byte[] toBytes(byte[] localSN){
		byte temp[] = new byte[LEN_HEAD];
		Arrays.fill(temp, (byte) 0x00);
		// A localSN longer than 256 bytes makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(localSN, 0, temp, 0, localSN.length);
		return temp;		
	}
}
