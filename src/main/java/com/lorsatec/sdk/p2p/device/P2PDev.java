package com.lorsatec.sdk.p2p.device;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.decoder.util.AESCodec;
import com.decoder.util.H264Codec;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.CustomerNameEnum;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.features.Features;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.io.DeviceInfo;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2PDev
{
	private final String TAG = P2PDev.class.getSimpleName()+"@"+Integer.toHexString(hashCode());
	private static final boolean DEBUG = false;
	public static final int ER_ANDROID_NULL = -5000;
	public static final int ER_ANDROID_WRONG_PWD = -5001;	// 密碼錯誤
	public static final int ER_ANDROID_CMD_INVALID = -5002;	// 命令無效
	public static final int ER_ANDROID_CMD_NOTSUPPORT = -5003;	// 指令不支援
	public static final int ER_ANDROID_CMD_WAS_BUSY = -5004;

	public static final int CONN_INFO_UNKNOWN = 5000;
	public static final int CONN_INFO_CONNECTING = 5001;
	public static final int CONN_INFO_NO_NETWORK = 5002;
	public static final int CONN_INFO_CONNECT_WRONG_DID = 5003;
	public static final int CONN_INFO_CONNECT_WRONG_PWD = 5004;
	public static final int CONN_INFO_CONNECT_FAIL = 5005;
	public static final int CONN_INFO_SESSION_CLOSED = 5006;
	public static final int CONN_INFO_NOT_INITIALIZED = 5007;
	public static final int CONN_INFO_CONNECTE_COUNTDOWN = 5008;
	public static final int CONN_INFO_CONNECTED = 5009;				//網路連線良好


	public static final int CONN_MODE_P2P = 0;
	public static final int CONN_MODE_RLY = 1;
	/**
	 * This has the same value as CONN_MODE_P2P; CONN_MODE_UNKNOWN (-1) is the start value of
	 * m_nConnMode.
	 */
	public static final int CONN_MODE_UNKNWN = 0;
	public static final int CONN_MODE_UNKNOWN = -1;


	public static final int COMMAND_RESP_SUCCESSFUL	= 0x00;
	public static final int COMMAND_RESP_FETCH_DEVICE_INFO = 0x02;
	public static final int COMMAND_RESP_OPEN_DOOR_LOCK_1 = 0x03;
	public static final int COMMAND_RESP_OPEN_DOOR_LOCK_2 = 0x04;
	public static final int COMMAND_RESP_LIVE_VIEW_CONNECTION_FULL = 0x05;
	public static final int COMMAND_RESP_SET_ADMIN_PASSWORD = 0x06;

	public static final int COMMAND_RESP_FETCH_OPTEX_DOOR_CHIME_INFO = 1001;
	public static final int COMMAND_RESP_START_OPTEX_DI_PAIRING = 1002;
	public static final int COMMAND_RESP_SET_OPTEX_DI_NAME = 1003;
	public static final int COMMAND_RESP_DELETE_OPTEX_DI_DEVICE = 1004;
	public static final int COMMAND_RESP_SET_OPTEX_DOOR_CHIME_RINGTONE = 1005;

	public static final int COMMAND_RESP_FAIL = -1;
	public static final int COMMAND_RESP_FAIL_WRONG_ADMIN_PASSWORD = -2;


	public static final int SD_CARD_STATUS_AVAILABLE = 0;
	public static final int SD_CARD_STATUS_RECORDING = 1;
	public static final int SD_CARD_STATUS_FORMATING = 2;
	public static final int SD_CARD_STATUS_NO_CARD = 3;
	public static final int SD_CARD_STATUS_FAULT = 0x0F;
	public static final int SD_CARD_STATUS_BUSY = -1;

	public static final int VIDEO_QUALITY_MODE_2 = 2;
	public static final int VIDEO_QUALITY_MODE_3 = 3;
	public static final int VIDEO_QUALITY_MODE_4 = 4;
	public static final int ENVIRONMENT_MODE_3 = 3;
	public static final int VIDEO_BRIGHTNESS_MODE_5 = 5;
	public static final int VIDEO_BRIGHTNESS_MODE_7 = 7;
	public static final int VIDEO_FLIP_MODE_4 = 4;

	public static final int STATUS_UNKNOW = -1;
	public static final int STATUS_DISABLE = 0;
	public static final int STATUS_ENABLE = 1;

	protected static final int MAX_SIZE_IOCTRL_BUF = 5 * 1024;
	protected static final int MAX_SIZE_BUF = 512 * 1024;
	public static final int AV_TYPE_REALAV = 0x01;
	public static final int AV_TYPE_PLAYBACK = 0x02;
	public static final int AV_TYPE_DOWNLOAD = 0x03;
	public static final int AV_TYPE_PLAYBACK_LOCAL = 0x04;
	public static final byte CHANNEL_AVDATA_DtoC = 0x01;
	public static final byte CHANNEL_AVDATA_CtoD = 0x02;
	public static final byte CHANNEL_PLAYBACK_DtoC = 0x03;// 遠端回傳/AV data
	public static final byte CHANNEL_DOWNLOAD_DtoC = 0x04;// 遠端回傳/Download(pic or video) data
	protected static final byte CHANNEL_IOCTRL = 0x00;

	public static final int STATUS_INFO_AV_ONLINENUM = 5111;

	public static final int STATUS_INFO_AV_RESOLUTION = 5112;

	public static final int STATUS_INFO_CAM_INDEX_FROM_DEV = 5113;

	// Remote video recording enable
	public static final int STATUS_INFO_REMOTE_RECORDING = 5114;
	public static final int STATUS_INFO_GET_FRAME = 5115;
	public static final int STATUS_INFO_TRY_AGAIN_LATER = 5116;
	public static final int STATUS_INFO_LAST_I_FRAME = 5117;

	private static final String FIRMWARE_DOWNLOAD_URL = "https://fw.vendor.example/download/";
	private static final String WAKE_UP_URL = "https://apigw.vendor.example/cgi-bin/wakeup.cgi";

	public static final int OM_GET_ONE_PIC_FROM_STREAM = 5210;
	public static final int OM_IOCTRL_RECORD_PLAY_END = 5211;
	public static final int OM_SHOW_DEVICE_VIDEO = 5212;
	public static final int OM_SHOW_OFFLINE_PIC = 5213;
	public static final int OM_GET_ONE_PIC_TIMEOUT = 5214;
	public static final int OM_RECV_DOWNLOAD_RESP_TIMEOUT = 5215;
	public static final int OM_SNAPSHOT_DECODE = 5216;
	public static final int OM_UPDATE_LAST_PIC_FROM_STREAM = 5217;

	public final static int AUDIO_OUTPUT_MODE_SPEAKER = 0;
	public final static int AUDIO_OUTPUT_MODE_RECEIVER = 1;
	public final static int AUDIO_OUTPUT_MODE_HEADSET = 2;
	private final static int THREAD_JOIN_TIMEOUT = 500;//ms
	private final static String RULE_SECURITY_CODE = "0123456789abcdefghijklmnopqrstuvwxyz"+"ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final static int SECURITY_CODE_MAX_LENGTH = 15;		// 驗證碼最大長度
	private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";
	private static final String SCREENSHOT_SUBFOLDER_PATH = "/screenshot";
	private static final String SNAPSHOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot";
	private static final String EXTERNAL_STORAGE_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	protected static final String PREFIX_DWS_AS = "AS";
	private static final String HEXES = "0123456789ABCDEF";
	protected static boolean ms_bNetworkAvailable = false;
	private static boolean ppppInitialized = false;

	private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();

	private static String rootFolderPath;
	protected static Object m_syncObj = new Object();

	protected P2PDevBaseOpt p2pDevOpt;
	protected Features features;

	protected volatile boolean m_bGetRealPic = false;
	protected volatile boolean m_bEnterLiveView = false;
	protected volatile boolean m_bPlaybackPause = false;
	protected volatile boolean m_bPlaybackEnd = false;
	protected volatile boolean m_bDownloadEnd = false;
	protected volatile boolean m_SoundOn = true;
	protected volatile boolean m_bDownloadStart = false;
	protected volatile boolean m_finalVideoData = false;
	protected volatile boolean enablePTZ = false;
	protected volatile boolean enableIntercom = false;
	protected volatile boolean enableAES = true;
	protected volatile boolean m_bSessionKeyOk = false;
	protected volatile boolean m_bAuthRespFromDev = false;

	protected volatile boolean m_bRunning = false;

	protected int frameIndex = 0;
	protected int m_nCurCamIndex = -1;
	protected int m_nConnInfo = CONN_INFO_UNKNOWN;
	protected int m_nConnMode = CONN_MODE_UNKNOWN;
	protected int mWaitTime_ms = 0;
	protected int m_handleSession = -1;
	protected int frameRate = 0;
	protected int fwVersionInt = 0;
	protected int mcuVersionInt = 0;
	protected int frameWidth = 0;
	protected int frameHeight = 0;
	protected int batteryMode = -1;
	protected int photoNumber;
	protected int sdCardStatus;
	protected int frameNumber = 0;
	/**
	 * Integer.MAX_VALUE means no disconnect time has been set.
	 */
	protected int disconnectTimeInSec = Integer.MAX_VALUE;

	protected long _id = 0;
	protected long m_playbackUTCTime = 0;
	protected long lastSendIoTime = 0;
	protected long remainingCapacity = 0;

	protected FIFO m_fifoAudio = new FIFO();
	protected FIFO m_fifoVideo = new FIFO();
	protected FIFO m_fifoFile = new FIFO();

	protected byte m_nAVDataChannel = CHANNEL_AVDATA_DtoC;
	protected byte[] m_bytSessionKey = new byte[32];

	protected String cam_name = "";
	protected String dev_id1 = "";
	protected String view_pwd = "";
	protected String strModelOfDevInfo = "";
	protected String m_devID = "";
	protected String deviceType = null;
	protected String loginAdminPassword = null;
	protected String lowerMac = "";

	protected Handler handler;
	protected DeviceInfo deviceInfo;

	protected Bitmap snapshot = null;

	protected boolean bNeedDropPFrame = false;
	protected boolean getIFrame = false;
	protected boolean m_bStartAV = false;
	protected boolean m_bEmailAlert = false;
	protected boolean m_bEventNotify = false;
	protected boolean m_bManuRecStatus = false;
	protected boolean m_bAutoDelRec = false;
	protected boolean m_bEmailWithJPEG = false;
	protected boolean m_bSoftAP = false;
	protected boolean m_bWifiCtrl = false;
	protected boolean m_bInitAudio = false;
	protected boolean b_new_firmware = false;
	protected boolean dropAudioData = false;
	protected boolean ms_bWaitApConnected = false;

	public ModelHelperSDK mParam = new ModelHelperSDK();

	protected AudioTrack m_AudioTrack = null;
	protected HwH264Decoder m_decoder = null;

	protected ThreadDownload m_threadDownload = null;
	protected ThreadIntercom m_threadIntercom = null;
	protected ThreadPlayAudio m_threadPlayAudio = null;
	protected ThreadPlayVideo m_threadPlayVideo = null;
	protected ThreadZenreLinDownload m_threadZenreLinDownload = null;

	protected LinkedList<IAVListener> m_avListener = new LinkedList<>();
	protected LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<>();

	/**
	 * The starting value of the XOR key applied to outgoing IO data.
	 */
	private byte m_nextXorKeyForIO = 2;
	protected boolean bArmedReceived = false;

	private String packageName = null;
	private Surface displaySurface = null;

	protected ThreadConnect m_threadConnect = null;
	protected ThreadStartAV m_threadStartAV = null;

	private static final String[] OV_PREFIX_LIST = {"CO", "DO"};
	private ActivityManager activityManager = null;
	protected ThreadRecvAVData m_threadRecvAVData = null;
	protected ThreadRecvIOCtrl m_threadRecvIOCtrl = null;

	protected CustomerNameEnum customerName = CustomerNameEnum.None;

	protected Ex_IOCTRLDeviceInfoResp stDevInfo = null;

	/**
	 * The formatter is always set to the device's default zone, so the output is local time
	 * whatever the second argument is.
	 */
	private String dateToString(long time, TimeZone setToDefaultTimeZone)
	{
		Calendar calendar = setToDefaultTimeZone == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(calendar.getTime());
	}

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	float intercomAmp = -1;

	private int audioOutputMode = AUDIO_OUTPUT_MODE_SPEAKER;

	public static boolean checkDdv(String devId)
	{
		if (devId == null)
			return false;

		if (devId.startsWith("DO"))
			return true;

		return false;
	}

	public static boolean checkZenreLin(String devId)
	{
		if (devId == null)
			return false;

		if (devId.startsWith("CO"))
			return true;

		return false;
	}

	/**
	 * True for both the CO and DO prefixes, the same set as OV_PREFIX_LIST.
	 */
	public static boolean checkOvSerial(String devId)
	{
		if (devId == null)
			return false;
		if (checkZenreLin(devId) || checkDdv(devId)){
			return true;
		}
		return false;
	}

	public static boolean checkMpTest(String devId)
	{
		if (devId == null)
			return false;

		if (devId.equalsIgnoreCase("COXX-000100-KJRRF"))
			return true;

		return false;
	}

	/**
	 * Devices with the CO or DO prefix use the OV788 command set; every other ID, null included,
	 * gets GM8126.
	 */
	protected static int getCommandType(String devId)
	{
		if (checkZenreLin(devId) || checkDdv(devId))
			return COMMAND_TYPE_OV788;

		return COMMAND_TYPE_GM8126;
	}

	protected final static int COMMAND_TYPE_GM8126 = 0;
	protected final static int COMMAND_TYPE_OV788 = 1;

	HandlerThread handlerThread = new HandlerThread("HandlerThread");
	/**
	 * Reports a download timeout to the IO listeners as an empty payload.
	 */
	protected Runnable downloadTimeout = new Runnable()
	{
		@Override
		public void run()
		{
			byte[] emptyData = new byte[0];
			updateRecvIOCtrl(OM_RECV_DOWNLOAD_RESP_TIMEOUT, emptyData);
		}
	};

	private LinkedList<P2PListener> p2pListenerList = new LinkedList<>();

	public P2PDev()
	{
		initHandlerLooper();
	}

	/**
	 * Returns {status, write buffer size, read buffer size} for the channel, with the status
	 * first.
	 */
	private int[] checkP2P_BufferSize(int sessionHandle, byte AVChannelID)
	{
		int writeSize[] = new int[1];
		int readSize[] = new int[1];
		int[] tmp = new int[3];
		int ret = PPPP_APIs.PPPP_Check_Buffer(sessionHandle, AVChannelID, writeSize, readSize);
		Log.d(TAG,"checkP2P_BufferSize: \n"
				+"  m_handleSession = "+sessionHandle+"\n"
				+"  m_nAVDataChannel = "+AVChannelID+"\n"
				+"  ret = "		+ret		+"\n"
				+"  WriteSize = "+writeSize[0]+"\n"
				+"  ReadSize = "	+readSize[0]);
		tmp[0] = ret;
		tmp[1] = writeSize[0];
		tmp[2] = readSize[0];
		return tmp;
	}

	private boolean checkPPPPSessionInfo()
	{
		if (getPPPPSession() == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns a filled session only when PPPP_Check returns 0; any other value gives null.
	 */
	private st_PPPP_Session getPPPPSession() {
		st_PPPP_Session session = new st_PPPP_Session();
		int ret = PPPP_APIs.PPPP_Check(m_handleSession, session);
		if (ret == 0) {
			return session;
		} else {
			return null;
		}
	}

	// reads until the requested size is reached or a read fails
	private int readDataFromRemote(int fd, byte channel, byte [] tmpBuf, int[] readBuf, int timeout)
	{
		int[] readSize = new int[1];
		int size = 0;
		byte [] bytDataBuf = new byte[MAX_SIZE_BUF];
		int ret = -1;
		while(size < readBuf[0])
		{
			// Asks only for what is still missing, so the copy never goes past readBuf[0] bytes in
			// total.
			readSize[0] = readBuf[0] - size;
			ret = PPPP_APIs.PPPP_Read(fd, channel, bytDataBuf, readSize, timeout);
			try
			{
				// If tmpBuf is too small for the next chunk, the copy throws and the last read
				// status is returned with the partial data.
				System.arraycopy(bytDataBuf, 0, tmpBuf, size, readSize[0]);
			} catch (Exception e)
			{
				Log.e("read AV data","out of buffer size");
				return ret;
			}
			size += readSize[0];
			if (ret<0)
			{
				break;
			}
		}
		return ret;
	}

	/**
	 * PPPP_DeInitialize runs first. If it fails, ppppInitialized stays true. The codecs are
	 * released whatever the result.
	 */
	public static int deinitAll()
	{
		int ret = PPPP_APIs.PPPP_DeInitialize();
		ppppInitialized = ret == 0 ? false : true;

		AESCodec.AES_Deinit();
		H264Codec.H264CleanAllBuf();
		H264Codec.UninitCodec();
		return ret;
	}

	public static int initAll()
	{
		// ppppInitialized is true only when PPPP_Initialize returns 0. AES and H264 are
		// initialised either way.
		int ret = PPPP_APIs.PPPP_Initialize("ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML".getBytes());
		ppppInitialized = ret == 0;

		AESCodec.AES_Init();
		H264Codec.InitCodec((byte) 1);
		return ret;
	}

	/**
	 * The thread has to be started before getLooper(), which otherwise returns null. Anything
	 * posted to handler runs on this thread, not the caller's.
	 */
	private void initHandlerLooper()
	{
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper())
		{};
	}

	/**
	 * Deletes the children before the directory itself, because a directory can only be removed
	 * when empty.
	 */
	private void deleteFile(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (File child : files)
			{
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * abnormalDisconn runs on a new thread so that the caller delivering the closed-session status
	 * is not blocked by the teardown.
	 */
	private void doSomethingBeforeUpdateAVInfo(int connInfo)
	{
		if (connInfo == CONN_INFO_SESSION_CLOSED)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					abnormalDisconn();
				}
			}).start();
		}
	}

	/**
	 * Clears the auth flags and zeroes the session key so a later session cannot reuse the old
	 * key.
	 */
	private void resetAuthorizeStatus()
	{
		m_bSessionKeyOk = false;
		m_bAuthRespFromDev = false;

		// flush bytes
		Arrays.fill(m_bytSessionKey, (byte) 0);
	}

	private void resetCameraParameters()
	{
		m_bEmailAlert = false;
		m_bEventNotify = false;
		m_bManuRecStatus = false;
		m_bAutoDelRec = false;
		m_bSoftAP = false;
		bArmedReceived = false;
		m_bWifiCtrl = false;
	}

	/**
	 * Gives local-time names such as "20240105_093007_42.jpg". Milliseconds are not zero-padded,
	 * so names with different millisecond widths do not sort in time order.
	 */
	private static String getFileNameWithTime()
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);

		return String.format("%04d%02d%02d_%02d%02d%02d_%d.jpg", year, month, day, hour, minute, second, millisecond);
	}

	/**
	 * A password needs at least 8 characters with at least one upper-case and one lower-case
	 * letter; digits and symbols are not required. pwd must not be null.
	 */
	public static boolean checkPasswordStrength(String pwd)
	{
		if (pwd.length() >= 8)
		{
			char[] chars = pwd.toCharArray();
			boolean containsUpperCase = false;
			boolean containsLowerCase = false;
			for (char ch : chars)
			{
				if (Character.isUpperCase(ch))
				{
					containsUpperCase = true;
				}
				if (Character.isLowerCase(ch))
				{
					containsLowerCase = true;
				}
			}
			return containsLowerCase && containsUpperCase;
		}
		return false;
	}

	/**
	 * Formats bytes as upper-case hex, each followed by a space; for example, 0x3A becomes "3A ".
	 * It reads _length bytes from startIndex, so that range must lie within raw.
	 */
	public static String getHex(byte[] raw, int startIndex, int _length)
	{
		if (raw == null)
		{
			return null;
		}
		int length = (raw.length > _length) ? _length : raw.length;
		final StringBuilder hex = new StringBuilder(2 * length);
		int end_index = startIndex + _length;
		for (int i = startIndex; i < end_index; i++)
		{
			final byte b = raw[i];
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F))).append(" ");
		}

		return hex.toString();
	}

	/**
	 * Fills a 32-byte key by repeating a shorter key from the start. For example, a 12-byte key is
	 * copied to offsets 0 and 12, and its first 8 bytes go to offset 24. Keys longer than 32 bytes
	 * are cut to their first 32.
	 */
	private byte[] prepareAesKey(byte[] aesKey)
	{
		final int KEY_LENGTH = 32;
		byte[] b2 = new byte[KEY_LENGTH];
		if (aesKey.length < KEY_LENGTH)
		{
			for (int i = KEY_LENGTH; i > 0; i -= aesKey.length)
			{
				System.arraycopy(aesKey, 0, b2, KEY_LENGTH - i, Math.min(i, aesKey.length));
			}
		}
		else
		{
			System.arraycopy(aesKey, 0, b2, 0, KEY_LENGTH);
		}
		return b2;
	}

	/**
	 * Builds a 32-byte block: the password is copied at the start and the rest stays zero.
	 * Passwords longer than 32 bytes are cut to 32.
	 */
	private byte[] prepareInputPlainText(byte[] pw)
	{
		final int BUF_LENGTH = 32;
		byte[] buf = new byte[BUF_LENGTH];
		Arrays.fill(buf, (byte) 0);

		System.arraycopy(pw, 0, buf, 0, Math.min(buf.length, pw.length));
		if (pw.length < buf.length)
		{
			buf[pw.length] = (byte) 0x00;
		}
		return buf;
	}

	private String getSdFileName(long utc_time, int isImage, int number)
	{
		String date_s = dateToString(utc_time, TimeZone.getDefault());

		// Only isImage == 1 counts as a photo; any other value gives a video name.
		if (isImage == 1)
			return "photo_" + date_s + "-" + number + ".jpg";
		else
			return "video_" + date_s + getFileNameExtension();
	}

	private String getCloudFileName(long utc_time, int isImage, int number)
	{
		String date_s = dateToString(utc_time, TimeZone.getDefault());

		// Cloud videos are always .mp4, while SD-card videos take their extension from
		// getFileNameExtension().
		if (isImage == 1)
			return "photo_" + date_s + "-" + number + ".jpg";
		else
			return "video_" + date_s + ".mp4";
	}

	private String getScreenshotFolderPath()
	{
		String dev_id_shorten = getSavedFilesRootFolderPath();
		return dev_id_shorten + SCREENSHOT_SUBFOLDER_PATH;
	}

	/**
	 * The first 11 characters are the prefix and the 6-digit block, for example "DOAB-123456".
	 * dev_id1 must be at least 11 long.
	 */
	private String getSavedFilesRootFolderPath()
	{
		String dev_id_shorten = getDev_id1().substring(0, 11);
		return rootFolderPath + "/" + dev_id_shorten;
	}

	/**
	 * Builds the camera's SoftAP SSID from the prefix head and characters 4 to 10 of the ID. For
	 * example, "DOAB-123456-ABCDE" gives "RVDP-123456". Returns null for IDs that are neither DO
	 * nor CO.
	 */
	public static String getCameraSsid(String productID)
	{
		if (productID == null)
		{
			return null;
		}
		String ssidHead = getCameraSsidHead(productID);
		if (ssidHead == null)
		{
			return null;
		}
		String productIDPartial = productID.substring(4, 11);
		return ssidHead + productIDPartial;
	}

	public static String getCameraSsidHead(String productID)
	{
		if (productID == null)
		{
			return null;
		}
		if (checkDdv(productID))
		{
			return "RVDP";
		}
		else if (checkZenreLin(productID))
		{
			return "ZenreLin";
		}
		else
		{
			return null;
		}
	}

	/**
	 * Any of these SSID prefixes marks the phone as joined to the camera's own access point rather
	 * than the cloud. ssid must not be null.
	 */
	public static boolean isCameraAp(String ssid){
		if(ssid.startsWith("HD-") || ssid.startsWith("ZenreLin-")|| ssid.startsWith("DDV-") || ssid.startsWith("RVDP-")){    // true:SoftAP / false:Cloud
			return true;
		}else {
			return false;
		}
	}
	private boolean isOVSeries()
	{
		for (String prefix : OV_PREFIX_LIST)
		{
			if (dev_id1.startsWith(prefix))
				return true;
		}
		return false;
	}

	// finds the first DID pattern within the given text
	public static String findDidInStringArrays(String did)
	{
		// Texts shorter than one DID cannot contain a match.
		if (did == null || did.length() < 17)
		{
			return null;
		}


		Pattern ptn = Pattern.compile("[a-zA-Z]{4}-[0-9]{6}-[a-zA-Z]{5}");
		Matcher m = ptn.matcher(did);
		if (m.find())
		{
			return did.substring(m.start(), m.start() + 17);
		}

		return null;
	}

}
