package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudServiceReq {
	public static final int LEN_HEAD = 512;

	/**
	 * Layout: byte 0 enable, byte 1 keepTime, then three 128-byte fields at 2, 130 and 258. The
	 * remaining bytes stay zero.
	 */
	public static byte[] toBytes(int enable, int keepTime, String account, String domain, String bucket){
		byte temp[] = new byte[LEN_HEAD];
		Arrays.fill(temp, (byte) 0x00);
		temp[0] = (byte) enable;
		temp[1] = (byte) keepTime;

		int len = account.getBytes().length;
		// The cap counts encoded bytes, like the copy. Multibyte characters can be cut
		// off, and an over-long string is truncated.
		if (len > 128)
			len = 128;
		System.arraycopy(account.getBytes(), 0, temp, 2, len);

		len = domain.getBytes().length;
		if (len > 128)
			len = 128;
		System.arraycopy(domain.getBytes(), 0, temp, 130, len);

		len = bucket.getBytes().length;
		if (len > 128)
			len = 128;
		System.arraycopy(bucket.getBytes(), 0, temp, 258, len);

		return temp;		
	}
	

}
