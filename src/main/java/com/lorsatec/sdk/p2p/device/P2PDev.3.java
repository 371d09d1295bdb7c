package com.lorsatec.sdk.p2p.device;

import android.app.ActivityManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.p2p.device.extend.CustomerNameEnum;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import java.io.File;
import java.util.List;
import java.util.Locale;

public class P2PDev {
    private final String TAG = P2PDev.class.getSimpleName() +"@"+Integer.toHexString(hashCode());

    private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();

    protected volatile boolean m_bGetRealPic;
    protected volatile boolean enablePTZ = false;
    protected volatile boolean enableIntercom = false;
    protected volatile boolean m_bSessionKeyOk = false;
    protected volatile boolean m_bRunning = false ;

    protected int m_handleSession = -1;
    protected int fwVersionInt = 0;

    protected int frameWidth = 0;
    protected int frameHeight = 0;

    protected long _id = 0L;

    protected String view_pwd = "";
    protected String deviceType = null;

    protected boolean getIFrame = false;
    protected boolean m_bStartAV = false;

    protected boolean m_bEmailAlert = false;
    protected boolean m_bEventNotify = false;
    protected boolean m_bAutoDelRec = false;
    protected boolean m_bEmailWithJPEG = false;
    protected boolean m_bInitAudio = false;
    protected boolean b_new_firmware=false;

    protected boolean ms_bWaitApConnected;
    protected AudioTrack m_AudioTrack = null;
    public ModelHelperSDK mParam = new ModelHelperSDK();
    protected ThreadDownload m_threadDownload;
    protected CustomerNameEnum customerName = CustomerNameEnum.None;


