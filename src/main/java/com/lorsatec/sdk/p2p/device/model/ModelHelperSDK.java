/*
 * Turns a device model name string into a numeric model code plus a set of capability flags,
 * counts and value lists that the rest of the SDK can query. parseModel stores the raw name and
 * matches it against fixed names and prefixes to pick one DEV_MODE_* code. It then hands that code
 * to initialModelParameter. For some models that method writes a handful of fields inline; for
 * others it builds a per-model ModelInterface object and lets setParam copy every capability out
 * of it. Every getter afterwards returns the field state this path left, so parseModel has to run,
 * through the String constructor or directly, before the answers describe a real device.
 */
package com.lorsatec.sdk.p2p.device.model;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

/**
 * Implements ModelInterface itself, so its getters mirror the ones setParam reads from the
 * per-model objects, and a configured helper can be queried the same way as those objects.
 */
public class ModelHelperSDK  implements ModelInterface {
    //static final
    public static final int DEV_MODE_UNKW    = 0;  /*unknown*/
    /**
     * Model codes returned by parseModel and getModel; each value selects one case in
     * initialModelParameter, and some codes are reached from more than one name, such as DWS from
     * both the DWS and DWH3 prefixes.
     */
    public static final int DEV_MODE_DWS     = 1;
    public static final int DEV_MODE_DWH     = 2;
    public static final int DEV_MODE_WAPP    = 3;
    public static final int DEV_MODE_GMAPP   = 4;
    public static final int DEV_MODE_GMPT    = 5;
    public static final int DEV_MODE_GMAPP2  = 6;
    public static final int DEV_MODE_GMPT2   = 7;
    public static final int DEV_MODE_GMAPP3  = 8;
    public static final int DEV_MODE_GMPT3   = 9;
    public static final int DEV_MODE_GMAPP4  =10;
    public static final int DEV_MODE_GMAPP5  =11;
    public static final int DEV_MODE_GMAPP3B =12;
    public static final int DEV_MODE_GMAPP3D =13;
    public static final int DEV_MODE_GMAPP3E =14;
    public static final int DEV_MODE_GMAPP3F =15;
    public static final int DEV_MODE_WAPPCS  =16;
    public static final int DEV_MODE_WAPPES  =17;
    public static final int DEV_MODE_WAPPESR =18;
    public static final int DEV_MODE_OV788   =19;
    /**
     * Codes jump from 19 to 22 here: 20 and 21 are not defined, so no name parses to them, and
     * initialModelParameter would treat either one as its default case.
     */
    public static final int DEV_MODE_RVDP_JS =22;
    public static final int DEV_MODE_RVDP_ES =23;
    public static final int DEV_MODE_RVDP_DSI=24;
    public static final int DEV_MODE_WAPPLS  =25;
    public static final int DEV_MODE_WAPPEHS =26;
    public static final int DEV_MODE_WAPPJS =27;
    public static final int DEV_MODE_WAPPJSR =28;
    public static final int DEV_MODE_RVDP_EGS=29;
    public static final int DEV_MODE_RVDP_RAS=30;
    public static final int DEV_MODE_WAPPEI2 =31;
    public static final int DEV_MODE_WAPPEI2R =32;
    public static final int DEV_MODE_OV788_RVDP =33;


    public static final int DEV_MODE_WAPPMS   =34;
    /**
     * DEV_MODE_WAPPEMS keeps its own code for getModel but gets the WAPP-MS configuration, because
     * initialModelParameter falls through from the DEV_MODE_WAPPMS case to the same ModelWAPP_MS
     * object.
     */
    public static final int DEV_MODE_WAPPEMS =35;
    public static final int DEV_MODE_WAPPLSE =36;
    public static final int DEV_MODE_WAPPLSEA =37;
    public static final int DEV_MODE_WAPPLSEAB =38;
    public static final int DEV_MODE_WAPPLSEL =39;
    public static final int DEV_MODE_WAPPNS  =40;
    public static final int DEV_MODE_WAPPPSA =41;
    public static final int DEV_MODE_WAPPPSB =42;
    public static final int DEV_MODE_RVDP_RASRA  =43;
    public static final int DEV_MODE_RVDP_RASR =44;
    public static final int DEV_MODE_WAPPRS =45;
    public static final int DEV_MODE_RVDP_RASU =46;
    public static final int DEV_MODE_WAPPLSEP =47;
    public static final int DEV_MODE_WAPPLSC =48;
    public static final int DEV_MODE_WAPPLSD =49;
    public static final int DEV_MODE_RVDP_RCS  =50;
    public static final int DEV_MODE_RVDP_RCSR  =51;
    public static final int DEV_MODE_RVDP_RCSRA  =52;

    public static final int DEV_MODE_WAPP_RCS  =53;
    public static final int DEV_MODE_WAPP_RJS  =54;
    public static final int DEV_MODE_LC_RAS    =55;
    public static final int DEV_MODE_LC_RCS    =56;
    public static final int DEV_MODE_LC_RDM    =57;

    /**
     * Settings-page capability flags. Most start true, so an unknown model still reports these
     * settings as available unless a case turns one off. setParam overwrites this whole group,
     * while the inline cases touch only a few of them.
     */
    private boolean bSupportModifyAdminPassword = true;
    private boolean bSupportDeviceName = true;
    private boolean bSupportTimeZone = true;
    private boolean bSupportModifyDeviceSecurityCode = true;
    private boolean bSupportWifiSetting = true;
    private boolean bSupportNotifyEnable = true;
    private boolean bSupportEmailSetting = true;
    private boolean bSupportSDCardSetting = true;
    private boolean bSupportDeviceInformation = true;
    private boolean bSupportSensitivitySetting = true;
    private boolean bSupportVideoSetting = false;
    private boolean bSupportVideoQuality = true;
    private boolean bSupportScreenOrientation = true;
    private boolean bSupportEnvironmentMode = true;
    private boolean bSupportVideoBrightnessModes = true;
    private boolean bSupportNextMelodyTrack = false;
    private boolean bSupportNextMelodyVolume = false;
    private boolean bSupportMotionDetectionLevel = true;
    private boolean bSupportSensorSetup = false;

    /**
     * Sensor catalog for models with sensor setup; it stays null until setParam copies one from a
     * model object, and getSupportedSensorManager replaces a null with a newly constructed
     * instance on first read.
     */
    private SupportedSensorManager supportedSensorManager = null;

    private boolean bSupportProfileSetting = false;
    private boolean bSupportFirmwareUpgrade = false;
    private boolean bSupportDetectMode = true;
    private boolean bSupportAudioNotification = false;
    private boolean bSupportMotionDetection = false;


    /**
     * Gates the single debug log in parseModel; nothing in this class sets it to true.
     */
    private boolean DEBUG = false; //for development
    private final boolean DEBUG_IN_DEV_MODEL = false; //for development
    private final String DEBUG_DEV_MODEL = "GMPT";
    /**
     * Log tag made of the class's simple name, an @ and this instance's hashCode in hex, so log
     * lines from different helper instances can be told apart.
     */
    private String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Current model code; it is DEV_MODE_UNKW until parseModel matches a name, and it is set back
     * to DEV_MODE_UNKW for an empty, unmatched or null name.
     */
    private int devModel = DEV_MODE_UNKW;
    /**
     * Raw name from the last parseModel call, returned as is by getModeName; it is stored before
     * any matching, so it keeps unmatched names and can be null.
     */
    private String devName = "";
    /**
     * File extension that getVideoSubName reports for downloaded recordings; only setParam changes
     * it, so inline-configured models such as GMAPP keep .avi.
     */
    private String downloadSubName = ".avi";
    /**
     * Resolution label returned by getMaxVideoMode; like downloadSubName, it changes only through
     * setParam.
     */
    private String mMaxVideoModes = "720p";

