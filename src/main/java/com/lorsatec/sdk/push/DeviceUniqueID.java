/*
 * Finds an identifier for the phone and stores it once in the app's private preferences,
 * preferring the IMEI and falling back to the wlan0 MAC address. The constructor attaches the
 * given context so the inherited Application methods work. It then calls saveUniqueID only when no
 * id type is stored yet, and if that fails it listens for Wi-Fi state changes and retries once
 * Wi-Fi is enabled. getPreference reads either stored key back.
 */
package com.lorsatec.sdk.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 取得手機唯一的識別碼, 順序如下
 * 1. 手機國際辨識碼(IMEI)
 * 2. Wifi port MAC address
 */
public class DeviceUniqueID extends Application {
    private String TAG = DeviceUniqueID.class.getSimpleName();

    /**
     * PushServerRegistration spells the two key strings out as literals, so renaming them here
     * breaks its lookups.
     */
    public static final String NAME_APP_PREFERENCE = "omg_preference";
    public static final String KEY_UNIQUE_ID = "key_unique_id";
    public static final String KEY_UNIQUE_ID_TYPE = "key_unique_id_type";
    public static final String VALUE_UNIQUE_TYPE_IMEI = "value_imei";
    public static final String VALUE_UNIQUE_TYPE_MAC = "value_mac";

    private Context mActivity;

    public DeviceUniqueID(Context activity) {
        mActivity = activity;
        // Needed because the object is created with new rather than by the system;
        // getSystemService, registerReceiver and unregisterReceiver all go through this base
        // context.
        attachBaseContext(mActivity);
        // The type key doubles as the marker that an id was already saved, so later constructions
        // skip detection entirely.
        if (getPreference(KEY_UNIQUE_ID_TYPE) == null) {
            boolean isSaveSuccess = saveUniqueID();
            if (!isSaveSuccess) {
                // If neither IMEI nor MAC is available yet, this waits for Wi-Fi to come up and
                // tries again. The receiver is unregistered once an id is stored.
                BroadcastReceiver mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_UNKNOWN);

                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_DISABLING:
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                break;
                            case WifiManager.WIFI_STATE_ENABLING:
                                break;
                            case WifiManager.WIFI_STATE_ENABLED:
                                // Checked first so that if an id was stored meanwhile, the
                                // receiver is simply removed; otherwise it stays registered until
                                // a save succeeds.
                                if (getPreference(KEY_UNIQUE_ID_TYPE) != null || saveUniqueID()) {
                                    DeviceUniqueID.this.unregisterReceiver(this);
                                }
                                break;
                            case WifiManager.WIFI_STATE_UNKNOWN:
                                break;
                        }
                    }
                };
                IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // 註冊 Receiver
                registerReceiver(mReceiver, filter);
            }
        }
    }


    /**
     * 取得 wlan0 的 MAC 位址, 沒有則回傳空字串
     */
    private String getWifiMacAddress() {
        // Returns an empty string, never null, when there is no wlan0 interface, when it has no
        // hardware address, or when enumeration throws. Only the first interface named wlan0, in
        // any letter case, is used. Each byte becomes two uppercase hex digits plus a colon, with
        // negative bytes shown as unsigned, and the last colon is dropped: bytes 00, 1A, FF give
        // "00:1A:FF".
        String mac = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                StringBuilder buf;
                byte[] macBytes;

                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                buf = new StringBuilder();
                for (byte b : macBytes) {
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                mac = buf.toString();
                break;
            }
        } catch (Exception e) {
            Log.w(TAG, "getWifiMacAddress(): " + e);
        }
        return mac;
    }


    private boolean saveUniqueID() {
        // True only when an id and its type were queued for storage; apply writes to disk
        // asynchronously, but later getPreference calls see the new values at once.
        boolean isSaveSuccess = false;
        String uniqueID = null;
        String imeiId = null;
        String wifiMac = null;

        TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (mTelephony != null) {
            try {
                // Needs the phone-state permission; without it the SecurityException is logged,
                // imeiId stays null and the MAC is tried instead.
                imeiId = mTelephony.getDeviceId();
            } catch (SecurityException e) {
                Log.w(TAG, "saveUniqueID(): " + e);
            }
        }

        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // wifiMac stays null only when the Wi-Fi service or its connection info is missing; an
        // empty string from getWifiMacAddress still takes the MAC branch below.
        if (mWifiManager != null && mWifiManager.getConnectionInfo() != null) {
            wifiMac = getWifiMacAddress();
        }

        if (imeiId != null) {
            uniqueID = imeiId;
            isSaveSuccess = true;
            mActivity.getSharedPreferences(NAME_APP_PREFERENCE, Context.MODE_PRIVATE).edit()
                    .putString(KEY_UNIQUE_ID, uniqueID)
                    .putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_IMEI)
                    .apply();
        } else if (wifiMac != null) {
            uniqueID = wifiMac;
            isSaveSuccess = true;
            mActivity.getSharedPreferences(NAME_APP_PREFERENCE, Context.MODE_PRIVATE).edit()
                    .putString(KEY_UNIQUE_ID, uniqueID)
                    .putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_MAC)
                    .apply();
        } else {
            Log.w(TAG, "saveUniqueID(): Not availible!");
        }

        return isSaveSuccess;
    }

    public String getPreference(String k) {
        // Returns null when the key was never stored.
        return mActivity.getSharedPreferences(NAME_APP_PREFERENCE, Context.MODE_PRIVATE).getString(k, null);
    }


}
