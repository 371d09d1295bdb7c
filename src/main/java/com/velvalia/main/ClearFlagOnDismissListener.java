/*
 * When the dialog closes by any means, this clears the upgrade check listener's searching flag, so
 * the user can start another search.
 */
package com.velvalia.main;

import android.content.DialogInterface;

class ClearFlagOnDismissListener implements DialogInterface.OnDismissListener {
    final ShowSearchResultRunnable runnable;

    ClearFlagOnDismissListener(ShowSearchResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.runnable.searchListener.upgradeListener.searching = false;
    }
}