    /**
     * Device capability flags. All of them start false except bSupportWideScreen,
     * bSupportAdvancedSetting, bSupportMultiHD and bSupportLock2, so a feature is off unless
     * initialModelParameter or setParam turns it on.
     */
    private boolean bSupportWideScreen = true;
    private boolean bSupportLiveViewPassword = false;
    private boolean bSupportIntercom = false;
    private boolean bSupportBiDirectionalIntercom = false;
    private boolean bSupportRecordNow = false;
    private boolean bSupportRecordManually = false;
    private boolean bSupportPTZ = false;
    private boolean bSupportPTZ_Advanced = false;
    private boolean bSupportEmailNotify = false;
    private boolean bSupportEmailSnapshotAttachment = false;
    private boolean bSupportAdvancedSetting = true;
    private boolean bSupportADPCM = false;
    private boolean bSupportSwMotionDetect = false;
    private boolean bSupportHwPIRMotionDetect = false;
    private boolean bSupportHwSmartPIRMotionDetect = false;

    private boolean bSupportIPDMotionDetect = false;
    private boolean bSupportMelody = false;
    private boolean bSupportMultiHD = true;

    private boolean bSupportSoftwareEnhancement = false;
    private boolean bSupportMotionMask = false;
    private boolean bSupportSensorBinging = false;
    private boolean bSupportTimeStamp = false;
    private boolean bSupportCloud = false;
    private boolean bSupportRealMultiChannel = false;
    private boolean bSupportFirmwareAutoUpgraid = false;
    private boolean bSupportDownloadVideoFile = false;
    private boolean bSupportCaptureLiveVideo = false;
    private boolean bSupportAudio = false;
    private boolean bSupportDoorLock1 = false;
    private boolean bSupportDoorLock2 = false;
    private boolean bSupportLightSwitch = false;
    private boolean bSupportRf433DoorChime = false;
    private boolean bSupportLock2= true;
    private boolean bSupportSecurityDisable = false;
    private boolean bSupportSirenAlarm = false;
    private boolean bSupportVideoQuality_HD = false;
    private boolean bSupportAdjustVideoQuality = false;
    private boolean bSupportDoorbellSpeakerVolume = false;
    private boolean bSupportExtensionDoorbell = false;
    private boolean bSupportLocalDoorbell = false;
    private boolean bSupportLockMode = false;
    private boolean bSupportOutdoorBellEnable = false;
    private boolean bSupportWifiController = false;
    private boolean bRVDPDeviceType = false;
    private boolean bSupportLightOnAlways = false;
    private boolean bSupportLightOnAuto = false;
    private boolean bSupportLightBrightnessController = false;
    private boolean bSupportInstantAlarm = false;
    private boolean bSupportFishEyeLens = false;
    private boolean bSupportNotificationLanguage = false;

    /**
     * Number of camera channels, an int despite the b prefix. It is 1 by default, 4 for DWS and
     * DWH, and otherwise whatever a model object reports through setParam; isSupportMultiCamera
     * compares it against 1.
     */
    private int bSupportCameraCount = 1;

    /**
     * Counts of selectable modes per video setting, where 0 means the model set none. The quality
     * and object-detect counts bound which indices the matching byte getters accept, and the byte
     * arrays below hold the values themselves.
     */
    private int intSupportVideoQualityModes = 0;
    private int intSupportVideoBrightnessModes = 0;
    private int intSupportVideoFlipModes = 0;

    private int intSupportVideoEnvironmentModes = 0;
    private int intSupportObjectDetectModes = 0;

    /**
     * Value behind the deprecated getSupportObjectDetectSetupInSwMotionV09; it is 2 by default, 3
     * for WAPP, and otherwise copied by setParam.
     */
    private int intSupportObjectDetectSetupInSwMotionV09 = 2;

    /**
     * Ordered mode values, where a list index is the position callers select and the byte is the
     * value stored for it. Both arrays start with one entry, so index 0 exists even when the mode
     * count is 0, and the byte getters read it as their fallback.
     */
    private byte[] bytesSupportVideoQualityValue = {2};
    private byte[] bytesSupportObjectDetectModes = {0};

    /**
     * Parses the name right away, so a helper built this way is fully configured on return;
     * parseModel decides how unmatched or null names end up as DEV_MODE_UNKW.
     */
    public ModelHelperSDK(String devName){
        parseModel(devName);
    }

    /**
     * Leaves the model unknown without running initialModelParameter, so every field keeps its
     * initializer. Unlike parseModel(""), this keeps bSupportSensitivitySetting true, because the
     * default case never runs.
     */
    public ModelHelperSDK(){
        this.devModel = DEV_MODE_UNKW;
    }

