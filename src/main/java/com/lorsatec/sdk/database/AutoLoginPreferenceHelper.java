/*
 * Keeps per-device auto-login settings in a private SharedPreferences file for each DID. Each file
 * holds a boolean flagAutoLogin and an AdminPassword string. setAutoLogin stores the password
 * Base64-encoded, getAdminPassword decodes it again, and cancelAutoLogin clears both. Every write
 * uses commit, so it finishes before the method returns.
 */
package com.lorsatec.sdk.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AutoLoginPreferenceHelper {
    private static String TAG = "AutoLoginPreferenceHelper";
    private static final String AUTO_LOGIN_FILE_NAME = "AUTO_LOGIN_REFERENCE_FILE_";

    /**
     * In a SharedPreferences editor, putString with a null value removes the key, so a later
     * getAdminPassword returns null.
     */
    public static void cancelAutoLogin(Context context, String did){
        getPreferencesEditor(context, did).putBoolean("flagAutoLogin", false).putString("AdminPassword", null).commit();
    }

    public static String getAdminPassword(Context context, String did){
        String adminPassword = getPreferences(context, did).getString("AdminPassword",null);
        if(adminPassword != null){
            // Decoding uses the platform default charset, which matches the getBytes() call in
            // setAutoLogin.
            adminPassword = new String(android.util.Base64.decode(adminPassword, android.util.Base64.DEFAULT));
        }
        Log.d(TAG, "getAdminPassword: " + (adminPassword != null ? "***" : null));
        return adminPassword;
    }

    /**
     * Returns false when the file or key has never been written.
     */
    public static boolean getFlagAutoLoginStatus(Context context, String did){
        Log.d(TAG, "getFlagAutoLogin: " + getPreferences(context, did).getBoolean("flagAutoLogin", false));
        return getPreferences(context, did).getBoolean("flagAutoLogin", false);
    }

    /**
     * Each DID gets its own file; for example did "ABC" maps to AUTO_LOGIN_REFERENCE_FILE_ABC. A
     * null did makes concat throw NullPointerException.
     */
    private static SharedPreferences getPreferences(Context context, String did){
        Log.d(TAG, "getPreferences my file name : " + AUTO_LOGIN_FILE_NAME.concat(did));
        return context.getSharedPreferences(AUTO_LOGIN_FILE_NAME.concat(did), context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context, String did){
        return getPreferences(context, did).edit();
    }

    public static void setAutoLogin(Context context, String did, boolean flagAutoLogin, String AdminPassword){
        Log.d(TAG, "setAutoLogin: did = " + did + " flagAutoLogin = " + flagAutoLogin +
                " AdminPassword(encrypted) = " + (AdminPassword != null ? "***" : null));
        // A null password is passed on unencoded, so the putString below removes the stored key
        // instead of writing one.
        if(AdminPassword != null)
            AdminPassword = android.util.Base64.encodeToString(AdminPassword.getBytes(),android.util.Base64.DEFAULT);

        getPreferencesEditor(context, did).putBoolean("flagAutoLogin", flagAutoLogin).
                    putString("AdminPassword", AdminPassword).commit();
    }
}
