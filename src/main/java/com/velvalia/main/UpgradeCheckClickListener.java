/*
 * Handles a tap on the firmware upgrade check. With no device firmware version it only shows a
 * toast. Otherwise it fetches the upgrade message, and it starts a LAN search only when that
 * message differs from the already-up-to-date text and a device is set. The searching flag blocks
 * overlapping searches until a result dialog is dismissed.
 */
package com.velvalia.main;

import android.view.View;
import android.widget.Toast;

import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.smartwares.smartwaresview.gcm.R;

class UpgradeCheckClickListener implements View.OnClickListener {
    final ActivitySettingAdvanced activity;
    boolean searching;

    UpgradeCheckClickListener(ActivitySettingAdvanced activity) {
        this.activity = activity;
        this.searching = false;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.deviceFwVersion == null) {
            Toast.makeText(this.activity, R.string.tips_fw_has_no_data, Toast.LENGTH_LONG).show();
            return;
        }
        CharSequence message = this.activity.getFirmwareUpgradeMessage();
        if (!message.equals(this.activity.getResources().getString(R.string.tips_fw_is_new_already)) && this.activity.device != null) {
            if (this.searching) {
                return;
            }
            // Set before the search starts, so a second tap during the search is ignored; the
            // result dialogs' dismiss listeners clear it again.
            this.searching = true;
            LanSearchManager searchManager = new LanSearchManager();
            searchManager.setOnSearchListener(new SearchResultListener(this, message));
            searchManager.startSearch();
        }
    }
}