    /**
     * Applies one model's capabilities on top of the current field values. Inline cases write a
     * few fields and leave the rest as they were; setParam cases overwrite nearly every capability
     * field from a model object. A code with no case, including DEV_MODE_UNKW and the undefined 20
     * and 21, only switches off the sensitivity setting.
     */
    private void initialModelParameter(int nModel){
        switch (nModel){
            // DWS: four camera channels, with wide screen, brightness modes, advanced settings,
            // object detection and multi-HD turned off. bSupportRecordNow is already false by
            // default, so that assignment only matters when an earlier parseModel call on the same
            // instance had turned it on.
            case DEV_MODE_DWS:
                bSupportVideoBrightnessModes = false;
                bSupportWideScreen = false;
                bSupportCameraCount = 4;
                bSupportAdvancedSetting = false;
                bSupportDetectMode = false;
                bSupportRecordNow = false;
                bSupportMultiHD = false;
                break;
            // DWH: the same settings as DWS, plus device name turned off and manual recording,
            // email notification and live-video capture turned on. Its quality, brightness and
            // flip counts stay 0 and the quality list stays {2}, so getSupportVideoQualityByte(0)
            // falls back to 2.
            case DEV_MODE_DWH:
                bSupportDeviceName = false;
                bSupportWideScreen = false;
                bSupportDetectMode = false;

                bSupportVideoBrightnessModes = false;
                bSupportAdvancedSetting = false;
                bSupportCameraCount = 4;

                bSupportRecordNow = false;
                bSupportRecordManually = true;
                bSupportEmailNotify = true;

                bSupportMultiHD = false;
                bSupportCaptureLiveVideo = true;
                break;
            // WAPP: turns several settings-page items off (screen orientation, detection level,
            // brightness modes, device name, notify switch) and turns on firmware upgrade, motion
            // detection, recording, email notification, capture and audio. It is the only inline
            // case with the two quality values {2,4} and the only one that sets the V09 value, to
            // 3.
            case DEV_MODE_WAPP:
                bSupportVideoSetting = true;
                bSupportScreenOrientation = false;
                bSupportMotionDetectionLevel = false;
                bSupportDetectMode = false;
                bSupportVideoBrightnessModes = false;
                bSupportFirmwareUpgrade = true;
                bSupportDeviceName = false;
                bSupportNotifyEnable = false;
                bSupportWideScreen = false;

                bSupportModifyDeviceSecurityCode = true;
                bSupportMotionDetection = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportMultiHD = false;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                intSupportVideoQualityModes = 2;
                bytesSupportVideoQualityValue = new byte[]{2,4};
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 2;
                bytesSupportObjectDetectModes = new byte[]{0,3};
                intSupportObjectDetectSetupInSwMotionV09 = 3;
                break;
            // GMPT models get their capabilities from model objects; for these codes, only the
            // fields setParam leaves alone, such as bSupportWideScreen, can carry over from an
            // earlier parseModel call.
            case DEV_MODE_GMPT:
                setParam(new ModelGMPT());
               break;
            case DEV_MODE_GMPT2:
                setParam(new ModelGMPT2());
                break;
            case DEV_MODE_GMPT3:
                setParam(new ModelGMPT3());
                break;
            // GMAPP: the reference inline set for this family. It has four quality values
            // {2,4,6,5}, five brightness modes, four flip modes, three environment modes and three
            // object-detect values {0,1,3}, plus both software and PIR motion detection.
            case DEV_MODE_GMAPP:
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportVideoQuality_HD = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 3;
                bytesSupportObjectDetectModes = new byte[]{0,1,3};
                break;
            // GMAPP2: the GMAPP set plus intercom.
            case DEV_MODE_GMAPP2:
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportVideoQuality_HD = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 3;
                bytesSupportObjectDetectModes = new byte[]{0,1,3};
                break;
            // GMAPP3: GMAPP2 without PIR motion detection, and with the two object-detect values
            // {0,3} instead of three.
            case DEV_MODE_GMAPP3:
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportVideoQuality_HD = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 2;
                bytesSupportObjectDetectModes = new byte[]{0,3};
                break;
            // Identical to the GMAPP case field for field; only getModel and getModeName tell the
            // two apart.
            case DEV_MODE_GMAPP4:
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportVideoQuality_HD = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 3;
                bytesSupportObjectDetectModes = new byte[]{0,1,3};
                break;
            // Identical to the GMAPP2 case field for field.
            case DEV_MODE_GMAPP5:
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportVideoQuality_HD = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 3;
                bytesSupportObjectDetectModes = new byte[]{0,1,3};
                break;
            // GMAPP3B: GMAPP3 without bSupportVideoQuality_HD, which therefore keeps its previous
            // value (false on a fresh instance).
            case DEV_MODE_GMAPP3B:
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 2;
                bytesSupportObjectDetectModes = new byte[]{0,3};
                break;
            case DEV_MODE_GMAPP3D:
                setParam(new ModelGMAPP_3D());
                break;
            // GMAPP3E: software motion detection is left unset and object detection is turned off,
            // while melody, both door locks, lock mode, audio notification and the RVDP flag are
            // turned on. It sets no object-detect count, so getSupportObjectDetectModes stays 0
            // and getSupportObjectDetectModeByte(0) falls back to the initial list value 0.
            case DEV_MODE_GMAPP3E:
                bSupportDetectMode = false;
                bSupportVideoSetting = true;
                bSupportProfileSetting = true;
                bSupportFirmwareAutoUpgraid = true;
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportDownloadVideoFile = true;
                bSupportMelody = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportVideoQuality_HD = true;
                bSupportDoorLock1 = true;
                bSupportDoorLock2 = true;
                intSupportVideoQualityModes = 4;
                bytesSupportVideoQualityValue = new byte[]{2,4,6,5};
                intSupportVideoBrightnessModes = 5;
                intSupportVideoFlipModes = 4;
                intSupportVideoEnvironmentModes = 3;

                bSupportLockMode = true;
                bSupportAudioNotification = true;
                bSupportLock2 = true;
                bRVDPDeviceType = true;
                break;
            case DEV_MODE_GMAPP3F:
                setParam(new ModelGMAPP_3F());
                break;
            case DEV_MODE_WAPPES:
                setParam(new ModelWAPP_ES());
                break;
            case DEV_MODE_WAPPESR:
                setParam(new ModelWAPP_ESR());
                break;
            case DEV_MODE_WAPPCS:
                setParam(new ModelWAPP_CS());
                break;
            case DEV_MODE_WAPPLS:
                setParam(new ModelWAPP_LS());
                break;
            case DEV_MODE_WAPPEHS:
                setParam(new ModelWAPP_EHS());
                break;
            // WAPP-MS and WAPP-EMS share one configuration object; their codes differ only for
            // getModel.
            case DEV_MODE_WAPPMS:
            case DEV_MODE_WAPPEMS:
                setParam(new ModelWAPP_MS());
                break;
            case DEV_MODE_WAPPEI2R:
                setParam(new ModelWAPP_EI2R());
                break;
            case DEV_MODE_WAPPEI2:
                setParam(new ModelWAPP_EI2());
                break;
            case DEV_MODE_WAPPJS:
                setParam(new ModelWAPP_JS());
                break;
            case DEV_MODE_WAPPJSR:
                setParam(new ModelWAPP_JSR());
                break;
            case DEV_MODE_RVDP_ES:
                setParam(new ModelRVDP_ES());
                break;
            case DEV_MODE_RVDP_JS:
                setParam(new ModelRVDP_JS());
                break;
            case DEV_MODE_RVDP_DSI:
                setParam(new ModelRVDP_DSI());
                break;
            case DEV_MODE_RVDP_EGS:
                setParam(new ModelRVDP_EGS());
                break;
            case DEV_MODE_RVDP_RAS:
                setParam(new ModelRVDP_RAS());
                break;
            case DEV_MODE_RVDP_RASR:
                setParam(new ModelRVDP_RASR());
                break;
            case DEV_MODE_RVDP_RASRA:
                setParam(new ModelRVDP_RASRA());
                break;
            case DEV_MODE_RVDP_RASU:
                setParam(new ModelRVDP_RASU());
                break;
            case DEV_MODE_RVDP_RCS:
                setParam(new ModelRVDP_RCS());
                break;
            case DEV_MODE_RVDP_RCSR:
                setParam(new ModelRVDP_RCSR());
                break;
            case DEV_MODE_RVDP_RCSRA:
                setParam(new ModelRVDP_RCSRA());
                break;
            case DEV_MODE_WAPPNS:
                setParam(new ModelWAPP_NS());
                break;
            case DEV_MODE_WAPPPSA:
                setParam(new ModelWAPP_PSA());
                break;
            case DEV_MODE_WAPPPSB:
                setParam(new ModelWAPP_PSB());
                break;
            case DEV_MODE_WAPPRS:
                setParam(new ModelWAPP_RS());
                break;
            case DEV_MODE_WAPPLSE:
                setParam(new ModelWAPP_LSE());
                break;
            case DEV_MODE_WAPPLSEL:
                setParam(new ModelWAPP_LSEL());
                break;
            case DEV_MODE_WAPPLSEA:
                setParam(new ModelWAPP_LSEA());
                break;
            case DEV_MODE_WAPPLSEAB:
                setParam(new ModelWAPP_LSEAB());
                break;
            case DEV_MODE_WAPPLSEP:
                setParam(new ModelWAPP_LSEP());
                break;
            case DEV_MODE_WAPPLSC:
                setParam(new ModelWAPP_LSC());
                break;
            case DEV_MODE_WAPPLSD:
                setParam(new ModelWAPP_LSD());
                break;
            case DEV_MODE_WAPP_RCS:
                setParam(new ModelWAPP_RCS());
                break;
            case DEV_MODE_WAPP_RJS:
                setParam(new ModelWAPP_RJS());
                break;
            case DEV_MODE_LC_RAS:
                setParam(new ModelLC_RAS());
                break;
            case DEV_MODE_LC_RCS:
                setParam(new ModelLC_RCS());
                break;
            case DEV_MODE_LC_RDM:
                setParam(new ModelLC_RDM());
                break;
            // OV788: the three quality values {2,4,5}, which is the layout
            // getSupportVideoQualitySelection special-cases, and seven brightness modes, the most
            // of any inline case.
            case DEV_MODE_OV788:
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                intSupportVideoQualityModes = 3;
                bytesSupportVideoQualityValue = new byte[]{2,4,5};
                intSupportVideoBrightnessModes = 7;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 3;
                bytesSupportObjectDetectModes = new byte[]{0,1,3};
                break;
            // Reached from any name starting with RVDP-OAS or RVDP-OCS; it writes the same fields
            // as OV788 plus audio notification.
            case DEV_MODE_OV788_RVDP:
                bSupportModifyDeviceSecurityCode = true;
                bSupportRecordNow = true;
                bSupportRecordManually = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                intSupportVideoQualityModes = 3;
                bytesSupportVideoQualityValue = new byte[]{2,4,5};
                intSupportVideoBrightnessModes = 7;
                intSupportVideoEnvironmentModes = 3;
                intSupportObjectDetectModes = 3;
                bytesSupportObjectDetectModes = new byte[]{0,1,3};
                bSupportAudioNotification = true;
                break;
            // Unknown and undefined codes: only the sensitivity setting is switched off, and every
            // other field keeps the value it already had.
            default:
                bSupportSensitivitySetting = false;
                break;
        }
    }

