/*
 * Holds a device id and IP address from a LAN search, and returns empty strings rather than null
 * for missing values.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class SearchLAN_Result {
    byte[] dev_id;
    String ipaddress;

    public SearchLAN_Result() {
        this.dev_id = null;
        this.ipaddress = null;
    }

    /**
     * Decodes bytes up to the first zero byte with the platform default charset, so
     * {'A','B',0,'C'} gives "AB" and a leading zero gives "".
     */
    private String bytesToString(byte[] data) {
        int bytelength = 0;
        while(bytelength < data.length) {
            if(data[bytelength] == (byte)0) {
                break;
            }

            bytelength++;
        }

        return bytelength == 0?"":new String(data, 0, bytelength);
    }

    public String getDevId() {
        if(this.dev_id == null) {
            return "";
        } else {
            String strDevId = this.bytesToString(this.dev_id);
            return strDevId;
        }
    }

    public String getIPAddr() {
        return this.ipaddress == null?"":this.ipaddress;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show up in getDevId.
     */
    public SearchLAN_Result(byte[] sdevid) {
        this.dev_id = null;
        this.ipaddress = null;
        this.dev_id = sdevid;
    }

    public SearchLAN_Result(byte[] sdevid, String strIPAddr) {
        this.dev_id = null;
        this.ipaddress = null;
        this.dev_id = sdevid;
        this.ipaddress = strIPAddr;
    }
}
