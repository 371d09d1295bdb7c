/*
 * Keeps the camera name, view password and device id from the setup wizard in static fields shared
 * by every screen. saveDevice reads whatever the fields hold when it is called, so the setters
 * must run first; a field never set stays an empty string.
 */
package com.zenrelin.wizard;

import android.content.ContentValues;
import android.content.Context;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityMain;

public class CameraDeviceStore {

	private static String camName = "";
	private static String viewPwd = "";
	private static String devId = "";
	
	public static void saveDevice(Context context) {
		P2PDev dev = new P2PDev();
		dev.setCam_name(camName);
		dev.setDev_id1(devId);
		dev.setView_pwd(viewPwd);
		ContentValues values = new ContentValues();
		values.put("cam_name", dev.getCam_name());
		// The id and password are stored through DatabaseHelper.encodeString, while the name goes
		// in as entered.
		values.put("dev_id1", DatabaseHelper.encodeString(dev.getDev_id1()));
		values.put("view_pwd", DatabaseHelper.encodeString(dev.getView_pwd()));
		try {
			dev.set_id(DatabaseHelper.insert(context, "TabCameras", values));
		} catch (Exception e) {
			e.printStackTrace();
			
			// When the insert throws, the device is not added to the in-memory list.
			return;
		}
		// Only a non-negative row id lets the device join ActivityMain.devices, and assembleUID
		// runs before it is added.
		if (dev.get_id() >= 0) {
			dev.assembleUID();
			ActivityMain.devices.add(dev);
		}
	}
	
	public static void setCamName(String camName) {
		CameraDeviceStore.camName = camName;
	}

	public static void setViewPwd(String viewPwd) {
		CameraDeviceStore.viewPwd = viewPwd;
	}

	public static String getCamName() {
		return camName;
	}

	public static String getViewPwd() {
		return viewPwd;
	}

	public static void setDevId(String devId) {
		CameraDeviceStore.devId = devId;
	}

	public static String getDevId() {
		return devId;
	}
}