    /**
     * Copies every capability a per-model object reports into this helper's fields, so the getters
     * answer for that model. The two byte lists are rebuilt at the length the object reports and
     * filled index by index from its byte getters, so each list matches the count stored beside
     * it.
     */
    private void setParam(ModelInterface param){
        bSupportModifyDeviceSecurityCode = param.isSupportModifyDeviceSecurityCode();
        bSupportIntercom = param.isSupportIntercom();
        bSupportBiDirectionalIntercom = param.isSupportBiDirectionalIntercom();
        bSupportRecordNow = param.isSupportRecordNow();
        bSupportRecordManually = param.isSupportRecordManually();
        bSupportPTZ = param.isSupportPTZ();
        bSupportPTZ_Advanced = param.isSupportPTZ_Advanced();
        bSupportEmailNotify = param.isSupportEmailNotify();
        bSupportEmailSnapshotAttachment = param.isSupportEmailSnapshotAttachment();
        bSupportAdvancedSetting = param.isSupportAdvancedSetting();
        bSupportADPCM = param.isSupportADPCM();
        // The download extension comes only from here; the inline cases never change it.
        downloadSubName = param.getVideoSubName();
        bSupportSwMotionDetect = param.isSupportSwMotionDetect();
        bSupportHwPIRMotionDetect = param.isSupportPirMotionDetect();
        bSupportHwSmartPIRMotionDetect = param.isSupportSmartPirMotionDetect();
        bSupportIPDMotionDetect = param.isSupportIpdMotionDetect();

        bSupportMelody = param.isSupportMelody();
        bSupportMultiHD = param.isSupportMultiHD();

        bSupportSoftwareEnhancement = param.isSupportSoftwareEnhancement();
        bSupportMotionMask = param.isSupportMotionMask();

        bSupportSensorSetup = param.isSupportSensorSetup();
        // This is null if the model object returns null; getSupportedSensorManager then
        // substitutes a new instance on first read.
        supportedSensorManager = param.getSupportedSensorManager();

        bSupportTimeStamp = param.isSupportTimeStamp();
        bSupportCloud = param.isSupportCloud();
        bSupportRealMultiChannel = param.isSupportRealMultiChannel();
        bSupportFirmwareAutoUpgraid = param.isSupportFirmwareAutoUpgraid();
        bSupportDownloadVideoFile = param.isSupportDownloadVideoFile();
        bSupportCaptureLiveVideo = param.isSupportCaptureLiveVideo();
        bSupportAudio = param.isSupportAudio();
        bSupportDoorLock1 = param.isSupportDoorLock1();
        bSupportDoorLock2 = param.isSupportDoorLock2();
        bSupportLightSwitch = param.isSupportLightSwitch();
        bSupportRf433DoorChime = param.isSupportRf433DoorChime();
        bSupportLightOnAlways = param.isSupportLightOnAlways();
        bSupportLightOnAuto = param.isSupportLightOnAuto();
        bSupportLightBrightnessController = param.isSupportLightBrightnessController();
        bSupportSecurityDisable = param.isSupportSecurityDisable();
        bSupportSirenAlarm = param.isSupportSirenAlarm();
        // The camera count feeds isSupportMultiCamera, which is true only for values above 1.
        bSupportCameraCount = param.getSupportCameraCount();
        bSupportAdjustVideoQuality = param.isSupportAdjustVideoQuality();
        bSupportVideoQuality_HD = param.isSupportVideoQuality_HD();
        bSupportDoorbellSpeakerVolume = param.isSupportDoorbellSpeakerVolume();
        bSupportExtensionDoorbell = param.isSupportExtensionDoorbell();
        bSupportLocalDoorbell = param.isSupportLocalDoorbell();
        bSupportLockMode = param.isSupportLockMode();
        bSupportOutdoorBellEnable = param.isSupportOutdoorBellEnable();
        intSupportVideoQualityModes = param.getSupportVideoQualityModes();

        // Sized by the reported quality count: with a count of 4, indices 0 to 3 are filled from
        // the model object's getSupportVideoQualityByte(0) through (3), in that order.
        bytesSupportVideoQualityValue = new byte[param.getSupportVideoQualityModes()];
        for(int mode=0;mode<bytesSupportVideoQualityValue.length;mode++){
            bytesSupportVideoQualityValue[mode] = param.getSupportVideoQualityByte(mode);
        }
        intSupportVideoBrightnessModes = param.getSupportVideoBrightnessModes();
        intSupportVideoFlipModes = param.getSupportVideoFlipModes();
        intSupportObjectDetectModes = param.getSupportObjectDetectModes();

        // The same rebuild for object-detect values: a model object reporting three modes with
        // values such as {0,1,3} yields a three-entry list in that order, which
        // getSupportObjectDetectModeSelection then searches.
        bytesSupportObjectDetectModes = new byte[param.getSupportObjectDetectModes()];
        for(int mode=0;mode<bytesSupportObjectDetectModes.length;mode++){
            bytesSupportObjectDetectModes[mode] = param.getSupportObjectDetectModeByte(mode);
        }
        intSupportObjectDetectSetupInSwMotionV09 = param.getSupportObjectDetectSetupInSwMotionV09();
        intSupportVideoEnvironmentModes = param.getSupportVideoEnvironmentModes();

        // Besides a few inline cases, these settings-page assignments are the only path that can
        // turn off the flags that start true.
        bSupportModifyAdminPassword = param.isSupportModifyAdminPassword();
        bSupportDeviceName = param.isSupportDeviceName();
        bSupportTimeZone = param.isSupportTimeZone();
        bSupportModifyDeviceSecurityCode = param.isSupportModifyDeviceSecurityCode();
        bSupportVideoSetting = param.isSupportVideoSetting();
        bSupportWifiSetting = param.isSupportWifiSetting();
        bSupportSensitivitySetting = param.isSupportSensitivitySetting();
        bSupportNotifyEnable = param.isSupportNotifyEnable();
        bSupportEmailSetting = param.isSupportEmailSetting();
        bSupportSDCardSetting = param.isSupportSDCardSetting();
        bSupportDeviceInformation = param.isSupportDeviceInformation();
        bSupportProfileSetting = param.isSupportProfileSetting();
        bSupportMotionDetection = param.isSupportMotionDetection();
        bSupportFirmwareUpgrade = param.isSupportFirmwareUpgrade();
        // The boolean brightness switch is stored separately from intSupportVideoBrightnessModes,
        // the count copied above.
        bSupportVideoBrightnessModes = param.isSupportVideoBrightnessModes();
        // The model object's isSupportObjectDetectModes feeds bSupportDetectMode, which this
        // class's own isSupportObjectDetectModes returns; it is separate from the object-detect
        // count.
        bSupportDetectMode = param.isSupportObjectDetectModes();
        bSupportMotionDetectionLevel = param.isSupportMotionDetectionLevel();

        bSupportScreenOrientation = param.isSupportScreenOrientation();
        bSupportNextMelodyTrack = param.isSupportNextMelodyTrack();
        bSupportNextMelodyVolume = param.isSupportNextMelodyVolume();
        bSupportAudioNotification = param.isSupportAudioNotification();
        bSupportWifiController = param.isSupportWifiController();
        bSupportVideoQuality = param.isSupportVideoQuality();
        bSupportEnvironmentMode = param.isSupportEnvironmentMode();
        mMaxVideoModes = param.getMaxVideoMode();
        bSupportInstantAlarm = param.isSupportInstantAlarm();
        bSupportFishEyeLens = param.isSupportFishEyeLens();
        // The RVDP flag comes from the model object, so for codes routed here it replaces any
        // value an earlier GMAPP3E configuration left.
        bRVDPDeviceType = param.isRVDP();
        bSupportNotificationLanguage = param.isSupportNotificationLanguage();
    }

