/*
 * Stand-alone capability table for an RTS3904N camera. It implements ModelInterface directly
 * instead of extending ModelTypeRTS3904, so the two classes do not share code and their lookup
 * logic exists in both. It differs mainly in offering three object-detect codes, in reporting PTZ,
 * advanced PTZ, security disable and software enhancement as supported, and in turning IPD motion
 * detection off. Index-to-code getters clamp bad indexes to the first entry, and reverse lookups
 * return -1 for unknown codes.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelTypeRTS3904N implements ModelInterface {
    /**
     * Video-quality codes by position; getSupportVideoQualityModes returns 3 to match this length.
     */
    protected byte[] bytesSupportVideoQualityValue = new byte[] { 0x02, 0x04, 0x05 };
    /**
     * Three object-detect codes, one more than ModelTypeRTS3904 offers.
     * getSupportObjectDetectModes derives its count from this length.
     */
    protected byte[] bytesSupportObjectDetectModes = new byte[] { 0x00, 0x01, 0x03 };

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

    @Override
    public boolean isSupportIntercom() {
        return false;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume() { return false; }

    @Override
    public boolean isSupportCaptureLiveVideo() { return true; }

    /**
     * Like the base RTS3904 camera, this model reports real multi-channel and screen orientation
     * as on.
     */
    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    @Override
    public boolean isSupportExtensionDoorbell() { return false; }

    @Override
    public boolean isSupportScreenOrientation() { return true; }

    /**
     * Unlike ModelTypeRTS3904, this model reports both security disable and software enhancement
     * as on.
     */
    @Override
    public boolean isSupportSecurityDisable() { return true; }

    @Override
    public boolean isSupportSoftwareEnhancement() { return true; }

    @Override
    public boolean isSupportOutdoorBellEnable() { return false; }

    @Override
    public boolean isSupportNotificationLanguage() { return false; }

    @Override
    public boolean isSupportAudio() { return true; }

    @Override
    public boolean isSupportADPCM() { return false; }

    /**
     * IPD motion detection is off here, while software motion detection further down is on.
     */
    @Override
    public boolean isSupportIpdMotionDetect() { return false; }

    @Override
    public boolean isSupportCloud() {
        return false;
    }

    @Override
    public boolean isSupportPirMotionDetect() {
        return false;
    }

    @Override
    public boolean isSupportSmartPirMotionDetect() {
        return false;
    }

    @Override
    public boolean isSupportWifiController() {
        return false;
    }

    @Override
    public byte getSupportObjectDetectModeByte(int index) {
        if( index < 0 || index >= getSupportObjectDetectModes() )
            return bytesSupportObjectDetectModes[ 0 ];
        return bytesSupportObjectDetectModes[ index ];
    }

    @Override
    public int getSupportObjectDetectModeSelection(byte objectDetectModebyte) {
        for(int i = 0; i < bytesSupportObjectDetectModes.length; i++ ) {
            if( objectDetectModebyte == bytesSupportObjectDetectModes[i])
                return i;
        }

        return -1;
    }

    @Override
    public int getSupportObjectDetectModes() {
        return bytesSupportObjectDetectModes.length;
    }

    @Override
    public boolean isSupportLightOnAlways() {
        return false;
    }

    @Override
    public boolean isSupportLightOnAuto() {
        return false;
    }

    @Override
    public boolean isSupportLightSwitch() {
        return false;
    }

    @Override
    public boolean isSupportSirenAlarm() {
        return false;
    }

    @Override
    public boolean isSupportInstantAlarm() {
        return false;
    }

    @Override
    public boolean isSupportSensorSetup() {
        return false;
    }

    @Override
    public SupportedSensorManager getSupportedSensorManager() {
        return null;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return false;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return false;
    }

    @Override
    public boolean isSupportAudioNotification() {
        return false;
    }

    @Override
    public boolean isSupportLocalDoorbell() {
        return false;
    }

    @Override
    public boolean isSupportMelody() {
        return false;
    }

    @Override
    public boolean isSupportNextMelodyTrack() { return false; }

    @Override
    public boolean isSupportNextMelodyVolume() {
        return false;
    }

    @Override
    public boolean isSupportProfileSetting() {
        return false;
    }

    @Override
    public boolean isSupportDeviceName() {
        return true;
    }

    @Override
    public boolean isSupportMultiHD() {
        return true;
    }

    @Override
    public boolean isSupportVideoSetting() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }

    @Override
    public boolean isSupportWifiSetting() {
        return true;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return true;
    }

    @Override
    public boolean isSupportTimeZone() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareUpgrade() {
        return true;
    }

    @Override
    public boolean isSupportModifyDeviceSecurityCode() {
        return true;
    }

    @Override
    public boolean isSupportModifyAdminPassword() {
        return true;
    }

    @Override
    public boolean isSupportDeviceInformation() {
        return true;
    }

    @Override
    public String getMaxVideoMode() {
        return "1080p";
    }

    @Override
    public int getSupportVideoQualityModes() {
        return 3;
    }

    @Override
    public String getVideoSubName() {
        return ".mp4";
    }

    @Override
    public int getSupportVideoQualitySelection(byte videoQualityByte) {
        for(int i = 0; i < bytesSupportVideoQualityValue.length; i++ ) {
            if( videoQualityByte == bytesSupportVideoQualityValue[i])
                return i;
        }

        return -1;
    }

    @Override
    public byte getSupportVideoQualityByte(int index) {
        if( index < 0 || index >= getSupportVideoQualityModes() )
            return bytesSupportVideoQualityValue[ 0 ];
        return bytesSupportVideoQualityValue[ index ];
    }

    @Override
    public int getSupportVideoFlipModes() {
        return 4;
    }

    @Override
    public int getSupportVideoEnvironmentModes() {
        return 3;
    }

    @Override
    public boolean isSupportEnvironmentMode() {
        return true;
    }

    @Override
    public boolean isSupportSDCardSetting() {
        return true;
    }

    @Override
    public boolean isSupportVideoQuality_HD() { return true; }

    @Override
    public boolean isSupportVideoQuality() {
        return true;
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return true;
    }

    @Override
    public int getSupportCameraCount() {
        return 1;
    }

    @Override
    public boolean isSupportEmailSnapshotAttachment() { return true; }

    @Override
    public boolean isSupportEmailSetting() {
        return true;
    }

    @Override
    public boolean isSupportAdjustVideoQuality() {
        return true;
    }

    @Override
    public int getSupportVideoBrightnessModes() {
        return 5;
    }

    @Override
    public boolean isSupportVideoBrightnessModes() {
        return true;
    }

    @Override
    public boolean isSupportMotionDetection() { return false; }

    @Override
    public boolean isSupportSwMotionDetect() { return true; }

    @Override
    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09() {
        return 0;
    }

    @Override
    public boolean isSupportObjectDetectModes() {
        return true;
    }

    @Override
    public boolean isSupportSensitivitySetting() {
        return true;
    }

    @Override
    public boolean isSupportMotionDetectionLevel() {
        return true;
    }

    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportNotifyEnable() {
        return true;
    }

    @Override
    public boolean isSupportFishEyeLens() { return false; }

    @Override
    public boolean isSupportLightBrightnessController() {
        return false;
    }

    @Override
    public boolean isRVDP() {
        return false;
    }

    @Override
    public boolean isSupportLockMode() {
        return false;
    }

    @Override
    public boolean isSupportRf433DoorChime() {
        return false;
    }

    @Override
    public boolean isSupportRecordNow() {
        return true;
    }

    @Override
    public boolean isSupportRecordManually() {
        return true;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return true;
    }

}