    public String getVersionCodeFromFile(File _xml_file) 	{
        try {
            int i_code = Integer.parseInt(parseXMLTag(_xml_file, "version"));
            i_code %= 10000;
            int v2 = i_code / 1000;
            i_code %= 1000;
            int v3 = i_code / 100;
            i_code %= 100;
            int v4 = i_code / 10;
            i_code %= 10;

            return String.format(Locale.getDefault(), "", v2,v3,v4,i_code);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public String getVideoSubName() {
        if(this.isOVSeries()){
            return "";
        }else{
            return mParam.getVideoSubName();
        }
    }
    public String getView_pwd() {
        return view_pwd;
    }

    public boolean getWaitApConnected() {
        return ms_bWaitApConnected;
    }
    public long get_id() {
        return _id;
    }

    public synchronized boolean initAudioDev( int _samplerate, int _channel, int _audio_fomat ) {
        if (m_bInitAudio) {
            return false;
        }


        int nChannel;
        if(_channel == 1) {
            nChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }	else {
            nChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        }

        int nEncoding = AudioFormat.ENCODING_PCM_16BIT;
        if( _audio_fomat == 1 ) {
            nEncoding = AudioFormat.ENCODING_PCM_16BIT;
        } else {
            nEncoding = AudioFormat.ENCODING_PCM_8BIT;
        }

        int miniBufSize = AudioTrack.getMinBufferSize(_samplerate, nChannel, nEncoding);
        if( (miniBufSize == AudioTrack.ERROR_BAD_VALUE)||(miniBufSize == AudioTrack.ERROR) ) {
            return false;
        }

        try {
            int nAudioMode = AudioManager.STREAM_MUSIC;
            if(isOvSerial()){
                if(isBiDirectionalIntercomSupported())
                    nAudioMode = audioRecordPara.getAudioMode();

            }else{
                if(this.mParam.isSupportBiDirectionalIntercom()){
                    nAudioMode = AudioManager.STREAM_MUSIC;
                }
            }
            m_AudioTrack = new AudioTrack( nAudioMode,  // stream type
                    _samplerate,
                    nChannel,
                    nEncoding,
                    miniBufSize,
                    AudioTrack.MODE_STREAM );
            System.out.println("Initial AudioTrack sampleRate:" + _samplerate + " channel:" + nChannel +
                    " audioFomat:" + nEncoding +
                    " miniBufSize:" + miniBufSize);
        } catch ( IllegalArgumentException ie ) {
            ie.printStackTrace();
            return false;
        }
        m_bInitAudio = true;
        return true;
    }
    protected void initHwH264Decoder() {
        Log.d(TAG, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if( HwH264Decoder.isUseHardwareDecoer() ) {
                        getIFrame = false;
                        int nWidth = frameWidth==0? 640:frameWidth;
                        int nHeight = frameHeight==0? 480:frameHeight;
                        if(!getDecoder().init(displaySurface, nWidth, nHeight) ) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getDecoder().init(displaySurface, nWidth, nHeight);
                        }
                    }
                }
            }
        }).start();
    }


    public boolean isAdvancedSettingSupported() {
        return checkZenreLin(this.getDev_id1())|| checkDdv(this.getDev_id1()) ||
                mParam.isSupportAdvancedSetting();
    }

    protected boolean isAppOnForeground() {
        if ( activityManager == null || packageName == null) {
            return true;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isAudioSupported() {
        if(isOvSerial()){
            if(checkZenreLin(this.getDev_id1())) {
                if (deviceType != null && deviceType.equalsIgnoreCase("SAPPAS"))
                    return false;
            }
            return true;
        }else{
            return mParam.isSupportAudio();
        }
    }

    public boolean isAuthorized() {
        return m_bSessionKeyOk;
    }
    public boolean isAutoDelRec() {
        return m_bAutoDelRec;
    }

    public boolean isAvCommandRetrySupported() {
        return checkZenreLin(this.getDev_id1())|| checkDdv(this.getDev_id1());
    }

    public boolean isBatterySupported() {
        return  checkZenreLin(this.getDev_id1())|| checkDdv(this.getDev_id1());
    }
    public boolean isBiDirectionalIntercomSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType != null && (deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")))
                return true;
        }
        return false;
    }

    public boolean isBrightnessSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType != null && deviceType.equalsIgnoreCase(""))
                return false;
        }
        return true;
    }
    public boolean isChangePasswordSupported() {
        return (mParam.getModel() != 2 && mParam.getModel() != 1 && mParam.getModel() != 0)
                && !this.getDev_id1().equalsIgnoreCase("");
    }

    public boolean isCloudSupported() {
        return  checkZenreLin(this.getDev_id1())|| checkDdv(this.getDev_id1());
    }

    public boolean isConnect() {  return m_bRunning; }
    public boolean isConnected() {  return m_handleSession>=0 && checkPPPPSessionInfo(); }
    public boolean isDdv() {
        return checkDdv(this.getDev_id1()) ;
    }

    public boolean isDoorOpenSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType!=null){
                if(deviceType.equalsIgnoreCase("")||deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase(""))
                    return true;
            }
        }
        return false;
    }
    public boolean isDoorOpenWithoutPowerSupported() {

        if(checkDdv(this.getDev_id1())) {
            if(deviceType!=null){
                if( deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        ||deviceType.equalsIgnoreCase(""))
                return true;
            }
        }

        return false;
    }

    public boolean isDoorbellSettingSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType!=null){
                if(deviceType.equalsIgnoreCase("") ||deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                        || deviceType.equalsIgnoreCase(""))
                return true;
            }
        }
        return false;
    }

    public boolean isDownload() { return m_threadDownload.isDownloading(); }
    public boolean isDownloadFileSupported() {
        return mParam.getModel() != 2
                && mParam.getModel() != 1
                && mParam.getModel() != 3
                && mParam.getModel() != 0;
    }
    public boolean isEmailAlert() { return m_bEmailAlert; }
    public boolean isEmailWithJPEG() { return m_bEmailWithJPEG; }
    public boolean isEventListSupported() { return mParam.getModel() != 0; }
    public boolean isEventNotify() { return m_bEventNotify; }
    public boolean isFileVersionGreater(File _xml_file)	{
        try {
            int version = Integer.parseInt(parseXMLTag(_xml_file, "version"));
            version %= 10000;
            if( (fwVersionInt != 0)&&(version > fwVersionInt) ) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isFirmwareUpdateSupported() {
        if(checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("")){
            return true;
        }else if (checkZenreLin(this.getDev_id1())&& fwVersionInt>=639) {
            return true;
        }

        if(checkDdv(getDev_id1())) {
            if (deviceType != null && (  deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("")))
                return true;
        }
        return false;
    }

    public boolean isGetExtendSettingSupported(){
	    if(checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("")){
                return true;
            }
        }
        return false;
    }

    public boolean isGetRealPic() {
        return m_bGetRealPic;
    }

    public boolean isIntercom() { return enableIntercom; }
    public boolean isIntercomSupported() {
        return this.mParam.getModel() == 6
                ||this.mParam.getModel() == 11
                ||this.mParam.getModel() == 7
                ||this.mParam.getModel() == 9
                ||this.mParam.getModel() == 8
                || checkDdv(getDev_id1())
        ;
    }

    public boolean isManualRecordSupported() {
        return (mParam.getModel() != 1 && mParam.getModel() != 2
                && mParam.getModel() != 0);
    }

    public boolean isMotionDetectSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType != null && (  deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase(""))){
                return false;
            }
        }
        return true;
    }

    public boolean isMultipleChannelSupported() {
        return mParam.getModel() == 2 || mParam.getModel() == 1;
    }
    public boolean isNewFirmware() {
        return b_new_firmware;
    }
    public boolean isNightModeSupported() {
        if(isOvSerial()) {
            if (deviceType != null
                    && (deviceType.equalsIgnoreCase("SAPPAS")
                    || deviceType.equalsIgnoreCase("SAPPAAS")
                    || deviceType.equalsIgnoreCase("SAPP-GS")
                    || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("SAPP-HS")
                    || deviceType.equalsIgnoreCase("") || customerName == CustomerNameEnum.Smartware))
                return true;
        }
        return false;
    }

    protected boolean isNullField(String field) {
        if (field == null) {
            return true;
        }
        return field.length() == 0 ? true : false;
    }

    public boolean isOvSerial(){
        return checkZenreLin(this.getDev_id1())|| checkDdv(this.getDev_id1());
    }

    public boolean isPTZ() { return enablePTZ; }

    public boolean isPhotoRecordSupported() {
        return  checkZenreLin(this.getDev_id1())|| checkDdv(getDev_id1());
    }
    public boolean isPirSettingSupported() {
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("") ){
                return true;
            }
        }
        return false;
    }

    public boolean isPtzZeroSupported() {
        return mParam.isSupportPTZ();
    }

    public boolean isRF433DoorChimeSupported() {
        if(isOvSerial()) {
            if (deviceType != null && deviceType.equalsIgnoreCase(""))
                return true;
        }
        return false;
    }

    public boolean isRFSupported() {
        if(isOvSerial()) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")))
                return true;
        }
        return false;
    }

    public boolean isRecordSupported() {
        return mParam.getModel() != 1 && mParam.getModel() != 0;
    }

    public boolean isRecvIOCtrlAlive() {
        DebugLog.d(TAG, "isRecvIOCtrlAlive, null?" + (m_threadRecvIOCtrl == null) +
                " Alive:" + (m_threadRecvIOCtrl != null && m_threadRecvIOCtrl.isAlive() ) +
                " bRecving:" + (m_threadRecvIOCtrl != null && m_threadRecvIOCtrl.bRecvingIO) +
                " m_bRunning:" + m_bRunning);
        return (m_threadRecvIOCtrl != null && m_threadRecvIOCtrl.isAlive() && m_threadRecvIOCtrl.bRecvingIO );
    }

    public boolean isRelayTriggerSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType != null && (deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("")
                    || deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")|| deviceType.equalsIgnoreCase("") || deviceType.equalsIgnoreCase("")))
                return true;
        }
        return false;
    }

    public boolean isRingSupported() {
        if(checkDdv(this.getDev_id1())) {
            if(deviceType != null && (deviceType.equalsIgnoreCase("")||deviceType.equalsIgnoreCase(""))){
                return true;
            }
        }
        return false;
    }

    public boolean isZenreLin(){
        return checkZenreLin(this.getDev_id1());
    }

    public boolean isSensorSettingSupported(){
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("") ){
                return true;
            }
        }
        return false;
    }

    public boolean isSetupWizardSupported() {
           return checkZenreLin(this.getDev_id1())|| checkDdv(this.getDev_id1());
    }

    public boolean isSnapshotSupported() { return mParam.getModel() != 1 && mParam.getModel() != 0; }

    public boolean isStartAV() { return isConnected() && m_bStartAV; }
    public boolean isStatusLedSupported() { return isOvSerial() && (customerName == CustomerNameEnum.Smartware); }


    public boolean isSupportFirmwareUpgradeAutomatically() {
        if(!mParam.isSupportFirmwareAutoUpgraid())
            return false;

        if( stDevInfo!=null){
            if(!stDevInfo.firmwareNeedUpgrade())
                DebugLog.i(TAG, "isSupportFirmwareUpgradeAutomatically(): This is the latest version! " + stDevInfo.getFWVersionObj());
            return  stDevInfo.firmwareNeedUpgrade();
        }else{
            DebugLog.v(TAG, "isSupportFirmwareUpgradeAutomatically(): No data! ");
            return false;
        }
    }

    public boolean isSupportFirmwareUpgradeByApp() {
        switch(mParam.getModel()) {
            case 3:
            {
                return true;
            }

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            {
                if (stDevInfo!=null) {
                    FWVersion fwVersionEnd = FWVersion.create(false, new byte[]{} );
                    if(stDevInfo.getFWVersionObj().compareTo(fwVersionEnd ) != 1 ){
                        DebugLog.v(TAG, "isSupportFirmwareUpgrade(): Not support version! " + stDevInfo.getFWVersionObj());
                        return false;
                    }else if(FWVersion.create(false, new byte[]{} ).compareTo(stDevInfo.getFWVersionObj()) == 1) {
                        return false;
                    }else{
                        DebugLog.i(TAG, "isSupportFirmwareUpgrade(): This is the latest version! " + stDevInfo.getFWVersionObj());
                        return false;
                    }
                }else{
                    DebugLog.v(TAG, "isSupportFirmwareUpgrade(): No data! ");
                    return false;
                }
            }

            default:
                DebugLog.v(TAG, "isSupportFirmwareUpgrade(): Not support device! " + stDevInfo);
                return false;
        }


    }
    public boolean isSupportMotionMask(){ return mParam.isSupportMotionMask();  }

    public boolean isSupportTimeStamp() {   return mParam.isSupportTimeStamp(); }
    protected ThreadRecvIOCtrl m_threadRecvIOCtrl = null;
    protected Ex_IOCTRLDeviceInfoResp stDevInfo = null;
    private String packageName = null;
    private Surface displaySurface = null;
    private ActivityManager activityManager = null;


}
