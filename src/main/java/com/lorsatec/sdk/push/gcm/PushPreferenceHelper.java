/*
 * Stores and reads, for each registration id, the time of the most recent push as a long in one
 * private shared-preferences file. Each id gets its own key, made by appending the id to a fixed
 * prefix. Both accessors build that key the same way and log the time as a formatted date.
 */
package com.lorsatec.sdk.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushPreferenceHelper
{
	private static String TAG = "PushPreferenceHelper";
	private static final String PREF_FILE_NAME = "PUSH_REFERENCE_FILE_";
	private static final String RECENT_PUSH_TIME = "RECENT_PUSH_TIME";

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getPreferencesEditor(Context context)
	{
		return getPreferences(context).edit();
	}

	private static String getPushPeferenceFileNme(String mRegId)
	{
		Log.d(TAG, "getPushPeferenceFileNme: " + PREF_FILE_NAME.concat(mRegId));		
		// Key is the prefix plus the id, so id "abc" gives "PUSH_REFERENCE_FILE_abc"; a null id
		// makes concat throw NullPointerException.
		return PREF_FILE_NAME.concat(mRegId);
	}

	public static long getRecentPushTime(Context context, String mRegId)
	{
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		Log.d(TAG, "getRecentPushTime: " + time.format(getPreferences(context).getLong(getPushPeferenceFileNme(mRegId), 0)));
		
		// Returns 0 when nothing was stored for this id, and the log line above then shows the
		// epoch start.
		return getPreferences(context).getLong(getPushPeferenceFileNme(mRegId), 0);
	}

	public static void setRecentPushTime(Context context, String mRegId,
			long mReceivePushTime)
	{
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Log.d(TAG, "setRecentPushTime: mReceivePushTime = " + time.format(mReceivePushTime));
		
		// apply writes in the background and replaces any earlier time stored under the same id's
		// key.
		getPreferencesEditor(context).putLong(getPushPeferenceFileNme(mRegId), mReceivePushTime).apply();
	}
}
