/*
 * Holds log tag constants, one per feature, and two helpers that write a debug-level line under
 * such a tag naming the calling class and method.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

/**
 * Debug messages by feature: each key is the log tag of one category, so one feature's trace can
 * be filtered out of logcat, e.g. "adb logcat -s VIDEO_DISPLAY".
 */
public class DebugName {
	/**
	 * Each value equals its constant's name, so the tag seen in logcat is the name used in code.
	 */
	public static final String ACTIVITY_LIFE_CYCLE = "ACTIVITY_LIFE_CYCLE";
	public static final String AUDIO_NOTIFICATION = "AUDIO_NOTIFICATION";
	public static final String CONNECT_INFO = "CONNECT_INFO";
	public static final String EXTERNAL_WIFI_ON_OFF = "EXTERNAL_WIFI_ON_OFF";
	public static final String FOUR_QUADS = "FOUR_QUADS";
	public static final String GPL_Announcement = "GPL_Announcement";
	public static final String INTERCOM = "INTERCOM";
	public static final String LIGHTING = "LIGHTING";
	public static final String LIGHT_SWITCH = "LIGHT_SWITCH";
	public static final String LONG_CLICK_TO_CENTER = "LONG_CLICK_TO_CENTER";
	public static final String MELODY_SETTING = "MELODY_SETTING";
	public static final String NOTIFICATION_SETTING = "NOTIFICATION_SETTING";
	public static final String QUICK_ACTION = "QUICK_ACTION";
	public static final String SENSITIVITY_SETTING = "SENSITIVITY_SETTING";
	public static final String SENSOR_INFO = "SENSOR_INFO";
	public static final String SENSOR_QUANT = "SENSOR_QUANT";
	public static final String SIREN = "SIREN";
	public static final String TIMESTAMP = "TIMESTAMP";
	public static final String VIDEO_DISPLAY = "VIDEO_DISPLAY";
	public static final String WIZARD = "WIZARD";

	/**
	 * The argument order is method then class, but the line is class first: Debug(SIREN,
	 * "onClick", "MainActivity") logs "MainActivity.onClick" under tag SIREN.
	 */
	public static void Debug(String key, String method, String cls) {
		Log.d(key, cls + "." + method);
	}

	/**
	 * Same line with ": " and the message appended, e.g. "MainActivity.onClick: on".
	 */
	public static void Debug(String key, String method, String cls, String msg) {
		Log.d(key, cls + "." + method + ": " + msg);
	}
}
