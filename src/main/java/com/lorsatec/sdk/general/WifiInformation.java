/*
 * Reads the current Wi-Fi SSID without quotes and compares it with a given name; the SSID is
 * returned only while Wi-Fi is connected, otherwise null.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInformation {
    /**
     * 获取当前连接Wifi名称
     */
    public static String getConnectedSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo != null && WifiInformation.isConnectedViaWifi(context)) {
            // getSSID returns a UTF-8 name inside quotes, so the quotes are removed to match the
            // plain names that callers pass.
            return wifiInfo.getSSID().replaceAll("\"", "");
        }

        return null;
    }

    /**
     * 是否已连接上某个指定Wifi
     */
    public static boolean isConnectedToSpecificSsid(Context context, String wifiName) {
        String connectedName = WifiInformation.getConnectedSsid(context);
        // A null wifiName never matches: a null connectedName short-circuits, and equals(null) is
        // false.
        return connectedName != null && connectedName.equals(wifiName);
    }

    /**
     * 判断手机是否已经连接上任一Wifi
     */
    private static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mobNetInfo.isConnected();
    }
}
