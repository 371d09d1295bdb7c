/*
 * Receives the LAN device search results for a firmware upgrade check and passes them, together
 * with the upgrade message, to ShowSearchResultRunnable through runOnUiThread, so the dialog work
 * runs on the UI thread whatever thread delivers the results.
 */
package com.velvalia.main;

import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

class SearchResultListener implements LanSearchManager.OnSearchListener {
    final UpgradeCheckClickListener upgradeListener;
    final CharSequence message;

    SearchResultListener(UpgradeCheckClickListener upgradeListener, CharSequence message) {
        this.upgradeListener = upgradeListener;
        this.message = message;
    }

    @Override
    public void onSearch(LinkedList<SearchLAN_Result> resultList) {
        this.upgradeListener.activity.runOnUiThread(new ShowSearchResultRunnable(this, resultList));
    }
}
