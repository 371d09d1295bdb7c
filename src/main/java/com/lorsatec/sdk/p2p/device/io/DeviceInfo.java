/*
 * Collects device settings and status from three kinds of response. Each constructor first sets
 * model and MAC to "" and battery mode to 1, then copies whatever its source carries. Fields a
 * source lacks keep those presets or Java's zero or false. Only model, MAC and total SD capacity
 * can be read back. appendDeviceInfo lets an instance built from one response take the model and
 * capacity from an Ex_IOCTRLDeviceInfoResp.
 */
package com.lorsatec.sdk.p2p.device.io;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOnOffValue;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;

/**
 * Summary:
 *   Device information data model
 */

public final class DeviceInfo {
    /**
     * device model
     * @see Ex_IOCTRLDeviceInfoResp.model
     * @see Ex_IOCTRLZenreLinDeviceInfoResp.deviceType
     */
    private String deviceModel;

    /**
     * SD card total size
     */
    private long totalSDCardCapacity;

    /**
     * Email notification
     * @see Ex_IOCTRLOnOffValue.emailAlert
     */
    private boolean emailAlert;

    /**
     * Event Notification
     * @see Ex_IOCTRLOnOffValue.eventNotify
     */
    private boolean notifyEnable;

    /**
     * SD Card Management
     * @see Ex_IOCTRLOnOffValue.autoDelRec
     */
    private boolean sdCardOverwrite;

    /**
     * Wi-Fi Module Control
     * @see Ex_IOCTRLOnOffValue.wiFiCtrl
     */
    private boolean wifiEnable;

    /**
     * 電池使用模式
     */
    private int batteryMode;

    /**
     * frame size of height
     */
    private int frameHeight;

    /**
     * frame size of width
     */
    private int frameWidth;

    /**
     * frame rate
     */
    private int frameRate;

    /**
     * FW 版本
     */
    private int fwVersionInt;

    /**
     * Filled only by the Ex_IOCTRLZenreLinDeviceInfoResp constructor; otherwise 0.
     */
    private int mcuVersionInt;

    /**
     * MAC address
     */
    private String  lowerMac;

    /**
     * Filled only by the Ex_IOCTRLZenreLinDeviceInfoResp constructor; otherwise 0.
     */
    private long freeSDCardCapacity;

    /**
     * Sets only the four switches; model and MAC stay "" and capacities stay 0.
     */
    public DeviceInfo(Ex_IOCTRLOnOffValue gmOnOffValue){
        deviceModel = "";
        batteryMode = 1;
        lowerMac = "";

        emailAlert = gmOnOffValue.isEmailAlert();
        notifyEnable = gmOnOffValue.isEventNotify();
        sdCardOverwrite = gmOnOffValue.isAutoDelRec();
        wifiEnable = gmOnOffValue.isWiFiCtrl();
    }

    /**
     * Only model and total capacity come from the response; the switches stay false.
     */
    public DeviceInfo(Ex_IOCTRLDeviceInfoResp gmDeviceInfo){
        deviceModel = "";
        batteryMode = 1;
        lowerMac = "";
        appendDeviceInfo(gmDeviceInfo);
    }

    /**
     * The presets are overwritten right after. emailAlert and wifiEnable are not in this response
     * and stay false.
     */
    public DeviceInfo(Ex_IOCTRLZenreLinDeviceInfoResp ovDeviceInfo){
        deviceModel = "";
        batteryMode = 1;
        lowerMac = "";

        deviceModel = ovDeviceInfo.getDeviceType();
        totalSDCardCapacity = ovDeviceInfo.getTotal();
        batteryMode = ovDeviceInfo.getBatteryMode();
        frameHeight = ovDeviceInfo.getHeight();
        frameWidth = ovDeviceInfo.getWidth();
        frameRate = ovDeviceInfo.getFramerate();
        fwVersionInt = ovDeviceInfo.getFWVersionInt();
        mcuVersionInt = ovDeviceInfo.getMcuVersionInt();
        lowerMac = ovDeviceInfo.getLowerMac();
        freeSDCardCapacity = ovDeviceInfo.getFree();
        notifyEnable = ovDeviceInfo.isNotifyEnable();
        sdCardOverwrite = ovDeviceInfo.isSdcardOverwrite();
    }

    /**
     * Overwrites only model and total capacity and keeps the switches. An instance built from
     * Ex_IOCTRLOnOffValue can therefore combine both responses.
     */
    public final void appendDeviceInfo(Ex_IOCTRLDeviceInfoResp gmDeviceInfo){
        deviceModel = gmDeviceInfo.getModel();
        totalSDCardCapacity = gmDeviceInfo.getTotal();
    }

    public final String getDeviceModel() {
        return deviceModel;
    }

    public final String getLowerMac() {
        return this.lowerMac;
    }

    public final long getTotalSDCardCapacity() {
        return totalSDCardCapacity;
    }
}
