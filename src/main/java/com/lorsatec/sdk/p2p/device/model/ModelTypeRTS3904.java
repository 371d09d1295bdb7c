/*
 * Base capability table for a single-camera RTS3904 device. Each ModelInterface query returns a
 * fixed answer, and two byte arrays map between list positions and device codes for video quality
 * and object-detect modes. The index-to-code getters fall back to the first entry on a bad index,
 * while the code-to-index lookups scan linearly and return -1 when the code is absent.
 * ModelTypeRTS3904RVDP inherits everything and overrides only the booleans that differ, so changes
 * here reach it unless it overrides them.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

/**
 * RTS3904 series device.
 */
public class ModelTypeRTS3904 implements ModelInterface {
    /**
     * Device codes for the three video-quality choices. Position i is what
     * getSupportVideoQualityByte(i) returns and what getSupportVideoQualitySelection maps back to
     * i. The field is protected, so subclasses can replace it.
     */
    protected byte[] bytesSupportVideoQualityValue = new byte[] { 0x02, 0x04, 0x05 };
    /**
     * Object-detect mode codes; the length of this array is the mode count that
     * getSupportObjectDetectModes reports.
     */
    protected byte[] bytesSupportObjectDetectModes = new byte[] { 0x00, 0x03 };

    //region Functional
    @Override
    public byte getSupportObjectDetectModeByte( int index ) {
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
    public byte getSupportVideoQualityByte( int index ) {
        if( index < 0 || index >= getSupportVideoQualityModes() )
            return bytesSupportVideoQualityValue[ 0 ];
        return bytesSupportVideoQualityValue[ index ];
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
    public int getSupportVideoQualityModes() {
        return 3;
    }

    @Override
    public String getVideoSubName() {
        return ".mp4";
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
    public int getSupportCameraCount() {
        return 1;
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
    public String getMaxVideoMode() {
        return "1080p";
    }

    @Override
    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09() {
        return 0;
    }

    @Override
    public SupportedSensorManager getSupportedSensorManager() {
        return null;
    }

    @Override
    public boolean isSupportAdjustVideoQuality() {
        return true;
    }

    @Override
    public boolean isSupportVideoQuality() {
        return true;
    }

    @Override
    public boolean isSupportVideoQuality_HD() {
        return true;
    }

    //endregion

    //region Features control

    @Override
    public boolean isSupportMultiHD() {
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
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
    public boolean isSupportSDCardSetting() {
        return true;
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }

    @Override
    public boolean isSupportModifyDeviceSecurityCode() {
        return true;
    }

    @Override
    public boolean isSupportDeviceInformation() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareUpgrade() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    @Override
    public boolean isSupportModifyAdminPassword() {
        return true;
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
    public boolean isSupportVideoSetting() {
        return true;
    }

    @Override
    public boolean isSupportEnvironmentMode() {
        return true;
    }

    @Override
    public boolean isSupportMotionDetection() { return false; }

    @Override
    public boolean isSupportFishEyeLens() { return false; }

    @Override
    public boolean isSupportWifiSetting() {
        return true;
    }

    @Override
    public boolean isSupportTimeZone() {
        return true;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return true;
    }

    @Override
    public boolean isSupportEmailSnapshotAttachment() {
        return true;
    }

    @Override
    public boolean isSupportEmailSetting() {
        return true;
    }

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
    public boolean isSupportSwMotionDetect() {
        return true;
    }

    @Override
    public boolean isSupportIpdMotionDetect() { return true; }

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

    //endregion

    //region EIR/EIDR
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
    public boolean isSupportLightBrightnessController() {
        return false;
    }

    //endregion

    @Override
    public boolean isRVDP() {
        return false;
    }

    @Override
    public boolean isSupportADPCM() {
        return false;
    }

    @Override
    public boolean isSupportAudio() { return true; }

    @Override
    public boolean isSupportIntercom() { return false; }

    @Override
    public boolean isSupportDoorbellSpeakerVolume() { return false; }

    @Override
    public boolean isSupportBiDirectionalIntercom() { return false; }

    @Override
    public boolean isSupportLocalDoorbell() { return false; }

    @Override
    public boolean isSupportDoorLock1() { return false; }

    @Override
    public boolean isSupportDoorLock2() { return false; }

    @Override
    public boolean isSupportAudioNotification() { return false; }

    @Override
    public boolean isSupportMelody() { return false; }

    @Override
    public boolean isSupportNextMelodyTrack() { return false; }

    @Override
    public boolean isSupportNextMelodyVolume() { return false; }

    /**
     * Real multi-channel and screen orientation report on here; the RVDP subclass turns both off.
     */
    @Override
    public boolean isSupportRealMultiChannel() { return true; }

    @Override
    public boolean isSupportExtensionDoorbell() { return false; }

    @Override
    public boolean isSupportScreenOrientation() { return true; }

    @Override
    public boolean isSupportSecurityDisable() { return false; }

    @Override
    public boolean isSupportSoftwareEnhancement() { return false; }

    @Override
    public boolean isSupportOutdoorBellEnable() { return false; }

    @Override
    public boolean isSupportNotificationLanguage() { return false; }

    @Override
    public boolean isSupportLockMode() { return false; }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
    }

    @Override
    public boolean isSupportRf433DoorChime() {
        return false;
    }

}
