/*
 * Answers questions about the device's network state through stateless helpers on a companion
 * object: whether an active connection exists, whether mobile data is on, and the state and label
 * of the system Settings smart network switch. The switch status is read from a global setting
 * first and, only when that is absent, from a default constant found by reflection. The switch
 * label is resolved in two steps: a string resource id is looked up in the Settings app's
 * resources, and a zero id means the feature is unsupported. Nothing is cached, so each call
 * queries system services again.
 */
package com.lorsatec.sdk.general

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

/*
 * <P>Description:获取当前连接到网络的信息</p>
 */

class NetworkInformation {

    companion object {

        /**
         * Status codes returned by getSmartNetworkSwitchStatus; -1 is also the default passed to
         * the settings lookup and the result when reflection fails.
         */
        const val SMART_NETWORK_SWITCH_STATUS_UNKNOW = -1
        const val SMART_NETWORK_SWITCH_STATUS_DISABLE = 0
        const val SMART_NETWORK_SWITCH_STATUS_ENABLE = 1

        fun isNetworkAvailable(context: Context): Boolean {
            return isNetworkAvailable(context, null)
        }

        /**
         * When type is non-null and a connection exists, element 0 receives the active network's
         * ConnectivityManager type, so the array needs at least one slot; when not connected it is
         * left untouched.
         */
        fun isNetworkAvailable(context: Context, type: IntArray?): Boolean {
            val connectivity = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val info = connectivity.activeNetworkInfo

            if (info != null && info.isConnected) {
                if (type != null) {
                    type[0] = info.type
                }
                return true
            }
            return false
        }

        /**
         * Check whether the mobile data is enabled.
         *
         * @return true if mobile data is enabled, false if mobile data is disabled.
         */
        fun isMobileDataEnabled(context: Context): Boolean {
            // Stays false when there is no phone radio, no SIM, or the reflective call throws, so
            // false can also mean the state could not be read.
            var isEnabled = false
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (hasPhoneRadio(manager) && hasSimCard(manager)) {
                Log.v("hsc", "has a sim card and available phone radio")
                val mgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                try {
                    // getDeclaredMethod only finds methods declared on this exact runtime class,
                    // not inherited ones; a miss throws and is swallowed below.
                    val cmClass = Class.forName(mgr.javaClass.name)
                    val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
                    method.isAccessible = true // Make the method callable
                    // get the setting for "mobile data"
                    isEnabled = method.invoke(mgr) as Boolean
                } catch (e: Exception) {
                    // Some problem accessible private API
                }

            } else {
                Log.v("hsc", "no sim card")
            }
            return isEnabled
        }

        /**
         * Whether the device has a phone radio.
         *
         * @return true if a phone radio exists, false otherwise
         */
        private fun hasPhoneRadio(manager: TelephonyManager): Boolean {
            return manager.phoneType != TelephonyManager.PHONE_TYPE_NONE
        }

        /**
         * Determine whether a SIM card is present.
         *
         * @return true if the SIM state is not absent, false otherwise.
         */
        private fun hasSimCard(manager: TelephonyManager): Boolean {
            // Any state other than absent counts as present, so unknown or locked SIM states
            // return true.
            return manager.simState != TelephonyManager.SIM_STATE_ABSENT
        }

        /**
         * Maps the reflected boolean to 1 or 0; any exception, such as a missing class or field,
         * yields -1.
         */
        private fun getAutoNetworkSwitchEnabledByDefault(): Int {

            try {
                val cmClass = Class.forName("android.net.wifi.WifiWatchdogStateMachine")
                val field = cmClass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED")
                if (!field.isAccessible) {
                    field.isAccessible = true
                }
                // The field is static, so null is passed as the instance.
                return if (field.getBoolean(null)) 1 else 0
            } catch (e: Exception) {
                Log.d("hsc", "isAutoNetworkSwitchEnabledByDefault Exception: " + e.toString())
            }

            return SMART_NETWORK_SWITCH_STATUS_UNKNOW
        }


        private fun getCurrentAutoNetworkSwitchValue(context: Context): Int {
            Log.d("hsc", "Looking up current Auto Network Switch value")

            val resolver = context.contentResolver
            // Returns -1 when the key is unset or not an integer, which
            // getSmartNetworkSwitchStatus treats as the signal to fall back.
            return Settings.Global.getInt(resolver, "wifi_watchdog_poor_network_test_enabled", SMART_NETWORK_SWITCH_STATUS_UNKNOW)
        }

        fun getSmartNetworkSwitchStatus(context: Context): Int {

            val value = getCurrentAutoNetworkSwitchValue(context)
            Log.d("hsc", "getCurrentAutoNetworkSwitchValue: " + value)
            // For example, an absent setting gives -1 and the reflected default is used, while a
            // stored 0 is returned directly.
            if (value == SMART_NETWORK_SWITCH_STATUS_UNKNOW) {
                return getAutoNetworkSwitchEnabledByDefault()
            }

            return value
        }

        /**
         * 获取包的Resources对象
         */
        private fun getResources(context: Context, packName: String): Resources? {
            // Stays null when the package manager is null or the package is not installed, since
            // that exception is swallowed.
            var res: Resources? = null
            try {
                if (context.packageManager != null)
                    res = context.packageManager.getResourcesForApplication(packName)
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return res
        }

        /**
         * 获取智能网络切换资源id
         */
        private fun getSmartNetworkSwitchResourceId(context: Context): Int {
            // Stays 0 when the Settings resources are unavailable, and getIdentifier also returns
            // 0 for no match; callers read 0 as unsupported.
            var resId = 0
            val res = getResources(context, "com.android.settings")
            if (res != null) {
                resId = res.getIdentifier("wifi_watchdog_connectivity_check", "string", "com.android.settings")
            }
            Log.e("hsc", "resId = $resId")
            return resId
        }

        /**
         * 获取当前设置菜单中的智能网络切换的开关名称
         */
        fun getSmartNetworkSwitchControlSettingName(context: Context): String {
            var settingsName = "Unknow"
            //获取资源id
            val resId = getSmartNetworkSwitchResourceId(context)
            // The Settings resources are fetched a second time here; if that lookup gives null, a
            // NullPointerException reaches the caller, while a zero id just returns "Unknow".
            if (resId != 0) {
                //获取资源id资源信息属于哪个包中
                val res = getResources(context, "com.android.settings")
                if (res != null) {//如果不是空
                    settingsName = res.getString(resId)
                    Log.d("hsc", "Device setting name: $settingsName")
                } else {
                    throw NullPointerException()
                }
            } else {
                Log.e("hsc", "resId = $resId")
            }

            return settingsName
        }

        /**
         * 智能网络切换是否支持
         */
        fun isSmartNetworkSwitchControlSupported(context: Context): Boolean {
            // Uses the same resource id lookup as the label method, so this is true exactly when
            // the label can be resolved.
            return getSmartNetworkSwitchResourceId(context) != 0
        }
    }
}
