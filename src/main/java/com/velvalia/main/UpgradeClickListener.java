/*
 * Starts the firmware upgrade when OK is pressed on the confirmation dialog, checking again at tap
 * time that the activity has a device. Model 3 goes through startLoading; other models call
 * readMbootpFileSize and then sendCloudBindingInfo, in that order.
 */
package com.velvalia.main;

import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
    final ShowSearchResultRunnable runnable;

    UpgradeClickListener(ShowSearchResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        if (this.runnable.searchListener.upgradeListener.activity.device != null) {
            if (this.runnable.searchListener.upgradeListener.activity.device.getParam().getModel() == 3) {
                this.runnable.searchListener.upgradeListener.activity.startLoading();
            } else {
                this.runnable.searchListener.upgradeListener.activity.readMbootpFileSize();
                this.runnable.searchListener.upgradeListener.activity.sendCloudBindingInfo();
            }
        }
    }
}
