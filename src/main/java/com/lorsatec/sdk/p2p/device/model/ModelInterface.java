/*
 * Declares the questions a device model answers about its capabilities. Most are yes/no feature
 * flags; the rest cover counts and lookups for video quality, brightness, environment, flip and
 * object detect modes, plus the maximum video mode, video file suffix, camera count and supported
 * sensors. The model classes here extend base model types and override only the answers where they
 * differ. Quality and object detect are each handled by three methods: a count, an index-to-byte
 * lookup and a byte-to-index lookup.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public interface ModelInterface
{
	boolean isSupportCaptureLiveVideo();

	boolean isSupportRecordNow();

	boolean isSupportDownloadVideoFile();
	
	boolean isSupportRecordManually();

	boolean isSupportRealMultiChannel();

	boolean isSupportFishEyeLens();

	boolean isSupportAudio();

	boolean isSupportAudioNotification();

	boolean isSupportSecurityDisable();

	boolean isSupportMultiHD();

	boolean isSupportVideoQuality();
	
	boolean isSupportVideoQuality_HD();

	boolean isSupportAdjustVideoQuality();

	boolean isSupportWifiSetting();

	boolean isSupportVideoSetting();
	
	boolean isSupportDeviceName();

	boolean isSupportModifyAdminPassword();
	
	boolean isSupportModifyDeviceSecurityCode();

	boolean isSupportExtensionDoorbell();

	boolean isSupportDoorLock1();
	
	boolean isSupportDoorLock2();

	boolean isSupportLockMode();

	boolean isSupportMelody();

	boolean isSupportNextMelodyTrack();

	boolean isSupportNextMelodyVolume();
	
	boolean isSupportTimeStamp();
	
	boolean isSupportEmailNotify();
	
	boolean isSupportSoftwareEnhancement();

	boolean isSupportNotifyEnable();

	boolean isSupportRf433DoorChime();
	
	boolean isSupportInstantAlarm();

	boolean isSupportSirenAlarm();

	boolean isSupportLocalDoorbell();

	boolean isSupportOutdoorBellEnable();

	boolean isSupportDoorbellSpeakerVolume();

	boolean isSupportEmailSetting();

	boolean isSupportTimeZone();

	boolean isSupportEmailSnapshotAttachment();

	boolean isSupportCloud();

	boolean isSupportSensorSetup();

	boolean isSupportSDCardSetting();

	boolean isSupportPTZ();

	boolean isSupportPTZ_Advanced();

	boolean isSupportBiDirectionalIntercom();

	boolean isSupportIntercom();

	boolean isSupportNotificationLanguage();

	boolean isSupportMotionMask();

	boolean isSupportMotionDetection();

	boolean isSupportMotionDetectionLevel();

	boolean isSupportScreenOrientation();

	boolean isSupportAdvancedSetting();

	boolean isSupportProfileSetting();

	boolean isSupportSensitivitySetting();

	boolean isSupportWifiController();

	boolean isSupportLightSwitch();

	boolean isSupportLightOnAuto();

	boolean isSupportLightOnAlways();

	boolean isSupportLightBrightnessController();

	boolean isSupportPirMotionDetect();

	boolean isSupportSmartPirMotionDetect();

	boolean isSupportSwMotionDetect();

	boolean isSupportIpdMotionDetect();

	boolean isSupportObjectDetectModes();

	/**
	 * Valid indexes for getSupportObjectDetectModeByte run from 0 to this count minus one.
	 */
	int getSupportObjectDetectModes();

	/**
	 * In ModelGMAPP_3D, an out-of-range index returns the first table entry instead of failing.
	 */
	byte getSupportObjectDetectModeByte(int intObjectDetectMode);

	/**
	 * Returns -1 in ModelGMAPP_3D when the byte is not in its table.
	 */
	int getSupportObjectDetectModeSelection(byte bObjectDetectMode);

	boolean isSupportFirmwareUpgrade();

	boolean isSupportFirmwareAutoUpgraid();
	
	boolean isSupportDeviceInformation();

	boolean isSupportVideoBrightnessModes();

	int getSupportVideoBrightnessModes();

	int getSupportVideoEnvironmentModes();

	int getSupportVideoFlipModes();

	/**
	 * Given as text, such as "720p" or "1080p" in the models here.
	 */
	String getMaxVideoMode();

	/**
	 * Upper bound for the index passed to getSupportVideoQualityByte.
	 */
	int getSupportVideoQualityModes();

	byte getSupportVideoQualityByte(int intQualityMode);

	/**
	 * Reverse of getSupportVideoQualityByte; ModelGMAPP_3D returns -1 for an unknown byte.
	 */
	int getSupportVideoQualitySelection(byte byteSubVal);

	@Deprecated
	int getSupportObjectDetectSetupInSwMotionV09();

	/**
	 * Suffix includes the leading dot, for example ".avi" in ModelGMAPP_3D.
	 */
	String getVideoSubName();

	boolean isSupportEnvironmentMode();

	int getSupportCameraCount();
	
	boolean isSupportADPCM();

	/**
	 * The overrides shown build a new SupportedSensorManager from a byte list on every call.
	 */
	SupportedSensorManager getSupportedSensorManager();
	
	boolean isRVDP();
}
