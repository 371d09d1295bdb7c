/*
 * Keeps app-wide string switches in one private shared-preferences file and exposes the running
 * application through a static instance. onCreate seeds defaults, notifications on and hardware
 * decoding off, only for keys not yet stored, so later user choices survive restarts.
 * getPreference, setPreference and isSwitchOn all read or write that same file. With debugging on,
 * it also registers a logger for every activity lifecycle callback.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * MainApplication is used to keep global preferences (e.g. switch states).
 */
public class MainApplication extends Application {
	private String 					TAG = MainApplication.class.getSimpleName();
	private ActivityLifecycleLogger lifecycleLogger = null;

	/**
	 * Assigned in onCreate; until then getInstance returns null.
	 */
	private static MainApplication instance = null; /** The singleton instance like */
	/**
	 * Private and never reassigned, so all debug logging and the lifecycle logger are always
	 * active.
	 */
	private boolean debugEnabled = true;

	@Override
	public void onCreate() {
		super.onCreate();
		
		if (debugEnabled) {
			Log.d(TAG, "onCreate(): ");
		}
		
		if (debugEnabled) {
			lifecycleLogger = new ActivityLifecycleLogger();
			registerActivityLifecycleCallbacks(lifecycleLogger);
		}
		
		instance = this;
		
		// Written only when the key is missing, so a stored value, including off, is never
		// overwritten. commit writes synchronously, so the log that follows reads the new value.
		if (getPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH) == null) {
			getSharedPreferences(SYSTEM_PREF, MODE_PRIVATE).edit().putString(KEY_FUNC_GCM_NOTIFICATION_SWITCH, VALUE_ON).commit();
			if (debugEnabled) {
				Log.d(TAG, "onCreate(): KEY_FUNC_GCM_NOTIFICATION_SWITCH="+getPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH)); 
			}
		}
		if (getPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH) == null) {
			getSharedPreferences(SYSTEM_PREF, MODE_PRIVATE).edit().putString(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH, VALUE_OFF).commit();
			if (debugEnabled) {
				Log.d(TAG, "onCreate(): KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH="+getPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH)); 
			}
		}
	}
	
	/**
	 * Treats a missing key as off; any stored text other than VALUE_ON, such as VALUE_OFF, also
	 * counts as off.
	 */
	private boolean isSwitchOn(String key) {
		String state = getPreference(key);
		boolean isSwitchOn = (state != null ? state.equals(VALUE_ON) : false);
		
		return isSwitchOn;
	}
	
	/**
	 * Returns false unless the stored value is VALUE_ON; onCreate seeds it to VALUE_OFF.
	 */
	public boolean isHwDecodeEnabled() {
		return isSwitchOn(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH);
	}

    /**
     * Retrieving a local value for the given key. Implicitly under SYSTEM_PREF!
     * @param key - The name of the preference to retrieve.
     * @return The value of the given key.
     */
    public String getPreference(String key) {
        // Retrieve a local value for the given key.
        String ret = getSharedPreferences(SYSTEM_PREF, MODE_PRIVATE).getString(key, null);
        return ret;
    }
    
	public static MainApplication getInstance() {
		return instance;
	}
	
	public boolean setPreference(String key, String value) {
		// Null or empty keys and values are refused without writing, so this method cannot clear a
		// key or store an empty string.
		if (key == null || value == null || key.length() == 0 || value.length() == 0) {
			Log.w(TAG, "setPreference(): Empty field of key or value!");
			return false;
		}
		
		// commit writes synchronously, and its result, false when the write fails, is returned to
		// the caller.
		boolean sucess = getSharedPreferences(SYSTEM_PREF, MODE_PRIVATE).edit().putString(key, value).commit();
		if (debugEnabled) {
			String msg = (sucess ? "successfully!" : "abortively!"); 
			Log.d(TAG, "setPreference(" + key + ")=" + value + " " + msg);
		}
		
		return sucess;
	}
	
	/**
	 * Logs each lifecycle callback with the activity's simple class name; it is registered only
	 * when debugEnabled is set.
	 */
	private class ActivityLifecycleLogger implements ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (debugEnabled) {
				Log.d(TAG, "onActivityCreated(): " + activity.getClass().getSimpleName() + ", bundle=" + savedInstanceState);
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (debugEnabled) {
				Log.d(TAG, "onActivityDestroyed(): " + activity.getClass().getSimpleName());
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (debugEnabled) {
				Log.d(TAG, "onActivityPaused(): " + activity.getClass().getSimpleName());
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			if (debugEnabled) {
				Log.d(TAG, "onActivityResumed(): " + activity.getClass().getSimpleName());
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			if (debugEnabled) {
				Log.d(TAG, "onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			if (debugEnabled) {
				Log.d(TAG, "onActivityStarted(): " + activity.getClass().getSimpleName());
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			if (debugEnabled) {
				Log.d(TAG, "onActivityStopped(): " + activity.getClass().getSimpleName());
			}
		}
	}
	
	/** Preference key of the notification switch. */
	public static final String KEY_FUNC_GCM_NOTIFICATION_SWITCH = "key_gcm_notification_switch";
	/**
	 * Switch states are stored as these strings, not as booleans, and are compared by string
	 * equality.
	 */
	public static final String KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH = "key_liveview_hw_decode_switch";
	public static final String VALUE_ON = "value_on";
	public static final String VALUE_OFF = "value_off";

	/** Name of the shared preferences file used for key/value system preferences */
	private static final String SYSTEM_PREF = "omg_preference";
}
