/*
 * Runs on the UI thread after a LAN search and shows one of two dialogs, storing each in the
 * activity's alertDialog field. If the search list contains the device, or the device model is 3,
 * a confirmation dialog with the upgrade message appears, and its OK button starts the upgrade
 * through UpgradeClickListener. Otherwise a stop warning appears whose OK button has no listener.
 * Each dialog's dismiss listener resets the searching flag, and that reset is what lets the
 * upgrade check run again.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;

import com.smartwares.smartwaresview.gcm.R;

import java.util.LinkedList;

class ShowSearchResultRunnable implements Runnable {
    final SearchResultListener searchListener;
    final LinkedList list;

    ShowSearchResultRunnable(SearchResultListener searchListener, LinkedList list) {
        this.searchListener = searchListener;
        this.list = list;
    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        // The model check does not look at the search result, so a model 3 device gets the
        // confirmation dialog even when the search found nothing.
        if (this.searchListener.upgradeListener.activity.containsDevice(this.list) || this.searchListener.upgradeListener.activity.device.getParam().getModel() == 3) {
            this.searchListener.upgradeListener.activity.alertDialog = new MessageDialog(this.searchListener.upgradeListener.activity);
            MessageDialog dialog = this.searchListener.upgradeListener.activity.alertDialog;
            dialog.setTitle(this.searchListener.upgradeListener.activity.getResources().getString(R.string.tips));
            dialog.setContent(this.searchListener.message);
            dialog.setLeftButton(this.searchListener.upgradeListener.activity.getResources().getString(R.string.btn_cancel), null);
            // Without this listener, searching would stay true and every later tap on the check
            // button would return at once.
            dialog.setOnDismissListener(new ClearFlagOnDismissListener(this));
            this.searchListener.upgradeListener.activity.alertDialog.setRightButton(this.searchListener.upgradeListener.activity.getResources().getString(R.string.btn_ok), new UpgradeClickListener(this));
            this.searchListener.upgradeListener.activity.alertDialog.show();
            return;
        }
        // Device is not on the local network: warn that upgrading must be done at home
        this.searchListener.upgradeListener.activity.alertDialog = new MessageDialog(this.searchListener.upgradeListener.activity);
        MessageDialog dialog = this.searchListener.upgradeListener.activity.alertDialog;
        dialog.setTitle(this.searchListener.upgradeListener.activity.getResources().getString(R.string.Stop));
        dialog.setContent(this.searchListener.upgradeListener.activity.getText(R.string.upgradeInHomeWarning) + "\n\n" + this.searchListener.upgradeListener.activity.getText(R.string.PressOKToContinue));
        dialog.setLeftButton(this.searchListener.upgradeListener.activity.getResources().getString(R.string.btn_cancel), null);
        // OK has no listener here, so confirming the warning starts no upgrade.
        dialog.setRightButton(this.searchListener.upgradeListener.activity.getResources().getString(R.string.btn_ok), null);
        dialog.setOnDismissListener(new ResetFlagOnDismissListener(this));
        this.searchListener.upgradeListener.activity.alertDialog.show();
    }
}
