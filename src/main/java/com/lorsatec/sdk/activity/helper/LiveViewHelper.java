/*
 * Wraps one device's arm-setting object, created in the constructor, and passes arm requests,
 * device reply bytes and authorization checks to it. Password and auto-login lookups go to
 * preference storage keyed by the device ID, and one method decides whether the arm function is
 * shown.
 */
package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.util.Log;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;

public class LiveViewHelper {

	private String TAG = LiveViewHelper.class.getSimpleName();
	private Context mContext = null;
	private Ex_IOCTRL_ArmSetting mEx_IOCTRL_ArmSetting = null;

	public LiveViewHelper(Context context, P2PDev device) {
		mContext = context;
		mEx_IOCTRL_ArmSetting = new Ex_IOCTRL_ArmSetting(device);
	}

	public java.lang.String getAdminPassword(Context context, String mDID) {
		String adminPassword = AutoLoginPreferenceHelper.getAdminPassword(context, mDID);
		Log.d(TAG, "getAdminPassword: ");
		return adminPassword;
	}

	public void getArmSettingStatus() {
		Log.d(TAG, "getArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
		mEx_IOCTRL_ArmSetting.getArmSettingStatus();
	}

	public boolean getFlagAutoLoginStatus(Context context, String mDID) {
		Log.d(TAG, "getFlagAutoLogin: ");
		return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, mDID);
	}

	public boolean isPasswordAuthorized() {
		return mEx_IOCTRL_ArmSetting.isAuthorized();
	}

	/**
	 * The 720p check runs first, so such cameras hide the function under any package. After it,
	 * one listed package always shows the function, a second always hides it, and any other
	 * package follows the camera's security-disable support flag.
	 */
	public boolean isShowArmFunction(P2PDev curCamera) {
		Log.d(TAG, "isShowArmFunction: getMaxVideoMode = " + curCamera.getParam().getMaxVideoMode() + "\n" +
			" getPackageName() = " + mContext.getPackageName());

		// A max video mode equal to "720p" hides
		// the arm function.
		if ("720p".equals(curCamera.getParam().getMaxVideoMode())) {
			return false;
		}

		if (mContext.getPackageName().equals("com.abus.app2camplus.gcm")) {
			return true;
		} else if (mContext.getPackageName().equals("com.smartwares.smartwaresview.gcm")) {
			return false;
		} else {
			Log.d(TAG, "**isShowArmFunction: isSupportSecurityDisable = " + curCamera.getParam().isSupportSecurityDisable());
			return curCamera.getParam().isSupportSecurityDisable();
		}
	}

	public int setArmSetting(boolean isEnable, String password) {
		Log.d(TAG, "setArmSetting: enable = " + isEnable);
		return mEx_IOCTRL_ArmSetting.setArmSetting(isEnable, password);
	}

	/**
	 * Reply bytes go to the arm-setting object built in the constructor, the same object every
	 * other arm call here uses.
	 */
	public void setArmSettingStatus(byte[] byteResponse) {
		Log.d(TAG, "setArmSettingStatus: mEx_IOCTRL_ArmSetting = " + mEx_IOCTRL_ArmSetting.hashCode());
		mEx_IOCTRL_ArmSetting.setData(byteResponse);
	}
}
