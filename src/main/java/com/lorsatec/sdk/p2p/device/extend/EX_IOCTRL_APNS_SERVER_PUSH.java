/*
 * Asks the device to read or change its push-notification setting and keeps the last reported
 * state. getNotification sends an all-zero 8-byte GET request. A reply's payload must be passed to
 * setData before getNotifyEnable and getNotificationLanguage show its values. setNotification puts
 * the enable flag and the language into the first two bytes of an 8-byte SET request.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class EX_IOCTRL_APNS_SERVER_PUSH {

    public static final int SET_APNS_SERVER_PUSH_REQ     = 0x45;
    public static final int SET_APNS_SERVER_PUSH_RESP    = 0x46;
    public static final int GET_APNS_SERVER_PUSH_REQ	    = 0x47;
    public static final int GET_APNS_SERVER_PUSH_RESP      = 0x48;

    private P2PDev m_curCamera = null;

    private boolean notifyEnable = false;
    private int language = 0;

    public EX_IOCTRL_APNS_SERVER_PUSH(P2PDev velvaLia) {
        this.m_curCamera = velvaLia;
    }

    public int getNotification() {
        byte[] ctrl = new byte[8];
        Arrays.fill(ctrl, (byte) 0);

        return m_curCamera.sendIOCtrl_outer(EX_IOCTRL_APNS_SERVER_PUSH.GET_APNS_SERVER_PUSH_REQ, ctrl, ctrl.length);
    }

    public void setData(byte[] data) {
        // data must hold at least two bytes. Any nonzero first byte counts as enabled. The second
        // byte is sign-extended, so 0xFF reads as -1.
        this.notifyEnable = (data[0] != 0);
        this.language = data[1] ;
    }

    public void setNotification(boolean enable, int language) {
        DebugName.Debug(DebugName.NOTIFICATION_SETTING,"setNotification","EX_IOCTRL_APNS_SERVER_PUSH","enable="+enable+" locale="+language);
        byte[] buff = new byte[8];
        Arrays.fill(buff, (byte) 0);

        buff[0] = (byte) (enable ? 1 : 0);
        // Only the low 8 bits of language are sent, so 300 goes out as 44.
        buff[1] = (byte) language;

        m_curCamera.sendIOCtrl_outer(EX_IOCTRL_APNS_SERVER_PUSH.SET_APNS_SERVER_PUSH_REQ, buff, buff.length);
    }

    public boolean getNotifyEnable() {
        return notifyEnable;
    }

    public int getNotificationLanguage() {
        return language;
    }
}
