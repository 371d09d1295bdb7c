/*
 * Carries SMTP alert settings between the app and a device in a fixed 264-byte record: server
 * name, little-endian port, SSL flag, username, password and recipient. The buffer setData fills
 * the fields from a reply, the six-argument setData fills them from the user, and getBytes packs
 * them back so setEmailArmInfomation can send them. fetchEmailInfo only sends the query, and the
 * reply is parsed wherever setData is called.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRLEmailSetting {

    public static final int SET_EMAIL_REQ = 0x2B;
    public static final int SET_EMAIL_RESP = 0x2C;
    public static final int GET_EMAIL_REQ = 0x2D;
    public static final int GET_EMAIL_RESP = 0x2E;
    public static final int LEN_HEAD = 264;
    String smtp_svr = "";
    int smtp_port = 25;
    byte bSSL = 0;
    String username = "";
    String password = "";
    String receiver_email = "";
    private P2PDev m_curCamera;
    private String TAG = Ex_IOCTRLEmailSetting.class.getSimpleName();

    public Ex_IOCTRLEmailSetting(P2PDev p2PDevice) {
        this.m_curCamera = p2PDevice;
    }

    /**
     * Reads at most regionLength bytes from offset, stops at the first zero, and decodes with the
     * default charset; a zero at offset gives an empty string.
     */
    public static String bytesToString(byte[] data, int offset, int regionLength) {
        int i;
        for (i = offset; i < (offset + regionLength); i++) {
            if (data[i] == 0) {
                break;
            }
        }

        if (i == offset) {
            return "";
        }

        return new String(data, offset, i - offset);
    }

    /**
     * Sends an eight-byte zeroed GET request, then blocks the calling thread for 200 ms; an
     * interrupt is only printed.
     */
    public void fetchEmailInfo(P2PDev p2PDevice) {
        if (p2PDevice == null) {
            return;
        }
        byte[] pIoCtrlBuf = new byte[8];
        Arrays.fill(pIoCtrlBuf, (byte)0);
        p2PDevice.sendIOCtrl_outer(GET_EMAIL_REQ, pIoCtrlBuf, pIoCtrlBuf.length);
        try{
            Thread.sleep(200);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Record layout: server 0-63, port 64-67, SSL 68, padding 69-71, username 72-151, password
     * 152-183, recipient 184-263. Each string copy is capped one byte short of its field, so the
     * zero-filled buffer keeps a trailing terminator; a 70-byte server name is cut to 63 bytes.
     */
    public byte[] getBytes() {
        byte[] pIoCtrlBuf = new byte[LEN_HEAD];
        Arrays.fill(pIoCtrlBuf, (byte)0);
        byte[] smtpSvrBytes = this.smtp_svr.getBytes();
        System.arraycopy(smtpSvrBytes, 0, pIoCtrlBuf, 0, smtpSvrBytes.length <= 63?smtpSvrBytes.length:63);
        System.arraycopy(Packet.intToByteArray_Little(smtp_port), 0, pIoCtrlBuf, 64, 4);
        pIoCtrlBuf[68] = this.bSSL;
        byte[] userNameBytes = this.username.getBytes();
        System.arraycopy(userNameBytes, 0, pIoCtrlBuf, 72, userNameBytes.length > 79?79:userNameBytes.length);
        byte[] passWordBytes = this.password.getBytes();
        System.arraycopy(passWordBytes, 0, pIoCtrlBuf, 152, passWordBytes.length <= 31?passWordBytes.length:31);
        byte[] destAddressBytes = this.receiver_email.getBytes();
        System.arraycopy(destAddressBytes, 0, pIoCtrlBuf, 184, destAddressBytes.length <= 79?destAddressBytes.length:79);

        return pIoCtrlBuf;
    }

    public String getEmailSvr() {
        return smtp_svr;
    }

    public int getEmailSvrPort() {
        return smtp_port;
    }

    public String getPassword() {
        return password;
    }

    public String getRecverMail() {
        return receiver_email;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSSL() {
        return bSSL == 0?false:true;
    }

    public void reset() {
        smtp_svr = "";
        smtp_port = 25;
        bSSL = 0;
        username = "";
        password = "";
        receiver_email = "";
    }

    public void setData(byte[] data, int offset) {
        if (data == null || data.length < LEN_HEAD) {
            reset();
            return;
        }

        smtp_svr = bytesToString(data, offset, 64);
        offset += 64;
        smtp_port = Packet.byteArrayToInt_Little(data, offset);
        offset += 4;
        // A port of 0 falls back to 25, the same default that reset uses.
        if (this.smtp_port == 0) {
            this.smtp_port = 25;
        }
        bSSL = data[offset];
        // Skips the SSL byte and three padding bytes, which lands on the username field.
        offset += 1 + 3;
        username = bytesToString(data, offset, 80);
        offset += 80;
        password = bytesToString(data, offset, 32);
        offset += 32;
        receiver_email = bytesToString(data, offset, 80);
    }

    public void setEmailArmInfomation() {
        if (this.m_curCamera == null) {
            return;
        }

        byte[] pIoCtrlBuf = getBytes();
        this.m_curCamera.sendIOCtrl_outer(SET_EMAIL_REQ, pIoCtrlBuf, pIoCtrlBuf.length);
    }

    /**
     * Stores the values as given, with no length limits; truncation happens later, in getBytes.
     */
    public void setData(String smtp_svr, int smtp_port, boolean bSSL, String username, String password, String receiver_email) {
        this.smtp_svr = smtp_svr;
        this.smtp_port = smtp_port;
        this.bSSL = (byte)(bSSL ? 1 : 0);
        this.username = username;
        this.password = password;
        this.receiver_email = receiver_email;
    }
}
