/*
 * Describes the RVDP variant of the GM8126 model as fixed answers to ModelInterface queries. It
 * keeps no code tables: the index and code translation methods return the same result whatever the
 * input, so no selection maps to a distinct device code. The other methods are constants that turn
 * on doorbell-related features and isRVDP while turning off PTZ and profile settings. Nothing is
 * stored, so calls can come in any order.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelTypeGM8126RVDP implements ModelInterface
{
    /**
     * Returns 0 for every index, negative or too large included, since there is no table to index.
     */
    @Override
    public byte getSupportObjectDetectModeByte(int index)
    {
        return 0;
    }

    /**
     * Returns -1 for every code, even 0, which getSupportObjectDetectModeByte itself returns. So
     * index 0 maps to code 0, which maps back to -1, not 0.
     */
    @Override
    public int getSupportObjectDetectModeSelection(byte detectMode)
    {
        return -1;
    }

    /**
     * Reports zero detect modes while isSupportObjectDetectModes reports true. A loop bounded by
     * this count runs no iterations.
     */
    @Override
    public int getSupportObjectDetectModes()
    {
        return 0;
    }

    /**
     * Returns 0 for any index even though getSupportVideoQualityModes reports 3, so indexes 0, 1
     * and 2 all yield the same code.
     */
    @Override
    public byte getSupportVideoQualityByte(int index)
    {
        return 0;
    }

    /**
     * Returns -1 for every quality code, including the 0 that getSupportVideoQualityByte hands
     * out.
     */
    @Override
    public int getSupportVideoQualitySelection(byte videoQuality)
    {
        return -1;
    }

    @Override
    public int getSupportCameraCount()
    {
        return 1;
    }

    /**
     * Recordings use .mp4 here, where the non-RVDP GM8126 class uses .avi.
     */
    @Override
    public String getVideoSubName()
    {
        return ".mp4";
    }

    /**
     * A constant 3. With no table in this class, it bounds nothing here.
     */
    @Override
    public int getSupportVideoQualityModes()
    {
        return 3;
    }

    @Override
    public int getSupportVideoEnvironmentModes()
    {
        return 3;
    }

    @Override
    public int getSupportVideoFlipModes()
    {
        return 4;
    }

    @Override
    public String getMaxVideoMode()
    {
        return "1080p";
    }

    @Override
    public int getSupportVideoBrightnessModes()
    {
        return 5;
    }

    @Override
    public boolean isSupportVideoBrightnessModes()
    {
        return true;
    }

    /**
     * Deprecated, but kept for the interface; it always returns 0.
     */
    @Override
    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09()
    {
        return 0;
    }

    @Override
    public boolean isSupportADPCM()
    {
        return false;
    }

    @Override
    public boolean isSupportAdvancedSetting()
    {
        return true;
    }

    @Override
    public boolean isSupportVideoQuality()
    {
        return true;
    }

    @Override
    public boolean isSupportAudio()
    {
        return true;
    }

    @Override
    public boolean isSupportAdjustVideoQuality()
    {
        return true;
    }

    @Override
    public boolean isSupportMultiHD()
    {
        return true;
    }

    @Override
    public boolean isSupportVideoQuality_HD()
    {
        return true;
    }

    @Override
    public boolean isSupportEnvironmentMode()
    {
        return true;
    }

    @Override
    public boolean isSupportEmailNotify()
    {
        return true;
    }

    @Override
    public boolean isSupportEmailSetting()
    {
        return true;
    }

    @Override
    public boolean isSupportEmailSnapshotAttachment()
    {
        return false;
    }

    @Override
    public boolean isSupportModifyDeviceSecurityCode()
    {
        return true;
    }

    /**
     * Profile setting, PTZ and advanced PTZ all report false on this variant. The non-RVDP GM8126
     * class reports profile and basic PTZ true.
     */
    @Override
    public boolean isSupportProfileSetting()
    {
        return false;
    }

    @Override
    public boolean isSupportPTZ()
    {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced()
    {
        return false;
    }

    @Override
    public boolean isSupportDeviceName()
    {
        return true;
    }

    @Override
    public boolean isSupportSDCardSetting()
    {
        return true;
    }

    @Override
    public boolean isSupportVideoSetting()
    {
        return true;
    }

    @Override
    public boolean isSupportFirmwareUpgrade()
    {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid()
    {
        return true;
    }

    @Override
    public boolean isSupportDownloadVideoFile()
    {
        return true;
    }

    @Override
    public boolean isSupportWifiSetting()
    {
        return true;
    }

    @Override
    public boolean isSupportModifyAdminPassword()
    {
        return true;
    }

    @Override
    public boolean isSupportDeviceInformation()
    {
        return true;
    }

    @Override
    public boolean isSupportMotionDetection()
    {
        return false;
    }

    @Override
    public boolean isSupportSwMotionDetect()
    {
        return true;
    }

    @Override
    public boolean isSupportSmartPirMotionDetect()
    {
        return false;
    }

    @Override
    public boolean isSupportIpdMotionDetect()
    {
        return false;
    }

    @Override
    public boolean isSupportPirMotionDetect()
    {
        return false;
    }

    @Override
    public boolean isSupportSensorSetup()
    {
        return false;
    }

    /**
     * Returns null alongside isSupportSensorSetup reporting false. Dereferencing the result throws
     * NullPointerException.
     */
    @Override
    public SupportedSensorManager getSupportedSensorManager()
    {
        return null;
    }

    /**
     * Motion mask and timestamp both report true here, while the non-RVDP GM8126 class reports
     * both false.
     */
    @Override
    public boolean isSupportMotionMask()
    {
        return true;
    }

    @Override
    public boolean isSupportMotionDetectionLevel()
    {
        return true;
    }

    @Override
    public boolean isSupportNotifyEnable()
    {
        return true;
    }

    @Override
    public boolean isSupportSensitivitySetting()
    {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp()
    {
        return true;
    }

    @Override
    public boolean isSupportRecordNow()
    {
        return true;
    }

    @Override
    public boolean isSupportRecordManually()
    {
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo()
    {
        return true;
    }

    @Override
    public boolean isSupportTimeZone()
    {
        return true;
    }

    @Override
    public boolean isSupportSecurityDisable()
    {
        return false;
    }

    @Override
    public boolean isSupportIntercom()
    {
        return true;
    }

    /**
     * Melody, next track, next volume and doorbell speaker volume all report true. With audio
     * notification, the outdoor and extension bell flags, and the two door lock flags, they make
     * up this variant's doorbell feature set.
     */
    @Override
    public boolean isSupportMelody()
    {
        return true;
    }

    @Override
    public boolean isSupportNextMelodyTrack()
    {
        return true;
    }

    @Override
    public boolean isSupportNextMelodyVolume()
    {
        return true;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume()
    {
        return true;
    }

    @Override
    public boolean isSupportInstantAlarm()
    {
        return false;
    }

    @Override
    public boolean isSupportSirenAlarm()
    {
        return false;
    }

    @Override
    public boolean isSupportAudioNotification()
    {
        return true;
    }

    @Override
    public boolean isSupportRf433DoorChime()
    {
        return false;
    }

    @Override
    public boolean isSupportCloud()
    {
        return false;
    }

    @Override
    public boolean isSupportSoftwareEnhancement()
    {
        return false;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom()
    {
        return false;
    }

    @Override
    public boolean isSupportLocalDoorbell()
    {
        return false;
    }

    @Override
    public boolean isSupportOutdoorBellEnable()
    {
        return true;
    }

    @Override
    public boolean isSupportExtensionDoorbell()
    {
        return true;
    }

    @Override
    public boolean isSupportLightSwitch()
    {
        return false;
    }

    @Override
    public boolean isSupportLightOnAuto()
    {
        return  false;
    }

    @Override
    public boolean isSupportLightOnAlways()
    {
        return  false;
    }

    @Override
    public boolean isSupportLightBrightnessController()
    {
        return false;
    }

    /**
     * Both door lock flags report true, while isSupportLockMode reports false.
     */
    @Override
    public boolean isSupportDoorLock1()
    {
        return true;
    }

    @Override
    public boolean isSupportDoorLock2()
    {
        return true;
    }

    @Override
    public boolean isSupportLockMode()
    {
        return false;
    }

    @Override
    public boolean isSupportFishEyeLens()
    {
        return false;
    }

    @Override
    public boolean isSupportWifiController()
    {
        return false;
    }

    /**
     * False here, while the other two model classes report true.
     */
    @Override
    public boolean isSupportScreenOrientation()
    {
        return false;
    }

    @Override
    public boolean isSupportObjectDetectModes()
    {
        return true;
    }

    @Override
    public boolean isSupportNotificationLanguage()
    {
        return false;
    }

    /**
     * True only in this class among the three model classes here.
     */
    @Override
    public boolean isRVDP()
    {
        return true;
    }

    @Override
    public boolean isSupportRealMultiChannel()
    {
        return  false;
    }
}
