/*
 * Builds fixed-size byte requests for a camera's advanced settings and sends each through the
 * camera's sendIOCtrl_outer under a numeric command code. These cover firmware upload, reboot,
 * time zone, video, motion detection, passwords and siren settings. Arm and siren calls go to one
 * arm-setting object. Cloud parameters go through a cloud storage helper that calls back into this
 * class. Those callbacks merge separate replies into shared fields and pass the combined state to
 * the listener taken from the constructor's context, so setReserveEventArray should be called
 * before cloud replies arrive or cloud settings are sent.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.util.Log;
import android.widget.SeekBar;

import com.lorsatec.sdk.cloud.CloudStorageHelper;
import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.general.DataTransformation;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_schedule;

import java.util.Arrays;

public class SettingAdvancedHelper implements CloudStorageHelper.OnCloudStorageHelperListener {

	private OnSettingAdvancedHelperListener mCallBack = null;
	public interface OnSettingAdvancedHelperListener {
		public void getCloudStorageStatus(String cloudCategory, String mCloudStorageExpirationDate,
			int reserveEventIndex, boolean overwriteEnable);
	}

	private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;
	private P2PDev m_curCamera;

	private CloudStorageHelper mCloudStorageHelper = null;
	/**
	 * The cloud fields keep the latest value of two separate replies, so each callback reports the
	 * other reply's value as last stored, which is null before that reply arrives.
	 */
	private String mCloudCategory = null;
	private String mCloudStorageExpirationDate = null;
	/**
	 * Positions in this array match spinner indexes: getCloudParmRESP maps a reply value to an
	 * index, and setCloudBindingSetting maps an index back to a value.
	 */
	private String[] mReserveEventArray = null;
	private int mReserveEventIndex = 0;
	private boolean mOverwriteEnable = false;

	public SettingAdvancedHelper(P2PDev curCamera, Context context) {
		m_curCamera = curCamera;
		mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(curCamera);
		mCloudStorageHelper = new CloudStorageHelper(m_curCamera, this);

		// Only a context that implements the listener gets cloud status callbacks; otherwise
		// mCallBack stays null.
		if (context instanceof OnSettingAdvancedHelperListener) {
			mCallBack = (OnSettingAdvancedHelperListener) context;
		}
	}

	public void destroy() {
		mCloudStorageHelper.destroy();
	}

	// firmware upgrade:send finish
	public void Send_Firmware_Finish(int fileLength, String file_name) {
		// The 40-byte finish request holds the length little-endian in bytes 0-3, the name from
		// byte 4 on, and 2 in byte 36. For a length of 0x00012345, bytes 0-3 are 0x45, 0x23, 0x01,
		// 0x00.
		byte[] buf = new byte[40];
		Arrays.fill(buf, (byte) 0);
		buf[3] = (byte)(((fileLength & 0xFF000000) >>> 24));
		buf[2] = (byte)(((fileLength & 0x00FF0000) >>> 16));
		buf[1] = (byte)(((fileLength & 0x0000FF00) >>> 8));
		buf[0] = (byte)((fileLength & 0x000000FF));

		char[] row_text = new char[file_name.length()];
		for (int i = 0; i < file_name.length(); i++) {
			row_text[i] = (char) (file_name.charAt(i));
			// Each character is narrowed to one byte, so only its low eight bits are sent.
			buf[i + 4] = (byte) row_text[i];
		}

		buf[36] = (byte) 2;
		m_curCamera.sendIOCtrl_outer(85, buf, buf.length);
	}

	// firmware upgrade:send img
	public void Send_Firmware_Image(byte[] file_data) {
		// The image goes out in 1028-byte frames, each a 4-byte little-endian length followed by
		// up to 1024 data bytes. A 2500-byte file gives two full frames of length 1024 and a last
		// frame of length 452.
		int fraguantity = file_data.length / 1024;
		int remnant_len = file_data.length % 1024;
		int _temp = 0;
		for (int i = 0; i < fraguantity; i++) {
			byte[] frame_len = new byte[1028];
			Arrays.fill(frame_len, (byte) 0);
			frame_len[3] = (byte) (0);
			frame_len[2] = (byte) (0);
			frame_len[1] = (byte) (1024 >> 8);
			frame_len[0] = (byte) (1024);

			for (int j = 0; j < frame_len.length - 4; j++) {
				frame_len[j + 4] = file_data[j + _temp];
			}
			_temp += 1024;

			m_curCamera.sendIOCtrl_outer(87, frame_len, frame_len.length);
		}

		// The last frame is sent even when the remainder is zero; it then carries length 0 and
		// only zero bytes. Its unused tail always stays zero.
		byte[] small_len = new byte[1028];
		Arrays.fill(small_len, (byte) 0);
		small_len[3] = (byte)(((remnant_len & 0xFF000000) >>> 24));
		small_len[2] = (byte)(((remnant_len & 0x00FF0000) >>> 16));
		small_len[1] = (byte)(((remnant_len & 0x0000FF00) >>> 8));
		small_len[0] = (byte)((remnant_len & 0x000000FF));

		for (int i = 0; i < remnant_len; i++) {
			small_len[i + 4] = file_data[i + _temp];
		}

		m_curCamera.sendIOCtrl_outer(87, small_len, small_len.length);
		System.gc();
	}

	public void cancelAutoLogin(Context context, String mDID) {
		AutoLoginPreferenceHelper.cancelAutoLogin(context, mDID);
	}

	public void changeSirenSetting(int during_position, int volume_position) {
		mEx_IOCTRL_ArmSetting.setSirenSetting(during_position, volume_position);
	}

	public void fetchRVDPSwitchStatus() {
		if (m_curCamera != null) {
			byte[] buf = new byte[8];
			Arrays.fill(buf, (byte)0);
			m_curCamera.sendIOCtrl_outer(156, buf, buf.length);
		}
	}

	public void fetchTimeZone() {
		if (m_curCamera != null) {
			byte[] buf = new byte[8];
			Arrays.fill(buf, (byte)0);
			m_curCamera.sendIOCtrl_outer(56, buf, buf.length);
		}
	}

	public void fetchVideoSetting() {
		if (m_curCamera != null) {
			byte[] buf = new byte[8];
			Arrays.fill(buf, (byte)0);
			m_curCamera.sendIOCtrl_outer(25, buf, buf.length);

			// The buffer is reused, with its first byte set to 1 only for the second request. The
			// first request therefore goes out all zero, as long as it is sent before this write.
			buf[0] = 1;
			m_curCamera.sendIOCtrl_outer(128, buf, buf.length);
		}
	}

	public void getArmSettingStatus() {
		mEx_IOCTRL_ArmSetting.getArmSettingStatus();
	}

	public void getCloudBindingSetting() {
		mCloudStorageHelper.sendIOCtrl_fetchCloudParameter();
		mCloudStorageHelper.sendIOCtrl_fetchCloudDeadline();
	}

	@Override
	public void setCloudParmRESP() {
	}

	@Override
	public void getCloudParmRESP(String _size, int _status, boolean _Reserve_Event) {
		mCloudCategory = _size;
		mOverwriteEnable = _Reserve_Event;
		mReserveEventIndex = DataTransformation.getIndexFromResource(mReserveEventArray, _status);
		mCallBack.getCloudStorageStatus(mCloudCategory, mCloudStorageExpirationDate, mReserveEventIndex, mOverwriteEnable);
	}

	@Override
	public void getCloudLimitRESP(String mPrevious_endTime) {
		mCloudStorageExpirationDate = mPrevious_endTime;
		mCallBack.getCloudStorageStatus(mCloudCategory, mCloudStorageExpirationDate, mReserveEventIndex, mOverwriteEnable);
	}

	public void getDetectModeLevel() {
		byte[] byteData = new byte[2];
		Arrays.fill(byteData, (byte) 0);
		
		if (m_curCamera != null) {
			m_curCamera.sendIOCtrl_outer(77, byteData, byteData.length);
		}
	}

	public void getDeviceInfoFromRemoteSite() {
		if (m_curCamera != null) {
			byte[] buf = new byte[128];
			Arrays.fill(buf, (byte) 0);
			m_curCamera.sendIOCtrl_outer(83, buf, buf.length);

			byte[] buf2 = new byte[4];
			Arrays.fill(buf2, (byte) 0);
			m_curCamera.sendIOCtrl_outer(5, buf2, buf2.length);
		}
	}

	public boolean getFlagAutoLoginStatus(Context context, String mDID) {
		return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, mDID);
	}

	/**
	 * Response bytes 16 to 31 are each cast to a char, and every zero char is dropped wherever it
	 * sits. For example, "Cam1" followed by twelve zero bytes gives "Cam1". The response must be
	 * at least 32 bytes long.
	 */
	public String getIPCAMName(byte[] byteResponse) {
		String s = "";
		String result = "";

		for (int i = 16; i < 32; i++) {
			s += (char) byteResponse[i];
		}

		for (int i = 0; i < s.length(); i++) {
			char hexChar = s.charAt(i);
			if (hexChar != 0x00) {
				result += hexChar;
			}
		}

		return result;
	}

	public int getSirenDuringPosition() {
		return mEx_IOCTRL_ArmSetting.getSirenDuringPosition();
	}

	public int getSirenVolumePosition() {
		return mEx_IOCTRL_ArmSetting.getSirenVolumePosition();
	}

	/**
	 * Returns true for the one listed package, or, for any other package, a device ID starting
	 * with the listed prefix. Otherwise the caller's isSupport comes back unchanged.
	 */
	public boolean isSupportCloud(String package_name, String mGMail, String mDID, boolean isSupport) {
		if (package_name.equals("com.smartwares.smartwaresview.gcm")) {
			isSupport = true;
		} else {
			if (mDID.startsWith("CGME")) {
				isSupport = true;
			}
		}

		return isSupport;
	}

	/**
	 * The result is the caller's flag AND the camera's snapshot-attachment support; the camera is
	 * only asked when the flag is true.
	 */
	public boolean isSupportEmailSnapshotAttachment(boolean is72Support) {
		if (is72Support) {
			is72Support = m_curCamera.mParam.isSupportEmailSnapshotAttachment();
		}

		return is72Support;
	}

	public boolean isSupportPasswordJudgment(String mDID) {
		return mDID.startsWith("CGSN") || mDID.startsWith("DGSN")
		|| mDID.startsWith("CGLE") || mDID.startsWith("DGLE")
		|| mDID.startsWith("CGLA") || mDID.startsWith("DGLA");
	}

	public void rebootSystem() {
		byte[] byteData = new byte[8];
		Arrays.fill(byteData, (byte) 0);
		// Both reboot requests use the same code and differ only in which of the first two bytes
		// is 1: byte 0 here, and byte 1 for the firmware-upgrade reboot.
		byteData[0] = 1;
		byteData[1] = 0;
		m_curCamera.sendIOCtrl_outer(79, byteData, byteData.length);
	}

	public void rebootSystem_FWupgrad() {
		byte[] byteData = new byte[8];
		Arrays.fill(byteData, (byte) 0);
		byteData[0] = 0;
		byteData[1] = 1;
		m_curCamera.sendIOCtrl_outer(79, byteData, byteData.length);
	}

	public void setAdminPassword(String username, String password) {
		if (m_curCamera != null) {
			// Username fills bytes 0-31 and password 32-63; each is cut to its 32 bytes.
			byte[] loginInfo = new byte[64];
			Arrays.fill(loginInfo, (byte) 0);
			byte[] username_tmp = username.getBytes();
			System.arraycopy(username_tmp, 0, loginInfo, 0, Math.min(username_tmp.length, 32));
			byte[] password_tmp = password.getBytes();
			System.arraycopy(password_tmp, 0, loginInfo, 32, Math.min(password_tmp.length, 32));
			m_curCamera.sendIOCtrl_outer(49, loginInfo, loginInfo.length);
		}
	}

	public void setArmSettingData(byte[] byteResponse) {
		mEx_IOCTRL_ArmSetting.setData(byteResponse);
	}

	public void setCloudBindingSetting(int _spinStatus, boolean _Reserve_Event) {
		// The spinner index becomes a reserve-event string, which must parse as an integer. That
		// integer is sent narrowed to one byte, with the overwrite flag sent as 1 or 0.
		String reserveEventValue = DataTransformation.getResourceDataFromIndex(mReserveEventArray, _spinStatus, 0, 0);
		int reserveEventValue_int = Integer.valueOf(reserveEventValue).intValue();
		mCloudStorageHelper.sendIOCtrl_setCloudParameter(
			(byte) reserveEventValue_int,
			_Reserve_Event ? (byte) 0x01 : (byte) 0x00);
	}

	public void setDetectModeLevel(SeekBar seekBarMotion, SeekBar seekbarLight) {
		byte[] byteData = new byte[2];
		Arrays.fill(byteData, (byte) 0);
		// Slider progress is inverted before sending, so progress 30 becomes 70.
		byteData[0] = (byte)(char) (100 - seekBarMotion.getProgress());
		byteData[1] = (byte)(char) (100 - seekbarLight.getProgress());
		
		if (m_curCamera != null) {
			m_curCamera.sendIOCtrl_outer(75, byteData, byteData.length);
		}
	}

	/**
	 * Returns the new password only when the send result is positive. It returns old_password
	 * otherwise, including when no camera is set or the password is too long.
	 */
	public String setDevicePassword(String username, String password, String old_password) {
		// A new password over its 32 bytes is not sent.
		if (m_curCamera != null && password.getBytes().length <= 32) {
			byte[] loginInfo = new byte[64];
			Arrays.fill(loginInfo, (byte) 0);
			byte[] username_tmp = username.getBytes();
			System.arraycopy(username_tmp, 0, loginInfo, 0, Math.min(username_tmp.length, 32));
			byte[] password_tmp = password.getBytes();
			// No Math.min is needed here, because the length check above already limits the
			// password to 32 bytes.
			System.arraycopy(password_tmp, 0, loginInfo, 32, password_tmp.length);
			int returnVal = m_curCamera.sendIOCtrl_outer(21, loginInfo, loginInfo.length);

			if (returnVal > 0) {
				old_password = password;
			}
		}
		return old_password;
	}

	public void setOutdoorbellEnable(boolean isOutdoorbellEnable) {
		byte[] buf = new byte[8];
		Arrays.fill(buf, (byte) 0);

		if (isOutdoorbellEnable) {
			buf[1] = (byte) 0x01;
		} else {
			buf[1] = (byte) 0x00;
		}

		m_curCamera.sendIOCtrl_outer(159, buf, buf.length);
	}

	public void setReserveEventArray(String[] cloud_ReserveEvent) {
		mReserveEventArray = cloud_ReserveEvent;
	}

	public void updateEnvironmentMode(int param) {
		byte[] byteData = new byte[8];
		Arrays.fill(byteData, (byte)0);
		// Environment mode and video flip share code 23 and differ in byte 1: 4 here, 2 for flip.
		// The value goes in byte 4 here and in byte 3 for flip.
		byteData[1] = 4;
		byteData[4] = (byte)param;
		m_curCamera.sendIOCtrl_outer(23, byteData, byteData.length);
	}

	/**
	 * Enable/disable motion detection and sensitivity value
	 */
	public void updateMotionDetection(Boolean isMdEnable, int param) {
		if(isMdEnable) {
			byte[] byteData = new byte[2];
			Arrays.fill(byteData, (byte) 0);
			// param packs both values as night*1000 + day; for example 45080 gives night 45
			// and day 80, sent as 20 and 55.
			int dayValue = param % 1000;
			int nightValue = param / 1000;
			byteData[0] = (byte)(char)(100 - dayValue);
			byteData[1] = (byte)(char)(100 - nightValue);
			m_curCamera.sendIOCtrl_outer(75, byteData, byteData.length);
		} else {
			// When detection is disabled, param is sent whole as a little-endian int in bytes 4-7
			// of an 8-byte request, under a different code from the enabled branch.
			byte[] byteData = new byte[8];
			Arrays.fill(byteData, (byte) 0);
			System.arraycopy(Packet.intToByteArray_Little(param), 0, byteData, 4, 4);
			m_curCamera.sendIOCtrl_outer(31, byteData, byteData.length);
		}
	}

	/**
	 * Update timer
	 */
	public int updateTimeSchedule(Ex_schedule mEx_Schedule_On, Ex_schedule mEx_Schedule_Off, Ex_IOCTRL_LIGHTING mEx_IOCTRL_LIGHTING) {
		// A missing lighting object returns -1 without sending; otherwise the send result is
		// returned.
		if (mEx_IOCTRL_LIGHTING == null) {
			return -1;
		}

		// Auto mode and both schedules are set before getBytes runs, so the sent packet carries
		// all three.
		mEx_IOCTRL_LIGHTING.setAutoMode(0x00);

		mEx_IOCTRL_LIGHTING.setScheduleOn(mEx_Schedule_On);
		mEx_IOCTRL_LIGHTING.setScheduleOff(mEx_Schedule_Off);

		return m_curCamera.sendIOCtrl_LightingControl(mEx_IOCTRL_LIGHTING.getBytes());
	}

	public void updateTimeZone(String mTimeZone, boolean mIsDaylightSaving) {
		byte[] timezone = mTimeZone.getBytes();
		byte[] time_data = new byte[16];
		System.arraycopy(timezone, 0, time_data, 0, timezone.length);
		// The zone string's bytes start at byte 0 of the 16-byte buffer, and the daylight-saving
		// flag sits at byte 14.
		time_data[14] = mIsDaylightSaving ? (byte) 0x01 : (byte) 0x00;
		m_curCamera.sendIOCtrl_outer(54, time_data, time_data.length);
	}

	public void updateVideoBright(int param) {
		byte[] byteData = new byte[8];
		Arrays.fill(byteData, (byte)0);
		byteData[0] = 1;
		// The level is first converted by the brightness response's lookup, then written
		// little-endian into bytes 1-4, after the 1 in byte 0.
		byte[] mIntToByte = Packet.intToByteArray_Little(new Ex_IOCTRLGetVideoBrightnessResp().getBrightnessArrayValue(param));
		System.arraycopy(mIntToByte, 0, byteData, 1, 4);
		m_curCamera.sendIOCtrl_outer(130, byteData, byteData.length);
	}

	public void updateVideoFlip(int param) {
		byte[] byteData = new byte[8];
		Arrays.fill(byteData, (byte)0);
		byteData[1] = 2;
		byteData[3] = (byte)param;
		Log.v("spinVideoFlip", Byte.toString(byteData[3]));
		m_curCamera.sendIOCtrl_outer(23, byteData, byteData.length);
	}
}
