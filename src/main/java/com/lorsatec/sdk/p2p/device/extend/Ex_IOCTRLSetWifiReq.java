/*
 * Packs SSID, mode, security and password into a 72-byte Wi-Fi setup request.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLSetWifiReq {

	public static final int LEN_HEAD = 72;

	public Ex_IOCTRLSetWifiReq() {
	}

	public static byte[] toBytes(byte[] wifissid, byte mode, byte security, byte[] password) {
		byte temp[] = new byte[LEN_HEAD];
		// SSID and password each copy at most 31 bytes, so bytes 31, 34, 35 and 67 to 71 always
		// stay zero.
		System.arraycopy(wifissid, 0, temp, 0, wifissid.length > 31 ? 31 : wifissid.length);
		temp[32] = mode;
		temp[33] = security;
		System.arraycopy(password, 0, temp, 36, password.length > 31 ? 31 : password.length);
		return temp;
	}
	

}
