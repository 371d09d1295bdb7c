package com.lorsatec.sdk.activity.helper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.pelvavik.wizard.DeviceSaver;

import java.util.ArrayList;
import java.util.List;

/**
 * Work behind the camera settings screen for the device passed at construction: the database
 * row, the admin password requests and the auto-login preferences.
 */
public class SettingHelper {

	private String TAG = SettingHelper.class.getSimpleName();
	private P2PDev m_curCamera = null;

	public SettingHelper(P2PDev device) {
		m_curCamera = device;
	}

	/**
	 * Same work as DeviceSaver.saveDevice, which does it: returns the device index.
	 */
	public int updateDatabase(Context context, P2PDev dev, String name, String mode, List<P2PDev> ar_devs, int deviceId) {
		Log.d(TAG, "updateDatabase: " + mode);
		return new DeviceSaver().saveDevice(context, dev, name, mode, ar_devs, deviceId);
	}

	public int setAdminPassword(String oldPassword, String newPassword) {
		return m_curCamera.setAdminPassword(oldPassword, newPassword);
	}

	public int sendAdminPassword(String password) {
		Log.d(TAG, "sendAdminPassword: ");
		return m_curCamera.requestAuthenticateAdminPassword(password);
	}

	public void saveAutoLoginParameters(Context context, String mDID, boolean flagAutoLogin, String adminPassword) {
		AutoLoginPreferenceHelper.setAutoLogin(context, mDID, flagAutoLogin, adminPassword);
	}

	public void initAutoLoginParameters(Context context, String mDID) {
		AutoLoginPreferenceHelper.cancelAutoLogin(context, mDID);
	}

	public boolean getFlagAutoLoginStatus(Context context, String mDID) {
		return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(context, mDID);
	}

	public String getAdminPassword(Context context, String mDID) {
		return AutoLoginPreferenceHelper.getAdminPassword(context, mDID);
	}

	/**
	 * Starts a new scan and returns the access points of the last one whose SSID marks a
	 * camera's own access point.
	 */
	public List<ScanResult> scanSoftAP(WifiManager wifiManager) {
		List<ScanResult> softAps = new ArrayList<ScanResult>();
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (result.SSID != null && P2PDev.isCameraAp(result.SSID)) {
					softAps.add(result);
				}
			}
		}
		return softAps;
	}
}
