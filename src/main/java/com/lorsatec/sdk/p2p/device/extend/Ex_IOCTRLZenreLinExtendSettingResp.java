/*
 * Decodes a fixed-layout, little-endian block of device settings into nested setting objects, and
 * encodes some of those objects back into byte arrays. setData checks the buffer bounds and then
 * hands off to byteArrayToDeviceSetting. That method walks the system, module, wifi, six trigger
 * and three camera blocks in order, moving a running offset by each block's length constant. The
 * static parse* methods write bytes at the same relative offsets the readers use, so a decoded
 * block can be re-encoded. The parsed DeviceSetting is kept in one field, and all getters read
 * from it.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Ex_IOCTRLZenreLinExtendSettingResp
{
	/**
	 * Minimum total array length that setData accepts, checked against the whole array regardless
	 * of offset; the separate 778-byte check from offset must also pass.
	 */
	public static final int LEN_HEAD = 439;
	
	/**
	 * Wire order is system (172), module (10), wifi (204), six triggers (50 each), three cameras
	 * (30 each), then a 2-byte crc, summing to length = 778.
	 */
	public static class DeviceSetting {
		public static final int length = 778;
		public SystemSetting system;//172
		public ModuleSetting module;//10
		public WifiSetting wifi;//204
		public TriggerSetting[] trigger;//50 * 6
		public CameraSetting[] camera;//30 * 3
		/**
		 * Read as an unsigned little-endian 16-bit value from the last two bytes of the block
		 * (relative byte 776), so it is always 0..65535.
		 */
		public int crc;//2
		
		/**
		 * Only trigger[0..2] and camera[0..1] get objects here, so a freshly built instance holds
		 * null in trigger[3..5] and camera[2]; byteArrayToDeviceSetting replaces all six and all
		 * three entries, so a parsed instance has none null.
		 */
		public DeviceSetting() {
			trigger = new TriggerSetting[6];
			camera = new CameraSetting[3];
			system = new SystemSetting();
			module = new ModuleSetting();
			wifi = new WifiSetting();
			trigger[0] = new TriggerSetting();
			trigger[1] = new TriggerSetting();
			trigger[2] = new TriggerSetting();
			camera[0] = new CameraSetting();
			camera[1] = new CameraSetting();
			crc = 0;
		}
	}
	
	/**
	 * Byte offsets within the 172-byte block: did 0, adminPassword 32, security 64, timeFormat 96,
	 * hwVer 97, swVer 105, mcuVer 113, batteryLevel 121, batteryValue 122, uuid 123, overwrite
	 * 127, powerSavingTime 128, sdTotalCapacity 130, sdFreeCapacity 134, deviceType 138,
	 * customerNmae 148, led 149-151, powerType 152, eight skipped bytes, alarm 161-171.
	 */
	public static class SystemSetting {
		/** 长度172 **/
		public static final int length = 172;
		/** reserved **/
		public int[] Reserved = new int[8];
		/** device id 32 **/
		public String did = "";//32
		/** admin password 32 **/
		public String adminPassword = "";//32
		/** security code 32 **/
		public String security = "";//32
		/** time format 1 **/
		public int timeFormat = 0;
		/** hardware ver 8 **/
		public String hwVer = "";
		/** software ver 8 **/
		public String swVer = "";
		/** mcu ver 8 **/
		public String mcuVer = "";
		/** battery 0-255 1**/
		public int batteryLevel = 0;
		/** battery value 0-255 1 **/
		public int batteryValue = 0;
		/** doorbell uuid **/
		public long uuid = 0;
		/** sd overwrite 1 **/
		public boolean overwrite;//1
		/** power saving time **/
		public int powerSavingTime;//2
		/** sd total capacity **/
		public long sdTotalCapacity;//4
		/** sd free capacity **/
		public long sdFreeCapacity;//4
		/** device type 8+2 **/
		public String deviceType;//10
		/** customer name **/
		public int customerNmae;//1
		/** led **/
		public boolean[] led = new boolean[3];//3
		/** power type **/
		public int powerType;//1
		/** alarm setting **/
		public AlarmSetting alarm;//11
		
		
		/**
		 * alarm is created up front so parseSystemSetting can encode a new instance; deviceType
		 * has no initializer and stays null until assigned.
		 */
		public SystemSetting() {
			alarm = new AlarmSetting();
		}
		
		/**
		 * Joins every character with a dot, so "123" becomes "1.2.3" and an empty string stays
		 * empty; characters are not grouped, so "10" becomes "1.0".
		 */
		private String byteToVersion(char[] value) {
			String result = "";
			for (int i = 0; i < value.length; i ++) {
				if (i != 0) {
					result += ".";
				}
				result += value[i];
			}
			
			return result;
		}
		
		/**
		 * Formats hwVer through byteToVersion; swVer and mcuVer get no such formatting here.
		 */
		public String getHardwardVersion() {
			return byteToVersion(hwVer.toCharArray());
		}
	}
	
	/**
	 * Only byte 0 (type) and byte 1 (status) are decoded; the other eight bytes of the 10-byte
	 * block are read by nothing.
	 */
	public static class ModuleSetting {
		/** length 10 **/
		public static final int length = 10;
		public int[] Reserved = new int[8];
		/** device type **/
		public int type = 0;
		/** device status **/
		public int status = 0;
	}
	
	/**
	 * Offsets within the block: apSsid 0, apPassword 32, ssid 96, password 128, rssi 192-195, so
	 * 196 of the 204 bytes are decoded.
	 */
	public static class WifiSetting {
		/** length 204 **/
		public static final int length = 204;
		public int[] Reserved = new int[8];
		/** ap's ssid **/
		public String apSsid = "";//32
		/** ap's password **/
		public String apPassword = "";//64
		/** sta's ssid **/
		public String ssid = "";//32
		/** sta's password **/
		public String password = "";//64
		/** wifi remote signal strength **/
		public int   rssi = 0;
	}
	
	/**
	 * Byte offsets within the 50-byte block: enable 0, enableCapture 1, sensitivity 2, volume 3,
	 * delayCaptureTime 4, resetTime 8, lcd 12, track 13, lcdDisplayTime 14, captureCount 16,
	 * captureMode 17, recordTime 18, infrared 19, eight skipped bytes, alarm[0] 28, alarm[1] 39.
	 */
	public static class TriggerSetting
	{
		public static final int length = 50;
		
		public int[] Reserved = new int[8];//8
		
		public AlarmSetting[] alarm;//22
		
		/** enable **/
		public boolean enable = false;			// 0:disable, 1:enable 1
		/** enable capture (pir, doorbell) **/
		public boolean enableCapture = false;	// 0:disable, 1:enable 1
		/** sensitivity **/
		public int sensitivity = 1;				// 1
		/** volume **/
		public int volume = 0;					// 1
		/** delay capture time **/
		public long delayCaptureTime = 0;		// 4
		/** reset time **/
		public long resetTime = 0;				// 4
		/** lcd display **/
		public boolean lcd = true;				// 0:disable, 1:enable 1
		/** track type **/
		public int track;
		/** lcd display time **/
		public int lcdDisplayTime;
		/** capture count **/
		public int captureCount;
		/** capture mode **/
		public int captureMode;
		/** record time **/
		public int recordTime;
		/** infrared **/
		public boolean infrared;
		
		/**
		 * Both alarm slots are filled so getPushAlarm, getModuleAlarm and parseTriggerSetting work
		 * on a new instance without a null check.
		 */
		public TriggerSetting() {
			alarm = new AlarmSetting[2];
			alarm[0] = new AlarmSetting();
			alarm[1] = new AlarmSetting();
		}
		
		/**
		 * Returns the alarm block decoded from relative byte 28 of the trigger block.
		 */
		public AlarmSetting getPushAlarm() {
			return alarm[0];
		}
		
		/**
		 * Returns the alarm block decoded from relative byte 39, right after the first 11-byte
		 * alarm block.
		 */
		public AlarmSetting getModuleAlarm() {
			return alarm[1];
		}
	}
	
	/**
	 * Offsets within the block: contrast 0, brightness 4, saturation 8, bitrate 12, framerate 14,
	 * flip 15, mirror 16, frequency 17, width 18, height 20, so 22 of the 30 bytes carry data.
	 */
	public static class CameraSetting
	{
		public static final int length = 30;
		
		public int[] reserved = new int[8];		// 8*1
		public long contrast = 0;					// 4
		public long brightness = 0;				// 4
		public long saturation = 0;				// 4
		public int bitrate = 512;						// 2
		public int framerate = 10;					// 1
		public boolean flip = false;						//  1
		public boolean mirror = false;						//  1
		public int frequency = 2;						// 1
		public int width = 640;							// resolution width 2
		public int height = 352;							// resolution height 2
	}
	
	/**
	 * Seven one-byte flags in field order at offsets 0-6; the remaining four bytes of the 11-byte
	 * block are neither read nor written with data.
	 */
	public static class AlarmSetting {
		public static final int length = 11;
		
		public int[] Reserved = new int[4];
		public boolean enable = false;
		public boolean pir = false;
		public boolean doorbell = false;
		public boolean lowBattery = false;
		public boolean sdError = false;
		public boolean sdLow = false;
		public boolean fileDone = false;
	}

	/**
	 * rssi goes through byteArrayToInt, so it keeps its sign, unlike the unsigned readers; bytes
	 * 196-203 of the block are skipped.
	 */
	private WifiSetting byteArrayToWifiSetting(byte[] data, int index)
	{
		WifiSetting wifiSettings = new WifiSetting();
		wifiSettings.apSsid = byteArrayToString(data, index, 32);
		wifiSettings.apPassword = byteArrayToString(data, index + 32, 64);
		wifiSettings.ssid = byteArrayToString(data, index + 96, 32);
		wifiSettings.password = byteArrayToString(data, index + 128, 64);
		wifiSettings.rssi = byteArrayToInt(data, index + 192);
		
		return wifiSettings;
	}

	private AlarmSetting byteArrayToAlarmSetting(byte[] data, int index) {
		AlarmSetting alarmSetting = new AlarmSetting();
		alarmSetting.enable = byteArrayToBoolean(data, index);
		alarmSetting.pir = byteArrayToBoolean(data, index + 1);
		alarmSetting.doorbell = byteArrayToBoolean(data, index + 2);
		alarmSetting.lowBattery = byteArrayToBoolean(data, index + 3);
		alarmSetting.sdError = byteArrayToBoolean(data, index + 4);
		alarmSetting.sdLow = byteArrayToBoolean(data, index + 5);
		alarmSetting.fileDone = byteArrayToBoolean(data, index + 6);
		
		return alarmSetting;
	}
	
	/**
	 * contrast, brightness and saturation use the unsigned 32-bit reader, so they land in
	 * 0..4294967295 as longs.
	 */
	private CameraSetting byteArrayToCameraSetting(byte[] data, int index)
	{
		CameraSetting cameraSettings = new CameraSetting();
		cameraSettings.contrast = byteArrayToUnsignedLong(data, index);
		cameraSettings.brightness = byteArrayToUnsignedLong(data, index + 4);
		cameraSettings.saturation = byteArrayToUnsignedLong(data, index + 8);
		cameraSettings.bitrate = (byteArrayToUnsignedShort(data, index + 12));
		cameraSettings.framerate = (byteArrayToUnsignedChar(data, index + 14));
		cameraSettings.flip = (byteArrayToBoolean(data, index + 15));
		cameraSettings.mirror = (byteArrayToBoolean(data, index + 16));
		cameraSettings.frequency = (byteArrayToUnsignedChar(data, index + 17));
		cameraSettings.width = (byteArrayToUnsignedShort(data, index + 18));
		cameraSettings.height = (byteArrayToUnsignedShort(data, index + 20));
		
		return cameraSettings;
	}
	
	/**
	 * Any nonzero byte counts as true, so 0x01 and 0x02 both give true; only 0x00 gives false.
	 */
	private boolean byteArrayToBoolean(byte[] data, int index)
	{
		int value = data[index] & 0xff;
		return value == 0 ? false : true;
	}
	
	/**
	 * Masking with 0xff stops sign extension, so byte 0xFF yields 255 instead of -1.
	 */
	private int byteArrayToUnsignedChar(byte[] data, int index)
	{
		int value = data[index] & 0xff;
		return value;
	}
	
	/**
	 * Low byte first: bytes 0x80, 0x02 give (0x02 << 8) | 0x80 = 640.
	 */
	private int byteArrayToUnsignedShort(byte[] data, int index)
	{
		return ((data[index + 1] & 0xff) << 8) | (data[index] & 0xff);
	}

	/**
	 * Masking the signed int with 0xffffffffL keeps the bit pattern as an unsigned value: bytes FF
	 * FF FF FF give int -1, then 4294967295.
	 */
	private long byteArrayToUnsignedLong(byte[] data, int index)
	{
		long lvalue = byteArrayToInt(data, index) & 0xffffffffL;
		return lvalue;
	}
	
	/**
	 * Little-endian 32-bit read: bytes 0x10, 0x27, 0x00, 0x00 give 0x2710 = 10000; a high bit in
	 * the fourth byte makes the result negative.
	 */
	private int byteArrayToInt(byte[] data, int index)
	{
		return ((data[index + 3] & 0xff) << 24) | ((data[index + 2] & 0xff) << 16) | ((data[index + 1] & 0xff) << 8) | (data[index] & 0xff);
	}
	
	/**
	 * Stops at the first zero byte or after max_len bytes, whichever comes first, and decodes with
	 * the platform default charset; "AB\0CD" yields "AB", and a field with no zero yields all
	 * max_len bytes.
	 */
	private String byteArrayToString(byte[] array, int start, int max_len) {
		int len;
		for (len = 0; len < max_len; len++) {
			if (array[start + len] == 0) {
				break;
			}
		}
		return new String(array, start, len);
	}
	
	/**
	 * Reads the fields in wire order, adding each field's width to index after every read, so
	 * index ends at start + 161 for the alarm block.
	 */
	private SystemSetting byteArrayToSystemSetting(byte[] data, int start) {
		SystemSetting systemSetting = new SystemSetting();
		
		int index = start;
		systemSetting.did = byteArrayToString(data, index, 32);
		index += 32;
		systemSetting.adminPassword = byteArrayToString(data, index, 32);
		index += 32;
		systemSetting.security = byteArrayToString(data, index, 32);
		index += 32;
		systemSetting.timeFormat = byteArrayToUnsignedChar(data, index);
		index += 1;
		systemSetting.hwVer = byteArrayToString(data, index, 8);
		index += 8;
		systemSetting.swVer = byteArrayToString(data, index, 8);
		index += 8;
		systemSetting.mcuVer = byteArrayToString(data, index, 8);
		index += 8;
		systemSetting.batteryLevel = byteArrayToUnsignedChar(data, index);
		index += 1;
		systemSetting.batteryValue = byteArrayToUnsignedChar(data, index);
		index += 1;
		systemSetting.uuid = byteArrayToUnsignedLong(data, index);
		index += 4;
		systemSetting.overwrite = byteArrayToBoolean(data, index);
		index += 1;
		systemSetting.powerSavingTime = byteArrayToUnsignedShort(data, index);
		index += 2;
		systemSetting.sdTotalCapacity = byteArrayToUnsignedLong(data, index);
		index += 4;
		systemSetting.sdFreeCapacity = byteArrayToUnsignedLong(data, index);
		index += 4;
		systemSetting.deviceType = byteArrayToString(data, index, 10);
		index += 10;
		systemSetting.customerNmae = byteArrayToUnsignedChar(data, index);
		index += 1;
		systemSetting.led[0] = byteArrayToBoolean(data, index);
		index += 1;
		systemSetting.led[1] = byteArrayToBoolean(data, index);
		index += 1;
		systemSetting.led[2] = byteArrayToBoolean(data, index);
		index += 1;
		systemSetting.powerType = byteArrayToUnsignedChar(data, index);
		index += 1;
		// 8 bytes are skipped before the alarm block
		index += 8;
		// Alarm starts at relative byte 161 and its 11 bytes end exactly at the 172-byte block
		// length.
		systemSetting.alarm = byteArrayToAlarmSetting(data, index);
		
		return systemSetting;
	}
	
	/**
	 * Reads only the first two bytes; the caller adds ModuleSetting.length to move past the rest.
	 */
	private ModuleSetting byteArrayToModuleSetting(byte[] data, int index) {
		ModuleSetting moduleSetting = new ModuleSetting();
		
		moduleSetting.type = byteArrayToUnsignedChar(data, index);
		moduleSetting.status = byteArrayToUnsignedChar(data, index + 1);
		return moduleSetting;
	}
	
	/**
	 * Relative start offsets come out as system 0, module 172, wifi 182, trigger i at 386 + 50*i,
	 * camera i at 686 + 30*i and crc at 776; the length constants must match the real block sizes,
	 * or every later block shifts.
	 */
	private DeviceSetting byteArrayToDeviceSetting(byte[] data, int index) {
		DeviceSetting result = new DeviceSetting();
		
		int offset = index;
		result.system = byteArrayToSystemSetting(data, offset);
		offset += SystemSetting.length;
		result.module = byteArrayToModuleSetting(data, offset);
		offset += ModuleSetting.length;
		result.wifi = byteArrayToWifiSetting(data, offset);
		offset += WifiSetting.length;
		for (int i = 0; i < 6; i ++) {
			result.trigger[i] = byteArrayToTriggerSetting(data, offset);
			offset += TriggerSetting.length;
		}
		for (int i = 0; i < 3; i ++) {
			result.camera[i] = byteArrayToCameraSetting(data, offset);
			offset += CameraSetting.length;
		}
		
		// Reads bytes 776-777, the last two of the 778 that setData requires from offset.
		result.crc = byteArrayToUnsignedShort(data, offset);
		offset += 4;
		
		return result;
	}
	
	/**
	 * Walks the block with a running offset in the same order parseTriggerSetting writes it, so
	 * the two must change together.
	 */
	private TriggerSetting byteArrayToTriggerSetting(byte[] data, int index) {
		TriggerSetting triggerSetting = new TriggerSetting();
		int offset = index;
		triggerSetting.enable = byteArrayToBoolean(data, offset);
		offset += 1;
		triggerSetting.enableCapture = byteArrayToBoolean(data, offset);
		offset += 1;
		triggerSetting.sensitivity = byteArrayToUnsignedChar(data, offset);
		offset += 1;
		triggerSetting.volume = byteArrayToUnsignedChar(data, offset);
		offset += 1;
		triggerSetting.delayCaptureTime = byteArrayToUnsignedLong(data, offset);
		offset += 4;
		triggerSetting.resetTime = byteArrayToUnsignedLong(data, offset);
		offset += 4;
		triggerSetting.lcd = byteArrayToBoolean(data, offset);
		offset += 1;
		triggerSetting.track =  byteArrayToUnsignedChar(data, offset);
		offset += 1;
		triggerSetting.lcdDisplayTime = byteArrayToUnsignedShort(data, offset);
		offset += 2;
		triggerSetting.captureCount = byteArrayToUnsignedChar(data, offset);
		offset += 1;
		triggerSetting.captureMode = byteArrayToUnsignedChar(data, offset);
		offset += 1;
		triggerSetting.recordTime = byteArrayToUnsignedChar(data, offset);
		offset += 1;
		triggerSetting.infrared = byteArrayToBoolean(data, offset);
		// infrared byte plus 8 skipped bytes
		offset += 9;
		triggerSetting.alarm[0] = byteArrayToAlarmSetting(data, offset);
		offset += AlarmSetting.length;
		triggerSetting.alarm[1] = byteArrayToAlarmSetting(data, offset);
		offset += AlarmSetting.length;
		
		return triggerSetting;
	}
	
	/**
	 * Little-endian split: 640 becomes 0x80, 0x02, 0x00, 0x00, and callers take the first one or
	 * two bytes to get the low 8 or 16 bits.
	 */
	private static byte[] intToByteArray(int nNumber) {
		byte[] b = new byte[4];
        b[0] = (byte) (nNumber);
        b[1] = (byte) (nNumber >> 8);
        b[2] = (byte) (nNumber >> 16);
        b[3] = (byte) (nNumber >> 24);
        return b;
	}
	
	/**
	 * Number of leading UTF-8 bytes that fit in max bytes without splitting a character.
	 */
	private static int utf8Fit(byte[] b, int max) {
		if (b.length <= max) return b.length;
		int n = max;
		while (n > 0 && (b[n] & 0xC0) == 0x80) n--;
		return n;
	}
	
	/**
	 * Builds two consecutive 30-byte camera blocks, setting at bytes 0-29 and sub_setting at bytes
	 * 30-59, with the same field offsets byteArrayToCameraSetting reads; both arguments must be
	 * non-null.
	 */
	public static byte[] parseCameraSetting(CameraSetting setting, CameraSetting sub_setting) {
		byte[] data = new byte[60];
		
		int offset = 0;
			// The long is cast to int, keeping its low 32 bits, so an unsigned value such as
			// 4294967295 is written as FF FF FF FF and reads back the same.
			byte[] temp = intToByteArray((int) setting.contrast);
			System.arraycopy(temp, 0, data, offset, temp.length);
			offset += 4;
			temp = intToByteArray((int) setting.brightness);
			System.arraycopy(temp, 0, data, offset, temp.length);
			offset += 4;
			temp = intToByteArray((int) setting.saturation);
			System.arraycopy(temp, 0, data, offset, temp.length);
			offset += 4;
			temp = intToByteArray((setting.bitrate));
			// Only the first two little-endian bytes are copied, so bitrate 512 is written as
			// 0x00, 0x02 and any bits above 16 are dropped.
			System.arraycopy(temp, 0, data, offset, 2);
			offset += 2;
			temp = intToByteArray((setting.framerate));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray((setting.flip ? 1 : 0));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray((setting.mirror ? 1 : 0));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray((setting.frequency));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray(setting.width);
			System.arraycopy(temp, 0, data, offset, 2);
			offset += 2;
			temp = intToByteArray(setting.height);
			System.arraycopy(temp, 0, data, offset, 2);
			offset += 2;
			
			// The first block writes 22 bytes; resetting to 30 leaves bytes 22-29 at the zero a
			// new Java array starts with.
			offset = 30;
			temp = intToByteArray((int) sub_setting.contrast);
			System.arraycopy(temp, 0, data, offset, temp.length);
			offset += 4;
			temp = intToByteArray((int) sub_setting.brightness);
			System.arraycopy(temp, 0, data, offset, temp.length);
			offset += 4;
			temp = intToByteArray((int) sub_setting.saturation);
			System.arraycopy(temp, 0, data, offset, temp.length);
			offset += 4;
			temp = intToByteArray((sub_setting.bitrate));
			System.arraycopy(temp, 0, data, offset, 2);
			offset += 2;
			temp = intToByteArray((sub_setting.framerate));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray((sub_setting.flip ? 1 : 0));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray((sub_setting.mirror ? 1 : 0));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray((sub_setting.frequency));
			System.arraycopy(temp, 0, data, offset, 1);
			offset += 1;
			temp = intToByteArray(sub_setting.width);
			System.arraycopy(temp, 0, data, offset, 2);
			offset += 2;
			temp = intToByteArray(sub_setting.height);
			System.arraycopy(temp, 0, data, offset, 2);
			offset += 2;
		
		return data;
	}
	
	/**
	 * Writes each flag as 1 or 0 at offsets 0-6; bytes 7-10 stay zero.
	 */
	public static byte[] parseAlarmSetting(AlarmSetting setting) {
		byte[] data = new byte[AlarmSetting.length];
		Arrays.fill(data, (byte)0);
		
		int offset = 0;
		data[offset] = (byte) (setting.enable ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.pir ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.doorbell ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.lowBattery ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.sdError ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.sdLow ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.fileDone ? 1 : 0);
		offset += 1;
		
		return data;
	}
	
	/**
	 * Mirrors byteArrayToTriggerSetting offset for offset; alarm must hold two non-null entries,
	 * which the constructor ensures.
	 */
	public static byte[] parseTriggerSetting(TriggerSetting setting) {
		byte[] data = new byte[TriggerSetting.length];
		Arrays.fill(data, (byte)0);
		
		int offset = 0;
		data[offset] = (byte) (setting.enable ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.enableCapture ? 1 : 0);
		offset += 1;
		// The cast keeps only the low 8 bits, so a sensitivity of 300 is written as 44 and reads
		// back as 44.
		data[offset] = (byte) (setting.sensitivity);
		offset += 1;
		data[offset] = (byte) (setting.volume);
		offset += 1;
		byte[] temp = intToByteArray((int) setting.delayCaptureTime);
		System.arraycopy(temp, 0, data, offset, temp.length);
		offset += 4;
		temp = intToByteArray((int) setting.resetTime);
		System.arraycopy(temp, 0, data, offset, temp.length);
		offset += 4;
		data[offset] = (byte) (setting.lcd ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.track);
		offset += 1;
		temp = intToByteArray(setting.lcdDisplayTime);
		System.arraycopy(temp, 0, data, offset, 2);
		offset += 2;
		data[offset] = (byte) (setting.captureCount);
		offset += 1;
		data[offset] = (byte) (setting.captureMode);
		offset += 1;
		data[offset] = (byte) (setting.recordTime);
		offset += 1;
		data[offset] = (byte) (setting.infrared ? 1 : 0);
		// infrared byte plus 8 skipped bytes
		offset += 9;
		// The two 11-byte alarm blocks fill relative bytes 28-38 and 39-49, ending exactly at the
		// 50-byte length.
		byte[] alarms = parseAlarmSetting(setting.alarm[0]);
		System.arraycopy(alarms, 0, data, offset, alarms.length);
		offset += AlarmSetting.length;
		alarms = parseAlarmSetting(setting.alarm[1]);
		System.arraycopy(alarms, 0, data, offset, alarms.length);
		offset += AlarmSetting.length;
		
		return data;
	}
	
	/**
	 * Encodes the 172-byte system block with the offsets byteArrayToSystemSetting reads;
	 * deviceType must be non-null, as it has no default value.
	 */
	public static byte[] parseSystemSetting(SystemSetting setting) {
		byte[] data = new byte[SystemSetting.length];
		Arrays.fill(data, (byte)0);
		
		int offset = 0;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below does not run
			// in practice; each string sits at the start of its fixed slot and the unwritten zero
			// bytes after it act as the terminator the reader stops at, while a string filling its
			// whole slot leaves no terminator.
			byte[] temp = setting.did.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 32));
			offset += 32;
			temp = setting.adminPassword.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 32));
			offset += 32;
			temp = setting.security.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 32));
			offset += 32;
			data[offset] = (byte) (setting.timeFormat);
			offset += 1;
			temp = setting.hwVer.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 8));
			offset += 8;
			temp = setting.swVer.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 8));
			offset += 8;
			temp = setting.mcuVer.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 8));
			offset += 8;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// batteryLevel lands at relative byte 121, after the 32+32+32+1+8+8+8 bytes written above.
		data[offset] = (byte) (setting.batteryLevel);
		offset += 1;
		data[offset] = (byte) (setting.batteryValue);
		offset += 1;
		// uuid, sdTotalCapacity and sdFreeCapacity are cast to int and written as four
		// little-endian bytes, matching the unsigned 32-bit reader.
		byte[] temp = intToByteArray((int) setting.uuid);
		System.arraycopy(temp, 0, data, offset, temp.length);
		offset += 4;
		data[offset] = (byte) (setting.overwrite ? 1 : 0);
		offset += 1;
		temp = intToByteArray((setting.powerSavingTime));
		System.arraycopy(temp, 0, data, offset, 2);
		offset += 2;
		temp = intToByteArray((int) setting.sdTotalCapacity);
		System.arraycopy(temp, 0, data, offset, temp.length);
		offset += 4;
		temp = intToByteArray((int) setting.sdFreeCapacity);
		System.arraycopy(temp, 0, data, offset, temp.length);
		offset += 4;
		// deviceType occupies bytes 138-147; both paths advance offset by 10, so later fields keep
		// their positions either way.
		try {
			temp = setting.deviceType.getBytes("UTF-8");
			System.arraycopy(temp, 0, data, offset, utf8Fit(temp, 10));
			offset += 10;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			offset += 10;
		}
		// Only the low byte of customerNmae is copied, at relative byte 148.
		temp = intToByteArray((setting.customerNmae));
		System.arraycopy(temp, 0, data, offset, 1);
		offset += 1;
		data[offset] = (byte) (setting.led[0] ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.led[1] ? 1 : 0);
		offset += 1;
		data[offset] = (byte) (setting.led[2] ? 1 : 0);
		offset += 1;
		temp = intToByteArray((setting.powerType));
		System.arraycopy(temp, 0, data, offset, 1);
		offset += 1;
		// 8 bytes are skipped before the alarm block
		offset += 8;
		// The nested alarm block goes to relative byte 161, after the eight zero bytes skipped
		// above.
		temp = parseAlarmSetting(setting.alarm);
		System.arraycopy(temp, 0, data, offset, temp.length);
		offset += AlarmSetting.length;
		
		return data;
	}
	
	/**
	 * Stays null until a setData call passes its bounds check; a rejected call leaves the previous
	 * value in place.
	 */
	private DeviceSetting deviceSetting;
	
	/**
	 * Empty here and called before every parse attempt; since it is protected, a subclass can
	 * override it to clear its own state.
	 */
	protected void reset() {
		
	}
	
	/**
	 * Entry point that decodes DeviceSetting.length bytes starting at offset and replaces
	 * deviceSetting, then logs most fields.
	 */
	public void setData(byte[] data, int offset)
	{
		Log.d("JswTest", "Get Extend Setting Info ");
		
		// Rejects a null array, an array shorter than LEN_HEAD, a negative offset, or fewer than
		// 778 bytes from offset; this guarantees every read in the parser stays inside the array.
		if (data == null || data.length < LEN_HEAD || offset < 0 || data.length - offset < DeviceSetting.length) {
			reset();
			return;
		} else {
			reset();
		}
		
		// Builds a whole new DeviceSetting, so objects returned by the getters before this call
		// keep their old values.
		deviceSetting = byteArrayToDeviceSetting(data, offset);
		
		// Passwords and the security code are logged as *** rather than their values; the did and
		// both SSIDs are logged in full.
		Log.v("JswTest", "deviceSetting.system.did = " + deviceSetting.system.did);
		Log.v("JswTest", "deviceSetting.system.adminPassword = ***");
		Log.v("JswTest", "deviceSetting.system.security = ***");
		Log.v("JswTest", "deviceSetting.system.timeFormat = " + deviceSetting.system.timeFormat);
		Log.v("JswTest", "deviceSetting.system.hwVer = " + deviceSetting.system.hwVer);
		Log.v("JswTest", "deviceSetting.system.swVer = " + deviceSetting.system.swVer);
		Log.v("JswTest", "deviceSetting.system.mcuVer = " + deviceSetting.system.mcuVer);
		Log.v("JswTest", "deviceSetting.system.batteryLevel = " + deviceSetting.system.batteryLevel);
		Log.v("JswTest", "deviceSetting.system.batteryValue = " + deviceSetting.system.batteryValue);
		Log.v("JswTest", "deviceSetting.system.uuid = " + deviceSetting.system.uuid);
		Log.v("JswTest", "deviceSetting.system.alarm.enable = " + deviceSetting.system.alarm.enable);
		Log.v("JswTest", "deviceSetting.system.alarm.pir = " + deviceSetting.system.alarm.pir);
		Log.v("JswTest", "deviceSetting.system.alarm.doorbell = " + deviceSetting.system.alarm.doorbell);
		Log.v("JswTest", "deviceSetting.system.alarm.lowBattery = " + deviceSetting.system.alarm.lowBattery);
		Log.v("JswTest", "deviceSetting.system.alarm.sdError = " + deviceSetting.system.alarm.sdError);
		Log.v("JswTest", "deviceSetting.system.alarm.sdLow = " + deviceSetting.system.alarm.sdLow);
		Log.v("JswTest", "deviceSetting.system.alarm.fileDone = " + deviceSetting.system.alarm.fileDone);
		
		Log.v("JswTest", "deviceSetting.module.type = " + deviceSetting.module.type);
		Log.v("JswTest", "deviceSetting.module.status = " + deviceSetting.module.status);
		
		Log.v("JswTest", "deviceSetting.wifi.apSsid = " + deviceSetting.wifi.apSsid);
		Log.v("JswTest", "deviceSetting.wifi.apPassword = ***");
		Log.v("JswTest", "deviceSetting.wifi.ssid = " + deviceSetting.wifi.ssid);
		Log.v("JswTest", "deviceSetting.wifi.password = ***");
		Log.v("JswTest", "deviceSetting.wifi.rssi = " + deviceSetting.wifi.rssi);
		
		Log.v("JswTest", "deviceSetting.trigger[0].enable = " + deviceSetting.trigger[0].enable);
		Log.v("JswTest", "deviceSetting.trigger[0].enableCapture = " + deviceSetting.trigger[0].enableCapture);
		Log.v("JswTest", "deviceSetting.trigger[0].sensitivity = " + deviceSetting.trigger[0].sensitivity);
		Log.v("JswTest", "deviceSetting.trigger[0].volume = " + deviceSetting.trigger[0].volume);
		Log.v("JswTest", "deviceSetting.trigger[0].delayCaptureTime = " + deviceSetting.trigger[0].delayCaptureTime);
		Log.v("JswTest", "deviceSetting.trigger[0].resetTime = " + deviceSetting.trigger[0].resetTime);
		Log.v("JswTest", "deviceSetting.trigger[0].lcd = " + deviceSetting.trigger[0].lcd);
		Log.v("JswTest", "deviceSetting.trigger[0].track = " + deviceSetting.trigger[0].track);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].enable = " + deviceSetting.trigger[0].alarm[0].enable);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].pir = " + deviceSetting.trigger[0].alarm[0].pir);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].doorbell = " + deviceSetting.trigger[0].alarm[0].doorbell);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].lowBattery = " + deviceSetting.trigger[0].alarm[0].lowBattery);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].sdError = " + deviceSetting.trigger[0].alarm[0].sdError);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].sdLow = " + deviceSetting.trigger[0].alarm[0].sdLow);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[0].fileDone = " + deviceSetting.trigger[0].alarm[0].fileDone);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].enable = " + deviceSetting.trigger[0].alarm[1].enable);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].pir = " + deviceSetting.trigger[0].alarm[1].pir);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].doorbell = " + deviceSetting.trigger[0].alarm[1].doorbell);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].lowBattery = " + deviceSetting.trigger[0].alarm[1].lowBattery);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].sdError = " + deviceSetting.trigger[0].alarm[1].sdError);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].sdLow = " + deviceSetting.trigger[0].alarm[1].sdLow);
		Log.v("JswTest", "deviceSetting.trigger[0].alarm[1].fileDone = " + deviceSetting.trigger[0].alarm[1].fileDone);
		
		Log.v("JswTest", "deviceSetting.trigger[1].enable = " + deviceSetting.trigger[1].enable);
		Log.v("JswTest", "deviceSetting.trigger[1].enableCapture = " + deviceSetting.trigger[1].enableCapture);
		Log.v("JswTest", "deviceSetting.trigger[1].sensitivity = " + deviceSetting.trigger[1].sensitivity);
		Log.v("JswTest", "deviceSetting.trigger[1].volume = " + deviceSetting.trigger[1].volume);
		Log.v("JswTest", "deviceSetting.trigger[1].delayCaptureTime = " + deviceSetting.trigger[1].delayCaptureTime);
		Log.v("JswTest", "deviceSetting.trigger[1].resetTime = " + deviceSetting.trigger[1].resetTime);
		Log.v("JswTest", "deviceSetting.trigger[1].lcd = " + deviceSetting.trigger[1].lcd);
		Log.v("JswTest", "deviceSetting.trigger[1].track = " + deviceSetting.trigger[1].track);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].enable = " + deviceSetting.trigger[1].alarm[0].enable);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].pir = " + deviceSetting.trigger[1].alarm[0].pir);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].doorbell = " + deviceSetting.trigger[1].alarm[0].doorbell);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].lowBattery = " + deviceSetting.trigger[1].alarm[0].lowBattery);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].sdError = " + deviceSetting.trigger[1].alarm[0].sdError);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].sdLow = " + deviceSetting.trigger[1].alarm[0].sdLow);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[0].fileDone = " + deviceSetting.trigger[1].alarm[0].fileDone);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].enable = " + deviceSetting.trigger[1].alarm[1].enable);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].pir = " + deviceSetting.trigger[1].alarm[1].pir);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].doorbell = " + deviceSetting.trigger[1].alarm[1].doorbell);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].lowBattery = " + deviceSetting.trigger[1].alarm[1].lowBattery);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].sdError = " + deviceSetting.trigger[1].alarm[1].sdError);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].sdLow = " + deviceSetting.trigger[1].alarm[1].sdLow);
		Log.v("JswTest", "deviceSetting.trigger[1].alarm[1].fileDone = " + deviceSetting.trigger[1].alarm[1].fileDone);
		
		Log.v("JswTest", "deviceSetting.trigger[2].enable = " + deviceSetting.trigger[2].enable);
		Log.v("JswTest", "deviceSetting.trigger[2].enableCapture = " + deviceSetting.trigger[2].enableCapture);
		Log.v("JswTest", "deviceSetting.trigger[2].sensitivity = " + deviceSetting.trigger[2].sensitivity);
		Log.v("JswTest", "deviceSetting.trigger[2].volume = " + deviceSetting.trigger[2].volume);
		Log.v("JswTest", "deviceSetting.trigger[2].delayCaptureTime = " + deviceSetting.trigger[2].delayCaptureTime);
		Log.v("JswTest", "deviceSetting.trigger[2].resetTime = " + deviceSetting.trigger[2].resetTime);
		Log.v("JswTest", "deviceSetting.trigger[2].lcd = " + deviceSetting.trigger[2].lcd);
		Log.v("JswTest", "deviceSetting.trigger[2].track = " + deviceSetting.trigger[2].track);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].enable = " + deviceSetting.trigger[2].alarm[0].enable);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].pir = " + deviceSetting.trigger[2].alarm[0].pir);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].doorbell = " + deviceSetting.trigger[2].alarm[0].doorbell);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].lowBattery = " + deviceSetting.trigger[2].alarm[0].lowBattery);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].sdError = " + deviceSetting.trigger[2].alarm[0].sdError);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].sdLow = " + deviceSetting.trigger[2].alarm[0].sdLow);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[0].fileDone = " + deviceSetting.trigger[2].alarm[0].fileDone);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].enable = " + deviceSetting.trigger[2].alarm[1].enable);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].pir = " + deviceSetting.trigger[2].alarm[1].pir);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].doorbell = " + deviceSetting.trigger[2].alarm[1].doorbell);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].lowBattery = " + deviceSetting.trigger[2].alarm[1].lowBattery);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].sdError = " + deviceSetting.trigger[2].alarm[1].sdError);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].sdLow = " + deviceSetting.trigger[2].alarm[1].sdLow);
		Log.v("JswTest", "deviceSetting.trigger[2].alarm[1].fileDone = " + deviceSetting.trigger[2].alarm[1].fileDone);
		
		Log.v("JswTest", "deviceSetting.camera[0].contrast = " + deviceSetting.camera[0].contrast);
		Log.v("JswTest", "deviceSetting.camera[0].brightness = " + deviceSetting.camera[0].brightness);
		Log.v("JswTest", "deviceSetting.camera[0].saturation = " + deviceSetting.camera[0].saturation);
		
		Log.v("JswTest", "deviceSetting.camera[1].contrast = " + deviceSetting.camera[1].contrast);
		Log.v("JswTest", "deviceSetting.camera[1].brightness = " + deviceSetting.camera[1].brightness);
		Log.v("JswTest", "deviceSetting.camera[1].saturation = " + deviceSetting.camera[1].saturation);
		
		Log.v("JswTest", "deviceSetting.crc = " + deviceSetting.crc);
		
		// Logs the length of the whole input array, which can exceed the 778 bytes parsed when
		// offset or trailing data is present.
		Log.v("JswTest", "total size = " + data.length);
		
		return;
	}
	
	/**
	 * All getters dereference deviceSetting and so need a successful setData first; they return
	 * the live parsed objects, not copies.
	 */
	public SystemSetting getSystemSetting() {
		return deviceSetting.system;
	}
	
	public ModuleSetting getModuleSetting() {
		return deviceSetting.module;
	}
	
	public WifiSetting getWifiSetting() {
		return deviceSetting.wifi;
	}
	
	/**
	 * Returns trigger[0], the block at relative byte 386.
	 */
	public TriggerSetting getPirSetting() {
		return deviceSetting.trigger[0];
	}
	
	/**
	 * Returns trigger[2], the block at relative byte 486.
	 */
	public TriggerSetting getWakeButtonSetting() {
		return deviceSetting.trigger[2];
	}
	
	/**
	 * Returns trigger[1], the block at relative byte 436.
	 */
	public TriggerSetting getDoorbellSetting() {
		return deviceSetting.trigger[1];
	}
	
	/**
	 * Returns camera[0], the block at relative byte 686.
	 */
	public CameraSetting getDayCameraSetting() {
		return deviceSetting.camera[0];
	}
	
	/**
	 * Returns camera[1], the block at relative byte 716.
	 */
	public CameraSetting getNightCameraSetting() {
		return deviceSetting.camera[1];
	}
}
