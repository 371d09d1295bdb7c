package com.lorsatec.sdk.p2p.device;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.LinkedList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class P2PDev {
    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());

    protected Handler handler;

    protected P2PDevBaseOpt p2pDevOpt;
    protected volatile boolean enableAES = true;
    protected volatile boolean m_bAuthRespFromDev = false;
    protected int m_nCurCamIndex = -1;

    /**
     * 0 means the device confirmed authorization, 1 means it answered and refused, -1 and -2 mean
     * no device answer yet with the local state authorized or not.
     */
    public int isViewPwdOK() {
        if (m_bAuthRespFromDev) {
            return isAuthorized() ? 0 : 1;
        } else {
            return isAuthorized() ? -1 : -2;
        }
    }

    protected int m_handleSession = -1;
    protected long m_playbackUTCTime = 0;
    protected long lastSendIoTime = 0;

    protected FIFO m_fifoFile = new FIFO();
    protected byte m_nAVDataChannel = 1;
    protected String deviceType = null;
    protected String loginAdminPassword = null;
    protected boolean m_bWifiCtrl = false;

    public boolean isSystemSettingSupported() {
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("RVDP-BS")) {
                return true;
            }
        }
        return false;
    }

    public boolean isWakeButtonSettingSupported() {
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("RVDP-BS")) {
                return true;
            }
        }
        return false;
    }

    public boolean isWakeUpSupported() {
        if (isOvSerial()) {
            if (deviceType != null && (deviceType.equalsIgnoreCase("SAPP-GS") || deviceType.equalsIgnoreCase("SAPP-GSR") ||
                    deviceType.equalsIgnoreCase("SAPP-HS") || deviceType.equalsIgnoreCase("SAPP-HSR") ||
                    deviceType.equalsIgnoreCase("RVDP-OCS") || deviceType.equalsIgnoreCase("RVDP-OCSRA") ||
                    deviceType.equalsIgnoreCase("RVDP-OCSRO") || deviceType.equalsIgnoreCase("RVDP-OCSR")))
                return true;
        }

        return false;
    }

    public boolean isYaleDdv() {
        if (checkDdv(getDev_id1())) {
            if (deviceType != null && deviceType.equalsIgnoreCase("RVDP-BS")) {
                return true;
            }
        }
        return false;
    }

    public boolean openWifiController() {
        return m_bWifiCtrl;
    }

    public int manualRecord() {
        return p2pDevOpt.manualRecord();
    }

    /**
     * Flags are cleared first so worker loops can exit, then each thread is stopped and dropped
     * under the lock and queued file data is discarded.
     */
    public void manuel_stopDownload(boolean mainCamera) {
        p2pDevOpt.stopDownload(mainCamera);
        if (m_threadRecvAVData != null) {
            m_threadRecvAVData.bRecving = false;
        }

        if (m_threadDownload != null) {
            m_threadDownload.stopThread();
        }

        if (m_threadZenreLinDownload != null) {
            m_threadZenreLinDownload.bDownloading = false;
        }
        synchronized (this) {
            if (m_threadStartAV != null) {
                m_threadStartAV.stopThread();
                m_threadStartAV = null;
            }
            if (m_threadRecvAVData != null) {
                m_threadRecvAVData.stopThread();
                m_threadRecvAVData = null;
            }

            if (m_threadDownload != null) {
                m_threadDownload.stopThread();
                m_threadDownload = null;
            }
            if (m_threadZenreLinDownload != null) {
                m_threadZenreLinDownload.stopThread();
                m_threadZenreLinDownload = null;
            }
            m_fifoFile.removeAll();
        }
    }

    public ModelHelperSDK mParam = new ModelHelperSDK();

    protected ThreadDownload m_threadDownload = null;
    protected ThreadZenreLinDownload m_threadZenreLinDownload = null;

    protected void newThreadDownload(int camIndex) {
        Log.d(TAG, "newThreadDownload: ");
        m_threadDownload = new ThreadDownload(this, getDev_id1(), getParam(), m_playbackUTCTime, camIndex);
    }


    protected LinkedList<IAVListener> m_avListener = new LinkedList<IAVListener>();
    protected LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<IRecvIOCtrlListener>();

    /**
     * A listener is added once, in registration order; null and duplicates are ignored.
     */
    public void regAVListener(IAVListener listener) {
        synchronized (m_avListener) {
            if (listener != null) {
                if (!m_avListener.contains(listener)) {
                    m_avListener.addLast(listener); // sort by addTime
                }
            }
        }
    }

    public void regRecvIOCtrlListener(IRecvIOCtrlListener listener) {
        synchronized (m_recvIOCtrlListener) {
            if (listener != null) {
                if (!m_recvIOCtrlListener.contains(listener)) {
                    m_recvIOCtrlListener.addLast(listener);// sort by addTime
                }
            }
        }
    }

    protected ThreadStartAV m_threadStartAV = null;

    protected ThreadRecvAVData m_threadRecvAVData = null;

    // reports an empty download result if the device does not answer in time
    protected Runnable downloadTimeout = new Runnable() {
        @Override
        public void run() {
            byte[] data = new byte[0];
            updateRecvIOCtrl(5215, data);
        }
    };

    protected int sendIOCtrl(int nSessionHandle, int nIOCtrlType, byte[] pbIOCtrlData, int nIOCtrlDataSize, int nStreamIOType) {
        // A negative size or type is rejected before any buffer is allocated.
        if (nIOCtrlDataSize < 0 || nIOCtrlType < 0) {
            return -5000;
        }

        // stream IO types 1 and 6 are used before authorization
        if (nStreamIOType != 6
                && nStreamIOType != 1
                && !isAuthorized()) {
            return -5001;
        }
        // On this device family writes are spaced at least 30 ms apart; the calling thread sleeps
        // for the rest of the gap. Math.abs covers a lastSendIoTime of 0 or a reset clock.
        if (isOvSerial()) {
            long new_i = Math.abs(SystemClock.uptimeMillis() - lastSendIoTime);
            if (new_i < 30) {
                try {
                    Thread.sleep(30 - new_i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            lastSendIoTime = SystemClock.uptimeMillis();
        }

        int nPktSize = 20 + nIOCtrlDataSize;
        byte pbPktData[] = new byte[nPktSize];

        // The 20-byte header is built in place: bytes 0-2 hold the little-endian length (16 +
        // payload, e.g. 8-byte payload gives 24), then byte 3 is overwritten with the stream IO
        // type, so the length must stay below 2^24.
        Arrays.fill(pbPktData, (byte) 0);
        //packet size
        System.arraycopy(Packet.intToByteArray_Little(16 + nIOCtrlDataSize),
                0,
                pbPktData,
                0,
                4);
        //stream IO type
        pbPktData[3] = (byte) nStreamIOType;
        //packet type
        pbPktData[4] = (byte) nIOCtrlType;
        pbPktData[5] = (byte) (nIOCtrlType >>> 8);

        // With null data the size bytes stay zero but the packet still reserves nIOCtrlDataSize
        // zeroed bytes after the header.
        if (pbIOCtrlData != null) {
            //content size
            pbPktData[6] = (byte) nIOCtrlDataSize;
            pbPktData[7] = (byte) (nIOCtrlDataSize >>> 8);

            System.arraycopy(pbIOCtrlData, 0, pbPktData, 20, nIOCtrlDataSize);
        }
        // Types 6 and 1 stay unencrypted, matching the pre-authorization exemption above, so the
        // device can read the auth exchange before a key is in use.
        if (enableAES && nStreamIOType != 6 && nStreamIOType != 1) {
            EncryptPacket(pbPktData, nPktSize);
        }

        // The return value of PPPP_Write is passed through unchanged; negative values come from
        // the P2P library.
        int nRet = PPPP_APIs.PPPP_Write(nSessionHandle, (byte) 0, pbPktData, nPktSize);
        Log.d(TAG, "sendIOCtrl(): nRet=" + nRet
                + ", handleSession=" + nSessionHandle
                + ", nStreamIOType=" + nStreamIOType
                + ", nIOCtrlType=0x" + Integer.toHexString(nIOCtrlType)
        );
        return nRet;
    }

    protected int sendAuthCtrl_outer(int nIOCtrlType, byte[] pbIOCtrlData, int nIOCtrlDataSize) {
        return sendIOCtrl(m_handleSession, nIOCtrlType, pbIOCtrlData, nIOCtrlDataSize, 1);
    }

    protected int sendAuthRequest_outer() {
        return sendIOCtrl(m_handleSession, 0, null, 0, 6);
    }


    public int sendIOCtrl_DoorbellSpeakerVolume(int volumn) {
        byte[] data = new Ex_IOCTRLDoorbellSpeakerVolume().setOutVolume(volumn);
        return sendIOCtrl(m_handleSession, 198, data, data.length, 4);
    }

    public int sendIOCtrl_LightingControl(byte[] data) {
        DebugName.Debug(DebugName.LIGHTING, "sendIOCtrl_LightingControl", "Ex_IOCTRL_LIGHTING");
        return sendIOCtrl_outer(208, data, data.length);
    }

    public int sendIOCtrl_LightControl(boolean b) {
        if (mParam.isSupportLightSwitch()) {
            return sendIOCtrl_LightControl(b, (byte) 0);
        }
        return -5003;

    }


    public int sendIOCtrl_ExtensionDoorbellfunctions(int Out, int ring, int switch_cmd) {
        if (isConnected() && isAuthorized()) {
            byte[] data = new Ex_IOCTRLExtensionDoorbellFunctions().setData(Out, ring, switch_cmd);
            return sendIOCtrl(m_handleSession, 194, data, data.length, 4);
        } else {
            return -5000;
        }
    }

    public int sendIOCtrl_fetchExtensionDoorbellFunctions() {
        byte[] data = new byte[8];
        return sendIOCtrl(m_handleSession, 196, data, data.length, 4);
    }

    public int sendIOCtrl_fetchDoorbellSpeakerVolume() {
        byte[] data = new byte[16];
        return sendIOCtrl(m_handleSession, 200, data, data.length, 4);
    }

    public int sendIOCtrl_fetchLightingSetting() {
        DebugName.Debug(DebugName.LIGHTING, "sendIOCtrl_fetchLightingSetting", "Ex_IOCTRL_LIGHTING");
        byte[] data = new byte[8];
        return sendIOCtrl_outer(210, data, data.length);
    }

    public int sendIOCtrl_fetchInstantAlarmStatus() {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        return sendIOCtrl_outer(213, data, data.length);
    }

    public int sendIOCtrl_InstantAlarm(int instantAlarmStatus) {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        // Values other than 0 or 1 are sent as 0.
        data[0] = (instantAlarmStatus >= 0 && instantAlarmStatus <= 1) ? (byte) instantAlarmStatus : 0;
        return sendIOCtrl_outer(212, data, data.length);

    }

    public int sendIOCtrl_fetchMotionMaskStatus() {
        if (isConnected() && isAuthorized()) {
            if (!isSupportMotionMask()) {
                return -5003;
            }
            byte[] tmp = Ex_IOCTRLMotionMask.getByteToQueryStatus();
            int ret = sendIOCtrl(m_handleSession, 162, tmp, tmp.length, 4);
            DebugLog.d(TAG, "sendIOCtrl_fetchMotionMaskStatus(): ret=" + ret);
            return ret;
        }
        return -5000;
    }

    public int sendIOCtrl_fetchTimeStampStatus() {
        if (isConnected() && isAuthorized()) {
            if (!isSupportTimeStamp()) {
                return -5003;
            }
            byte[] tmp = Ex_IOCTRLTimestamp.getByteToQueryStatus();
            int ret = sendIOCtrl(m_handleSession, 114, tmp, tmp.length, 4);
            DebugLog.d(TAG, "sendIOCtrl_fetchTimeStampStatus(): ret=" + ret);
            return ret;
        }
        return -5000;
    }


    public int sendIOCtrl_fetchSensorList() {
        if (isConnected() && isAuthorized()) {
            byte[] tmp = Ex_IOCTRLSensorSetup.getBytsForSensorList();
            int ret = sendIOCtrl(m_handleSession, 180,
                    tmp, tmp.length, 4);
            DebugLog.d(TAG, "sendIOCtrl_fetchSensorList(): ret=" + ret);
            return ret;
        }
        return -5000;
    }

    public int sendIOCtrl_fetchDoorChimeRingtone() {
        byte[] data = new byte[8];
        return sendIOCtrl(m_handleSession, 152, data, data.length, 4);
    }


    public int sendIOCtrl_SetDoorChimeRingtone(int ringtone) {
        Ex_IOCTRLDoorChimeRingtone ex_ioctrlDoorChimeRingtone = new Ex_IOCTRLDoorChimeRingtone();
        ex_ioctrlDoorChimeRingtone.setRF433DoorChimeRingtone(ringtone);
        byte[] data = ex_ioctrlDoorChimeRingtone.getBytes();
        return sendIOCtrl(m_handleSession, 97, data, data.length, 4);
    }

    //send firmware file
    public int sendFirmwareFile(int size, byte[] packet, int length, int timeout) {
        if (m_handleSession < 0 || !isAuthorized() || length < 0 || size < 0)
            return -5000;
        if (!isAuthorized())
            return -5001;

        int nPktSize = 20 + length;
        byte pbPktData[] = new byte[nPktSize];

        int[] pWriteSize = new int[1];
        int[] pAckSize = new int[1];
        // wait while the send buffer is full
        while (timeout > 0) {
            try {
                PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte) 1, pWriteSize, pAckSize);
                Thread.sleep(30);
                if (pWriteSize[0] >= 10240) {
                    Thread.sleep(70);
                    --timeout;
                    continue;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
            break;
        }

        // Returns -1 when the buffer never drained, without writing anything.
        if (timeout <= 0)
            return -1;

        Arrays.fill(pbPktData, (byte) 0);
        //packet size
        System.arraycopy(Packet.intToByteArray_Little(16 + length),
                0,
                pbPktData,
                0,
                4);
        //stream IO type
        pbPktData[3] = (byte) 5;

        //content size
        pbPktData[12] = (byte) (length);
        pbPktData[13] = (byte) (length >>> 8);
        pbPktData[14] = (byte) (length >>> 16);
        pbPktData[15] = (byte) (length >>> 24);
        //update size
        pbPktData[16] = (byte) (size);
        pbPktData[17] = (byte) (size >>> 8);
        pbPktData[18] = (byte) (size >>> 16);
        pbPktData[19] = (byte) (size >>> 24);

        if (packet != null) {
            System.arraycopy(packet, 0, pbPktData, 20, length);
        }

        // Firmware is encrypted whenever AES is enabled, with no stream type exemption.
        if (enableAES)
            EncryptPacket(pbPktData, nPktSize);

        int nRet = PPPP_APIs.PPPP_Write(m_handleSession, (byte) 1, pbPktData, nPktSize);
        // The fixed 80 ms pause after each write paces consecutive firmware chunks.
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return nRet;
    }


    public int sendIOCtrl_PlayVideo(int channel, int resolution, int quality) {
        Ex_IOCTRLAVStream ex_ioctrlavStream = new Ex_IOCTRLAVStream(channel, resolution, quality);
        byte[] tmp = ex_ioctrlavStream.getBytes();
        return sendIOCtrl(m_handleSession, 1, tmp, tmp.length, 4);
    }

    /**
     * Switching cameras stops the current video (and audio when bAudioMute is set) before starting
     * the new one, with 10 ms gaps between steps; asking for the current index does nothing.
     */
    public void sendIOCtrl_chgCamIndex(int nCamIndex, boolean bAudioMute) {
        if (m_handleSession >= 0 && isAuthorized()) {
            if (m_nCurCamIndex == nCamIndex)
                return;

            if (m_nCurCamIndex >= 0) {
                p2pDevOpt.stopVideo();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bAudioMute) {
                    p2pDevOpt.stopAudio();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A negative index only stops the stream and leaves m_nCurCamIndex at its old value.
            if (nCamIndex >= 0) {
                m_nCurCamIndex = nCamIndex;
                p2pDevOpt.startVideo();
                if (bAudioMute) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    p2pDevOpt.startAudio();
                }
            }
        }
    }

    public int sendIOCtrl_download(int nCmd) {
        // Download needs an open, authorized session and the AV data channel set to 4.
        if (m_handleSession < 0 || !isAuthorized() || m_nAVDataChannel != 4) {
            return -5000;
        }
        byte[] tmp = Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, nCmd, m_playbackUTCTime);
        return sendIOCtrl(m_handleSession, 7, tmp, tmp.length, 4);
    }

    public int openDoorLock1(String pwd) {
        return p2pDevOpt.openDoorLock1(pwd);
    }

    public int openDoorLock2(String pwd) {
        return p2pDevOpt.openDoorLock2(pwd);
    }

    /**
     * Password bytes are capped at 32 within a 40-byte zeroed buffer; the stored
     * loginAdminPassword keeps the full string.
     */
    public int requestAuthenticateAdminPassword(String password) {
        loginAdminPassword = password;
        byte[] password_buff = password.getBytes();
        byte[] data = new byte[2 * 20];
        Arrays.fill(data, (byte) 0);
        System.arraycopy(password_buff, 0, data, 0, password_buff.length <= 32 ? password_buff.length : 32);
        return sendIOCtrl_outer(47, data, data.length);
    }

    /**
     * Each code occupies a 32-byte slot; a code longer than 32 bytes spills into the next slot,
     * and beyond 32 for the new code the copy throws.
     */
    public int requestSetSecurityCode(String oldSecurityCode, String newSecurityCode) {
        byte[] data = new byte[64];
        Arrays.fill(data, (byte) 0);
        byte[] old = oldSecurityCode.getBytes();
        System.arraycopy(old, 0, data, 0, old.length);
        byte[] newsrc = newSecurityCode.getBytes();
        System.arraycopy(newsrc, 0, data, 32, newsrc.length);
        return sendIOCtrl_outer(21, data, data.length);
    }

    public int requestDeviceInfo() {
        byte[] request = new byte[4];
        Arrays.fill(request, (byte) 0);
        return sendIOCtrl_outer(5, request, request.length);
    }

    /**
     * Command type 1 sends a request and arms a 5-second timeout that reports an empty 5215
     * result; type 0 starts an AV download instead and always returns 0.
     */
    public int requestDownloadEvent(int cameraIndex, long utcTime, int size, int isFirstPic) {
        DebugLog.d("JswEvent", "requestDownloadEvent: cameraIndex = " + cameraIndex + ", utcTime = " + utcTime);
        int commandType = getCommandType(getDev_id1());
        switch (commandType) {
            case 1:
                byte[] data = Ex_IOCTRLPlayRecord.parseSensorConent(cameraIndex, utcTime, size, isFirstPic);
                handler.postDelayed(downloadTimeout, 5000);
                return sendIOCtrl_outer(188, data, data.length);
            case 0:
                startAV(3, cameraIndex, utcTime);
                return 0;
            default:
                return -1;
        }

    }

    /**
     * Only the last matching entry is removed, compared by identity.
     */
    public void removeP2PListener(P2PListener l) {
        if (l == null || p2pListenerList.isEmpty()) {
            return;
        }
        for (int i = p2pListenerList.size() - 1; i >= 0; --i) {
            if (p2pListenerList.get(i) == l) {
                p2pListenerList.remove(i);
                break;
            }
        }
    }

    private LinkedList<P2PListener> p2pListenerList = new LinkedList<P2PListener>();

    /**
     * Listeners are notified newest first, iterating by index over the list.
     */
    public void notifyOnCommandRecieved(int commandType, Object data) {
        for (int i = p2pListenerList.size() - 1; i >= 0; --i) {
            p2pListenerList.get(i).onCommandRecieved(get_id(), commandType, data, this);
        }
    }

    public void notifyOnStatusUpdated(int statusType, Object data) {
        for (int i = p2pListenerList.size() - 1; i >= 0; --i) {
            p2pListenerList.get(i).onStatusUpdated(get_id(), statusType, data, this);
        }
    }

    /**
     * Returns the text of the first element named tagName, or null if none; any failure is
     * rethrown. The stream is not closed here.
     */
    protected String parseXMLTag(File mFile, String tagName) {
        String ret = null;
        try {
            FileInputStream fis = new FileInputStream(mFile);
            XmlPullParserFactory pullfactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = pullfactory.newPullParser();
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            pullParser.setInput(fis, null);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && pullParser.getName().equals(tagName)) {
                    ret = pullParser.nextText();
                    break;
                }
                eventType = pullParser.next();
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
        return ret;
    }

    public int saveScreenshot(Bitmap bitmap) {
        String folder = getScreenshotFolderPath();
        File f = new File(folder);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (SecurityException e) {
                return -1;
            }
        }
        String fileName = f.getAbsoluteFile().toString() + "/" + getFileNameWithTime();
        if (saveImage(fileName, bitmap))
            return 0;
        else
            return -1;
    }

    /**
     * Both names resolve inside the storage path; empty or null names return false without
     * touching files.
     */
    public boolean renameDownloadVideo(String srcFileNmae, String newFileName) {
        if ((srcFileNmae == null) || (newFileName == null) || (srcFileNmae.equals("")) || (newFileName.equals("")))
            return false;

        File sourceFile = new File(this.getStoragePath(), srcFileNmae);
        File targetFile = new File(this.getStoragePath(), newFileName);
        boolean isOkNameFile = sourceFile.renameTo(targetFile);
        Log.v("P2PDev", "rename " + srcFileNmae + " to " + newFileName + " Ok?" + isOkNameFile);

        return isOkNameFile;
    }

    public String parseVideoName(long addTime) {
        return "video_" + dateToString(addTime, null);
    }
}
