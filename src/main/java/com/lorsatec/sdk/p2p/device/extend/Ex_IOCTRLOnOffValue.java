/*
 * Decodes six on/off flags from consecutive bytes in its constructor, where any nonzero byte
 * counts as on. Offsets from index: 0 email alert, 1 event notify, 3 auto delete of recordings, 4
 * soft AP, 6 WiFi control, 7 JPEG with email, while 2 and 5 are skipped. With no null or length
 * check, the buffer must reach index+8 bytes.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLOnOffValue {
	public final static int LEN_HEAD = 8;
	
	boolean bEmailAlert = false;//unsigned char
	boolean bEventNotify = false;//unsigned char
	boolean bAutoDelRec = false;//unsigned char
	boolean bSoftAP = false;//unsigned char
	boolean bWiFiCtrl = false;//unsigned char
	boolean bEmailWithJPEG = false;//unsigned char
	
	public Ex_IOCTRLOnOffValue(byte[] buf, int index) {
		int ind = index;
		bEmailAlert = (buf[ind]!=0);
		ind += 1;
		bEventNotify = (buf[ind]!=0);
		ind += 1;
		ind += 1; //跳过一个字节
		bAutoDelRec = (buf[ind]!=0);
		ind += 1;
		bSoftAP = (buf[ind]!=0);
		ind += 1;
		ind += 1; //跳过一个字节
		bWiFiCtrl = (buf[ind]!=0);
		ind += 1;
		bEmailWithJPEG = (buf[ind]!=0);
	}

	public boolean isAutoDelRec() {
		return bAutoDelRec;
	}

	public boolean isEmailAlert() {
		return bEmailAlert;
	}

	public boolean isEmailWithJPEG() {
		return bEmailWithJPEG;
	}

	public boolean isEventNotify() {
		return bEventNotify;
	}

	public boolean isSoftAP() {
		return bSoftAP;
	}

	public boolean isWiFiCtrl() {
		return bWiFiCtrl;
	}
}