    /**
     * Returns the raw name from the last parseModel call: "" after the no-argument constructor,
     * and null after parseModel(null).
     */
    public String getModeName(){

        return devName;
    }

    /**
     * Returns the code chosen by the last parseModel call, or DEV_MODE_UNKW after the no-argument
     * constructor.
     */
    public int getModel(){

        return devModel;
    }

    /**
     * Tests the name from top to bottom and stops at the first hit. Only DWS, DWH3, DWH5, RVDP-OAS
     * and RVDP-OCS are prefix tests; every other name must match exactly, including case, so
     * WAPP-ES2 or wapp-es falls through to DEV_MODE_UNKW. Returns the chosen code after
     * configuring the fields for it.
     */
    public int parseModel(String devName){
        if(DEBUG) Log.d(TAG, "parseModel("+devName+")");

        // Stored before matching, so getModeName reports the name even when it maps to
        // DEV_MODE_UNKW.
        this.devName = devName;
        // A null name throws NullPointerException at length(); the catch turns that into
        // DEV_MODE_UNKW instead of passing it to the caller.
        try{
            if(this.devName.length() == 0){

                devModel = DEV_MODE_UNKW;
            }
            else if(this.devName.startsWith("DWS")){

                // A prefix test, so DWS on its own and any longer name starting with DWS both land
                // here.
                devModel = DEV_MODE_DWS;
            }
            else if(this.devName.startsWith("DWH3")){

                // Names starting with DWH3 get the DWS configuration, not DWH. Only DWH5 names
                // reach DEV_MODE_DWH, and a name such as DWH4 matches neither and ends up unknown.
                devModel = DEV_MODE_DWS;
            }
            else if(this.devName.startsWith("DWH5")){

                devModel = DEV_MODE_DWH;
            }
            else if(this.devName.equals("WAPP-ESR")){

                // Exact matches, so the order of WAPP-ESR and WAPP-ES does not matter here; the
                // same holds for every equals test below, unlike the prefix tests.
                devModel = DEV_MODE_WAPPESR;
            }else if(this.devName.equals("WAPP-ES")){
                devModel = DEV_MODE_WAPPES;
            }else if(this.devName.equals("WAPP-EI2R")){
                devModel = DEV_MODE_WAPPEI2R;
            }else if(this.devName.equals("WAPP-EI2")){
                devModel = DEV_MODE_WAPPEI2;
            }else if(this.devName.equals("WAPP-CS")){
                devModel = DEV_MODE_WAPPCS;
            }else if(this.devName.equals("WAPP-EHS")){
                devModel = DEV_MODE_WAPPEHS;
            }else if(this.devName.equals("WAPP-EMS")){
                devModel = DEV_MODE_WAPPEMS;
            }else if(this.devName.equals("WAPP-NS")){
                devModel = DEV_MODE_WAPPNS;
            }else if(this.devName.equals("WAPP-PSA")){
                devModel = DEV_MODE_WAPPPSA;
            }else if(this.devName.equals("WAPP-PSB")){
                devModel = DEV_MODE_WAPPPSB;
            }
            else if(this.devName.equals("WAPP-MS")){
                devModel = DEV_MODE_WAPPMS;
            }
            else if(this.devName.equals("WAPP-LS")){
                devModel = DEV_MODE_WAPPLS;
            }
            else if(this.devName.equals("WAPP-LSE")){
                devModel = DEV_MODE_WAPPLSE;
            }
            else if(this.devName.equals("WAPP-LSEA")){
                devModel = DEV_MODE_WAPPLSEA;
            }
            else if(this.devName.equals("WAPP-LSEAB")){
                devModel = DEV_MODE_WAPPLSEAB;
            }
            else if(this.devName.equals("WAPP-LSEL")){
                devModel = DEV_MODE_WAPPLSEL;
            }
            else if(this.devName.equals("WAPP-LSC")){
                devModel = DEV_MODE_WAPPLSC;
            }
            else if(this.devName.equals("WAPP-LSD")){
                devModel = DEV_MODE_WAPPLSD;
            }
            else if(this.devName.equals("WAPP-LSEP")){
                devModel = DEV_MODE_WAPPLSEP;
            }
            else if(this.devName.equals("WAPP-JS")){
                devModel = DEV_MODE_WAPPJS;
            }
            else if(this.devName.equals("WAPP-JSR")){
                devModel = DEV_MODE_WAPPJSR;
            }
            else if(this.devName.equals("WAPP-RS")){
                devModel = DEV_MODE_WAPPRS;
            }
            else if(this.devName.equals("WAPP")){
                // Matches plain WAPP only; WAPP with any suffix not listed above does not fall
                // back to this code.
                devModel = DEV_MODE_WAPP;
            }
            else if(this.devName.equals("GMAPP3B")){
                devModel = DEV_MODE_GMAPP3B;
            }
            else if(this.devName.equals("GMAPP3D")){
                devModel = DEV_MODE_GMAPP3D;
            }
            else if(this.devName.equals("GMAPP3E")){
                devModel = DEV_MODE_GMAPP3E;
            }
            else if(this.devName.equals("GMAPP3F")){
                devModel = DEV_MODE_GMAPP3F;
            }
            else if(this.devName.equals("GMAPP5")){
                devModel = DEV_MODE_GMAPP5;
            }
            else if(this.devName.equals("GMAPP4")){
                devModel = DEV_MODE_GMAPP4;
            }
            else if(this.devName.equals("GMAPP3")){
                devModel = DEV_MODE_GMAPP3;
            }
            else if(this.devName.equals("GMAPP2")){
                devModel = DEV_MODE_GMAPP2;
            }
            else if(this.devName.equals("GMAPP")){
                devModel = DEV_MODE_GMAPP;
            }
            else if(this.devName.equals("GMPT3")){
                devModel = DEV_MODE_GMPT3;
            }
            else if(this.devName.equals("GMPT2")){
                devModel = DEV_MODE_GMPT2;
            }
            else if(this.devName.equals("GMPT")){
                devModel = DEV_MODE_GMPT;
            }
            else if(this.devName.equals("OV788")){
                devModel = DEV_MODE_OV788;
            }
            else if(this.devName.equals("RVDP-JS")){
                devModel = DEV_MODE_RVDP_JS;
            }
            else if(this.devName.equals("RVDP-ES")){
                devModel = DEV_MODE_RVDP_ES;
            }
            else if(this.devName.equals("RVDP-DSI")){
                devModel = DEV_MODE_RVDP_DSI;
            }
            else if(this.devName.equals("RVDP-EGS")){
                devModel = DEV_MODE_RVDP_EGS;
            }
            else if(this.devName.equals("RVDP-RAS")){
                devModel = DEV_MODE_RVDP_RAS;
            }
            else if(this.devName.equals("RVDP-RASR")){
                devModel = DEV_MODE_RVDP_RASR;
            }
            else if(this.devName.equals("RVDP-RASU")){
                devModel = DEV_MODE_RVDP_RASU;
            }
            else if(this.devName.equals("RVDP-RASRA")){
                devModel = DEV_MODE_RVDP_RASRA;
            }
            else if(this.devName.startsWith("RVDP-OAS")){
                // Prefix tests again: RVDP-OAS and RVDP-OCS names, with or without a suffix, share
                // DEV_MODE_OV788_RVDP. The RVDP-RCS names checked after them start with neither
                // prefix, so the order changes no result.
                devModel = DEV_MODE_OV788_RVDP;
            }
            else if(this.devName.startsWith("RVDP-OCS")){
                devModel = DEV_MODE_OV788_RVDP;
            }
            else if(this.devName.equals("RVDP-RCS")){
                devModel = DEV_MODE_RVDP_RCS;
            }
            else if(this.devName.equals("RVDP-RCSR")){
                devModel = DEV_MODE_RVDP_RCSR;
            }
            else if(this.devName.equals("RVDP-RCSRA")){
                devModel = DEV_MODE_RVDP_RCSRA;
            }
            else if(this.devName.equals("LC-RAS")){
                devModel = DEV_MODE_LC_RAS;
            }
            else if(this.devName.equals("LC-RCS")){
                devModel = DEV_MODE_LC_RCS;
            }
            else if(this.devName.equals("LC-RDM")){
                devModel = DEV_MODE_LC_RDM;
            }
            else if(this.devName.equals("WAPP-RCS")){
                devModel = DEV_MODE_WAPP_RCS;
            }
            else if(this.devName.equals("WAPP-RJS")) {
                devModel = DEV_MODE_WAPP_RJS;
            }
            else{
                // Any non-empty name not listed falls back to unknown, which initialModelParameter
                // handles by disabling only the sensitivity setting.
                devModel = DEV_MODE_UNKW;
            }
        }catch(Exception e){
            // Catches the NullPointerException from a null name; devName then stays null.
            devModel = DEV_MODE_UNKW;
        }

        /*初始機種功能配置*/
        initialModelParameter(devModel);
        // By the time this returns, initialModelParameter has layered the model's settings over
        // the current field values. Nothing resets the flags first, so a second parseModel call on
        // the same instance keeps any flag the first model set that the second model's case leaves
        // alone.
        return devModel;
    };



