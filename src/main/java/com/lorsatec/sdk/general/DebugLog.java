package com.lorsatec.sdk.general;

import android.util.Log;

/**
 * Log wrapper of the SDK; messages go to logcat under the caller's tag.
 */
public class DebugLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
