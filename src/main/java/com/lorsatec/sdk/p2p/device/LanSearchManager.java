/*
 * Finds devices on the local network by broadcasting one UDP probe and collecting replies until a
 * receive times out. startSearch sets isStart under synchronizedLock and runs searchLAN on a new
 * SearchLanThread. When that search ends uncancelled, the listener gets the result list and
 * isStart is cleared so another search can begin. stopSearch clears isStart and flags the thread
 * as cancelled, but the blocking receive keeps running until its timeout; the thread then returns
 * without reporting. setOnSearchListener must be called before a search completes, because run
 * calls the listener directly.
 */
package com.lorsatec.sdk.p2p.device;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;

public class LanSearchManager {
    private final static String TAG = LanSearchManager.class.getSimpleName();

    private final static String GROUP_IP = "255.255.255.255";
    private final static int UDP_SERVER_PORT = 7200;
    private final static int MAX_RECEIVE_DATA_LENGTH = 124;
    private final static int DEFAULT_TIMEOUT = 850;

    public interface OnSearchListener {
        void onSearch(LinkedList<SearchLAN_Result> resultList);
    }

    /**
     * Applies to each receive call separately. With 850 ms, replies at 100 ms and 500 ms end the
     * search near 1350 ms.
     */
    private int soTimeout = DEFAULT_TIMEOUT;
    private Object synchronizedLock = new Object();
    private boolean isStart = false;
    private OnSearchListener searchListener;
    private SearchLanThread searchLanThread;

    public void setOnSearchListener(OnSearchListener l) {
        searchListener = l;
    }

    public void startSearch() {
        synchronized (synchronizedLock) {
            // Check-and-set inside the lock, so concurrent calls start at most one thread. A call
            // made while a search is running just returns.
            if (isStart) return;
            else isStart = true;
        }
        searchLanThread = new SearchLanThread();
        searchLanThread.start();
    }

    public void stopSearch() {
        synchronized (synchronizedLock) {
            if (!isStart) return;
            else isStart = false;
        }
        searchLanThread.stopThread();
    }

    /**
     * If a search is already running, the new timeout is used by the next search.
     */
    public void startSearch(int s) {
        soTimeout = s;
        startSearch();
    }

    private class SearchLanThread extends Thread {
        boolean isCancel = false;

        @Override
        public void run() {
            super.run();
            LinkedList<SearchLAN_Result> resultList = searchLAN(soTimeout);
            // A cancelled search skips the callback and leaves isStart alone, because stopSearch
            // has already cleared it.
            if (isCancel) return;
            searchListener.onSearch(resultList);
            synchronized (synchronizedLock) {
                isStart = false;
            }
        }

        public void stopThread() {
            isCancel = true;
        }
    }

    /**
     * Static synchronized, so searches from every instance run one at a time. Each search binds
     * the same fixed local port.
     */
    static private synchronized LinkedList<SearchLAN_Result> searchLAN(int Timeout) {
        DatagramSocket c = null;
        DatagramPacket Send_packet;

        // 32-byte probe; bytes not set here stay zero.
        byte[] SendData = new byte[32];
        SendData[0] = (byte) (0x57);
        SendData[1] = (byte) (0x41);
        SendData[2] = (byte) (0x49);
        SendData[3] = (byte) (0x30);
        SendData[4] = (byte) (0x00);
        SendData[5] = (byte) (0x20);
        SendData[24] = (byte) (0xA8);
        SendData[25] = (byte) (0x9E);
        SendData[26] = (byte) (0xB6);
        SendData[27] = (byte) (0xCF);

        DatagramPacket Receive_packet;
        byte[] ReceiveData = null;

        LinkedList<SearchLAN_Result> resultInfoList = new LinkedList<>();

        try {
            // If the port cannot be bound, the outer catch logs the failure and an empty list is
            // returned.
            c = new DatagramSocket(UDP_SERVER_PORT);
            c.setSoTimeout(Timeout);
            c.setReuseAddress(true);
            try {
                // The system properties lan.search.address and lan.search.port can redirect the
                // probe. By default it goes to the limited broadcast address on port 7200.
                InetAddress IPAddress = InetAddress.getByName(System.getProperty("lan.search.address", GROUP_IP));
                Send_packet = new DatagramPacket(SendData, SendData.length, IPAddress, Integer.getInteger("lan.search.port", UDP_SERVER_PORT));
                c.setBroadcast(true);
                c.send(Send_packet);

                try {
                    // Leaves only through an exception. A SocketTimeoutException is the normal end
                    // and keeps the results gathered so far.
                    while (true) {
                        System.out.println("Receiving message...");
                        ReceiveData = new byte[MAX_RECEIVE_DATA_LENGTH];
                        Receive_packet = new DatagramPacket(ReceiveData, ReceiveData.length);
                        Receive_packet.setLength(ReceiveData.length);
                        c.receive(Receive_packet);
                        String str = Receive_packet.getAddress().toString();
                        // Removes the leading slash that InetAddress.toString puts before the
                        // literal IP when no host name is held.
                        String ip_address = str.substring(1, str.length());
                        Boolean gFound = false;
                        String magN = new String(Receive_packet.getData(), 0, 4, "UTF-8");

                        // Takes 17 bytes starting at offset 16, that is bytes 16 through 32 of the
                        // reply.
                        String str_devid = new String(Receive_packet.getData(), 16, 17, "UTF-8");

                        String receiveData = new String(Receive_packet.getData(), "UTF-8");
                        Log.v("hsc", "receiveData = " + receiveData);

                        // Only replies starting with "WAI1" count. Device IDs are matched
                        // case-insensitively, so a device that answers twice is listed once, with
                        // the IP of its first reply.
                        if (magN.equals("WAI1")) {
                            for (int i = 0; i < resultInfoList.size(); i++) {
                                if (str_devid.equalsIgnoreCase(resultInfoList.get(i).getDevId())) {
                                    gFound = true;
                                    break;
                                }
                            }
                            if (!gFound) {
                                SearchLAN_Result m_LanResult = new SearchLAN_Result(str_devid.getBytes(), ip_address);
                                resultInfoList.add(m_LanResult);
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("Timeout reached!!! " + e);
                }
            } catch (SocketException e) {
                android.util.Log.w(TAG, "SocketException: Broadcast fail! " + e.getMessage());
            } catch (IOException e) {
                android.util.Log.w(TAG, "IOException: Receive packet fail! " + e.getMessage());
            }
        } catch (SocketException e) {
            android.util.Log.w(TAG, "Open socket UDP " + UDP_SERVER_PORT + " fail! " + e.getMessage());
        }
        // Runs after every caught exception, so an opened socket is closed and the port freed for
        // the next search.
        if (c != null)
            c.close();
        return resultInfoList;
    }


}