    /*PASSWORD*/
    /*權限(read/write)*/
    public boolean isSupportModifyAdminPassword() {
        // True by its initializer; only setParam can turn it off.
        return bSupportModifyAdminPassword;

    }

    /*名稱(read)*/
    public boolean isSupportDeviceName() {
        // Starts true; the DWH and WAPP cases and setParam can turn it off.
        return bSupportDeviceName;
    }

    /*時區(read)*/
    public boolean isSupportTimeZone() {
        // True by its initializer; it changes only through setParam.
        return bSupportTimeZone;
    }

    /**
     * True by its initializer. The WAPP, GMAPP, GMAPP2 to GMAPP5, GMAPP3B, GMAPP3E and both OV788
     * cases set it true again, so only setParam can turn it off.
     */
    @Override
    public boolean isSupportModifyDeviceSecurityCode() {
        return bSupportModifyDeviceSecurityCode;
    }

    /*SSID*/
    public boolean isSupportWifiSetting() {
        // True by its initializer; it changes only through setParam.
        return bSupportWifiSetting;
    }

    /*響鈴?(read/write)*/
    public boolean isSupportNotifyEnable() {
        // Starts true; WAPP turns it off, and setParam copies the model object's value.
        return bSupportNotifyEnable;
    }

    /*EMAIL?(write)*/
    public boolean isSupportEmailSetting() {
        // True unless setParam copies false from a model object.
        return bSupportEmailSetting;
    }

    /*SD?(write)*/
    public boolean isSupportSDCardSetting() {
        // Like the email setting, only setParam can turn this off.
        return bSupportSDCardSetting;
    }

    /**
     * Also true by its initializer and changed only by setParam.
     */
    public boolean isSupportDeviceInformation() {
        return bSupportDeviceInformation;
    }

    /*sensitivity?(read/write)*/
    public boolean isSupportSensitivitySetting() {
        // Starts true. The default case of initialModelParameter turns it off for unknown names,
        // while the no-argument constructor leaves it true.
        return bSupportSensitivitySetting;
    }

    /*video?(read/write)*/
    public boolean isSupportVideoSetting() {
        // False by its initializer; WAPP and the inline GMAPP cases turn it on, and setParam
        // copies it.
        return bSupportVideoSetting;
    }

    /**
     * True by its initializer and changed only by setParam, independent of the video quality
     * count.
     */
    @Override
    public boolean isSupportVideoQuality() {
        return bSupportVideoQuality;
    }

    /**
     * Starts true; WAPP turns it off.
     */
    public boolean isSupportScreenOrientation() {
        return bSupportScreenOrientation;
    }

    /**
     * True by its initializer and copied by setParam; the environment mode count is kept
     * separately in intSupportVideoEnvironmentModes.
     */
    @Override
    public boolean isSupportEnvironmentMode() {
        return bSupportEnvironmentMode;
    }

    /**
     * A boolean switch separate from getSupportVideoBrightnessModes. DWS, DWH and WAPP turn it
     * off, and their brightness count also stays 0.
     */
    @Override
    public boolean isSupportVideoBrightnessModes() {
        return bSupportVideoBrightnessModes;
    }

    /**
     * False unless setParam copies true.
     */
    @Override
    public boolean isSupportNextMelodyTrack() {
        return bSupportNextMelodyTrack;
    }

