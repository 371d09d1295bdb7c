/*
 * Describes the GM8136 camera model's capabilities as fixed answers to ModelInterface queries. Two
 * protected byte tables, each with three codes, translate between zero-based selection indexes and
 * device codes. The ...Byte methods look up a code by index and fall back to the first entry when
 * the index is out of range. The ...Selection methods find a code's index, or return -1 when the
 * code is not listed. The remaining methods return constants, and nothing writes to the tables
 * after construction, so calls need no particular order.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

/**
 * Unlike GM8126, this model reports .mp4 recordings, 1080p, advanced PTZ, email snapshot
 * attachments, security disable, software enhancement and real multi-channel, but no intercom.
 */
public class ModelTypeGM8136 implements ModelInterface
{
    // device video quality codes, indexed by UI selection
    protected byte[]    bytesSupportVideoQualityValue   = new byte[]{2, 4, 5};
    // device object detect mode codes, indexed by UI selection
    protected byte[]    bytesSupportObjectDetectModes   = new byte[]{0, 1, 3};

    /**
     * Bounded by the table length via getSupportObjectDetectModes, so indexes 0, 1 and 2 map to
     * codes 0, 1 and 3. Any other index, such as 3 or -1, falls back to code 0.
     */
    @Override
    public byte getSupportObjectDetectModeByte(int index)
    {
        if (index >= 0 && index < getSupportObjectDetectModes())
            return bytesSupportObjectDetectModes[index];
        else
            return bytesSupportObjectDetectModes[0];
    }

    /**
     * First-match linear scan. Code 1 gives 1, code 3 gives 2, and an unlisted code such as 2
     * gives -1. A duplicated code would always resolve to its earliest index.
     */
    @Override
    public int getSupportObjectDetectModeSelection(byte detectMode)
    {
        for (int i = 0; i < bytesSupportObjectDetectModes.length; i++)
        {
            if (detectMode == bytesSupportObjectDetectModes[i])
                return i;
        }
        return -1;
    }

    /**
     * Tied to the table length, so the count and the bounds check move together when codes are
     * added.
     */
    @Override
    public int getSupportObjectDetectModes()
    {
        return bytesSupportObjectDetectModes.length;
    }

    /**
     * Bounded by getSupportVideoQualityModes, a hard-coded 3 that matches the three-entry table.
     * Index 2 yields 5, and index 3 falls back to 2. The count must not exceed the table length,
     * or the array access throws.
     */
    @Override
    public byte getSupportVideoQualityByte(int index)
    {
        if (index >= 0 && index < getSupportVideoQualityModes())
            return bytesSupportVideoQualityValue[index];
        else
            return bytesSupportVideoQualityValue[0];
    }

    /**
     * Searches every entry, so code 5 maps to 2. Code 6, which GM8126 lists at index 2, is absent
     * here and returns -1. The same code can therefore be valid on one model and unmatched on
     * another.
     */
    @Override
    public int getSupportVideoQualitySelection(byte videoQuality)
    {
        for (int i = 0; i < bytesSupportVideoQualityValue.length; i++)
        {
            if (videoQuality == bytesSupportVideoQualityValue[i])
                return i;
        }
        return -1;
    }

    @Override
    public int getSupportCameraCount()
    {
        return 1;
    }

    /**
     * The extension includes the leading dot.
     */
    @Override
    public String getVideoSubName()
    {
        return ".mp4";
    }

    /**
     * Hard-coded rather than taken from the quality table, yet it bounds
     * getSupportVideoQualityByte, so keep the two in step.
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

    /**
     * Email snapshot attachment reports true here, while both GM8126 classes report false.
     */
    @Override
    public boolean isSupportEmailSnapshotAttachment()
    {
        return true;
    }

    @Override
    public boolean isSupportModifyDeviceSecurityCode()
    {
        return true;
    }

    /**
     * Profile setting is off, but PTZ and advanced PTZ both report true. GM8126 reports advanced
     * PTZ false.
     */
    @Override
    public boolean isSupportProfileSetting()
    {
        return false;
    }

    @Override
    public boolean isSupportPTZ()
    {
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced()
    {
        return true;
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

    /**
     * Software motion detection is the only motion kind reported true. Plain, smart PIR, IPD and
     * PIR all report false.
     */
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

    /**
     * Security disable reports true and intercom false, the reverse of GM8126's pair.
     */
    @Override
    public boolean isSupportSecurityDisable()
    {
        return true;
    }

    @Override
    public boolean isSupportIntercom()
    {
        return false;
    }

    /**
     * Every flag from melody through isSupportWifiController reports false except
     * isSupportSoftwareEnhancement. That flag is true only in this class among the three model
     * classes.
     */
    @Override
    public boolean isSupportMelody()
    {
        return false;
    }

    @Override
    public boolean isSupportNextMelodyTrack()
    {
        return false;
    }

    @Override
    public boolean isSupportNextMelodyVolume()
    {
        return false;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume()
    {
        return false;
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
        return false;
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
        return true;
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
        return false;
    }

    @Override
    public boolean isSupportExtensionDoorbell()
    {
        return false;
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

    @Override
    public boolean isSupportDoorLock1()
    {
        return false;
    }

    @Override
    public boolean isSupportDoorLock2()
    {
        return false;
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
     * Screen orientation and object detect modes report true. The latter goes with the three-entry
     * detect table above.
     */
    @Override
    public boolean isSupportScreenOrientation()
    {
        return true;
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

    @Override
    public boolean isRVDP()
    {
        return false;
    }

    /**
     * True only in this class, even though getSupportCameraCount still reports 1.
     */
    @Override
    public boolean isSupportRealMultiChannel()
    {
        return  true;
    }
}
