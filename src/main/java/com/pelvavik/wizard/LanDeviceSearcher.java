package com.pelvavik.wizard;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedList;

public class LanDeviceSearcher {
    private static boolean debug = false;
    private static String tag = "a";

    public static LinkedList<SearchLAN_Result> searchLan(int searchCount, int waitMillis) {
        if (debug) {
            Log.d(tag, "searchLAN(): ");
        }
        byte[] mSearchDIDStr = new byte[]{(byte) 87, (byte) 65, (byte) 73, (byte) 48, (byte) 0, (byte) 32, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) -88, (byte) -98, (byte) -74, (byte) -49, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
        LinkedList<SearchLAN_Result> lan = new LinkedList<>();
        DatagramSocket mDatagramSocket = null;
        if (debug) {
            Log.d(tag, "Open socket UDP " + 7200);
        }
        try {
            mDatagramSocket = new DatagramSocket(7200);
            mDatagramSocket.setSoTimeout(500);
        } catch (SocketException e1) {
            Log.w(tag, "Open socket UDP " + 7200 + " fail! " + e1.getMessage());
            if (debug) {
                e1.printStackTrace();
            }
        }
        if (mDatagramSocket == null) {
            return lan;
        }
        try {
            if (debug) {
                Log.d(tag, "Send search DID command!");
            }
            InetAddress mBroadcastAddress = InetAddress.getByName(System.getProperty("lan.search.address", "255.255.255.255"));
            DatagramPacket mDatagramPacket = new DatagramPacket(mSearchDIDStr, mSearchDIDStr.length, mBroadcastAddress, Integer.getInteger("lan.search.port", 7200));
            mDatagramSocket.setBroadcast(true);
            mDatagramSocket.send(mDatagramPacket);
            long waitTime = (long) waitMillis;
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e12) {
                e12.printStackTrace();
            }
            int i = 0;
            while (i < searchCount) {
                String IPAddress;
                int Port;
                byte[] data = new byte[124];
                DatagramPacket mDatagram = new DatagramPacket(data, data.length);
                mDatagram.setLength(data.length);
                mDatagramSocket.receive(mDatagram);
                IPAddress = mDatagram.getAddress().toString();
                IPAddress = IPAddress.substring(1, IPAddress.length());
                Port = mDatagram.getPort();
                if (debug) {
                    Log.d(tag, "IPAddress: " + IPAddress + ":" + Port);
                }
                String mHead = new String(mDatagram.getData(), 0, 4, "UTF-8").replaceAll("\u0000", "");
                String mDID = new String(mDatagram.getData(), 16, 17, "UTF-8").replaceAll("\u0000", "");
                String mModelName = new String(mDatagram.getData(), 48, 16, "UTF-8").replaceAll("\u0000", "");
                if (debug) {
                    Log.d(tag, "mHead: " + mHead);
                    Log.d(tag, "mDID: " + mDID);
                    Log.d(tag, "mModelName: " + mModelName);
                }
                if (mHead.equals("WAI1")) {
                    SearchLAN_Result mSearchLAN_Result = new SearchLAN_Result(mDID.getBytes(), IPAddress);
                    if (lan.size() != 0) {
                        boolean is_exist_did = false;
                        Iterator<SearchLAN_Result> ite = lan.iterator();
                        while (ite.hasNext()) {
                            if (mDID.equals(ite.next().getDevId())) {
                                is_exist_did = true;
                                break;
                            }
                        }
                        if (!is_exist_did) {
                            lan.add(mSearchLAN_Result);
                        }
                    } else {
                        lan.add(mSearchLAN_Result);
                    }
                    if (debug) {
                        Log.d(tag, "Saved!");
                    }
                }
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e13) {
                    e13.printStackTrace();
                }
                i++;
            }
        } catch (SocketException e14) {
            Log.e(tag, "SocketException: Broadcast fail! " + e14.getMessage());
        } catch (IOException e14) {
            Log.e(tag, "IOException: Receive packet fail! " + e14.getMessage());
        }
        mDatagramSocket.close();
        if (debug) {
            Log.d(tag, "searchLAN(): done!");
        }
        return lan;
    }
}