    /**
     * Like the next-track flag, only setParam can set this.
     */
    @Override
    public boolean isSupportNextMelodyVolume() {
        return bSupportNextMelodyVolume;
    }

    /**
     * Starts true; WAPP turns it off.
     */
    public boolean isSupportMotionDetectionLevel() {
        return bSupportMotionDetectionLevel;
    }

    /**
     * False unless a model object reports sensor setup through setParam; the sensor catalog itself
     * comes from getSupportedSensorManager.
     */
    public boolean isSupportSensorSetup() {
        return bSupportSensorSetup;
    }

    /**
     * Never returns null: a missing manager is created on first call and kept, so later calls
     * return the same instance until setParam replaces it.
     */
    public SupportedSensorManager getSupportedSensorManager() {
        if(supportedSensorManager == null){
            supportedSensorManager = new SupportedSensorManager();
        }
        return supportedSensorManager;
    }

    /**
     * Turned on by the inline GMAPP cases and by setParam.
     */
    public boolean isSupportProfileSetting() {
        return bSupportProfileSetting;
    }

    /**
     * Turned on by WAPP and by setParam; it is separate from the software, PIR and IPD
     * motion-detect flags.
     */
    public boolean isSupportMotionDetection() {
        return bSupportMotionDetection;
    }

    /**
     * The manual upgrade flag; WAPP turns it on, while the inline GMAPP cases set the auto-upgrade
     * flag instead.
     */
    public boolean isSupportFirmwareUpgrade() {
        return bSupportFirmwareUpgrade;
    }

    /**
     * Turned on by GMAPP3E, OV788_RVDP and setParam.
     */
    @Override
    public boolean isSupportAudioNotification() {
        return bSupportAudioNotification;
    }

    /**
     * Only setParam can turn this on.
     */
    @Override
    public boolean isSupportWifiController() {
        return bSupportWifiController;
    }

    /*wide screen*/
    public boolean isSupportWideScreen(){
        // Starts true; DWS, DWH and WAPP turn it off. setParam never writes it, so models
        // configured through a model object keep whatever value the field already had.
        return bSupportWideScreen;
    }

    /**
     * Turned on by GMAPP2, GMAPP3, GMAPP5, GMAPP3B, GMAPP3E and setParam.
     */
    @Override
    public  boolean isSupportIntercom(){
        return bSupportIntercom;
    }

    /**
     * Only setParam can turn this on; it is independent of the plain intercom flag.
     */
    public  boolean isSupportBiDirectionalIntercom(){
        return bSupportBiDirectionalIntercom;
    }

    /**
     * On for WAPP, the inline GMAPP cases and both OV788 cases; DWS and DWH set it false.
     */
    public  boolean isSupportRecordNow(){
        return bSupportRecordNow;
    }

    /**
     * On for DWH, WAPP, the inline GMAPP cases and both OV788 cases.
     */
    public  boolean isSupportRecordManually(){
        return bSupportRecordManually;
    }

    /**
     * The PTZ flags change only through setParam.
     */
    @Override
    public  boolean isSupportPTZ(){
        return bSupportPTZ;
    }

    /**
     * Advanced PTZ is a separate field, copied from the model object independently of basic PTZ.
     */
    @Override
    public  boolean isSupportPTZ_Advanced(){
        return bSupportPTZ_Advanced;
    }

    /**
     * On for DWH, WAPP and the inline GMAPP cases.
     */
    @Override
    public  boolean isSupportEmailNotify(){
        return bSupportEmailNotify;
    }

    /**
     * Only setParam can turn snapshot attachments on.
     */
    @Override
    public  boolean isSupportEmailSnapshotAttachment(){
        return bSupportEmailSnapshotAttachment;
    }

    /**
     * Starts true; DWS and DWH turn it off.
     */
    public boolean isSupportAdvancedSetting(){
        return bSupportAdvancedSetting;
    }

    /**
     * 3 for WAPP, the inline GMAPP cases and both OV788 cases; otherwise 0 unless setParam sets
     * it.
     */
    public int getSupportVideoEnvironmentModes(){
        return intSupportVideoEnvironmentModes;
    }

    /**
     * Returns the value stored at a list index, or the first value when the index is negative or
     * not below the mode count. With GMAPP's {0,1,3}, index 2 gives 3 and index 5 gives 0. The
     * bound is the count, not the array length, so on GMAPP3E (count 0, list {0}) every index,
     * including 0, takes the fallback.
     */
    public byte getSupportObjectDetectModeByte(int index){
        if(index>=0 && index < getSupportObjectDetectModes()){
            return bytesSupportObjectDetectModes[index];
        }
        return bytesSupportObjectDetectModes[0];
    }

    /**
     * The reverse of the byte getter: a linear search for the first index holding the value,
     * returning -1 when it is absent. With {0,1,3}, value 3 gives 2 and value 2 gives -1. It
     * searches the whole array rather than just the count, so GMAPP3E's lone 0 is found at index 0
     * even though its count is 0.
     */
    public int getSupportObjectDetectModeSelection(byte mode){
        for(int index=0;index<bytesSupportObjectDetectModes.length;index++){
            if(mode==bytesSupportObjectDetectModes[index]) return index;
        }
        return -1;
    }

    /**
     * The number of object-detect values; it bounds getSupportObjectDetectModeByte but not the
     * array length used by the selection search.
     */
    public int getSupportObjectDetectModes(){
        return intSupportObjectDetectModes;
    }

    /**
     * 2 by default, set to 3 by WAPP, and otherwise copied by setParam.
     */
    @Override
    @Deprecated
    public int getSupportObjectDetectSetupInSwMotionV09() {
        return intSupportObjectDetectSetupInSwMotionV09;
    }

    /**
     * Only setParam can turn this on.
     */
    @Override
    public boolean isSupportOutdoorBellEnable() {
        return bSupportOutdoorBellEnable;
    }

    /**
     * Same fallback rule as the object-detect getter: an index from 0 to count minus one returns
     * that entry, and anything else returns the first entry. With WAPP's {2,4} and count 2, index
     * 1 gives 4 and index 2 gives 2; on DWS, with count 0 and list {2}, index 0 also returns 2
     * through the fallback.
     */
    public byte getSupportVideoQualityByte(int index){
        if(index>=0 && index < getSupportVideoQualityModes()){
            return bytesSupportVideoQualityValue[index];
        }
        return bytesSupportVideoQualityValue[0];
    }

    /**
     * OV788's list {2,4,5} shows the effect: a quality of 6 is rewritten to 5 and found at index
     * 2. The rewrite needs exactly three entries starting 2,4, so GMAPP's four-entry {2,4,6,5} is
     * searched unchanged: 6 gives index 2 and 5 gives index 3. A value held by no entry, such as
     * 3, returns -1.
     */
    public int getSupportVideoQualitySelection(byte quality){
        /*with the three-value list {2,4,5|6}, values 5 and 6 both map to the last entry*/
        if(bytesSupportVideoQualityValue.length==3
            && bytesSupportVideoQualityValue[0]== 2
            && bytesSupportVideoQualityValue[1]==4
            && (bytesSupportVideoQualityValue[2]==5
                        ||  bytesSupportVideoQualityValue[2]==6)
            && (quality==5||  quality==6) ){
            quality = bytesSupportVideoQualityValue[2];
        }

        // The first match wins; quality is a local copy of the argument, so the rewrite above does
        // not reach the caller.
        for(int index=0;index<bytesSupportVideoQualityValue.length;index++){
            if(quality==bytesSupportVideoQualityValue[index]) return index;
        }
        return -1;
    }

