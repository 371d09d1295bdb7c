/*
 * Keeps a PIN and a lock-on-start flag in a private SharedPreferences file. The getters read both
 * values into fields on first use, and the setters update the cached field and commit through the
 * BaseManager helpers, so later reads return the new value without reloading.
 */
package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.SharedPreferences;

public class PinCodeManager extends BaseManager {
    private final String PREFERENCES = "com.velvalia.model.pincode";
    private final String LOCK_WHEN_STARTING = "lockWhenStarting";
    private final String PIN_CODE = "pinCode";

    private boolean isLockWhenStarting;
    private String pinCode = "";

    /**
     * Once true, the fields are the only source of truth, and the preferences are not read again
     * for the life of this object.
     */
    private boolean loadAllPreferences = false;

    private void loadAllPreferences(Context context) {
        if (this.loadAllPreferences) {
            return;
        }

        SharedPreferences preferences = getPreferences(context, this.PREFERENCES);
        this.isLockWhenStarting = preferences.getBoolean(this.LOCK_WHEN_STARTING, false);
        this.pinCode = preferences.getString(this.PIN_CODE, "");

        this.loadAllPreferences = true;
    }

    public boolean equalsPinCode(Context context, String pinCode) {
        this.loadAllPreferences(context);

        // An unset PIN is stored as "", so passing "" matches exactly when no PIN has been saved;
        // a null argument always returns false.
        return this.pinCode.equals(pinCode);
    }

    public boolean isLockWhenStarting(Context context) {
        this.loadAllPreferences(context);

        return this.isLockWhenStarting;
    }

    public boolean isPinCodeNull(Context context) {
        return this.equalsPinCode(context, "");
    }

    public void setLockWhenStarting(Context context, boolean isLockWhenStarting) {
        this.isLockWhenStarting = isLockWhenStarting;

        commitBoolean(context, this.PREFERENCES, this.LOCK_WHEN_STARTING, isLockWhenStarting);
    }

    public void setPinCode(Context context, String pinCode) {
        this.pinCode = pinCode;

        commitString(context, this.PREFERENCES, this.PIN_CODE, pinCode);
    }
}
