/*
 * Gives subclasses private SharedPreferences files by name and writes single boolean or string
 * values to them. Each write opens its own editor and uses commit(), so the value is stored before
 * the method returns.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preference files for the managers; every write is committed at once.
 */
public class BaseManager {

    protected SharedPreferences getPreferences(Context context, String preferencesName) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    protected void commitBoolean(Context context, String preferencesName, String key, boolean value) {
        getPreferences(context, preferencesName).edit().putBoolean(key, value).commit();
    }

    protected void commitString(Context context, String preferencesName, String key, String value) {
        getPreferences(context, preferencesName).edit().putString(key, value).commit();
    }
}
