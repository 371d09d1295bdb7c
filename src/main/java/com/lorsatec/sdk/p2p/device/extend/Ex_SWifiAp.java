/*
 * Describes one Wi-Fi access point as a fixed 36-byte record: 32 SSID bytes, then one byte each
 * for mode, encryption type, signal and status.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_SWifiAp {
    public byte[] ssid = new byte[32];
    public byte mode;  // 1
    public byte enctype; // 1
    public byte signal; // 1
    public byte status; // 1

    public Ex_SWifiAp(byte[] data) {
        // Null or short input leaves every field zero without throwing.
        if ((data != null) && (data.length >= getTotalSize())) {
            System.arraycopy(data, 0, ssid, 0, ssid.length);
            mode = data[32];
            enctype = data[33];
            signal = data[34];
            status = data[35];
        }
    }

    /**
     * Reads from start to the first zero byte or the end of the 32 bytes, one char per byte, so
     * multi-byte UTF-8 names do not decode correctly; a negative start gives "".
     */
    public String getStringOfSSID(int start) {
        if (start < 0)
            return "";

        StringBuilder str = new StringBuilder("");

        for (int i = start; i < ssid.length; i++) {
            if (ssid[i] == 0)
                break;
            str.append((char) ssid[i]);
        }
        return str.toString();
    }

    public static int getTotalSize() {
        return 36;
    }

    public Ex_SWifiAp(byte[] _ssid, byte _mode, byte _enctype, byte _signal, byte _status) {
        // An _ssid longer than 32 bytes throws IndexOutOfBoundsException; a shorter one leaves the
        // remaining bytes zero.
        System.arraycopy(_ssid, 0, ssid, 0, _ssid.length);
        mode = _mode;
        enctype = _enctype;
        signal = _signal;
        status = _status;
    }
}
