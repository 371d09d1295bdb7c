/*
 * When the warning dialog closes, this clears the upgrade check listener's searching flag, so the
 * user can start another search.
 */
package com.velvalia.main;

import android.content.DialogInterface;

class ResetFlagOnDismissListener implements DialogInterface.OnDismissListener {
    final ShowSearchResultRunnable runnable;

    ResetFlagOnDismissListener(ShowSearchResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.runnable.searchListener.upgradeListener.searching = false;
    }
}
