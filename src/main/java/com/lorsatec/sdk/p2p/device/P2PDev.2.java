package com.lorsatec.sdk.p2p.device;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import com.decoder.util.AESCodec;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.lorsatec.sdk.p2p.device.features.Features;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class P2PDev {

	private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());

	private final static String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/record";
	private final static String SNAPSHOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/snapshot";

	protected static boolean ms_bNetworkAvailable = false;

	private final static String EXTERNAL_STORAGE_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private static String rootFolderPath;

	/** 要求取得device參數的指令忙碌中時設為true */
	protected volatile boolean m_bGetRealPic = false;
	/** 進入live view 功能頁面之後設為true */
	protected volatile boolean m_bEnterLiveView = false;
	/** 是否下載結束 */
	protected volatile boolean m_bDownloadEnd = false;
	/** connection info */
	protected int m_nConnInfo = 5000;
	/** Connect Handle ID */
	protected int m_handleSession = -1;

	
	
	protected int frameRate = 0;
	
	
	protected int mcuVersionInt = 0;
	
	protected int frameWidth = 0;
	protected int frameHeight = 0;
	
	// -1: invalid. Wait device's response.
	protected int batteryMode = -1;
	
	protected int disconnectTimeInSec = Integer.MAX_VALUE;
	
	protected long remainingCapacity = 0;
	
	/** Audio FIFO */
	protected FIFO m_fifoAudio = new FIFO();
	/** Video FIFO */
	protected FIFO m_fifoVideo = new FIFO();
	/** Recording file Video FIFO */
	protected FIFO m_fifoFile = new FIFO();
	/** AV data channel */
	protected byte m_nAVDataChannel = 0x1;

	/** 封包加解密用的 session key */
	protected byte[] m_bytSessionKey = new byte[32];

	protected String cam_name = "";

	protected String dev_id1 = "";

	protected String strModelOfDevInfo = "";

	protected String m_devID = "";
	
	
	protected String deviceType = null;
	
	protected String loginAdminPassword = null;
	
	protected String lowerMac = "";

	
	
	
	
	/** 靜態圖片 */
	protected Bitmap snapshot = null;

	protected boolean m_bStartAV = false;
	protected boolean m_bInitAudio = false;

	protected AudioTrack m_AudioTrack = null;
	
	protected P2PDevBaseOpt p2pDevOpt;

	public ModelHelperSDK mParam = new ModelHelperSDK();

	protected HwH264Decoder m_decoder = null;

	protected ThreadDownload m_threadDownload = null;

	/** 下一個送出的 IOCtrl 封包所用的 xor key */
	private byte m_nextXorKeyForIO = 0x02;

	private String packageName = null;
	private ActivityManager activityManager = null;

	protected DeviceInfo deviceInfo;
	
	protected Features features;

	protected ThreadRecvAVData m_threadRecvAVData = null;

	private LinkedList<P2PListener> p2pListenerList = new LinkedList<>();
	
	protected int sdCardStatus;

	private static boolean saveImage(String path, Bitmap bmp) {
		if (path == null || path.length() <= 0) {
			return false;
		}

		FileOutputStream out = null;

		try {
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
	}

	private int sendAudioDataToDevice(int nSID, byte[] Data, int Size, int ifi, byte nCodecID) {
		int nHeadSize = 4;
		int nHeadIOCtrlSize = 16;
		byte[] szSendDataWithHead;
		byte[] tempVar;
		int nRet = -1;

		szSendDataWithHead = new byte[nHeadSize + nHeadIOCtrlSize + Size];
		Arrays.fill(szSendDataWithHead, (byte) 0);
		tempVar = Packet.intToByteArray_Little(nHeadIOCtrlSize + Size);
		System.arraycopy(tempVar, 0, szSendDataWithHead, 0, tempVar.length);
		szSendDataWithHead[3] = 0x03;
		if (Data != null) {
			szSendDataWithHead[4] = 0x00;
			szSendDataWithHead[5] = 5;
			szSendDataWithHead[7] = nCodecID;
			szSendDataWithHead[9] = (byte) (ifi & 0xFF);
			szSendDataWithHead[10] = (byte) (ifi & 0xFF);
			szSendDataWithHead[11] = (byte) ((ifi & 0xFF00) >>> 8);
			tempVar = Packet.intToByteArray_Little(Size);
			System.arraycopy(tempVar, 0, szSendDataWithHead, 12, tempVar.length);

			System.arraycopy(Data, 0, szSendDataWithHead, nHeadSize + nHeadIOCtrlSize, Size);
			EncryptPacket(szSendDataWithHead, szSendDataWithHead.length);
			nRet = PPPP_APIs.PPPP_Write(nSID, (byte) 0x01, szSendDataWithHead, szSendDataWithHead.length);

		}

		System.out.println(" sendData(PPPP_Write) nRet=" + nRet);
		return nRet;

	}

	private int sendPCMAudioDataToDevice(int nSID, byte[] Data, int Size, int ifi, byte nCodecID) {
		int nHeadSize = 4;
		int nHeadIOCtrlSize = 16;
		byte[] szSendDataWithHead;
		byte[] tempVar;
		int nRet = -1;

		szSendDataWithHead = new byte[nHeadSize + nHeadIOCtrlSize + Size];
		Arrays.fill(szSendDataWithHead, (byte) 0);
		tempVar = Packet.intToByteArray_Little(nHeadIOCtrlSize + Size);
		System.arraycopy(tempVar, 0, szSendDataWithHead, 0, tempVar.length);
		szSendDataWithHead[3] = 0x03;
		if (Data != null) {
			szSendDataWithHead[4] = (byte) 0xff;
			szSendDataWithHead[5] = 4;
			szSendDataWithHead[7] = nCodecID;
			szSendDataWithHead[9] = (byte) (ifi & 0xFF);
			szSendDataWithHead[10] = (byte) (ifi & 0xFF);
			szSendDataWithHead[11] = (byte) ((ifi & 0xFF00) >>> 8);
			tempVar = Packet.intToByteArray_Little(Size);
			System.arraycopy(tempVar, 0, szSendDataWithHead, 12, tempVar.length);

			System.arraycopy(Data, 0, szSendDataWithHead, nHeadSize + nHeadIOCtrlSize, Size);

			EncryptPacket(szSendDataWithHead, szSendDataWithHead.length);
			nRet = PPPP_APIs.PPPP_Write(nSID, (byte) 0x02, szSendDataWithHead, szSendDataWithHead.length);

		}

		System.out.println(" send Audio Data(PPPP_Write) nRet=" + nRet);
		return nRet;
	}

	
	public static void setNetworkAvailable(boolean b) {
		ms_bNetworkAvailable = b;
	}

	public static void setRootFolder(String folderPath) {
		rootFolderPath = EXTERNAL_STORAGE_ROOT_FOLDER_PATH + "/" + folderPath;
	}

	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/***************************** Packet Encrypt / Decrypt ********************************************/
	int DecryptPacket(int nType, byte[] pbyPacket, int nSizePacket) {
		switch (nType) {
		case 2:
		case 3: // Audio / Video
			if (nSizePacket < 16) {
				return -2;
			}
			byte[] Input = new byte[16];
			byte[] Output = new byte[2 * 16];
			int nRet = 0;
			System.arraycopy(pbyPacket, 0, Input, 0, 16);
			nRet = AESCodec.AES_Decrypt(128, Input, 16, m_bytSessionKey, 16, Output);
			if (nRet <= 0) {
				return -2;
			}

			System.arraycopy(Output, 0, pbyPacket, 0, 16);
			AVFrameHead head = new AVFrameHead();
			head.setData(Output, 0);

			byte byXora = head.getXorKey();
			if ((16 + head.getDataSize()) != nSizePacket) {
				return -2;
			}

			for (int i = 16; i < nSizePacket; i++) {
				pbyPacket[i] ^= byXora & 0xFF;
			}

			break;
		case 4: // I/O CTRL
			if (nSizePacket < 16) {
				return -2;
			}
			Input = new byte[16];
			Output = new byte[2 * 16];
			nRet = 0;
			System.arraycopy(pbyPacket, 0, Input, 0, 16);
			nRet = AESCodec.AES_Decrypt(128, Input, 16, m_bytSessionKey, 16, Output);
			if (nRet <= 0) {
				return -2;
			}

			System.arraycopy(Output, 0, pbyPacket, 0, 16);
			AVIOCtrlHead IOhead = new AVIOCtrlHead();
			IOhead.setData(Output, 0);

			byXora = IOhead.getXorKey();
			if ((16 + IOhead.getDataSize()) != nSizePacket) {
				return -2;
			}

			for (int i = 16; i < nSizePacket; i++) {
				pbyPacket[i] ^= byXora;
			}

			break;
		default:
			return -1;
		}
		return 0;
	}

	void EncryptPacket(byte[] pbyPacket, int nSizepacket) {
		if (nSizepacket < 20) {
			return;
		}

		AVStreamIOHead streamioHead = new AVStreamIOHead();
		streamioHead.setData(pbyPacket);

		switch (streamioHead.getStreamIOType()) {
		case 3: // Video
			AVFrameHead avFrameHead = new AVFrameHead();
			avFrameHead.setData(pbyPacket, 4);
			if (avFrameHead.getDataSize() > 0) {
				// Cal xor key
				pbyPacket[8] = 0;
				for (int i = 20; i < (20 + avFrameHead.getDataSize()); i++) {
					pbyPacket[i] ^= pbyPacket[8] & 0xFF;
				}
			}
			break;
		case 4: // IOCtrl
			AVIOCtrlHead avIOCtrlHead = new AVIOCtrlHead();
			avIOCtrlHead.setData(pbyPacket, 4);
			if (avIOCtrlHead.getDataSize() > 0) {
				// Cal xor key

				pbyPacket[8] = m_nextXorKeyForIO;
				m_nextXorKeyForIO = (byte) (pbyPacket[0] ^ (pbyPacket[8] & 0xFF));
				for (int i = 20; i < (20 + avIOCtrlHead.getDataSize()); i++) {
					pbyPacket[i] ^= pbyPacket[8] & 0xFF;
				}
			}

			break;
		case 5:
			AVFrameHead avFrameHead1 = new AVFrameHead();
			avFrameHead1.setData(pbyPacket, 4);
			if (avFrameHead1.getDataSize() > 0) {
				// Cal xor key
				pbyPacket[8] = 0;
			}
			break;
		default:
			break;
		}

		byte Output[] = new byte[2 * 16];
		byte Input[] = new byte[16];
		Arrays.fill(Output, (byte) 0);
		System.arraycopy(pbyPacket, 4, Input, 0, 16);
		int nRet = AESCodec.AES_Encrypt(128, Input, 16, m_bytSessionKey, 16, Output);
		if (nRet > 0) {
			System.arraycopy(Output, 0, pbyPacket, 4, 16);
		}
	}

	public void Reconnect(int timeOut) {
		if (isConnected()) {
			stopConn(true);
		}
		startConn(timeOut);
	}

	// 處理異常斷線時使用：釋放資源，停止並等待執行緒結束
	public synchronized void abnormalDisconn() {
		m_bGetRealPic = false;
		p2pDevOpt.releaseResources();
		if (m_handleSession < 0) {
			return;
		}
		waitThreadStop();
		m_bStartAV = false;
		m_handleSession = -1;

	}

	public void addP2PListener(P2PListener p2pListener) {
		if (p2pListener != null && !p2pListenerList.contains(p2pListener)) {
			p2pListenerList.addLast(p2pListener);
		}
	}

	@Deprecated
	public void assembleUID() {

		m_devID = dev_id1;

	}


	public void breakAllConnect() {
		PPPP_APIs.PPPP_Connect_Break();
	}

	public boolean checkIfDownloadEnd() {
		return m_bDownloadEnd;
	}

	public void clearChannel(int nLimit) {
		int[] nRecvSize = new int[1];
		byte[] pRecvBuf = new byte[512 * 1024];
		AVStreamIOHead streamioHead = new AVStreamIOHead();
		int nCount = 0;
		int nReadSize = 0;

		int[] temp = checkP2P_BufferSize(m_handleSession, m_nAVDataChannel);
		nCount = 0;
		nRecvSize[0] = 0;
		nReadSize = temp[2];
		Log.d(TAG, "clearChannel: m_nAVDataChannel = " + m_nAVDataChannel + " ReadSize = " + nReadSize);
		while (nCount <= nLimit && nReadSize != 0) {

			// stream IO head size
			nRecvSize[0] = 4;
			if (readDataFromRemote(m_handleSession, m_nAVDataChannel, pRecvBuf, nRecvSize, 500) >= 0) {
				if (nRecvSize[0] > 0) {
					streamioHead.setData(pRecvBuf);

					nRecvSize[0] = streamioHead.getDataSize();
					if (readDataFromRemote(m_handleSession, m_nAVDataChannel, pRecvBuf, nRecvSize, 500) < 0) {
						nCount++;
					}
				}
			} else {
				nCount++;
			}
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			temp = checkP2P_BufferSize(m_handleSession, m_nAVDataChannel);
			nReadSize = temp[2];

		}

		if (nCount == nLimit) {
			PPPP_APIs.PPPP_ForceClose(m_handleSession);
		}
	}

	protected byte[] combinedByteArrays(byte[] array1, byte[] array2) {

		byte[] allBytes = new byte[array1.length + array2.length];

		System.arraycopy(array1, 0, allBytes, 0, array1.length);

		System.arraycopy(array2, 0, allBytes, array1.length, array2.length);
		return allBytes;
	}

	public synchronized void deinitAudioDev() {
		if (m_bInitAudio) {

			if (m_AudioTrack != null) {

				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
						m_AudioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return;
					}
					m_AudioTrack.flush();
				}
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			m_bInitAudio = false;
		}

	}

	public void deleteAllDownloadFiles() {
		if(isOvSerial()) {
			deleteFile(new File(getRootFolderPath()));
		} else {
			deleteFile(new File(getStoragePath()));
		}
	}

	public void deleteAllSavedFiles() {
		deleteFile(new File(getSavedFilesRootFolderPath()));
	}

	/**
	 * delete the file in record path.
	 *
	 * @param DeleteFileName
	 *            the name of the file you want to be deleted.
	 * @return true if the file was deleted.
	 */
	public boolean deleteDownloadVideo(String DeleteFileName) {
		if (DeleteFileName == null || DeleteFileName.equals(""))
			return false;

		File todel = new File(getStoragePath(), DeleteFileName);
		return todel.delete();
	}

	public int deleteOptexDIDevice(int index) {
		return p2pDevOpt.deleteOptexDIDevice(index);
	}

	@Deprecated
	public void doorOpen() {
		byte[] pMsgPara = new byte[0];
		sendIOCtrl_outer(0xd0, pMsgPara, pMsgPara.length);
	}
	
	@Deprecated
	public void doorOpenWithoutPower() {
		byte[] pMsgPara = new byte[0];
		sendIOCtrl_outer(0xd2, pMsgPara, pMsgPara.length);
	}


	public void enableDisconnectInBackground(ActivityManager activityManager, String className, int disconnectTimeInSec) {
		this.activityManager = activityManager;
		this.packageName = className;
		this.disconnectTimeInSec = disconnectTimeInSec;
	}
	


	public int fetchDeviceInfo() {
		return p2pDevOpt.fetchDeviceInfo();
	}

	public int fetchEventList(int eventType, long startTime, long endTime, int page) {
		return p2pDevOpt.fetchEventList(eventType, startTime, endTime, page);
	}

	public int fetchOptexDoorChimeInfo() {
		return p2pDevOpt.fetchOptexDoorChimeInfo();
	}

	public byte getAVChannelStatus() {
		return m_nAVDataChannel;
	}

	public long getAvgReceiveAvDataBps() {
		return m_threadRecvAVData != null?m_threadRecvAVData.getAvgBps():0;
	}

	public int getBatteryMode() {
		return batteryMode;
	}

	/**
	 * @return the cam_name
	 */
	public String getCam_name() {
		return cam_name;
	}

	public String getCloudFilePath(long fileCode, int size, int pathId) {
		return getCloudFolderPath() + "/" + getCloudFileName(fileCode, size, pathId);
	}

	public String getCloudFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/cloud";
	}

	public int getConnInfo() {
		return m_nConnInfo;
	}

	protected HwH264Decoder getDecoder() {
		if (m_decoder == null) {
			m_decoder = new HwH264Decoder();
		}
		return m_decoder;
	}

	/**
	 * @return the dev_id1
	 */
	public String getDev_id1() {
		return dev_id1;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public String getDownloadVideoName() {
		return (m_threadDownload != null) ? m_threadDownload.getVideoName() : "";
	}

	public String getDownloadVideoTempName() {
		return (m_threadDownload != null) ? m_threadDownload.getVideoTempName() : "";
	}

	public boolean getEnterLiveView() {
		return m_bEnterLiveView;
	}

	public void getExtendSetting() {
		byte[] pMsgPara = new byte[0];
		sendIOCtrl_outer(234, pMsgPara, pMsgPara.length);
	}

	public Features getFeatures() {
		return features;
	}

	public int getFifoAudio() {
		return m_fifoAudio.getNum();
	}

	public FIFO getFifoFile() {
		return m_fifoFile;
	}

	public int getFifoVideo() {
		return m_fifoVideo.getNum();
	}

	public String getFileNameExtension() {
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1())) ? ".mp4" : ".avi";
	}

	

	public String getFirmwareFilePath() {
		return getFirmwareFolderPath() + "/" + "fw.bin";
	}

	public String getFirmwareFileUrl(File onLineVer) {

		if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return  "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/SAPPES/" + parseXMLTag(onLineVer, "image_file");
		}

		if (isRFSupported()) {
			return  "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + (mcuVersionInt / 1000) + "/" + parseXMLTag(onLineVer, "image_file");
		}
		return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(onLineVer, "image_file");


	}

	public String getFirmwareFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/firmware";
	}

	public String getFirmwareMD5FileUrl(File onLineVer) {
		if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return  "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/SAPPES/" + parseXMLTag(onLineVer, "image_md5");
		}

		if (isRFSupported()) {
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + (mcuVersionInt / 1000) + "/" + parseXMLTag(onLineVer, "image_md5");
		}
		return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(onLineVer, "image_md5");
	}

	public String getFirmwareVersionFilePath() {
		return getFirmwareFolderPath() + "/" + "version.xml";
	}

	public String getFirmwareVersionFileUrl() {

		if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/SAPPES/version.xml";
		}


		if (isRFSupported()) {
			Log.v("hsc", "mcuVersionInt = " + mcuVersionInt);
			return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + (mcuVersionInt / 1000) + "/" + "version.xml";
		}
		return "https://firmware.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + "version.xml";


	}

	public float getFrameAspectRatio() {
		if(frameHeight > 0 && frameWidth > 0) {
			return (float) frameHeight / (float) frameWidth;
		}
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1())) ? 0.55f : (float) 3 / (float) 4;
	}


	public int getFrameHeight() {
		return frameHeight;
	}

	public int getFrameRateSetting() {
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1())) ? frameRate : 0;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public String getLoginAdminPassword() {
		return loginAdminPassword;
	}

	public String getLowerMac() {
		return lowerMac;
	}

	/**
	 * @return OV 系列回傳 device type，其他回傳 strModelOfDevInfo
	 */
	public String getModelOfDevInfo() {
		return isOvSerial() ? deviceType : strModelOfDevInfo;
	}

	@Deprecated
	public ModelHelperSDK getParam() {
		return mParam;
	}

	public int[] getPpppBuffer() {

		int[] wSize = new int[1];
		int[] rSize = new int[1];
		int[] rtn = new int[2];

		PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, wSize, rSize);
		rtn[0] = wSize[0];
		rtn[1] = rSize[0];

		return rtn;
	}

	public long getReceiveStartTime() {
		return m_threadRecvAVData != null?m_threadRecvAVData.nExitTick0:-1;
	}

	public long getRemainingCapacity() {
		return remainingCapacity;
	}

	public String getRootFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11);
	}

	public int getSDCardStatus() {
		return (deviceInfo != null && deviceInfo.getTotalSDCardCapacity() > 0) ? sdCardStatus : 3;
	}

	public String getSdFilePath(long fileCode, int size, int pathId) {
		return getSdFolderPath() + "/" + getSdFileName(fileCode, size, pathId);
	}

	public String getSdFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/sd";
	}

	public Bitmap getSnapshot() {
		return snapshot;
	}

	public String getSnapshotFolderPath() {
		return SNAPSHOT_FOLDER_PATH + "/" + getDev_id1().substring(0, 11);
	}

	public String getStoragePath() {
		File fParent;
		String[] arrStr = dev_id1.split("-");
		if (arrStr.length == 3) {
			String secondStr = "HD-" + arrStr[1];
			fParent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/record/" + secondStr);
		} else {
			fParent = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/record");
		}

		if (!fParent.exists()) {
			try {
				fParent.mkdir();
			} catch (SecurityException e) {
			}
		}

		return fParent.getAbsoluteFile().toString() + "/";
	}

	public long getTotalReceiveAvData() {
		return m_threadRecvAVData != null?m_threadRecvAVData.totalReceiveByte:0;
	}
}
