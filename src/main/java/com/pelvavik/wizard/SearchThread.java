/*
 * Runs LanDeviceSearcher.searchLan repeatedly on this thread until a stop is requested or
 * timeoutMillis has passed, handing each non-empty result list to the listener and calling
 * onSearchFinished once at the end. Each search sleeps waitMillis after sending and after each
 * reply, and the timeout is checked only between whole searches.
 */
package com.pelvavik.wizard;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

public class SearchThread extends Thread {
    public boolean debug = false;
    private SearchListener listener = null;
    public String logTag = (SearchThread.class.getSimpleName() + "." + Integer.toHexString(hashCode()));
    /**
     * volatile so a stop set from another thread is seen by run(); it takes effect only after the
     * current search returns.
     */
    private volatile boolean stopRequested = false;
    private int searchCount = 20;
    private int waitMillis = 20;
    private int timeoutMillis = 5000;

    public void setListener(SearchListener listener) {
        if (listener == null || (listener instanceof SearchListener)) {
            this.listener = listener;
        } else {
            Log.w(this.logTag, "setListener(): Invalid instance! " + listener);
        }
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        while (true) {
            if (this.stopRequested) {
                break;
            }
            LinkedList<SearchLAN_Result> lan = LanDeviceSearcher.searchLan(this.searchCount, this.waitMillis);
            if (!(lan == null || lan.size() <= 0 || this.listener == null)) {
                this.listener.onDevicesFound(lan);
            }
            // Strict comparison: with 5000 ms, a search ending at 5003 ms elapsed ends the loop,
            // while one ending at exactly 5000 ms leads to another search.
            if (System.currentTimeMillis() - start > ((long) this.timeoutMillis)) {
                if (this.debug) {
                    Log.d(this.logTag, "run(): takes " + (System.currentTimeMillis() - start) + " to stop!");
                }
                this.stopRequested = true;
            }
        }
        if (this.listener != null) {
            this.listener.onSearchFinished();
        }
    }

    /**
     * New values apply from the next searchLan call; the timeout still counts from when run()
     * began.
     */
    public void setSearchTime(int searchCount, int waitMillis, int timeoutMillis) {
        if (this.debug) {
            Log.d(this.logTag, "setSearchTime(" + searchCount + ", " + waitMillis + ", " + timeoutMillis + "):");
        }
        this.searchCount = searchCount;
        this.waitMillis = waitMillis;
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void setStopRequested(boolean stopRequested) {
        if (this.debug) {
            Log.d(this.logTag, "stopThread(): " + stopRequested);
        }
        this.stopRequested = stopRequested;
    }

    public boolean isStopRequested() {
        return this.stopRequested;
    }

    public interface SearchListener {
        void onDevicesFound(LinkedList<SearchLAN_Result> linkedList);

        void onSearchFinished();
    }
}