    /**
     * The count of selectable quality values: 2 for WAPP, 3 for both OV788 cases, 4 for the inline
     * GMAPP cases, and otherwise 0 unless setParam sets it; it bounds getSupportVideoQualityByte.
     */
    public int getSupportVideoQualityModes(){
        return intSupportVideoQualityModes;
    }

    /**
     * 5 for the inline GMAPP cases, 7 for both OV788 cases, and 0 for DWS, DWH and WAPP; setParam
     * can set any other value.
     */
    public int getSupportVideoBrightnessModes(){
        return intSupportVideoBrightnessModes;
    }

    /**
     * 4 for the inline GMAPP cases; the other inline cases leave it 0.
     */
    public int getSupportVideoFlipModes(){
        return intSupportVideoFlipModes;
    }

    /**
     * .avi unless setParam copied another extension.
     */
    public String getVideoSubName(){
        return downloadSubName;
    }

    /**
     * On for the inline GMAPP cases except GMAPP3E, and for both OV788 cases.
     */
    public boolean isSupportSwMotionDetect(){
        return bSupportSwMotionDetect;
    }

    /**
     * Returns the hardware PIR flag, which GMAPP, GMAPP2, GMAPP4, GMAPP5 and setParam turn on.
     */
    @Override
    public boolean isSupportPirMotionDetect() {
        return bSupportHwPIRMotionDetect;
    }

    /**
     * Smart PIR is its own flag; only setParam can turn it on.
     */
    @Override
    public boolean isSupportSmartPirMotionDetect() {
        return bSupportHwSmartPIRMotionDetect;
    }

    /**
     * Only setParam can turn IPD motion detection on.
     */
    @Override
    public boolean isSupportIpdMotionDetect() {
        return bSupportIPDMotionDetect;
    }

    /**
     * Returns bSupportDetectMode: true by default, false for DWS, DWH, WAPP and GMAPP3E. It is the
     * on/off switch, while the number of choices comes from getSupportObjectDetectModes, so WAPP
     * reports false here but a count of 2.
     */
    @Override
    public boolean isSupportObjectDetectModes() {
        return bSupportDetectMode;
    }

    /**
     * On for GMAPP3E and through setParam.
     */
    public boolean isSupportMelody(){
        return bSupportMelody;
    }

    /**
     * Starts true; DWS, DWH and WAPP turn it off.
     */
    public boolean isSupportMultiHD(){
        return bSupportMultiHD;
    }

    /**
     * Software enhancement and motion mask change only through setParam.
     */
    public boolean isSupportSoftwareEnhancement(){
        return bSupportSoftwareEnhancement;
    }

    public boolean isSupportMotionMask(){
        return bSupportMotionMask;
    }

    /**
     * Timestamp, cloud and real multi-channel flags are never touched by the inline cases, so they
     * come only from setParam.
     */
    @Override
    public boolean isSupportTimeStamp() {
        return bSupportTimeStamp;
    }

    @Override
    public boolean isSupportCloud() {
        return bSupportCloud;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return bSupportRealMultiChannel;
    }

    /**
     * The auto-upgrade flag; it is on for the inline GMAPP cases and through setParam.
     */
    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return bSupportFirmwareAutoUpgraid;
    }

    /**
     * On for every inline GMAPP case, including GMAPP3E.
     */
    @Override
    public boolean isSupportDownloadVideoFile() {
        return bSupportDownloadVideoFile;
    }

    /**
     * On for DWH, WAPP, the inline GMAPP cases and both OV788 cases.
     */
    @Override
    public boolean isSupportCaptureLiveVideo() {
        return bSupportCaptureLiveVideo;
    }

    /**
     * On for WAPP, the inline GMAPP cases and both OV788 cases.
     */
    @Override
    public boolean isSupportAudio() {
        return  bSupportAudio;
    }

    /**
     * Both door lock flags are on for GMAPP3E and otherwise come from setParam.
     */
    @Override
    public boolean isSupportDoorLock1() {
        return bSupportDoorLock1;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return this.bSupportDoorLock2;
    }

    /**
     * This flag and the following chime, light, security-disable and siren flags change only
     * through setParam; the inline cases never touch them.
     */
    @Override
    public boolean isSupportLightSwitch() {
        return bSupportLightSwitch;
    }

    @Override
    public boolean isSupportRf433DoorChime() {
        return bSupportRf433DoorChime;
    }

    @Override
    public boolean isSupportLightOnAlways() {
        return bSupportLightOnAlways;
    }

    @Override
    public boolean isSupportLightOnAuto() {
        return bSupportLightOnAuto;
    }

    @Override
    public boolean isSupportLightBrightnessController() {
        return bSupportLightBrightnessController;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return bSupportSecurityDisable;
    }

    @Override
    public boolean isSupportSirenAlarm() {
        return bSupportSirenAlarm;
    }

    /*Max Video Resolution*/
    @Override
    public String getMaxVideoMode(){
        // 720p unless setParam copied another label.
        return mMaxVideoModes;
    }

    /**
     * Only setParam can turn ADPCM on.
     */
    @Override
    public boolean isSupportADPCM(){
        return bSupportADPCM;
    }


    /**
     * Returns the camera count: 1 by default and 4 for DWS and DWH.
     */
    @Override
    public int getSupportCameraCount() {
        return bSupportCameraCount;
    }

    /**
     * On for GMAPP, GMAPP2 to GMAPP5 and GMAPP3E; GMAPP3B leaves it unset.
     */
    @Override
    public boolean isSupportVideoQuality_HD() {
        return bSupportVideoQuality_HD;
    }

    /**
     * Adjustable quality is separate from the quality list; only setParam sets it.
     */
    @Override
    public boolean isSupportAdjustVideoQuality() {
        return bSupportAdjustVideoQuality;
    }

    /**
     * The doorbell speaker, extension and local doorbell flags change only through setParam.
     */
    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return bSupportDoorbellSpeakerVolume;
    }

    @Override
    public boolean isSupportExtensionDoorbell() {
        return bSupportExtensionDoorbell;
    }

    @Override
    public boolean isSupportLocalDoorbell() {
        return bSupportLocalDoorbell;
    }

    /**
     * On for GMAPP3E and through setParam.
     */
    @Override
    public boolean isSupportLockMode() {
        return bSupportLockMode;
    }

    /**
     * On for GMAPP3E and for model objects that report RVDP through setParam.
     */
    @Override
    public boolean isRVDP() {
        return bRVDPDeviceType;
    }

    /**
     * Derived rather than stored: true for DWS and DWH with their 4 channels, and false for the
     * default 1 or any count of 0 or less.
     */
    public boolean isSupportMultiCamera(){
        return  bSupportCameraCount>1;
    }

    /**
     * The instant alarm, fish-eye and notification-language flags change only through setParam.
     */
    @Override
    public boolean isSupportInstantAlarm() {
        return bSupportInstantAlarm;
    }

    @Override
    public boolean isSupportFishEyeLens() {
        return bSupportFishEyeLens;
    }

    @Override
    public boolean isSupportNotificationLanguage() {
        return bSupportNotificationLanguage;
    }
}
