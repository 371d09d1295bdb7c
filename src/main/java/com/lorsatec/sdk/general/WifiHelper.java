/*
 * Joins a Wi-Fi network by SSID and password in the background and reports success or failure to a
 * Listener. connect reuses the saved configuration for the SSID or adds a new pre-shared-key one,
 * raises its priority above all others, enables it, and then waits for connectivity broadcasts. If
 * the wrong network comes up, one reconnect is tried before failing, and a 45 s timer fails the
 * attempt if it has not ended by then. connectedSsid marks an open attempt for the receiver and
 * the timer, while isConnecting, guarded by the static lock, keeps a second connect from starting
 * while one runs.
 */
package com.lorsatec.sdk.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class WifiHelper {
    /**
     * Delivered to Listener.onConnectedFail; NO_PERMISSION is reported whenever addNetwork returns
     * -1, whatever the cause.
     */
    public static final int ERROR_STATUS_NO_PERMISSION = -1;//添加网络失败，请检查应用程序是否拥有允许改变Wi-Fi状态的权限
    public static final int ERROR_STATUS_CONNECT_FAIL = -2;//因密码错误等原因，连接失败

    public static final int DEFAULT_RETRY_CONUT = 1;//默认重试次数
    Context context;
    WifiManager wifiManager;
    int connectedNetId = -1;
    /**
     * Reconnects left for the current attempt; the receiver spends one each time the connected
     * Wi-Fi is not the target.
     */
    int retryCount = 0;
    String connectedSsid = null;
    boolean isConnecting = false;
    /**
     * Static, so the check-and-set of isConnecting is serialized across all instances, even though
     * the flag itself belongs to each instance.
     */
    private static Object lockObkect = new Object();

    WifiHelper.Listener wifiHelperListener = null;


    public WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 配置新网络
     */
    private WifiConfiguration createWifiConfiguration(String ssid,
                                                      String password) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Saved configurations take the SSID and the key wrapped in double quotes, so the plain
        // name home becomes "home".
        wifiConfiguration.SSID = String.format("\"%s\"", ssid);
        wifiConfiguration.preSharedKey = String.format("\"%s\"", password);
        // One above the highest saved priority so this network is preferred; for example, saved
        // priorities of 3 and 7 give 8.
        wifiConfiguration.priority = getMaxWifiPriority() + 1;
        wifiConfiguration.status = WifiConfiguration.Status.CURRENT;

        return wifiConfiguration;
    }

    private int getMaxWifiPriority() {
        List<WifiConfiguration> wifiConfigurations = wifiManager
                .getConfiguredNetworks();
        // Starts at 0, so a null list, an empty list, or only negative priorities all yield 0.
        int maxPriority = 0;

        if (wifiConfigurations != null) {
            for (int i = 0; i < wifiConfigurations.size(); i++) {
                int priority = wifiConfigurations.get(i).priority;

                if (maxPriority < priority) {
                    maxPriority = priority;
                }
            }
        }

        return maxPriority;
    }

    /**
     * 搜索网络
     */
    private WifiConfiguration getWifiConfiguration(String ssid) {
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();

        if (wifiConfigurations != null) {
            for (int i = 0; i < wifiConfigurations.size(); i++) {
                WifiConfiguration wifiConfiguration = wifiConfigurations.get(i);

                // Saved SSIDs carry quotes, so these are stripped before the case-sensitive
                // comparison with the plain name; the first match wins.
                if (wifiConfiguration.SSID.replaceAll("\"", "").equals(ssid)) {
                    return wifiConfiguration;
                }
            }
        }

        return null;
    }

    /**
     * Clears the in-progress flag before calling the listener; the callback runs on the worker
     * thread or the main thread, depending on which path ends the attempt.
     */
    private void onConnectedFail(int status) {
        synchronized (lockObkect) {
            isConnecting = false;
        }

        if (wifiHelperListener != null) {
            wifiHelperListener.onConnectedFail(status);
        }
    }

    /**
     * 成功连接上
     */
    private void onConnectedSuccess() {
        synchronized (lockObkect) {
            isConnecting = false;
        }

        if (wifiHelperListener != null) {
            wifiHelperListener.onConnectedSuccess();
        }
    }

    private void reconnect() {
        WifiConfiguration wifiConfiguration = getWifiConfiguration(connectedSsid);
        int newNetID;

        if (wifiConfiguration != null) {
            int maxPriority = getMaxWifiPriority();
            // A network whose priority already equals the maximum keeps it; otherwise it is moved
            // to the maximum plus one, as connect does.
            if (wifiConfiguration.priority != maxPriority) {
                wifiConfiguration.priority = maxPriority + 1;
            }
            wifiConfiguration.status = WifiConfiguration.Status.CURRENT;

            newNetID = wifiManager.updateNetwork(wifiConfiguration);
            wifiManager.disconnect();

            if (wifiManager.setWifiEnabled(true)) {
                wifiManager.enableNetwork(newNetID, true);
                wifiManager.saveConfiguration();
            }

            wifiManager.reconnect();
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This literal is the action of WifiManager.NETWORK_STATE_CHANGED_ACTION; only
        // CONNECTIVITY_ACTION is acted on by the receiver.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(this.receiver, intentFilter);
    }

    private void unregisterReceiver() {
        try {
            // The receiver, the timeout and disConnect can each call this without knowing whether
            // another already unregistered, because the resulting exception is swallowed.
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns at once; all WifiManager work runs on a new thread, and results arrive only through
     * the Listener.
     */
    public void connect(final String ssid, final String pwd) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int newNetID;
                // The only failure reported from this thread; failures after the broadcasts start
                // use CONNECT_FAIL.
                int errorStatus = ERROR_STATUS_NO_PERMISSION;
                WifiConfiguration wifiConfiguration;

                // When the target is already joined, success is reported before the in-progress
                // check, and no configuration is changed.
                if (WifiInformation.isConnectedToSpecificSsid(context, ssid)) {
                    WifiHelper.this.onConnectedSuccess();
                    return;
                }

                // Check and set happen under one lock, so of two concurrent calls only one
                // proceeds; the other returns with no callback.
                synchronized (lockObkect) {
                    if (isConnecting) {
                        return;
                    }
                    isConnecting = true;
                }

                // Allows one reconnect before the receiver reports failure.
                retryCount = 1;
                newNetID = -1;
                wifiConfiguration = WifiHelper.this.getWifiConfiguration(ssid);

                if (wifiConfiguration != null) {
                    int maxPriority = WifiHelper.this.getMaxWifiPriority();
                    if (wifiConfiguration.priority != maxPriority) {
                        wifiConfiguration.priority = maxPriority + 1;
                    }
                    wifiConfiguration.status = WifiConfiguration.Status.CURRENT;

                    newNetID = wifiManager.updateNetwork(wifiConfiguration);
                }

                // Reached when no saved configuration exists or updateNetwork rejected it; only
                // then is a new configuration with the given password added.
                if (newNetID == -1) {
                    wifiConfiguration = createWifiConfiguration(ssid, pwd);
                    newNetID = wifiManager.addNetwork(wifiConfiguration);

                    if (newNetID == -1) {
                        WifiHelper.this.onConnectedFail(errorStatus);
                        return;
                    }
                }

                // Set before the receiver is registered, so every broadcast it handles sees the
                // target SSID.
                connectedSsid = ssid;
                connectedNetId = newNetID;

                WifiHelper.this.registerReceiver();
                wifiManager.disconnect();//先disconnect

                // If the radio cannot be enabled, enabling and saving the network are skipped, but
                // reconnect still runs.
                if (wifiManager.setWifiEnabled(true)) {//打开Wi-Fi
                    wifiManager.enableNetwork(newNetID, true);//根据newNetID连接到指定Wifi

                    wifiManager.saveConfiguration();
                }

                wifiManager.reconnect();

                // A network that is not joined within 45 s, the time the setup wizard gives this
                // step, ends the attempt as a failure.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        // The receiver and disConnect clear connectedSsid when they end the
                        // attempt, so this failure fires only if the attempt is still open when
                        // the delay runs out.
                        if (ssid.equals(connectedSsid)) {
                            unregisterReceiver();
                            connectedNetId = -1;
                            connectedSsid = null;
                            onConnectedFail(ERROR_STATUS_CONNECT_FAIL);
                        }
                    }
                }, 45000);
            }
        });

        thread.start();
    }

    /**
     * 取消连接
     */
    public void disConnect() {
        unregisterReceiver();
        wifiManager.disconnect();

        // Clearing connectedSsid also disarms the pending 45 s timeout.
        connectedNetId = -1;
        connectedSsid = null;

        synchronized (lockObkect) {
            isConnecting = false;
        }
    }

    public void setListener(WifiHelper.Listener wifiHelperListener) {
        this.wifiHelperListener = wifiHelperListener;
    }

    /**
     * 操作Wifi过程监听器
     */
    public interface Listener {
        /**
         * 成功连接上Wifi(除密码错误)
         */
        void onConnectedSuccess();

        /**
         * 连接Wifi失败
         *
         * @param status 错误状态代码
         */
        void onConnectedFail(int status);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity changes are handled; the other registered actions fall through
            // without effect.
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

                if (manager != null) {
                    // The first connected, available Wi-Fi entry decides the result; other network
                    // types are skipped, so mobile data alone never ends the attempt.
                    for (NetworkInfo networkInfo : manager.getAllNetworkInfo()) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED && networkInfo.isAvailable()) {
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                // On a different Wi-Fi network, reconnect re-raises and re-joins
                                // the target while the receiver stays registered; with retryCount
                                // 1, one reconnect is tried, and the next wrong-network broadcast
                                // fails the attempt.
                                if (WifiInformation.isConnectedToSpecificSsid(context, connectedSsid)) {
                                    Log.i("JSW", "connected to " + connectedSsid);

                                    onConnectedSuccess();
                                } else {
                                    if (retryCount > 0) {
                                        reconnect();

                                        retryCount--;
                                        return;
                                    }

                                    Log.i("JSW", "connected fail");
                                    onConnectedFail(ERROR_STATUS_CONNECT_FAIL);
                                }

                                // Reached after success or final failure; clearing connectedSsid
                                // here also keeps the 45 s timeout from reporting a second result.
                                unregisterReceiver();

                                connectedNetId = -1;
                                connectedSsid = null;

                                break;
                            }
                        }
                    }
                }
            }
        }
    };
}
