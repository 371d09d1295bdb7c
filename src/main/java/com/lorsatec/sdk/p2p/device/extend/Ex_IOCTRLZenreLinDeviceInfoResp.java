/*
 * Decodes a device-info reply into settings, storage figures, versions, MAC and network fields,
 * and fills fw_version, total and free, which come from Ex_IOCTRLDeviceInfoResp. setData first
 * reads a required 216-byte block at fixed offsets. It then reads optional fields beyond that
 * block only when the buffer reaches each one, so a shorter reply still parses and the absent
 * fields keep their earlier values. Most getters return raw values. A few convert them: nonzero
 * bytes become booleans, version digits become dotted strings or ints, and NUL-terminated byte
 * arrays become strings.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

public class Ex_IOCTRLZenreLinDeviceInfoResp extends Ex_IOCTRLDeviceInfoResp {
	public static final int LEN_HEAD = 216;
	public static final int BATTERY_MODE = 0x00;
	public static final int DC_MODE = 0x01;

	// 0 for battery, 1 for dc
	private int battery_mode;

	private int isPir;
	private int whiteLightStatus; // 0 is disable, 1 is enable.
	private int blueAndRedLightStatus; // 0 is disable, 1 is enable.
	private int isNotify;
	private int isSdOverwrite;
	private int savingTime;
	private int frameRate;
	private int resoution;
	private int width;
	private int height;
	private int recCycle;
	private int ring;
	private int recordMode;
	private int contrast;
	private int brightness;
	private int saturation;
	private int bitRate;
	private int sensorFrequency;

	private String upperMac;
	private String lowerMac;
	private byte mcu_version[] = new byte[4];
	private byte ssid[] = new byte[32];
	private byte password[] = new byte[64];
	private byte deviceType[] = new byte[10];

	private int customerCode;
	private int cloudBlinded;

	private int doorBellTrack;
	private int doorBellVolume;
	private int rfType;
	private int rf433DCTracks;
	private int wifiWakeUpSwitch;

	private int relay[] = new int[3];

	long sdcardVolume = 0L;

	/**
	 * These defaults hold until setData succeeds. Fields in the required block are overwritten on
	 * every successful call; optional fields change only when their bytes are present.
	 */
	public Ex_IOCTRLZenreLinDeviceInfoResp() {
		battery_mode = 0;
		contrast = 0;
		brightness = 0;
		saturation = 0;
		isNotify = 1;
		isPir = 1;
		whiteLightStatus = 1;
		blueAndRedLightStatus = 1;
		isSdOverwrite = 0;
		savingTime = 90;
		frameRate = 10;
		resoution = 0;
		width = 0;
		height = 0;
		recCycle = 5;
		ring = 1;
		recordMode = 0;
		bitRate = 0;
		sensorFrequency = 1;

		mcu_version = new byte[4];
		ssid = new byte[32];
		password = new byte[64];
		deviceType = new byte[10];

		customerCode = 0;
		cloudBlinded = 0;

		doorBellTrack = 0;
		doorBellVolume = 0;

		rfType = 0;
		rf433DCTracks = 0;

		wifiWakeUpSwitch = 0;

		relay = new int[3];
	}

	String byteToVersion(byte version[]) {
		String rtn = "";
		for (int i = 0; i < version.length; i++) {
			if (i != 0) {
				rtn += ".";
			}
			rtn += version[i];
		}

		return rtn;
	}

	public int getBatteryMode() {
		return battery_mode;
	}

	public int getBitRate() {
		return bitRate;
	}

	public int getBrightness() {
		return brightness;
	}

	public int getContrast() {
		return contrast;
	}

	public CustomerNameEnum getCustomerName() {
		return CustomerNameEnum.getCustomerName(customerCode);
	}

	/**
	 * The text runs up to the first zero byte, or all 10 bytes if there is none. For the Smartware
	 * customer code it is replaced by "SAPP-ES".
	 */
	public String getDeviceType() {
		if (null == deviceType)
			return "";
		int i;
		for (i = 0; i < deviceType.length; i++) {
			if (0 == deviceType[i])
				break;
		}
		String dName = new String(deviceType).substring(0, i);
		if (getCustomerName() == CustomerNameEnum.Smartware)
			dName = "SAPP-ES";
		return dName;
	}

	public int getDoorBellTrack() {
		return doorBellTrack;
	}

	public int getDoorBellVolume() {
		return doorBellVolume;
	}

	@Override
	public String getFWVersion() {
		return byteToVersion(fw_version);
	}

	/**
	 * Reads the digits as one decimal number, so {1,2,0,3} gives 1203.
	 */
	public int getFWVersionInt() {
		int output = 0;
		for (int i = 0; i < fw_version.length; i++) {
			output = (output * 10) + fw_version[i];
		}

		return output;
	}

	public int getFramerate() {
		return frameRate;
	}

	@Override
	public long getFree() {
		return free;
	}

	public int getHeight() {
		return height;
	}

	public String getLowerMac() {
		return lowerMac;
	}

	/**
	 * Both halves are null until setData parses a MAC, and string concatenation then yields
	 * "null:null".
	 */
	public String getMac() {
		return upperMac + ":" + lowerMac;
	}

	public String getMcuVersion() {
		return byteToVersion(mcu_version);
	}

	public int getMcuVersionInt() {
		int output = 0;
		for (int i = 0; i < mcu_version.length; i++) {
			output = (output * 10) + mcu_version[i];
		}

		return output;
	}

	@Override
	public String getModel() {
		return getDeviceType();
	}

	public String getPassword() {
		if (null == password)
			return "";
		int i;
		for (i = 0; i < password.length; i++) {
			if (0 == password[i])
				break;
		}
		return new String(password).substring(0, i);
	}
	
	/**
	 * Maps the stored byte: 0 becomes 0xFE, 0xFF passes through, and any other value drops by one,
	 * so 3 gives 2.
	 */
	public int getRF433DCTracks() {
		if (rf433DCTracks == 0x00) {
			return 0xFE;
		} else {
			if (rf433DCTracks != 0xFF)
				return rf433DCTracks - 1;
			else
				return rf433DCTracks;
		}
	}

	public int getRecCycle() {
		return recCycle;
	}

	public int getRecordMode() {
		return recordMode;
	}

	/**
	 * An index past the three relays gives 1, and a negative index throws
	 * ArrayIndexOutOfBoundsException. The relays read 0 unless bytes 304 to 306 were present.
	 */
	public int getRelayTrigger(int index) {
		if (index >= relay.length)
			return 1;
		else
			return relay[index];
	}

	/**
	 * Any width other than 640, including 0 before any setData, reports 1.
	 */
	public int getResolution() {
		// 0: VGA, 1: HD
		if (width == 640) {
			return 0;
		} else {
			return 1;
		}
	}

	public int getRing() {
		return ring;
	}

	public int getSavingTime() {
		return savingTime;
	}

	public int getSensorFrequency() {
		return sensorFrequency;
	}

	/**
	 * Same rule as the password: the text stops at the first zero byte, or takes all 32 bytes if
	 * there is none.
	 */
	public String getSsid() {
		if (null == ssid)
			return "";
		int i;
		for (i = 0; i < ssid.length; i++) {
			if (0 == ssid[i])
				break;
		}
		return new String(this.ssid).substring(0, i);
	}

	@Override
	public long getTotal() {
		return total;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Like the is... getters below, treats any nonzero byte as true.
	 */
	public boolean getWifiWakeUpSwitch() {
		return wifiWakeUpSwitch > 0;
	}

	public boolean isBlueAndRedLightEnabled() {
		return blueAndRedLightStatus > 0;
	}

	public boolean isCloudBlinded() {
		return cloudBlinded > 0;
	}

	public boolean isMotionDetect() {
		return isPir > 0;
	}

	public boolean isNotifyEnable() {
		return isNotify > 0;
	}

	public boolean isSDCardExist() {
		return sdcardVolume > 0;
	}

	public boolean isSdcardOverwrite() {
		return isSdOverwrite > 0;
	}

	public boolean isWhiteLightEnabled() {
		return whiteLightStatus > 0;
	}

	@Override
	public void setData(byte[] data, int offset) {
		Log.d("JswTest", "Set Sensor Dev Info ");
		// With fewer than 216 bytes after offset, only the inherited reset runs, and this class's
		// private fields stay as they were.
		if ((null == data) || (offset < 0) || (data.length - offset < LEN_HEAD)) {
			reset();
			return;
		} else {
			reset();
			// Bytes 1, 2 and 4 of the block are not read.
			battery_mode = data[offset + 0] & 0xFF;
			isPir = data[offset + 3] & 0xFF;
			whiteLightStatus = data[offset + 5] & 0xFF;
			blueAndRedLightStatus = data[offset + 6] & 0xFF;

			byte mac[] = new byte[6];

			// The MAC sits at bytes 44 to 49 and is split into two uppercase hex halves, for
			// example AA:BB:CC and DD:EE:FF.
			System.arraycopy(data, offset + 44, mac, 0, 6);
			upperMac = String.format("%02X:%02X:%02X", (mac[0] & 0xFF), (mac[1] & 0xFF), (mac[2] & 0xFF));
			lowerMac = String.format("%02X:%02X:%02X", (mac[3] & 0xFF), (mac[4] & 0xFF), (mac[5] & 0xFF));
			Log.v("hsc", "upperMac = " + upperMac);
			Log.v("hsc", "lowerMac = " + lowerMac);

			// Version bytes arrive as ASCII digits, and subtracting 0x30 turns "1203"
			// (0x31,0x32,0x30,0x33) into {1,2,0,3}.
			System.arraycopy(data, offset + 68, fw_version, 0, 4);
			for (int i = 0; i < fw_version.length; i++) {
				// 0x31 '1'
				fw_version[i] = (byte) (fw_version[i] - 0x30);
			}

			System.arraycopy(data, offset + 92, mcu_version, 0, 4);
			for (int i = 0; i < mcu_version.length; i++) {
				// 0x31 '1'
				mcu_version[i] = (byte) (mcu_version[i] - 0x30);
			}

			// A little-endian 32-bit value; isSDCardExist only tests whether it is above zero.
			sdcardVolume = (data[offset + 143] & 0xFF) << 24 | (data[offset + 142] & 0xFF) << 16
					| (data[offset + 141] & 0xFF) << 8 | (data[offset + 140] & 0xFF);
			// total and free are little-endian 32-bit values divided by 1024 in integer
			// arithmetic, so 0x00100000 (1048576) becomes 1024.
			total = (data[offset + 147] & 0xFF) << 24 | (data[offset + 146] & 0xFF) << 16
					| (data[offset + 145] & 0xFF) << 8 | (data[offset + 144] & 0xFF);
			total /= 1024;
			free = (data[offset + 151] & 0xFF) << 24 | (data[offset + 150] & 0xFF) << 16
					| (data[offset + 149] & 0xFF) << 8 | (data[offset + 148] & 0xFF);
			free /= 1024;
			// These are 16-bit little-endian pairs: width bytes 0x80,0x02 give 640, which
			// getResolution maps to 0.
			savingTime = (data[offset + 153] & 0xFF) << 8 | (data[offset + 152] & 0xFF);
			width = (data[offset + 155] & 0xFF) << 8 | (data[offset + 154] & 0xFF);
			height = (data[offset + 157] & 0xFF) << 8 | (data[offset + 156] & 0xFF);
			bitRate = (data[offset + 159] & 0xFF) << 8 | (data[offset + 158] & 0xFF);
			// Single bytes at 162 to 184, read with gaps; the bytes between them are skipped.
			frameRate = data[offset + 162] & 0xFF;
			saturation = data[offset + 165] & 0xFF;
			contrast = data[offset + 166] & 0xFF;
			brightness = data[offset + 167] & 0xFF;
			recCycle = data[offset + 169] & 0xFF;
			recordMode = data[offset + 171] & 0xFF;
			isNotify = data[offset + 182] & 0xFF;
			isSdOverwrite = data[offset + 183] & 0xFF;
			ring = data[offset + 184] & 0xFF;

			// Each optional field is guarded by the length up to its last byte. The 32-byte SSID
			// at 185 needs offset+217, one byte beyond LEN_HEAD.
			if (data.length >= offset + 217)
				System.arraycopy(data, offset + 185, ssid, 0, 32);

			if (data.length >= offset + 281)
				System.arraycopy(data, offset + 217, password, 0, 64);

			if (data.length >= offset + 291)
				System.arraycopy(data, offset + 281, deviceType, 0, 10);

			// sensorFrequency is byte 292; byte 291 and bytes 293 to 299 are not read.
			if (data.length >= offset + 293)
				sensorFrequency = data[offset + 292] & 0xFF;

			if (data.length >= offset + 301)
				customerCode = data[offset + 300] & 0xFF;

			if (data.length >= offset + 302) {
				cloudBlinded = data[offset + 301] & 0xFF;
				Log.d("JswTest", "Cloud Blinded = " + cloudBlinded);
			}

			if (data.length >= offset + 303) {
				doorBellTrack = data[offset + 302] & 0xFF;
				Log.d("JswTest", "Door Bell Track = " + doorBellTrack);
			}

			if (data.length >= offset + 304) {
				doorBellVolume = data[offset + 303] & 0xFF;
				Log.d("JswTest", "Door Bell Volume = " + doorBellVolume);
			}

			// The three relay bytes are read together or not at all, and likewise rfType and
			// rf433DCTracks below.
			if (data.length >= offset + 307) {
				relay[0] = data[offset + 304] & 0xFF;
				relay[1] = data[offset + 305] & 0xFF;
				relay[2] = data[offset + 306] & 0xFF;
				Log.i("JswTest", "relay[0] = " + relay[0]);
				Log.i("JswTest", "relay[1] = " + relay[1]);
				Log.i("JswTest", "relay[2] = " + relay[2]);
			}

			if (data.length >= offset + 309) {
				rfType = data[offset + 307] & 0xFF;
				rf433DCTracks = data[offset + 308] & 0xFF;
				Log.i("JswTest", "rfType = " + rfType);
				Log.i("JswTest", "rf433DCTracks = " + rf433DCTracks);
			}

			if (data.length >= offset + 310) {
				wifiWakeUpSwitch = data[offset + 309] & 0xFF;
				Log.i("JswTest", "wifiWakeUpSwitch = " + wifiWakeUpSwitch);
			}

			Log.d("JswTest", "Brightness=" + brightness);
			Log.d("JswTest", "FW Version=" + getFWVersion());
			Log.d("JswTest", "SD Total=" + total);
			Log.d("JswTest", "BatteryMode=" + battery_mode);
			Log.d("JswTest", "SD Free=" + free);
			Log.d("JswTest", "Saving Time=" + savingTime);
			Log.d("JswTest", "Framerate=" + frameRate);
			Log.d("JswTest", "Width=" + width);
			Log.d("JswTest", "Height=" + height);
			Log.d("JswTest", "Rec Cycle=" + recCycle);
			Log.d("JswTest", "deviceType = " + getDeviceType());
			Log.d("JswTest", "Record Mode = " + recordMode);
			Log.d("JswTest", "total size = " + data.length);
		}
	}

	/**
	 * Like the two overrides after it, returns a fixed answer that does not depend on the parsed
	 * data.
	 */
	@Override
	public String getVendor() {
		return "OV";
	}
	
	@Override
	public boolean getIsSupportMultiHD(){
		return false;
	}
	
	@Override
	public int getAPIVersion(){
		return 0;
	}
}
