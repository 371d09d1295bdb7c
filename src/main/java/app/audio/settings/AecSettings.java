package app.audio.settings;

import android.content.Context;

/**
 * The echo cancellation switch of the intercom, kept in the app's preferences. On by default,
 * as the intercom's audio parameters start.
 */
public class AecSettings {

	private static final String PREF_NAME = "audio_settings";
	private static final String KEY_AEC = "aec_enabled";

	public static boolean isEnabled(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AEC, true);
	}

	public static void setEnabled(Context context, boolean enabled) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AEC, enabled).apply();
	}
}
