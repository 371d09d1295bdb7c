/*
 * Wraps one PPPP peer-to-peer session to a device, keyed by a 17-character device ID.
 * ThreadConnect dials the ID, keeps retrying, and starts ThreadRecvIOCtrl, which passes each reply
 * to p2pDevOpt (created in setDev_id1) and from there to the listeners. Outgoing commands go
 * through sendIOCtrl, which builds a 20-byte header, encrypts it with the session key and writes
 * it to PPPP channel 0. After authorization, ThreadStartAV starts ThreadRecvAVData, which reads
 * channel 1, 3 or 4 into the audio, video and file FIFOs that ThreadPlayAudio, ThreadPlayVideo and
 * the download threads drain, while ThreadIntercom sends microphone audio back. The workers share
 * m_handleSession, m_nAVDataChannel, m_bRunning and the thread fields, and the stop methods clear
 * flags first, then join the threads and null the fields.
 */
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
import android.graphics.Matrix;
import com.lorsatec.sdk.general.FileKit;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import java.io.FileOutputStream;
import java.io.IOException;
import android.media.AudioFormat;
import android.media.AudioManager;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import java.util.List;
import android.os.SystemClock;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import java.io.FileInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import com.lorsatec.sdk.general.Base64;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudServiceReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudSnReq;
import com.lorsatec.sdk.p2p.device.ovseries.HttpCommand;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import com.decoder.util.AdpcmCodec;
import com.decoder.util.ImaAdpcmCodec;
import java.nio.ByteBuffer;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;

/**
 * P2P device for p2p connection.
 * You can open a session, send data, send audio, receive audio,
 * receive video.
 *
 */
public class P2PDev
{
	/**
	 * The tag includes the instance hash, so log lines from several devices open at once can be
	 * told apart.
	 */
	private final String TAG = P2PDev.class.getSimpleName()+"@"+Integer.toHexString(hashCode());
	private static final boolean DEBUG = false;
	/**
	 * The send methods return the literal value -5000 when there is no open, authorized session or
	 * an argument is negative, -5001 when a command needs authorization that has not happened, and
	 * -5003 when the model lacks the feature.
	 */
	public static final int ER_ANDROID_NULL = -5000;
	public static final int ER_ANDROID_WRONG_PWD = -5001;	// 密碼錯誤
	public static final int ER_ANDROID_CMD_INVALID = -5002;	// 命令無效
	public static final int ER_ANDROID_CMD_NOTSUPPORT = -5003;	// 指令不支援
	public static final int ER_ANDROID_CMD_WAS_BUSY = -5004;

	/**
	 * These states are stored in m_nConnInfo and passed as the first argument to
	 * updateAVListenerInfo. The worker threads use the literals: 5001 while dialing, 5002 with no
	 * network, 5003 for a rejected device ID, 5005 for a failed connect and 5006 when a read
	 * reports the session closed.
	 */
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
	public static final int CONN_MODE_UNKNWN = 0;
	/**
	 * m_nConnMode starts with this value and is replaced by st_PPPP_Session.getMode() once
	 * PPPP_Check succeeds after a connect.
	 */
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


	/**
	 * These are the values of sdCardStatus. getSDCardStatus returns the literal 3 (no card) when
	 * the device reports no SD capacity, and startLiveViewStream sets -1 until the next frame
	 * header reports the recording flag.
	 */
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

	/**
	 * The IO buffer size matches the 5 * 1024 buffers and size check in ThreadRecvIOCtrl, and the
	 * AV size matches the 512 KB read buffers used for channel data.
	 */
	protected static final int MAX_SIZE_IOCTRL_BUF = 5 * 1024;
	protected static final int MAX_SIZE_BUF = 512 * 1024;
	/**
	 * startAV maps these types to data channels: type 1 reads live AV on channel 1, type 2 reads
	 * playback on channel 3 and type 3 reads download data on channel 4. Any other type makes
	 * startAV return without starting anything.
	 */
	public static final int AV_TYPE_REALAV = 0x01;
	public static final int AV_TYPE_PLAYBACK = 0x02;
	public static final int AV_TYPE_DOWNLOAD = 0x03;
	public static final int AV_TYPE_PLAYBACK_LOCAL = 0x04;
	/**
	 * These are PPPP channel numbers on the one session. Channel 0 carries IO control both ways, 1
	 * carries live AV as well as ADPCM talk audio and firmware chunks sent to the device, 2
	 * carries raw PCM talk audio, and 3 and 4 carry playback and download data.
	 */
	public static final byte CHANNEL_AVDATA_DtoC = 0x01;
	public static final byte CHANNEL_AVDATA_CtoD = 0x02;
	public static final byte CHANNEL_PLAYBACK_DtoC = 0x03;// 遠端回傳/AV data
	public static final byte CHANNEL_DOWNLOAD_DtoC = 0x04;// 遠端回傳/Download(pic or video) data
	protected static final byte CHANNEL_IOCTRL = 0x00;

	/**
	 * ThreadPlayVideo sends these as status codes: 5111 with the online viewer count every 3 s,
	 * 5112 with width and height, 5114 with the recording flag every 500 ms, and 5115 after each
	 * displayed frame.
	 */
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

	/**
	 * These are passed to AV or IO listeners: 5210 once a single requested picture is decoded,
	 * 5211 when playback video runs out, 5213 after ten read timeouts on the live channel, 5214
	 * when a single-picture request gets no frames, and 5215 from downloadTimeout.
	 */
	public static final int OM_GET_ONE_PIC_FROM_STREAM = 5210;
	public static final int OM_IOCTRL_RECORD_PLAY_END = 5211;
	public static final int OM_SHOW_DEVICE_VIDEO = 5212;
	public static final int OM_SHOW_OFFLINE_PIC = 5213;
	public static final int OM_GET_ONE_PIC_TIMEOUT = 5214;
	public static final int OM_RECV_DOWNLOAD_RESP_TIMEOUT = 5215;
	public static final int OM_SNAPSHOT_DECODE = 5216;
	public static final int OM_UPDATE_LAST_PIC_FROM_STREAM = 5217;

	/**
	 * ThreadIntercom uses this mode: in mode 0 microphone samples are scaled by intercomAmp, and
	 * in mode 1 they are normalized to a mean level of 10000.
	 */
	public final static int AUDIO_OUTPUT_MODE_SPEAKER = 0;
	public final static int AUDIO_OUTPUT_MODE_RECEIVER = 1;
	public final static int AUDIO_OUTPUT_MODE_HEADSET = 2;
	private final static int THREAD_JOIN_TIMEOUT = 500;//ms
	private final static String RULE_SECURITY_CODE = "0123456789abcdefghijklmnopqrstuvwxyz"+"ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final static int SECURITY_CODE_MAX_LENGTH = 15;		// 驗證碼最大長度
	/**
	 * These paths are computed once, when the class loads, from the external storage root at that
	 * time.
	 */
	private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";
	private static final String SCREENSHOT_SUBFOLDER_PATH = "/screenshot";
	private static final String SNAPSHOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot";
	private static final String EXTERNAL_STORAGE_ROOT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	protected static final String PREFIX_DWS_AS = "AS";
	/**
	 * This is the digit table used by getHex, where a nibble value 0 to 15 indexes one character.
	 */
	private static final String HEXES = "0123456789ABCDEF";
	/**
	 * This flag is static, so one call to setNetworkAvailable affects every device. startConn does
	 * nothing while it is false, and ThreadStartAV reports 5002 and stops waiting.
	 */
	protected static boolean ms_bNetworkAvailable = false;
	/**
	 * This flag records whether the last initAll succeeded. deinitAll clears it only when the
	 * library reports success.
	 */
	private static boolean ppppInitialized = false;

	/**
	 * The recording parameters are static and shared by all instances, so setAec on any device
	 * changes echo cancellation for all of them.
	 */
	private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();

	/**
	 * This stays null until setRootFolder is called, and the screenshot and saved-file paths are
	 * built from it.
	 */
	private static String rootFolderPath;
	/**
	 * ThreadPlayVideo decodes each frame while holding this static lock, so the static software
	 * H264Codec is never driven by two instances at once, including decodeSnapshot's init and
	 * uninit calls.
	 */
	protected static Object m_syncObj = new Object();

	/**
	 * This object is created by setDev_id1. Every method that forwards to it needs setDev_id1 to
	 * have been called first, because the field starts as null.
	 */
	protected P2PDevBaseOpt p2pDevOpt;
	protected Features features;

	/**
	 * This flag is true while startGetOnePicFromRealStream is waiting for one I-frame.
	 * ThreadRecvAVData and ThreadPlayVideo stop after the first I-frame instead of streaming.
	 */
	protected volatile boolean m_bGetRealPic = false;
	protected volatile boolean m_bEnterLiveView = false;
	protected volatile boolean m_bPlaybackPause = false;
	/**
	 * When this is set and the video FIFO is empty on playback channel 3, ThreadPlayVideo reports
	 * 5211 and exits. ThreadRecvAVData also gives up after three more read timeouts.
	 */
	protected volatile boolean m_bPlaybackEnd = false;
	protected volatile boolean m_bDownloadEnd = false;
	/**
	 * When this is false, ThreadRecvAVData drops audio packets instead of queuing them.
	 */
	protected volatile boolean m_SoundOn = true;
	protected volatile boolean m_bDownloadStart = false;
	protected volatile boolean m_finalVideoData = false;
	protected volatile boolean enablePTZ = false;
	protected volatile boolean enableIntercom = false;
	protected volatile boolean enableAES = true;
	/**
	 * isViewPwdOK combines the two authorization flags below. ThreadConnect stops retrying when
	 * the device has replied but the key was not accepted.
	 */
	protected volatile boolean m_bSessionKeyOk = false;
	protected volatile boolean m_bAuthRespFromDev = false;

	/**
	 * ThreadConnect sets this flag to true and stopConn sets it to false. Every worker loop checks
	 * it, so clearing it makes all of them wind down.
	 */
	protected volatile boolean m_bRunning = false;

	protected int frameIndex = 0;
	/**
	 * A value of -1 means no camera is selected, so sendIOCtrl_chgCamIndex sends no stop command
	 * before starting the first camera.
	 */
	protected int m_nCurCamIndex = -1;
	protected int m_nConnInfo = CONN_INFO_UNKNOWN;
	protected int m_nConnMode = CONN_MODE_UNKNOWN;
	protected int mWaitTime_ms = 0;
	/**
	 * A negative value means there is no session. A failed PPPP_Connect leaves its negative error
	 * code here until the next attempt.
	 */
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
	protected int disconnectTimeInSec = Integer.MAX_VALUE;

	protected long _id = 0;
	protected long m_playbackUTCTime = 0;
	/**
	 * sendIOCtrl uses this value to keep at least 30 ms between commands to OV-prefixed devices.
	 */
	protected long lastSendIoTime = 0;
	protected long remainingCapacity = 0;

	/**
	 * The audio and video FIFOs hold whole frames, each with its 16-byte frame header. The file
	 * FIFO holds frame data with the header already removed, for download and playback writers.
	 */
	protected FIFO m_fifoAudio = new FIFO();
	protected FIFO m_fifoVideo = new FIFO();
	protected FIFO m_fifoFile = new FIFO();

	/**
	 * This is the PPPP channel that AV reads use: 1 for live, 3 for playback and 4 for download.
	 * startAV, startGetOnePicFromRealStream and startZenreLinDownload set it.
	 */
	protected byte m_nAVDataChannel = CHANNEL_AVDATA_DtoC;
	/**
	 * The key is 32 bytes, but DecryptPacket and EncryptPacket pass a key length of 16 to
	 * AESCodec, so only the first 16 bytes take part. resetAuthorizeStatus zeroes the key before
	 * each connect.
	 */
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

	/**
	 * When this is set, ThreadPlayVideo drops queued frames once a backlog builds, to keep live
	 * view close to real time.
	 */
	protected boolean bNeedDropPFrame = false;
	/**
	 * This flag becomes true once an I-frame reaches the decoder. The hardware path decodes
	 * nothing before that, and single-picture mode stops on it.
	 */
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

	/**
	 * Both listener lists are guarded by synchronizing on the list itself. Listeners are called
	 * from the newest to the oldest.
	 */
	protected LinkedList<IAVListener> m_avListener = new LinkedList<>();
	protected LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<>();

	/**
	 * This is the rolling XOR key for encrypted IO packets. It starts at 2 and is replaced after
	 * every IO packet with payload, so the device must see the packets in the same order they were
	 * built.
	 */
	private byte m_nextXorKeyForIO = 2;
	protected boolean bArmedReceived = false;

	private String packageName = null;
	private Surface displaySurface = null;

	protected ThreadConnect m_threadConnect = null;
	protected ThreadStartAV m_threadStartAV = null;

	/**
	 * These are the same two prefixes that checkZenreLin and checkDdv test. isOVSeries walks this
	 * list instead of calling them.
	 */
	private static final String[] OV_PREFIX_LIST = {"CO", "DO"};
	private ActivityManager activityManager = null;
	protected ThreadRecvAVData m_threadRecvAVData = null;
	protected ThreadRecvIOCtrl m_threadRecvIOCtrl = null;

	protected CustomerNameEnum customerName = CustomerNameEnum.None;

	protected Ex_IOCTRLDeviceInfoResp stDevInfo = null;

	/**
	 * Formats a millisecond time as the 14 digits yyyyMMddHHmmss in the default time zone. Both
	 * Calendar factories and the formatter use the default zone, so the second argument does not
	 * change the result.
	 */
	private String dateToString(long time, TimeZone setToDefaultTimeZone)
	{
		Calendar calendar = setToDefaultTimeZone == null ? Calendar.getInstance() : Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * The formatter is built with Locale.US so the digits are always ASCII, whatever locale the
	 * device uses.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	/**
	 * A value of -1 means unset. startIntercom then replaces it with the default gain, while
	 * setIntercomAmp(0) resets it to that default directly.
	 */
	float intercomAmp = -1;

	private int audioOutputMode = AUDIO_OUTPUT_MODE_SPEAKER;

	/**
	 * Returns true for IDs starting with "DO" and false for null. Together with checkZenreLin,
	 * this decides which device family the instance talks to.
	 */
	public static boolean checkDdv(String devId)
	{
		if (devId == null)
			return false;

		if (devId.startsWith("DO"))
			return true;

		return false;
	}

	/**
	 * Returns true for IDs starting with "CO" and false for null.
	 */
	public static boolean checkZenreLin(String devId)
	{
		if (devId == null)
			return false;

		if (devId.startsWith("CO"))
			return true;

		return false;
	}

	/**
	 * Returns true for either OV prefix. isOvSerial applies the same test to this instance's ID.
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

	/**
	 * Returns true only for one fixed device ID, compared without regard to case.
	 */
	public static boolean checkMpTest(String devId)
	{
		if (devId == null)
			return false;

		if (devId.equalsIgnoreCase("COXX-000100-KJRRF"))
			return true;

		return false;
	}

	/**
	 * Returns 1 for OV-prefixed IDs and 0 for the rest. requestDownloadEvent chooses between a
	 * direct IO request and startAV based on this value.
	 */
	protected static int getCommandType(String devId)
	{
		if (checkZenreLin(devId) || checkDdv(devId))
			return COMMAND_TYPE_OV788;

		return COMMAND_TYPE_GM8126;
	}

	protected final static int COMMAND_TYPE_GM8126 = 0;
	protected final static int COMMAND_TYPE_OV788 = 1;

	/**
	 * Each instance owns this looper thread, which the constructor starts. Delayed work such as
	 * downloadTimeout and the deferred stopIntercom runs on it instead of the caller's thread.
	 */
	HandlerThread handlerThread = new HandlerThread("HandlerThread");
	/**
	 * requestDownloadEvent posts this with a 5-second delay. When it runs, IO listeners receive
	 * OM_RECV_DOWNLOAD_RESP_TIMEOUT with a zero-length array.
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

	/**
	 * The handler must exist before any delayed request is posted, so it is set up at
	 * construction.
	 */
	public P2PDev()
	{
		initHandlerLooper();
	}

	/**
	 * Returns {PPPP_Check_Buffer result, bytes waiting to be written, bytes waiting to be read}.
	 * Callers look at index 2 to see whether stale data is queued on the channel.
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

	/**
	 * The handle is valid only while the library can report session info for it.
	 */
	private boolean checkPPPPSessionInfo()
	{
		if (getPPPPSession() == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * PPPP_Check fills the session object and returns 0 for a live handle. Any other result is
	 * reported as null.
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
		// readBuf[0] is the number of bytes wanted. Each PPPP_Read asks for the remainder and
		// copies what arrived to tmpBuf at the running offset. For example, a 100-byte request
		// that gets 60 and then 40 ends with 100 bytes. The loop ends once a read returns a
		// negative code, and the last result is returned.
		int[] readSize = new int[1];
		int size = 0;
		byte [] bytDataBuf = new byte[MAX_SIZE_BUF];
		int ret = -1;
		while(size < readBuf[0])
		{
			readSize[0] = readBuf[0] - size;
			ret = PPPP_APIs.PPPP_Read(fd, channel, bytDataBuf, readSize, timeout);
			try
			{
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
	 * Tears down the library and the static AES and H.264 codecs that all instances share. Call it
	 * only when no device is connected.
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

	/**
	 * Must run once, before any connect. It initializes the library with the fixed byte string
	 * shown, then the AES codec and the software H.264 codec. A return value of 0 means success.
	 */
	public static int initAll()
	{
		int ret = PPPP_APIs.PPPP_Initialize("ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML".getBytes());
		ppppInitialized = ret == 0;

		AESCodec.AES_Init();
		H264Codec.InitCodec((byte) 1);
		return ret;
	}

	/**
	 * start() must come before getLooper(), which blocks until the thread has a looper. The
	 * handler then runs posted work on that thread.
	 */
	private void initHandlerLooper()
	{
		handlerThread.start();

		handler = new Handler(handlerThread.getLooper())
		{};
	}

	/**
	 * Deletes children before the directory itself, because File.delete removes only empty
	 * directories.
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
	 * abnormalDisconn joins the worker threads through waitThreadStop. The session-closed report
	 * comes from those same workers, so running abnormalDisconn inline would make a thread wait on
	 * itself. A new thread avoids that.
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
	 * Clearing the key and both flags before each connect attempt means isAuthorized stays false
	 * until the new session's key is accepted.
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
	 * Requires at least 8 characters with at least one upper-case and one lower-case letter. For
	 * example "abcdEFGH" passes, while "abcdefgh" and "ABCD1234" fail.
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
	 * Each byte becomes two upper-case hex digits and a space, so {0x0A, 0xFF} gives "0A FF ". The
	 * computed length only sizes the builder. The loop reads _length bytes from startIndex, so the
	 * caller must keep that range inside raw.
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
	 * Builds a 32-byte key by repeating aesKey. For a 10-byte key, i takes the values 32, 22, 12
	 * and 2, copying 10 bytes to offsets 0, 10 and 20 and then 2 bytes to offset 30. Keys of 32
	 * bytes or more are cut to their first 32.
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
	 * The buffer is already zero, so a 5-byte input gives those 5 bytes followed by 27 zero bytes.
	 * Inputs longer than 32 bytes are cut to 32.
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

	/**
	 * isImage 1 gives photo_<14 digits>-<number>.jpg. Any other value gives video_<14 digits> with
	 * getFileNameExtension, which is .mp4 for OV prefixes and .avi otherwise.
	 */
	private String getSdFileName(long utc_time, int isImage, int number)
	{
		String date_s = dateToString(utc_time, TimeZone.getDefault());

		if (isImage == 1)
			return "photo_" + date_s + "-" + number + ".jpg";
		else
			return "video_" + date_s + getFileNameExtension();
	}

	/**
	 * This is the same naming as getSdFileName, except that cloud videos always end in .mp4.
	 */
	private String getCloudFileName(long utc_time, int isImage, int number)
	{
		String date_s = dateToString(utc_time, TimeZone.getDefault());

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
	 * The first 11 characters of a 4-6-5 device ID are the prefix, the dash and the six digits, so
	 * "ABCD-123456-EFGHI" uses the folder ABCD-123456. The ID must be at least 11 characters long.
	 */
	private String getSavedFilesRootFolderPath()
	{
		String dev_id_shorten = getDev_id1().substring(0, 11);
		return rootFolderPath + "/" + dev_id_shorten;
	}

	/**
	 * Combines the family head with characters 4 to 10 of the ID. A "DO" ID of the form
	 * "DOAB-123456-XXXXX" gives "RVDP-123456", which matches one of the prefixes isCameraAp
	 * accepts. Other prefixes give null.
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
	 * An SSID starting with one of these prefixes is the device's own access point rather than a
	 * home network.
	 */
	public static boolean isCameraAp(String ssid){
		if(ssid.startsWith("HD-") || ssid.startsWith("ZenreLin-")|| ssid.startsWith("DDV-") || ssid.startsWith("RVDP-")){    // true:SoftAP / false:Cloud
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Gives the same result as isOvSerial, using the prefix list.
	 */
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
		// The pattern is 4 letters, 6 digits and 5 letters with dashes, 17 characters in total.
		// Inputs shorter than that cannot match and return null early. For "id=ABCD-123456-EFGHI;"
		// the result is "ABCD-123456-EFGHI".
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

	/**
	 * Builds a 4-byte stream header, a 16-byte frame header and the payload. Bytes 0-2 hold the
	 * little-endian length 16+Size, byte 3 is overwritten with stream type 3, byte 5 holds 5, byte
	 * 7 holds the codec, bytes 9-11 come from ifi and bytes 12-15 hold Size. The packet goes to
	 * channel 1, and a null Data sends nothing and returns -1.
	 */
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
		// Byte 3 replaces the top byte of the length, so the length field only holds values below
		// 2^24.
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
			// EncryptPacket reads byte 3 as type 3, which leaves the payload as it is, and
			// AES-encrypts only the 16 header bytes.
			EncryptPacket(szSendDataWithHead, szSendDataWithHead.length);
			nRet = PPPP_APIs.PPPP_Write(nSID, (byte) 0x01, szSendDataWithHead, szSendDataWithHead.length);

		}

		System.out.println(" sendData(PPPP_Write) nRet=" + nRet);
		return nRet;

	}

	/**
	 * Uses the same layout as sendAudioDataToDevice, but with byte 4 set to 0xff and byte 5 to 4,
	 * and it writes to channel 2. ThreadIntercom uses it to send raw PCM to devices outside the OV
	 * prefixes.
	 */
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

	/**
	 * The folder is relative to the external storage root. The screenshot and saved-file paths are
	 * built on it.
	 */
	public static void setRootFolder(String folderPath) {
		rootFolderPath = EXTERNAL_STORAGE_ROOT_FOLDER_PATH + "/" + folderPath;
	}

	/**
	 * Scales the bitmap to the requested size with a matrix and filtering. For example, 640x480 to
	 * 640x360 uses factors 1.0 and 0.75.
	 */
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
		// The packet starts with a 16-byte frame or IO header, without the 4-byte stream header.
		// The header is AES-128 decrypted in place with the first 16 key bytes, its size field
		// must give exactly 16 + dataSize bytes, and the payload is then XORed with the key stored
		// in the header. A wrong size or failed AES returns -2, and an unknown type returns -1
		// with the packet left as it is.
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
			// A 1040-byte packet passes only if the decrypted header says 1024 bytes of data. Any
			// other value means the key or framing does not match, and the payload is left
			// unXORed.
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
		// Packets shorter than 20 bytes have no full header, so they are sent as they are.
		if (nSizepacket < 20) {
			return;
		}

		AVStreamIOHead streamioHead = new AVStreamIOHead();
		streamioHead.setData(pbyPacket);

		switch (streamioHead.getStreamIOType()) {
		// Video and firmware (type 5) packets store an XOR key of 0, so their payload goes out
		// unchanged and only the header is encrypted.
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
				// The next key is byte 0 (the low byte of the length) XOR the current key. For
				// example, an 8-byte payload has length 24 (0x18), and 0x18 ^ 0x02 = 0x1A becomes
				// the key for the next IO packet.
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
		// If AES fails, the header is left unencrypted in the buffer, and the packet is still sent
		// by the caller.
		int nRet = AESCodec.AES_Encrypt(128, Input, 16, m_bytSessionKey, 16, Output);
		if (nRet > 0) {
			System.arraycopy(Output, 0, pbyPacket, 4, 16);
		}
	}

	/**
	 * An open session is force-closed first, so startConn starts from a clean state. If
	 * ThreadConnect still exists, startConn only flags a manual reconnect.
	 */
	public void Reconnect(int timeOut) {
		if (isConnected()) {
			stopConn(true);
		}
		startConn(timeOut);
	}

	// 處理異常斷線時使用：釋放資源，停止並等待執行緒結束
	public synchronized void abnormalDisconn() {
		// Runs on its own thread after a worker reports a closed session. It releases resources,
		// stops and joins every worker and marks the handle as -1. It holds this object's lock,
		// the same one waitThreadStop uses.
		m_bGetRealPic = false;
		p2pDevOpt.releaseResources();
		if (m_handleSession < 0) {
			return;
		}
		waitThreadStop();
		m_bStartAV = false;
		m_handleSession = -1;

	}

	/**
	 * Null and duplicate listeners are ignored. Notifications go from the most recently added
	 * listener to the first.
	 */
	public void addP2PListener(P2PListener p2pListener) {
		if (p2pListener != null && !p2pListenerList.contains(p2pListener)) {
			p2pListenerList.addLast(p2pListener);
		}
	}

	@Deprecated
	public void assembleUID() {

		// m_devID is the ID that startConn checks and ThreadConnect dials. Within this class it is
		// set only here.
		m_devID = dev_id1;

	}

	/**
	 * This calls the library's connect-break routine, which takes no session handle. stopConn uses
	 * it when no session is open yet.
	 */
	public void breakAllConnect() {
		PPPP_APIs.PPPP_Connect_Break();
	}

	public boolean checkIfDownloadEnd() {
		return m_bDownloadEnd;
	}

	/**
	 * Drains stale data from the AV channel before a new stream starts. While the library reports
	 * bytes waiting and failures are at most nLimit, it reads a 4-byte header and then the body it
	 * describes, discards both and waits 40 ms. With nLimit 10, the 11th failed read makes it
	 * force-close the session.
	 */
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
			// This 4-byte header holds the stream type and body length that streamioHead decodes
			// for the next read.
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

		if (nCount > nLimit) {
			PPPP_APIs.PPPP_ForceClose(m_handleSession);
		}
	}

	/**
	 * Returns a new array holding array1 followed by array2. Neither input may be null.
	 */
	protected byte[] combinedByteArrays(byte[] array1, byte[] array2) {

		byte[] allBytes = new byte[array1.length + array2.length];

		System.arraycopy(array1, 0, allBytes, 0, array1.length);

		System.arraycopy(array2, 0, allBytes, array1.length, array2.length);
		return allBytes;
	}

	/**
	 * Synchronized with initAudioDev, so a track is never released while another thread is
	 * creating one. Stop and flush apply only while the track is playing, and release always
	 * follows.
	 */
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

	/**
	 * OV devices keep downloads under record/<11-character ID>, while the others use
	 * getStoragePath, which is record/HD-<middle part of the ID>.
	 */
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

	/**
	 * Stores what isAppOnForeground needs. Until this is called, that check always reports the
	 * foreground.
	 */
	public void enableDisconnectInBackground(ActivityManager activityManager, String className, int disconnectTimeInSec) {
		this.activityManager = activityManager;
		this.packageName = className;
		this.disconnectTimeInSec = disconnectTimeInSec;
	}

	


	/**
	 * The fetch and set methods that forward to p2pDevOpt get their behaviour from the object
	 * setDev_id1 chose for the ID prefix.
	 */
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

	/**
	 * Returns the receive thread's running average in bytes per second, or 0 when no AV receive
	 * thread exists.
	 */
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

	/**
	 * Builds record/<11-character ID>/cloud. The ID must be at least 11 characters long.
	 */
	public String getCloudFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/cloud";
	}

	public int getConnInfo() {
		return m_nConnInfo;
	}

	/**
	 * The decoder is created lazily. ThreadPlayVideo releases it and sets the field back to null
	 * when it exits, so the next call builds a fresh one.
	 */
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

	/**
	 * Sends IO type 234 with an empty payload.
	 */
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

	

	/**
	 * Base of the firmware server's URLs: the setting firmware.url, else the code's address.
	 */
	private static String firmwareServerUrl() {
		// The system property is read on every call, so changing it affects URLs built later.
		return System.getProperty("firmware.url", "https://firmware.example/download/OV788/");
	}

	public String getFirmwareFilePath() {
		return getFirmwareFolderPath() + "/" + "fw.bin";
	}

	/**
	 * The URL has one of three shapes: base/<4-character prefix>/<fixed folder>/<image_file> for
	 * one special device type, base/<prefix>/<deviceType>/<mcuVersionInt / 1000>/<image_file> when
	 * isRFSupported, and base/<prefix>/<deviceType>/<image_file> otherwise. For example,
	 * mcuVersionInt 2015 adds the folder 2.
	 */
	public String getFirmwareFileUrl(File onLineVer) {

		if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return  firmwareServerUrl() + getDev_id1().substring(0, 4) + "/SAPPES/" + parseXMLTag(onLineVer, "image_file");
		}

		if (isRFSupported()) {
			// Integer division keeps only the thousands, so MCU versions 2000 to 2999 share one
			// folder.
			return  firmwareServerUrl() + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + (mcuVersionInt / 1000) + "/" + parseXMLTag(onLineVer, "image_file");
		}
		return firmwareServerUrl() + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(onLineVer, "image_file");


	}

	public String getFirmwareFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/firmware";
	}

	/**
	 * Follows the same three URL shapes as getFirmwareFileUrl, but reads the image_md5 tag instead
	 * of image_file.
	 */
	public String getFirmwareMD5FileUrl(File onLineVer) {
		if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return  firmwareServerUrl() + getDev_id1().substring(0, 4) + "/SAPPES/" + parseXMLTag(onLineVer, "image_md5");
		}

		if (isRFSupported()) {
			return firmwareServerUrl() + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + (mcuVersionInt / 1000) + "/" + parseXMLTag(onLineVer, "image_md5");
		}
		return firmwareServerUrl() + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(onLineVer, "image_md5");
	}

	public String getFirmwareVersionFilePath() {
		return getFirmwareFolderPath() + "/" + "version.xml";
	}

	/**
	 * Uses the same folder rules as getFirmwareFileUrl and points at version.xml, which
	 * isFileVersionGreater later reads from the local copy.
	 */
	public String getFirmwareVersionFileUrl() {

		if (deviceType != null && deviceType.equalsIgnoreCase("SAPP-ES")) {
			return firmwareServerUrl() + getDev_id1().substring(0, 4) + "/SAPPES/version.xml";
		}


		if (isRFSupported()) {
			Log.v("hsc", "mcuVersionInt = " + mcuVersionInt);
			return firmwareServerUrl() + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + (mcuVersionInt / 1000) + "/" + "version.xml";
		}
		return firmwareServerUrl() + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + "version.xml";


	}

	/**
	 * Returns height divided by width once a frame size is known, for example 720/1280 = 0.5625.
	 * Before that it falls back to 0.55 for OV prefixes and 0.75 for the rest.
	 */
	public float getFrameAspectRatio() {
		if(frameHeight > 0 && frameWidth > 0) {
			return (float) frameHeight / (float) frameWidth;
		}
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1())) ? 0.55f : (float) 3 / (float) 4;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	/**
	 * Only OV-prefixed devices report frameRate; the others always give 0.
	 */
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

	/**
	 * Returns {bytes waiting to be written, bytes waiting to be read} on the current AV channel.
	 */
	public int[] getPpppBuffer() {

		int[] wSize = new int[1];
		int[] rSize = new int[1];
		int[] rtn = new int[2];

		PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, wSize, rSize);
		rtn[0] = wSize[0];
		rtn[1] = rSize[0];

		return rtn;
	}

	/**
	 * Returns the receive thread's nExitTick0, which is its creation time until stopThread
	 * replaces it with the stop time. Without a thread the result is -1.
	 */
	public long getReceiveStartTime() {
		return m_threadRecvAVData != null?m_threadRecvAVData.nExitTick0:-1;
	}

	public long getRemainingCapacity() {
		return remainingCapacity;
	}

	public String getRootFolderPath() {
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11);
	}

	/**
	 * Reports 3 (no card) unless device info shows a positive total SD capacity.
	 */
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

	/**
	 * A three-part ID such as "ABCD-123456-EFGHI" maps to record/HD-123456. Other IDs map to
	 * record itself. Only the last directory level is created here, and the returned path always
	 * ends with a slash.
	 */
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

    public String getVersionCodeFromFile(File _xml_file) 	{
        try {
            // Splits the last four decimal digits of the version tag into single digits, so 12345
            // becomes 2345 and then 2, 3, 4 and 5. A missing tag gives parseInt(null), whose
            // exception is caught, and the method returns null.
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

    /**
     * OV devices return an empty name. The playback checks compare this value with ".mp4" and
     * ".avi", so for OV IDs neither branch applies.
     */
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

    /**
     * Returns false if a track already exists, so callers must call deinitAudioDev first, as
     * ThreadPlayAudio does. _channel 1 selects stereo and any other value mono. _audio_fomat 1
     * selects 16-bit and any other value 8-bit. ThreadPlayAudio passes 16000, 0, 1 for OV devices,
     * which gives 16 kHz mono 16-bit.
     */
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
        // getMinBufferSize reports unsupported rate or format combinations with these error
        // values, and the track is then not created.
        if( (miniBufSize == AudioTrack.ERROR_BAD_VALUE)||(miniBufSize == AudioTrack.ERROR) ) {
            return false;
        }

        try {
            int nAudioMode = AudioManager.STREAM_MUSIC;
            // OV devices with two-way talk use the stream type from the shared recording
            // parameters. All other cases play on STREAM_MUSIC.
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

    /**
     * Runs on a separate thread so the caller does not block on this object's lock, which startAV
     * and the stop methods also hold. A zero frame size falls back to 640x480. If init fails, it
     * retries once after 300 ms.
     */
    protected void initHwH264Decoder() {
        Log.d(TAG, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (P2PDev.this) {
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

    /**
     * Returns true when enableDisconnectInBackground was never called. It returns false when the
     * process list cannot be read or the app's process is not in the foreground.
     */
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

    /**
     * OV devices support audio except one fixed "CO" device type. Other devices use the model
     * table in mParam.
     */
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

    /**
     * The handle must be non-negative, and the library must still recognise it. A handle left over
     * from a dropped session fails the second test.
     */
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

    /**
     * True only while a ThreadDownload exists and reports that it is downloading.
     */
    public boolean isDownload() { return m_threadDownload != null && m_threadDownload.isDownloading(); }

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

    /**
     * Compares the last four digits of the file's version with fwVersionInt. For example, a tag of
     * 10640 gives 640, which is greater than a firmware value of 639. The result is false while
     * the firmware version is still 0 (unknown), or when the file cannot be parsed.
     */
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

    /**
     * Supported for model numbers 6, 7, 8, 9 and 11 from mParam, and for any "DO"-prefixed device.
     */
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

    /**
     * Returns true for both null and empty strings. startConn uses it to refuse an empty device
     * ID.
     */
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

    /**
     * The IO receiver counts as alive only if it exists, its thread is running and it has not been
     * asked to stop.
     */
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

    /**
     * Requires mParam's auto-upgrade flag and device info from the device. The answer then comes
     * from that info's own upgrade check.
     */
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

    /**
     * Returns 0 when the device replied and the key was accepted, 1 when the device replied but
     * authorization failed (a wrong password), and -2 while no reply has arrived. It returns -1
     * when authorized without a reply flag.
     */
    public int isViewPwdOK() {
        if (m_bAuthRespFromDev) {
            return isAuthorized() ? 0 : 1;
        } else {
            return isAuthorized() ? -1 : -2;
        }
    }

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

    /**
     * This list of device types decides whether wakeUp applies to the device.
     */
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

    public void manuel_stopDownload(boolean mainCamera) {
        // First the flags are cleared without a lock so the download and receive loops begin to
        // exit. Then, under the lock, each thread is stopped, joined and nulled, and queued file
        // data is dropped.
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

    protected void newThreadDownload(int camIndex) {
        Log.d(TAG, "newThreadDownload: ");
        // Only creates the thread; the caller must start it.
        m_threadDownload = new ThreadDownload(this, getDev_id1(), getParam(), m_playbackUTCTime, camIndex);
    }

    /**
     * Null and already registered listeners are ignored. The list lock also guards the
     * reverse-order notification loops.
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

    /**
     * Central command path. Negative sizes or types return -5000. Any stream type other than 1 or
     * 6 needs authorization, or the result is -5001. OV devices get at least 30 ms between
     * commands; for example, a send 12 ms after the last one first sleeps 18 ms. The packet is
     * written to channel 0 and the library's result is returned.
     */
    protected int sendIOCtrl(int nSessionHandle, int nIOCtrlType, byte[] pbIOCtrlData, int nIOCtrlDataSize, int nStreamIOType) {
        if (nIOCtrlDataSize < 0 || nIOCtrlType < 0) {
            return -5000;
        }

        // stream IO types 1 and 6 are used before authorization
        if (nStreamIOType != 6
                && nStreamIOType != 1
                && !isAuthorized()) {
            return -5001;
        }
        if (isOvSerial()) {
            // uptimeMillis does not jump with wall-clock changes, and abs guards against
            // lastSendIoTime coming from another thread's later call.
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

        // For type 47 with 40 bytes of data, the packet is 60 bytes. Bytes 0-2 are 38 00 00
        // (length 56), byte 3 is the stream type 4, bytes 4-5 are 2F 00 and bytes 6-7 are 28 00,
        // and the data starts at byte 20.
        int nPktSize = 20 + nIOCtrlDataSize;
        byte pbPktData[] = new byte[nPktSize];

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

        // The data-size field holds only 16 bits, and it stays 0 when no data array is given.
        if (pbIOCtrlData != null) {
            //content size
            pbPktData[6] = (byte) nIOCtrlDataSize;
            pbPktData[7] = (byte) (nIOCtrlDataSize >>> 8);

            System.arraycopy(pbIOCtrlData, 0, pbPktData, 20, nIOCtrlDataSize);
        }
        // Stream types 1 and 6 are sent before a session key exists, so they are never encrypted.
        // Everything else is encrypted whenever enableAES is on.
        if (enableAES && nStreamIOType != 6 && nStreamIOType != 1) {
            EncryptPacket(pbPktData, nPktSize);
        }

        int nRet = PPPP_APIs.PPPP_Write(nSessionHandle, (byte) 0, pbPktData, nPktSize);
        Log.d(TAG, "sendIOCtrl(): nRet=" + nRet
                + ", handleSession=" + nSessionHandle
                + ", nStreamIOType=" + nStreamIOType
                + ", nIOCtrlType=0x" + Integer.toHexString(nIOCtrlType)
        );
        return nRet;
    }

    /**
     * Sends on stream type 1, which is allowed before authorization and never encrypted.
     */
    protected int sendAuthCtrl_outer(int nIOCtrlType, byte[] pbIOCtrlData, int nIOCtrlDataSize) {
        return sendIOCtrl(m_handleSession, nIOCtrlType, pbIOCtrlData, nIOCtrlDataSize, 1);
    }

    /**
     * Sends an authorization request on stream type 6 with IO type 0 and no payload, a 20-byte
     * packet.
     */
    protected int sendAuthRequest_outer() {
        return sendIOCtrl(m_handleSession, 0, null, 0, 6);
    }

    /**
     * Sends IO type 198 and does not check the session first, so without a session the library's
     * error is returned.
     */
    public int sendIOCtrl_DoorbellSpeakerVolume(int volumn) {
        byte[] data = new Ex_IOCTRLDoorbellSpeakerVolume().setOutVolume(volumn);
        return sendIOCtrl(m_handleSession, 198, data, data.length, 4);
    }

    public int sendIOCtrl_LightingControl(byte[] data) {
        DebugName.Debug(DebugName.LIGHTING, "sendIOCtrl_LightingControl", "Ex_IOCTRL_LIGHTING");
        return sendIOCtrl_outer(208, data, data.length);
    }

    /**
     * Returns -5003 when mParam says the model has no light switch. Otherwise it sends IO type 192
     * through the private overload with value 0.
     */
    public int sendIOCtrl_LightControl(boolean b) {
        if (mParam.isSupportLightSwitch()) {
            return sendIOCtrl_LightControl(b, (byte) 0);
        }
        return -5003;

    }

    /**
     * Sends IO type 194, or returns -5000 without a connected, authorized session.
     */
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

    /**
     * Values outside 0..1 are sent as 0, and the request is 8 bytes of IO type 212.
     */
    public int sendIOCtrl_InstantAlarm(int instantAlarmStatus) {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        data[0] = (instantAlarmStatus >= 0 && instantAlarmStatus <= 1) ? (byte) instantAlarmStatus : 0;
        return sendIOCtrl_outer(212, data, data.length);

    }

    /**
     * Checks the session first, which gives -5000, then model support, which gives -5003, before
     * sending IO type 162.
     */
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

    /**
     * Uses the same checks as the motion-mask query, then sends IO type 114.
     */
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

    /**
     * Sends an 8-byte zero request of IO type 152.
     */
    public int sendIOCtrl_fetchDoorChimeRingtone() {
        byte[] data = new byte[8];
        return sendIOCtrl(m_handleSession, 152, data, data.length, 4);
    }

    /**
     * Sends IO type 97 with the ringtone encoded by Ex_IOCTRLDoorChimeRingtone.
     */
    public int sendIOCtrl_SetDoorChimeRingtone(int ringtone) {
        Ex_IOCTRLDoorChimeRingtone ex_ioctrlDoorChimeRingtone = new Ex_IOCTRLDoorChimeRingtone();
        ex_ioctrlDoorChimeRingtone.setRF433DoorChimeRingtone(ringtone);
        byte[] data = ex_ioctrlDoorChimeRingtone.getBytes();
        return sendIOCtrl(m_handleSession, 97, data, data.length, 4);
    }

    //send firmware file
    public int sendFirmwareFile(int size, byte[] packet, int length, int timeout) {
        // Requires a session, authorization and non-negative sizes, or the result is -5000. Each
        // chunk goes out as stream type 5 on channel 1, with the chunk length in bytes 12-15 and
        // the total image size in bytes 16-19, both little-endian.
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

        // EncryptPacket treats type 5 as having XOR key 0, so only the 16 header bytes are
        // encrypted.
        if (enableAES)
            EncryptPacket(pbPktData, nPktSize);

        int nRet = PPPP_APIs.PPPP_Write(m_handleSession, (byte) 1, pbPktData, nPktSize);
        try {
            // The 80 ms pause after each write limits how fast a caller looping over chunks can
            // send.
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * Sends IO type 1 with the channel, resolution and quality encoded by Ex_IOCTRLAVStream.
     */
    public int sendIOCtrl_PlayVideo(int channel, int resolution, int quality) {
        Ex_IOCTRLAVStream ex_ioctrlavStream = new Ex_IOCTRLAVStream(channel, resolution, quality);
        byte[] tmp = ex_ioctrlavStream.getBytes();
        return sendIOCtrl(m_handleSession, 1, tmp, tmp.length, 4);
    }

    public void sendIOCtrl_chgCamIndex(int nCamIndex, boolean bAudioMute) {
        // Does nothing for the camera already selected. Otherwise it stops the previous camera's
        // video, plus audio when bAudioMute is set, then starts the new one with 10 ms gaps
        // between commands. A negative index only stops.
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
        // Valid only on download channel 4, which startAV type 3 sets. It sends IO type 7 with the
        // current camera index, used for both camera fields, and m_playbackUTCTime. ThreadStartAV
        // uses command 16.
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
     * The password is saved before sending, and its first 32 bytes go into a 40-byte zeroed
     * payload of IO type 47. getBytes uses the platform's default charset.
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
     * Each code occupies a 32-byte slot; a longer code is cut to 32 bytes.
     */
    public int requestSetSecurityCode(String oldSecurityCode, String newSecurityCode) {
        // The request is IO type 21 with the old code at bytes 0-31 and the new code at 32-63,
        // each zero-padded.
        byte[] data = new byte[64];
        Arrays.fill(data, (byte) 0);
        byte[] old = oldSecurityCode.getBytes();
        System.arraycopy(old, 0, data, 0, Math.min(old.length, 32));
        byte[] newsrc = newSecurityCode.getBytes();
        System.arraycopy(newsrc, 0, data, 32, Math.min(newsrc.length, 32));
        return sendIOCtrl_outer(21, data, data.length);
    }

    /**
     * Sends IO type 5 with four zero bytes.
     */
    public int requestDeviceInfo() {
        byte[] request = new byte[4];
        Arrays.fill(request, (byte) 0);
        return sendIOCtrl_outer(5, request, request.length);
    }

    public int requestDownloadEvent(int cameraIndex, long utcTime, int size, int isFirstPic) {
        DebugLog.d("JswEvent", "requestDownloadEvent: cameraIndex = " + cameraIndex + ", utcTime = " + utcTime);
        // OV devices get IO type 188 at once, with downloadTimeout armed for 5 s. Other devices
        // start a type-3 AV download through the three-argument startAV, whose middle argument
        // becomes the camera index, and 0 is returned without waiting for it.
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
     * Removes the last entry identical to l. Equal but distinct objects are not matched.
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

    /**
     * Calls listeners from the most recently added to the first. Unlike the AV lists, this loop
     * takes no lock.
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
     * rethrown. The stream is closed before returning.
     */
    protected String parseXMLTag(File mFile, String tagName) {
        // Namespace processing is off and a null encoding lets the parser detect the charset.
        // Events are skipped until the first start tag with this name, and nextText returns its
        // text content.
        String ret = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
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
            throw new RuntimeException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Saves under <root>/<11-character ID>/screenshot with a time-based file name. The result is
     * -1 when creating the folder throws a SecurityException or the image cannot be saved, and 0
     * on success.
     */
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
        String fileName = f.getAbsoluteFile().toString() + "/" + FileKit.getFileNameWithTime();
        if (FileKit.saveImage(fileName, bitmap))
            return 0;
        else
            return -1;
    }

    /**
     * Both names are resolved inside getStoragePath. Null or empty names return false without
     * touching the file system.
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
        // Returns video_ followed by the 14-digit local time, with no extension.
        return "video_" + dateToString(addTime, null);
    }

	////////////////////////////////////////////////
	/**
	 * @brief 设置设备IO功能开关；reset为true时清除本地开关状态并发送命令17
	 */
	public int sendIOCtrl_on_off(boolean reset , byte cmdIoFuncIndex , byte cmdIoFuncEnable , boolean on)
	{
		// In reset mode it clears the local switches and sends IO type 17 with no data. Otherwise
		// it sends IO type 13 with {index, on}, waits 4 ms and sends IO type 15 with {enable
		// index}. The result is the smaller code if either send failed; for example, -3 and 20
		// give -3.
		if ((m_handleSession >= 0) && isAuthorized())
		{
			int nRet = 0;
			if (reset)
			{
				m_bEmailAlert = false;
				m_bEventNotify = false;
				m_bManuRecStatus = false;
				m_bAutoDelRec = false;
				m_bSoftAP = false;
				m_bWifiCtrl = false;
				nRet = sendIOCtrl(m_handleSession, 17,
						null, 0, 4);
				return nRet;
			}
			else
			{

					byte[] enableFunc= new byte[4];
					java.util.Arrays.fill(enableFunc, (byte)0);
					{
						enableFunc[0]= cmdIoFuncIndex;
						enableFunc[1]= (byte) (on ? 1 : 0);
						nRet = sendIOCtrl(m_handleSession, 13,
								enableFunc, enableFunc.length, 4);
						try{Thread.sleep(4);} catch (InterruptedException e) {e.printStackTrace();}

						java.util.Arrays.fill(enableFunc, (byte)0);
						enableFunc[0]= cmdIoFuncEnable;
						int nRet1 = sendIOCtrl(m_handleSession, 15,
								enableFunc, enableFunc.length, 4);
						System.out.println(" sendIOCtrl_on_off(set, .) nRet1="+nRet+", nRet2="+nRet1);
						nRet = (nRet < 0 || nRet1 < 0) ? Math.min(nRet, nRet1) : (nRet & nRet1);
					}
				return nRet;
			}
		}
		return -5000;
	}

	/**
	 * 发送IO命令的统一对外接口，本质上调用  sendIOCtrl(...)
	 */
	public int sendIOCtrl_outer(int msgType, byte[] data, int dataLen)
	{
		// Every public command helper that needs authorization comes through here, so it always
		// uses stream type 4 and is encrypted whenever enableAES is on.
		if ((m_handleSession >= 0) && isAuthorized())
		{
			int nRet = 0;
			nRet = sendIOCtrl(m_handleSession, msgType, data, dataLen, 4);
			return nRet;
		}
		return -5000;
	}

	/**
	 * 发送回放控制命令
	 */
	public int sendIOCtrl_playback(int playCmd)
	{
		// Works only on playback channel 3, which startAV type 2 sets. It sends IO type 7 with the
		// current camera and m_playbackUTCTime. ThreadStartAV sends command 0 to start, and stopAV
		// sends 3.
		if ((m_handleSession >= 0) && isAuthorized())
		{
			if (m_nAVDataChannel != 3)//仅在回放通道时有效
				return -5000;
			{
				byte[] data= Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, playCmd,
						m_playbackUTCTime);
				int nRet= sendIOCtrl(m_handleSession, 7,
						data, data.length, 4);
				return nRet;
			}
		}
		return -5000;
	}

	/**
	 * 设置多种云服务参数
	 */
	public int sendIOCtrl_setCloudService(  int newCloudType,
												int firstTime,
												String appId,
												String deviceId,
												String dbKey   )
	{
		// Packs the cloud type, first-time flag and three strings with Ex_IOCTRLSetCloudServiceReq
		// and sends them as IO type 164.
		Log.v("P2PDev", "sendIOCtrl_setCloudService, service = " + newCloudType +
							", oAuth = " + firstTime);
		if (isConnected() && isAuthorized())
		{
			byte[] data= Ex_IOCTRLSetCloudServiceReq.toBytes( newCloudType,  firstTime, appId, deviceId, dbKey);
			return sendIOCtrl(m_handleSession, 164,
										data, data.length, 4);
		}
		else
			return -5000;
	}

	/**
	 * AES加密后（Base64编码）设置Cloud设备串号
	 */
	public int sendIOCtrl_setCloudSn(String sn)
	{
		// The serial is zero-padded to 32 bytes, and the device ID is repeated to make a 32-byte
		// key. Each 16-byte block is AES-128 encrypted with its own 16-byte slice of that key:
		// block 0 with key bytes 0-15 and block 1 with bytes 16-31. The 32 output bytes are
		// Base64-encoded to 44 characters and sent as IO type 168.
		if (isConnected() && isAuthorized())
		{
			byte[] in_PlainText= prepareInputPlainText(sn.getBytes());//设备串号
			Log.v("P2PDev", "sendIOCtrl_setCloudSn, in_PlainText length = "+ in_PlainText.length     );
			byte[] sKey= prepareAesKey(getDev_id1().getBytes());
			Log.v("P2PDev", "sendIOCtrl_setCloudSn, sKey length = "+ sKey.length     );

			byte[] out_Encry= new byte[32];			//16的倍数
			java.util.Arrays.fill(out_Encry,(byte)0);
			byte[] in_tmp= new byte[16];
			byte[] sKey_tmp= new byte[16];
			byte[] out_tmp= new byte[16];
			int pos= 0;
			while(pos< in_PlainText.length)
			{
				Arrays.fill(in_tmp,(byte)0);
				System.arraycopy(in_PlainText,pos, in_tmp,0, 16);
				Arrays.fill(sKey_tmp,(byte)0);
				System.arraycopy(sKey,pos,        sKey_tmp,0,16);
				Arrays.fill(out_tmp,(byte)0);
				AESCodec.AES_Encrypt(128,   in_tmp, in_tmp.length,  sKey_tmp, sKey_tmp.length,   out_tmp);

				System.arraycopy(out_tmp,        0,        out_Encry,pos,16);
				pos+= 16;
			}
			Log.v("P2PDev", "sendIOCtrl_setCloudSn, out_Encry length = "+ out_Encry.length     );

			byte[] data= Base64.getEncoder().encode(out_Encry);
			data= Ex_IOCTRLSetCloudSnReq.toBytes(data);
			return sendIOCtrl(m_handleSession, 168, data, data.length, 4);
		}
		else
			return -5000;
	}

	//设置运动侦测区域
	public int sendIOCtrl_setMotionMaskBits(int iMaskX, int iMaskY)
	{
		// Returns -5003 for models without motion masks. Otherwise the two bit masks go through
		// Ex_IOCTRLMotionMask as IO type 160.
		if (isConnected() && isAuthorized())
		{
			if (!isSupportMotionMask()) return -5003;
			Ex_IOCTRLMotionMask motionMask = new Ex_IOCTRLMotionMask();
			motionMask.setMask(iMaskX, iMaskY);
			byte[] data= motionMask.getByte();
			int nRet= sendIOCtrl(m_handleSession, 160,
					data, data.length, 4);
			DebugLog.d(
					TAG,
					"sendIOCtrl_setMotionMaskBits(" + Integer.toBinaryString(iMaskX) + ", " + Integer.toBinaryString(iMaskY)
							+ "): ret=" + nRet);
			return nRet;
		}
		else
			return -5000;
	}

	/////////////////////////////////////////////
	// 设置时间戳功能
	public int sendIOCtrl_setTimeStampFeatures(boolean enable, int hour_0_12, int minute, int second,
			int microOffset)
	{
		// Returns -5003 for models without timestamps. Otherwise the settings go through
		// Ex_IOCTRLTimestamp as IO type 112.
		if (isConnected() && isAuthorized())

		{
			if (!isSupportTimeStamp()) return -5003;
			Ex_IOCTRLTimestamp timestamp = new Ex_IOCTRLTimestamp(enable,
					hour_0_12,
					minute,
					second,
					microOffset
					);
			byte[] data = timestamp.getBytes();
			int nRet= sendIOCtrl(m_handleSession, 112,
					data, data.length, 4);
			DebugLog.d(TAG,
					"sendIOCtrl_setTimeStampFeatures(" + enable + ", " + hour_0_12 + ", " + minute + ", " + second + ", "
							+ microOffset + "): ret=" + nRet);
			return nRet;
		}
		else
			return -5000;
	}

	protected int sendZenreLinDownloadIOCtrl(int handleSession, int nIoCtrlCmdLen, byte[] data, int dataLen, int channel, int playbackMode)
	{
		// Builds the same frame as sendIOCtrl, but with header byte 9 set to 1 and byte 10 set to
		// the playback mode. The channel argument is the stream type written to byte 3, while the
		// data always goes to PPPP channel 0, followed by a 30 ms pause.
		if (dataLen >= 0 && nIoCtrlCmdLen >= 0)
		{
			if (channel != 1 && channel != 6 && !isAuthorized())
				return -5001;

			int keyLen = 20 + dataLen;

			byte[] packet_data = new byte[keyLen];
			java.util.Arrays.fill(packet_data, (byte) 0);

			byte[] head = Packet.intToByteArray_Little(16 + dataLen);
			System.arraycopy(head, 0, packet_data, 0, 4);
			packet_data[3] = (byte)channel;//第3个字节是channel
			packet_data[4] = (byte) nIoCtrlCmdLen;//第4\5个字节是cmdLen
			packet_data[5] = (byte) (nIoCtrlCmdLen >>> 8);

			if (data != null)
			{
				packet_data[6] = (byte) dataLen;
				packet_data[7] = (byte) (dataLen >>> 8);
				System.arraycopy(data, 0, packet_data, 20, dataLen);
			}
			packet_data[9] = 1;
			packet_data[10] = (byte)playbackMode;
			String strHex= "";
			for(int ii=0; ii< packet_data.length; ii++)
				strHex+= packet_data[ii]+ " ";
			if (enableAES && channel != 1 && channel != 6)
				EncryptPacket(packet_data, keyLen);

			int nRet = PPPP_APIs.PPPP_Write(handleSession, (byte)0, packet_data, keyLen);//(Channel=0)
			try {Thread.sleep(30);} catch (InterruptedException e) {e.printStackTrace();}
			return nRet;
		}
		else
			return -5000;
	}

	public int sendZenreLinDownloadIOCtrl_outer(    int nIoCtrlCmdLen,
													byte[] data, int dataLen,    int playbackMode)
	{
		// Uses stream type 4, so the packet is encrypted, and it requires an open, authorized
		// session.
		if (m_handleSession >= 0 && isAuthorized())
		{
			return sendZenreLinDownloadIOCtrl(m_handleSession,
					nIoCtrlCmdLen, data, dataLen, 4,
					playbackMode);
		}
		return -5000;
	}

		////////////////////////////////////////////////////////	设置管理密码（原密码，新密码）
	public int setAdminPassword(String oldPassword, String newPassword)
	{
		return p2pDevOpt.setAdminPassword( oldPassword,  newPassword);
	}

	////////////////////////////////////////////	设置开关（AEC可以消除本地回音）
	public void setAec(boolean bEnable)//AutomaticEchoCancellation
	{
		audioRecordPara.setEnabled(bEnable);
	}

	/**
	 * 设置双向对讲音频输出模式
	 */
	public void setAudioOutputMode( int iMode)
	{
		// A running intercom switches output at once with IO type 19. Otherwise the mode is only
		// stored, and startIntercom passes it to the device on two-way models.
		audioOutputMode= iMode;
		if (m_threadIntercom != null)
		{//切换播放口
			Ex_IOCTRLAVStream avStream= new Ex_IOCTRLAVStream( audioOutputMode);
			byte[]data= avStream.getBytes();
			sendIOCtrl(m_handleSession, 19,
					data, data.length, 4);
		}
	}

	public void setCam_name(String cam_name)
	{
		this.cam_name = cam_name;
	}

	/**
	 * @brief 设置是否绑定云账号
	 */
	public void setCloudBinded(boolean bBinded)
	{
		// Sends IO type 252 with a single byte, 1 for bound and 0 for unbound.
		byte[] data= new byte[1];
		data[0]= (bBinded? (byte)1: (byte)0);
		sendIOCtrl_outer(252, data, data.length);
	}

	/**
	 * Every call replaces p2pDevOpt with an object built for the ID's prefix, so it must come
	 * before any method that forwards to it.
	 */
	public void setDev_id1(String dev_id1)
	{
		this.dev_id1 = dev_id1;
		//创建对象
		p2pDevOpt= isOVSeries()? new P2PDevOVSeriesOpt(this): new P2PDevBaseOpt(this);
	}

	/**
	 * 设置设备DID
	 */
	public void setDid(String did)
	{
		// Sends the ID's bytes in the default charset as IO type 174, with no terminator.
		byte[] data= did.getBytes();
		sendIOCtrl_outer(174, data, data.length);
	}

	/**
	 * Sends IO type 230 with the two values encoded by Ex_IOCTRLOvDoorBellSetting.
	 */
	public int setDoorBellSetting(int autoVolumeSw, int outVolume)
	{
		byte[] data= Ex_IOCTRLOvDoorBellSetting.getByte(autoVolumeSw, outVolume);
		return sendIOCtrl_outer(230,
				data, data.length);
	}

	public void setEnterLiveView(boolean bEnter)
	{
		m_bEnterLiveView = bEnter;
	}

	public void setIntercomAmp(float currentAmp)
	{
		// A value of 0 means reset to the default: the shared parameters' analog-to-digital gain,
		// or exactly 1 on two-way models. Any other value is used as given.
		if (currentAmp == 0f)
		{
			intercomAmp = audioRecordPara.getAmpAtoD();
			if (mParam.isSupportBiDirectionalIntercom())
				intercomAmp = 1;
		}
		else
			intercomAmp = currentAmp;
	}

	/**
	 * OV devices parse mParam under the fixed "OV788" family and keep the raw string in
	 * deviceType, which the feature checks compare. A null input is stored as an empty string.
	 */
	public void setModelOfDevInfo(String strMOFDevInfo)
	{
		if (strMOFDevInfo == null)
			strMOFDevInfo = "";
		strModelOfDevInfo = strMOFDevInfo;
		if (isOvSerial())
		{
			mParam.parseModel("OV788");
			deviceType = strMOFDevInfo;
		}
		else
		{
			mParam.parseModel(strMOFDevInfo);
		}
	}

	public void setNeedDropPFrame(boolean bNeedDropPFrame)
	{
		this.bNeedDropPFrame = bNeedDropPFrame;
	}

	public int setOptexDIName(int index, String optexDIName)
	{
		return p2pDevOpt.setOptexDIName(index, optexDIName);
	}

	public int setOptexDoorChimeRingtone(int index)
	{
		return	p2pDevOpt.setOptexDoorChimeRingtone(index);
	}

	public void setPlaybackEnd(boolean bEnd)
	{
		m_bPlaybackEnd = bEnd;
	}

	public void setPlaybackPause(boolean bPause)
	{
		m_bPlaybackPause = bPause;
	}

	/**
	 * @param i 曲目索引（从0开始，发送时加1）
	 */
	public int setRF433DoorChimeTrack(int i)
	{
		// A zero-based index i is sent as i + 1 in one byte with IO type 256. sendIOCtrl splits
		// the type into header bytes 00 and 01.
		byte[] data= new byte[1];
		data[0]= (byte)(i+1);
		return sendIOCtrl_outer( 256, data, data.length);
	}

	/**
	 * Sends IO type 254 with the group, mode and delay encoded by Ex_IOCTRLOvRelayTrigger.
	 */
	public int setRelayTriggerSetting(	int groupId, int relayMode, int relayDelayUnit)
	{
		byte[] data= Ex_IOCTRLOvRelayTrigger.getByte(groupId, relayMode, relayDelayUnit);
		return sendIOCtrl_outer(254,
				data, data.length);
	}

	public void setSnapshot(Bitmap snapshot) {
		this.snapshot = snapshot;
	}

	@Deprecated
	public void setSound(boolean on)
	{
		m_SoundOn = on;
	}

	public void setSurface(Surface surface)
	{
		// Setting the surface starts decoder initialisation on a background thread. It has no
		// effect when hardware decoding is off.
		displaySurface = surface;
		//用surface初始化硬件解码器
		initHwH264Decoder();
	}

	public void setView_pwd(String view_pwd)
	{
		this.view_pwd = view_pwd;
	}

	public void setWaitApConnected(boolean on)
	{
		ms_bWaitApConnected = on;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public int snedAuthenticateAdminPasswordUnlock()
	{
		// Clears the stored admin password. OV devices get IO type 182 with no data. Others get IO
		// type 47 with a fixed account name, cut to 32 bytes, in a 40-byte zeroed buffer.
		loginAdminPassword= null;
		if (isOvSerial())
		{
			return sendIOCtrl_outer(182, null, 0);

		}
		else
		{//请求0x2F，账号为ASCII码，最多32字节
			byte[]sAccount =  "user@mail.example".getBytes();
			byte[]data = new byte[40];
			java.util.Arrays.fill(data,(byte)0);
			System.arraycopy(sAccount,0, data,0, sAccount.length<=32?sAccount.length:32);
			return sendIOCtrl_outer(47, data, data.length);
		}
	}

	/**
	 * The second argument is forwarded as the camera index, with video auto-start on and audio
	 * off.
	 */
	public void startAV(int nType, int sdCardStatus, long mPlaybackUTCTime)
	{
		startAV(nType, sdCardStatus, mPlaybackUTCTime, true, false);
	}

	/**
	 * Old audio is dropped first so playback does not start with stale frames. The player thread
	 * is created only if none exists, then the device is asked for audio.
	 */
	public int startAudio()
	{
		synchronized (m_fifoAudio)
		{
			m_fifoAudio.removeAll();
		}
		if (m_threadPlayAudio == null)
		{
			m_threadPlayAudio = new ThreadPlayAudio();
			m_threadPlayAudio.start();
		}
		return p2pDevOpt.startAudio();
	}

	////////////////////
	public void startConn(int i)
	{
		// Does nothing when m_devID is empty or the network is marked unavailable. The first call
		// stores the initial wait in ms and starts ThreadConnect, and later calls while it exists
		// only request a manual reconnect.
		if (!isNullField(m_devID))
		if (ms_bNetworkAvailable)
		{
			mWaitTime_ms = i;//ms
			if (m_threadConnect == null)
			{
				m_threadConnect = new ThreadConnect();
				m_threadConnect.start();
			}
			else
			{//仅用于ManuReconnect
				m_threadConnect.bManuReconnect = true;
			}
		}
	}

	////////////////////////////////////////////
	public int startGetOnePicFromRealStream()
	{
		// Returns -1 for models 0, 1 and 2 or while a picture is already pending. It returns -2
		// without an authorized session or when the device refuses. Otherwise it reads live
		// channel 1, camera 0, and the result arrives as status 5210 or 5214.
		if (mParam.getModel() == 1 || mParam.getModel() == 2 || mParam.getModel() == 0)
			return -1;
		{
			if (m_bGetRealPic) return -1;		//正在获取实时图像
		}
		if (m_handleSession >= 0)
		if (isAuthorized())
		{
			if (p2pDevOpt.startGetOnePicture() < 0)
				return -2;
			m_nCurCamIndex 		= 0;
			m_nAVDataChannel 	= 1;
			m_playbackUTCTime	= 0;//只有播放时才赋它
			m_bGetRealPic 		= true;
			synchronized (this)
			{
				if (m_threadRecvAVData == null)
				{
					m_threadRecvAVData = new ThreadRecvAVData();
					m_threadRecvAVData.start();
				}
				if (m_threadPlayVideo == null)
				{
					m_threadPlayVideo = new ThreadPlayVideo();
					m_threadPlayVideo.start();
				}
			}
System.out.println("  startGetOnePicFromRealStream, 2");
			return 0;
		}
		return -2;
	}

	/*
	 * *	  把本地声音发送给设备
	 */
	public synchronized int startIntercom()
	{
		// Only one talk thread can exist, and repeat calls return 0. Two-way models pass the audio
		// output mode to the device, and others pass the current camera index. A negative device
		// reply is returned before any recording starts.
		int nRet= 0;
		if (m_threadIntercom == null)
		{
			if (intercomAmp == -1)//未设置时取默认音量
			{
				intercomAmp = audioRecordPara.getAmpAtoD();
				if (mParam.isSupportBiDirectionalIntercom())
					intercomAmp = 1;
			}
			int channel	= mParam.isSupportBiDirectionalIntercom()? audioOutputMode: m_nCurCamIndex;//若支持双向对讲，传音频输出模式
			nRet = p2pDevOpt.startIntercom(channel);
			if (nRet < 0)
				return nRet;
			m_threadIntercom = new ThreadIntercom();
			m_threadIntercom.start();
		}
		return nRet;
	}

	public int startLiveViewStream( int camIndex, boolean bStartAV, boolean bEnableVideo, boolean bEnableAudio)
	{
		// The SD status is set to -1 until the next frame header reports the real recording state.
		sdCardStatus= -1;
		setEnterLiveView(true);
		return  p2pDevOpt.startLiveViewStream( camIndex,  bStartAV,  bEnableVideo,  bEnableAudio);
	}

	public int startOptexDIPairing()
	{//发配对信息
		return p2pDevOpt.startOptexDIPairing();
	}

	public void startZenreLinDownload( int nCurCamIndex, long tTimesTamp,  final int threadParam,  int frameNumber, int photoNumber)
	{
		// The frame and photo counts are updated even when a download is already running. A new
		// thread, reading channel 1 from the given timestamp, is started only if none exists.
		synchronized (this)
		{
			this.frameNumber= frameNumber;
			this.photoNumber= photoNumber;
			if (m_threadZenreLinDownload == null)
			{
				m_nCurCamIndex= nCurCamIndex;
				m_nAVDataChannel 	= 1;
				m_playbackUTCTime = tTimesTamp;				//UTC（秒）
				m_threadZenreLinDownload = new ThreadZenreLinDownload(threadParam);
				m_threadZenreLinDownload.start();
			}
		}
	}

	/*
	 * *	  启动视频播放线程
	 */
	public int startVideo()
	{
		// Old video is dropped and a paused player is resumed before the device is asked for
		// video.
		synchronized (m_fifoVideo)
		{
			m_fifoVideo.removeAll();
		}
		if (m_threadPlayVideo == null)
		{
			m_threadPlayVideo 		= new ThreadPlayVideo();
			m_threadPlayVideo.start();
		}
		m_threadPlayVideo.paused = false;//取消暂停
		return p2pDevOpt.startVideo();
	}

	/**
	 * Works in three steps. First it clears the loop flags so threads begin to exit, then it sends
	 * stop commands (command 3 for playback, then video and audio), and finally, under the lock,
	 * it joins and nulls every AV thread and clears the FIFOs. It returns the last stop result, or
	 * -5000 without a session.
	 */
	public int stopAV()
	{
		m_bPlaybackPause = false;
		if (m_handleSession < 0)
			return -5000;
		if (m_threadPlayAudio != null)
		{
			m_threadPlayAudio.bPlaying = false;
		}
		// For models 1 and 2 the video flag is not cleared here, but the joined stopThread below
		// still ends the player.
		if (mParam.getModel() != 1 && mParam.getModel() != 2)
		if (m_threadPlayVideo != null)
		{
			m_threadPlayVideo.bPlaying = false;
		}
		if (m_threadRecvAVData != null)
		{
			m_threadRecvAVData.bRecving = false;
		}
		if (m_threadDownload != null)
			m_threadDownload.stopThread();
		int nRet= -5000;
		if (m_nAVDataChannel == 3)			//回放
		{
			int nRet1= sendIOCtrl_playback(3);
			System.out.println("ThreadStartAV: playback stop, sendIOCtrl_playback(...)="+ nRet1);
		}
		if (m_threadPlayVideo!=null)
		{
			nRet = p2pDevOpt.stopVideo();
			try {Thread.sleep(10);} catch (InterruptedException e) {e.printStackTrace();}
		}
		if (m_threadPlayAudio!=null)
			nRet = p2pDevOpt.stopAudio();
		synchronized (this)
		{
			if (m_threadStartAV != null)
			{
				m_threadStartAV.stopThread();
				m_threadStartAV = null;
			}
			if (m_threadRecvAVData != null)
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if (m_threadDownload != null)
			{
				m_threadDownload.stopThread();
				m_threadDownload = null;
			}
			if (m_threadPlayVideo != null)
			{
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			if (m_threadPlayAudio != null)
			{
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
			if (m_threadZenreLinDownload != null)
			{
				m_threadZenreLinDownload.stopThread();
				m_threadZenreLinDownload = null;
			}
			m_fifoVideo.removeAll();
			m_fifoAudio.removeAll();
			m_fifoFile.removeAll();
			m_bStartAV = false;
			return nRet;
		}
	}

	/**
	 * The device is told to stop first, then the local player is joined and its queue emptied.
	 */
	public int stopAudio()
	{
		int nRet;
		nRet= p2pDevOpt.stopAudio();
		if (m_threadPlayAudio!=null)
		synchronized (m_threadPlayAudio)
		{
			this.m_threadPlayAudio.stopThread();
			this.m_threadPlayAudio = null;
		}
		synchronized (m_fifoAudio)
		{
			m_fifoAudio.removeAll();
		}
		return nRet;
	}

	/**
	 * Stop connection
	 *
	 * @param bForceClose thru force close or postpone close
	 * @return the result of closing the session, or -5000 when no session is open
	 */
	public int stopConn(boolean bForceClose) {
		// With no session yet, the pending connect is broken so ThreadConnect's PPPP_Connect
		// returns. Clearing m_bRunning makes every loop exit. An open session gets stop-audio and
		// stop-video commands before it is closed, the connect thread is joined for up to 500 ms,
		// and the remaining workers are then stopped.
		if (m_handleSession < 0)
			PPPP_APIs.PPPP_Connect_Break();
		m_bRunning = false;
		m_bGetRealPic = false;
		p2pDevOpt.releaseResources();

		int ret = -5000;
		if (m_handleSession >= 0) {
			Ex_IOCTRLAVStream ioCtrlAVStream = new Ex_IOCTRLAVStream(m_nCurCamIndex);
			byte[] req = ioCtrlAVStream.getBytes();

			if (m_threadPlayAudio != null) {
				p2pDevOpt.stopAudio();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (m_threadPlayVideo != null) {
				p2pDevOpt.stopVideo();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (bForceClose)
				ret = PPPP_APIs.PPPP_ForceClose(m_handleSession);
			else
				ret = PPPP_APIs.PPPP_Close(m_handleSession);
			m_handleSession = -1;

		}

		try {
			if (m_threadConnect != null && m_threadConnect.isAlive()) {
				try {
					m_threadConnect.stopThread();
					m_threadConnect.join(500);
					m_threadConnect = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			m_threadConnect = null;
		}

		waitThreadStop();
		m_bStartAV = false;
		return ret;
	}

	/**
	 * Stop getting a picture from the real stream.
	 */
	public void stopGetOnePicFromRealStream() {
		// Does nothing unless a picture is pending and the session is open and authorized. The
		// flags are cleared first so the loops stop, and then the device is told and the threads
		// are joined under the lock.
		if (!m_bGetRealPic)
			return;
		if (m_handleSession < 0) {
			return;
		}
		if (!isAuthorized())
			return;

		if (m_threadRecvAVData != null)
			m_threadRecvAVData.bRecving = false;
		if (m_threadPlayVideo != null)
			m_threadPlayVideo.bPlaying = false;
		p2pDevOpt.stopGetOnePicture();
		synchronized (P2PDev.this) {
			if (m_threadRecvAVData != null) {
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if (m_threadPlayVideo != null) {
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			m_fifoVideo.removeAll();
		}
		m_bGetRealPic = false;
	}

	/**
	 * Pause talking thread.
	 *
	 * @param isSync if true, stopping is posted to the handler after a delay.
	 * @return 0 when stopping is posted, otherwise the result of stopping.
	 */
	public synchronized int stopIntercom(boolean isSync) {
		// The delayed path runs the stop 800 ms later on the handler thread and returns 0 at once,
		// so the caller is not blocked by the join.
		if (isSync) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopIntercom();
				}
			}, 800);
			return 0;
		}
		return stopIntercom();
	}

	/**
	 * The device is told to stop before the recording thread is joined. The thread releases the
	 * recorder and audio effects when it exits.
	 */
	private synchronized int stopIntercom() {
		int result = 0;
		if (m_threadIntercom != null) {
			result = p2pDevOpt.stopIntercom();
			synchronized (m_threadIntercom) {
				m_threadIntercom.bIntercoming = false;
				m_threadIntercom.stopThread();
				m_threadIntercom = null;
			}
		}
		return result;
	}

	/**
	 * Stop sending command to device the stream of live view
	 */
	public int stopLiveViewStream() {
		// Sets the SD status to 0 (available) and clears the live-view flag after the device is
		// told to stop.
		sdCardStatus = 0;
		int result = p2pDevOpt.stopLiveViewStream();
		setEnterLiveView(false);
		return result;
	}

	/**
	 * Stop send command to device vide stream.
	 */
	public int stopVideo() {
		// Marking the player paused before the join stops ThreadRecvAVData's offline counter from
		// reporting a stopped stream as offline.
		int result = p2pDevOpt.stopVideo();
		if (m_threadPlayVideo != null) {
			synchronized (m_threadPlayVideo) {
				m_threadPlayVideo.paused = true;
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
		}
		synchronized (m_fifoVideo) {
			m_fifoVideo.removeAll();
		}
		return result;
	}

	/**
	 * Command device to sync date and time.
	 *
	 * @return 0 for success, Non-zero for failure
	 */
	public int syncDateTime() {
		// Forwards to p2pDevOpt, whose command depends on the device family.
		return p2pDevOpt.syncDateTime();
	}

	/**
	 * Remove audio, video listener
	 *
	 * @param listener The listener to be unregistered
	 */
	public void unregAVListener(IAVListener listener) {
		// Removes the last entry identical to the listener, under the list lock so no notification
		// loop is running at the same time.
		synchronized (m_avListener) {
			if (listener == null || m_avListener.isEmpty()) return;
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				if (m_avListener.get(i) == listener) {
					m_avListener.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Remove all audio, video listener.
	 */
	public void unregAllAVListener() {
		synchronized (m_avListener) {
			if (!m_avListener.isEmpty())
				m_avListener.clear();
		}
	}

	/**
	 * Remove all receiving corresponding control command listener.
	 */
	public void unregAllRecvIOCtrlListener() {
		synchronized (m_recvIOCtrlListener) {
			if (!m_recvIOCtrlListener.isEmpty())
				m_recvIOCtrlListener.clear();
		}
	}

	/**
	 * Remove command listener
	 *
	 * @param listener Command listener to be unregistered
	 */
	public void unregRecvIOCtrlListener(IRecvIOCtrlListener listener) {
		synchronized (m_recvIOCtrlListener) {
			if (listener == null || m_recvIOCtrlListener.isEmpty())
				return;
			for (int i = m_recvIOCtrlListener.size() - 1; i >= 0; i--) {
				if (m_recvIOCtrlListener.get(i) == listener) {
					m_recvIOCtrlListener.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * P2P listeners hear the status first. A session-closed code then starts an asynchronous
	 * abnormalDisconn, and AV listeners are called from the newest to the oldest.
	 */
	protected void updateAVListenerInfo(int arg1, int arg2, int arg3) {

		notifyOnStatusUpdated(arg1, null);
		doSomethingBeforeUpdateAVInfo(arg1);

		synchronized (m_avListener) {
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateAVInfo(arg1, this, arg2, arg3);
			}

		}
	}

	/**
	 * Only AV listeners receive this second channel. ThreadPlayVideo uses it for the recording
	 * flag.
	 */
	protected void updateAVListenerInfo2(int arg1, int arg2, int arg3) {
		synchronized (m_avListener) {
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateAVInfo2(arg1, this, arg2, arg3);
			}
		}
	}

	/**
	 * Software-decoded frames 640 pixels wide from widescreen models outside the OV prefixes are
	 * scaled to 640x360 (640 * 9 / 16). The hardware path passes null because frames go straight
	 * to the surface.
	 */
	protected void updateAVListenerVFrame(Bitmap bmpFrame) {
		if (!HwH264Decoder.isUseHardwareDecoer() &&
				bmpFrame != null &&
				mParam.isSupportWideScreen() &&
				!isOvSerial() &&
				bmpFrame.getWidth() == 640) {
			bmpFrame = zoomImg(bmpFrame, bmpFrame.getWidth(), bmpFrame.getWidth() * 9 / 16);
		}
		synchronized (m_avListener) {
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateVFrame(bmpFrame, this);
			}
		}
	}

	/**
	 * Update receiving corresponding control command listener.
	 *
	 * @param avIOCtrlMsgType Command type
	 * @param data            Data generated after commands and operations.
	 */
	public void updateRecvIOCtrl(int avIOCtrlMsgType, byte[] data) {
		// Calls IO listeners from the newest to the oldest, under the list lock.
		synchronized (m_recvIOCtrlListener) {
			for (int i = m_recvIOCtrlListener.size() - 1; i >= 0; i--) {
				m_recvIOCtrlListener.get(i).onRecvIOCtrlData(avIOCtrlMsgType, this, data);
			}
		}
	}

	/*
	 * Payload follows a 16-byte header; it is passed to the listeners and returned.
	 */
	private byte[] updateRecvIOCtrl(AVIOCtrlHead head, byte[] data) {
		// For an 8-byte body in a 24-byte array, bytes 16-23 become the payload. A size that is
		// negative or reaches beyond the array returns null and notifies no one.
		int dataSize = head.getDataSize();
		if (data == null || data.length < 16 || dataSize < 0 || dataSize > data.length - 16)
			return null;
		byte[] payload = new byte[dataSize];
		System.arraycopy(data, 16, payload, 0, dataSize);
		updateRecvIOCtrl(head.getIOCtrlType(), payload);
		return payload;
	}

	/**
	 * ThreadStartAV is joined first, so any receive or play threads it creates already exist when
	 * the later steps stop them. After that come the IO receiver, the AV receiver, both players
	 * and both download threads.
	 */
	protected synchronized void waitThreadStop() {
		if (m_threadStartAV != null) {
			m_threadStartAV.stopThread();
			m_threadStartAV = null;
		}
		if (m_threadRecvIOCtrl != null) {
			m_threadRecvIOCtrl.stopThread();
			m_threadRecvIOCtrl = null;
		}
		if (m_threadRecvAVData != null) {
			m_threadRecvAVData.stopThread();
			m_threadRecvAVData = null;
		}
		if (m_threadPlayVideo != null) {
			m_threadPlayVideo.stopThread();
			m_threadPlayVideo = null;
		}
		if (m_threadPlayAudio != null) {
			m_threadPlayAudio.stopThread();
			m_threadPlayAudio = null;
		}
		if (m_threadDownload != null) {
			m_threadDownload.stopThread();
			m_threadDownload = null;
		}
		if (m_threadZenreLinDownload != null) {
			m_threadZenreLinDownload.stopThread();
			m_threadZenreLinDownload = null;
		}
	}

	/*
	 * IO control type 192: light control, on/off flag in byte 0, value in byte 7.
	 */
	private int sendIOCtrl_LightControl(boolean lightOn, byte value) {
		// Returns -5000 without a connected, authorized session. The request is 8 bytes of IO type
		// 192.
		if (!isConnected() || !isAuthorized())
			return -5000;
		byte[] req = new byte[8];
		Arrays.fill(req, (byte) 0);
		req[0] = lightOn ? (byte) 1 : (byte) 0;
		req[7] = value;
		return sendIOCtrl(m_handleSession, 192, req, req.length, 4);
	}

	/**
	 * Starts without a resolution (0) and without the call-answer flag.
	 */
	public void startAV(int avType, int camIndex, long playTimeUTC, boolean withAudio) {
		startAV(avType, 0, camIndex, playTimeUTC, 0, withAudio);
	}

	public void startAV(int avType, int resolution, int camIndex, long playTimeUTC, boolean withAudio,
			boolean ignored) {
		startAV(avType, resolution, camIndex, playTimeUTC, 0, withAudio);
	}

	/**
	 * The work runs on a new thread so the caller never waits for this object's lock or the 1 s
	 * pause after cancelling a single-picture request. If a start is already in progress, the call
	 * is ignored.
	 */
	public void startAV(final int avType, final int resolution, final int camIndexFistStart, final long playTimeUTC,
			final int RVDP_CancelOthersAudioNotification, final boolean withAudio) {
		Log.d(TAG, "startAV(): avType=" + avType + ", camIndex=" + camIndexFistStart + ", playTimeUTC=" + playTimeUTC
				+ "Call answer=" + RVDP_CancelOthersAudioNotification);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This locks the P2PDev instance, so concurrent startAV calls are serialized and
				// the null check on m_threadStartAV guards against a second start.
				synchronized (P2PDev.this) {
					if (m_threadStartAV != null)
						return;
					m_fifoVideo.removeAll();
					m_fifoAudio.removeAll();
					m_fifoFile.removeAll();
					// Live view first cancels any single-picture request and waits 1 s before
					// taking over channel 1.
					if (avType == 1) {
						if (m_bGetRealPic) {
							stopGetOnePicFromRealStream();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						m_nCurCamIndex = camIndexFistStart;
						m_nAVDataChannel = 1;
						m_playbackUTCTime = 0;
					} else if (avType == 2) {
						m_nCurCamIndex = camIndexFistStart;
						m_nAVDataChannel = 3;
						m_playbackUTCTime = playTimeUTC;
					} else if (avType == 3) {
						m_nCurCamIndex = camIndexFistStart;
						m_nAVDataChannel = 4;
						m_playbackUTCTime = playTimeUTC;
					} else {
						return;
					}
					m_threadStartAV = new ThreadStartAV(resolution, withAudio, RVDP_CancelOthersAudioNotification);
					m_threadStartAV.start();
				}
			}
		}).start();
	}

	/**
	 * Uses the default call-answer value of 0.
	 */
	public void startAV(int avType, int camIndex, long playTimeUTC, boolean videoAutoStart, boolean audioAutoStart) {
		startAV(avType, camIndex, playTimeUTC, videoAutoStart, audioAutoStart, 0);
	}

	/**
	 * This overload follows the same channel mapping as the resolution overload, but it does not
	 * wait after cancelling a single-picture request, and it passes the auto-start flags to
	 * ThreadStartAV.
	 */
	public void startAV(final int avType, final int camIndexFistStart, final long playTimeUTC,
			final boolean videoAutoStart, final boolean audioAutoStart, final int callAnswer) {
		System.out.println("P2PDev, startAV, camIndexFistStart=" + camIndexFistStart);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// As in the other overload, this lock is on the P2PDev instance and serializes
				// calls.
				synchronized (P2PDev.this) {
					if (m_threadStartAV != null)
						return;
					m_fifoVideo.removeAll();
					m_fifoAudio.removeAll();
					m_fifoFile.removeAll();
					if (avType == 1) {
						if (m_bGetRealPic) {
							stopGetOnePicFromRealStream();
						}
						System.out.println("  startAV(..), m_bGetRealPic=" + m_bGetRealPic);
						m_nCurCamIndex = camIndexFistStart;
						m_nAVDataChannel = 1;
						m_playbackUTCTime = 0;
					} else if (avType == 2) {
						m_nCurCamIndex = camIndexFistStart;
						m_nAVDataChannel = 3;
						m_playbackUTCTime = playTimeUTC;
					} else if (avType == 3) {
						m_nCurCamIndex = camIndexFistStart;
						m_nAVDataChannel = 4;
						m_playbackUTCTime = playTimeUTC;
					} else {
						return;
					}
					m_threadStartAV = new ThreadStartAV(videoAutoStart, audioAutoStart, callAnswer);
					m_threadStartAV.start();
				}
			}
		}).start();
	}

	/*
	 *唤醒主机请求,并没有对结果进行判断
	 */
	public void wakeUp(final String macString) {
		// Posts JSON {prefix, sn, mac} on a new thread, using 5-second connect and read timeouts.
		// For "ABCD-001234-XYZAB" the fields are prefix "ABCD" and sn 1234. The endpoint comes
		// from the wakeup.url system property, falling back to the default shown.
		if (macString == null || macString.length() == 0)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String WakeUrl = System.getProperty("wakeup.url", "https://apigw.device-cloud.example/cgi-bin/wakeup.cgi");
				Log.d(TAG, "URL=" + WakeUrl);
				HttpPost httpPost = new HttpPost(WakeUrl);
				httpPost.setHeader("Content-Type", "application/json");
				HttpClient httpClient = null;
				try {
					JSONObject param = new JSONObject();
					Log.d("hsc", "prefix = " + dev_id1.substring(0, 4));
					Log.d("hsc", "sn = " + Integer.valueOf(dev_id1.substring(5, 11)));
					Log.d("hsc", "mac = " + macString);
					param.put("prefix", dev_id1.substring(0, 4));
					// Integer.valueOf drops leading zeros. A non-numeric middle part throws, and
					// the catch below only logs it.
					param.put("sn", Integer.valueOf(dev_id1.substring(5, 11)).intValue());
					param.put("mac", macString);

					Log.d("hsc", "StringEntity = " + new StringEntity(param.toString(), "UTF8"));
					httpPost.setEntity(new StringEntity(param.toString(), "UTF8"));
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);
					httpClient = new DefaultHttpClient(httpParams);
					HttpResponse response = httpClient.execute(httpPost);
					String charset = EntityUtils.getContentCharSet(response.getEntity());
					if (charset == null)
						charset = "UTF-8";
					// The response is unzipped and logged. Its content does not affect anything.
					Log.d("hsc", "wakeup Responese = " + EntityUtils.toString(new InputStreamEntity(HttpCommand.getUngzippedContent(response.getEntity()), -1), charset));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (httpClient != null)
						httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();

	}

    /**
     * Downloads a sensor camera event (video or photo) into the SD folder.
     */
    class ThreadZenreLinDownload extends Thread {

        /**
         * The output stream stays null if opening the temporary file fails, and run then exits.
         */
        private FileOutputStream m_FileOutput;
        /**
         * stopThread resets this time, and the loop logs how long it has been since the stop
         * request.
         */
        long nExitTick0 = System.currentTimeMillis();

        volatile boolean bDownloading = true;
        byte[] pAVData = new byte[524288];
        byte[] pAVDataTmp = new byte[524288];
        int[] arrReadTmp = new int[1];
        int[] nRecvSize = new int[1];
        int nCurStreamIOType = 0;
        int nRet = 0;
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();


        int count = 0;
        long audioDataCount = 0L;
        long lastAudioClock = 0L;
        long videoDataCount = 0L;
        long lastVideoClock = 0L;

        /**
         * 从远端读取一个长度为nRecvSize[0]的数据包
         * @param ContactSession  PPPP session handle
         * @param Channel PPPP channel
         * @param pAVDataBuf destination buffer
         * @param nRecvSize number of bytes to read
         * @param nTimeOutMs read timeout in milliseconds
         * @return the last PPPP_Read result, or -3 after repeated errors while stopping
         */
        int readDataFromRemote(int ContactSession, byte Channel, byte[] pAVDataBuf, int[] nRecvSize, int nTimeOutMs) {

            // While downloading, timeouts (-3) keep the loop going until the full size arrives,
            // and any other result ends it after that read. Once stopped, two non-zero results in
            // a row end it with -3 and set the thread's nRecvSize[0] to -2.
            int nReceived = 0, nReceived_Error = 0, nInner_Timeout_Count = 0;
            int nRet = -1;
            while (nReceived < nRecvSize[0]) {
                arrReadTmp[0] = nRecvSize[0] - nReceived;
                nRet = PPPP_APIs.PPPP_Read(ContactSession, Channel,
                        pAVDataTmp, arrReadTmp, nTimeOutMs);

                try {
                    System.arraycopy(pAVDataTmp, 0, pAVDataBuf, nReceived, arrReadTmp[0]);
                } catch (Exception ex) {
                    Log.e("read AV data", "out of buffer size");
                    return nRet;
                }

                nReceived = nReceived + arrReadTmp[0];
                if (bDownloading) {
                    if (nRet == -3) { // 数据未收完
                        if (m_nAVDataChannel == 1) {
                            if (nInner_Timeout_Count >= 10) {
                                nInner_Timeout_Count = 0;
                            }
                            nInner_Timeout_Count = nInner_Timeout_Count + 1;
                        }
                        continue;
                    }
                    break;
                } else {
                    if (nRet == 0) {
                        nReceived_Error = 0;
                    } else {
                        nReceived_Error = nReceived_Error + 1;
                    }

                    if (nReceived_Error < 2) {
                        continue;

                    } else {
                        this.nRecvSize[0] = -2;
                        nRet = -3;
                        break;
                    }
                }
            }
            return nRet;
        }


        /**
         * Writes into a .tmp file in the SD folder and renames it only after every expected frame
         * has arrived. For event type 1 the names use photo_<time>-<photoNumber>, and otherwise
         * video_<time>.mp4.
         */
        public void run() {
            super.run();
            m_finalVideoData = false;
            File folderPath;

            folderPath = new File(getSdFolderPath());
            if (!folderPath.exists()) {
                try {
                    folderPath.mkdirs();
                } catch (SecurityException Exc) {
                    return;
                }
            }

            String strFileName_tmp = null, strFileName = null;

            String strDate = dateToString(m_playbackUTCTime, null);
            String strPath = folderPath.getAbsoluteFile().toString() + "/";
            strFileName_tmp = "video_" + strDate + ".tmp";
            strFileName = "video_" + strDate + ".mp4";
            if (this.eventType == 1) {
                strFileName_tmp = "photo_" + strDate + "-" + photoNumber + ".tmp";
                strFileName = "photo_" + strDate + "-" + photoNumber + ".jpg";
            }
            try {
                // If opening fails, m_FileOutput stays null and the thread ends without
                // downloading.
                m_FileOutput = new FileOutputStream(strPath + strFileName_tmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (m_FileOutput == null) {
                m_threadZenreLinDownload = null;
                return;
            }
            count = 0;
            AVFrameHead pAVHead = new AVFrameHead();

            while (m_bRunning && bDownloading) {
                // Data is read only while the shared channel is live channel 1.
                if (m_nAVDataChannel != 1) {
                    continue;
                }
                // A 4-byte stream header comes first, and its size field sets the length of the
                // body read next.
                nRecvSize[0] = 4;
                nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
                if (nRecvSize[0] == -1) {
                    break;
                } else if (nRet == -13) {
                    m_nConnInfo = 5006;

                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: Session TimeOUT! " + nRet + "," + m_devID);
                    break;
                } else if (nRet == -12) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: Session Remote Close! " + nRet + "," + m_devID);
                    break;
                } else if (nRet == -14) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: myself called PPPP_Close! " + nRet);
                    break;
                } else if (nRet == -11) {
                    m_nConnInfo = 5006;
                    updateAVListenerInfo(m_nConnInfo, nRet, 0);
                    System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                    break;
                }
                if (nRecvSize[0] > 0) {
                    pStreamIOHead.setData(pAVData);
                    nCurStreamIOType = pStreamIOHead.getStreamIOType();
                    nRecvSize[0] = pStreamIOHead.getDataSize();
                    // Checked before the body is read, so a corrupt size cannot overrun the 512 KB
                    // buffer.
                    if (nRecvSize[0] > pAVData.length) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType=" + nCurStreamIOType);
                        break;
                    }
                    nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
                    if (nRecvSize[0] == -1) {
                        break;
                    } else if (nRet == -13) {
                        m_nConnInfo = 5006;

                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: Session TimeOUT! " + m_devID);
                        break;
                    } else if (nRet == -12) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: Session Remote Close! " + m_devID);
                        break;
                    } else if (nRet == -14) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: myself called PPPP_Close!");
                        break;
                    } else if (nRet == -11) {
                        m_nConnInfo = 5006;
                        updateAVListenerInfo(m_nConnInfo, nRet, 0);
                        System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                        break;
                    }
                    if (nRecvSize[0] > 0 && m_bRunning && bDownloading) {

                        if (enableAES) {
                            DecryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
                        }
                        if (nRecvSize[0] > 524288) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(m_nConnInfo, nRet, 0);
                            System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType=" + nCurStreamIOType);
                            break;
                        }

                        // Only type 2 and type 5 frames belong in the file. The 16-byte frame
                        // header is dropped and the data is queued.
                        if ((nCurStreamIOType == 2
                                || nCurStreamIOType == 5) && nRecvSize[0] >= 16) {

                            // Drop the 16-byte header in front of the frame data
                            System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length - 16);

                            m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0] - 16);
                            count++;

                            // Progress notification: percentage of received frames
                            byte[] DownloadEUID = new byte[12];
                            Arrays.fill(DownloadEUID, (byte) 0);
                            DownloadEUID[0] = 15;
                            // Progress is sent as IO type 8 with byte 0 set to 15 and the
                            // percentage in byte 2. For example, 30 of 120 frames gives 25.
                            DownloadEUID[2] = (byte) ((count * 100) / frameNumber);
                            updateRecvIOCtrl(8, DownloadEUID);

                            // Each frame is written right after it is queued, so the file FIFO
                            // holds at most the frame just added.
                            byte[] FAULT = m_fifoFile.removeHead();
                            if (FAULT != null) {
                                try {
                                    m_FileOutput.write(FAULT);
                                } catch (IOException e) {
                                    System.out.println("ThreadZenreLinDownload  m_FileOutput.write fail");
                                    e.printStackTrace();
                                }
                            }


                            // Receiving exactly frameNumber frames completes the file, and the
                            // loop exits with m_finalVideoData set.
                            if (count == frameNumber) {
                                m_finalVideoData = true;
                                break;
                            }
                        }
                    }
                }

                // After a stop request, any failed read ends the loop after logging what is left
                // in the channel.
                if (bDownloading || nRet >= 0) {
                } else {
                    int[] pWriteSize = new int[1];
                    int[] pReadSize = new int[1];
                    int checkRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, pWriteSize, pReadSize);
                    System.out.println("   ThreadZenreLinDownload: PPPP_Check_Buffer] ReadSize[0]=" + pReadSize[0] + ", ret=" + checkRet);

                    break;
                }

                if (!bDownloading) {
                    long nExitTickSpan = System.currentTimeMillis() - nExitTick0;
                    System.out.println("....ThreadZenreLinDownload  nExitTickSpan=" + nExitTickSpan);
                    if (nExitTickSpan >= 8000) {
                        switch (m_nAVDataChannel) {
                            case 1:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = Realtime AV");
                                break;
                            case 3:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = PLAYBACK");
                                break;
                            case 4:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = DOWNLOAD");
                                break;

                        }
                    }
                }
            }


            try {
                m_FileOutput.close();
                System.out.println(strFileName_tmp + " Close ThreadDownload, FILE_num=" + m_fifoFile.getNum());
            } catch (IOException e) {
                System.out.println(strFileName_tmp + " Close ThreadDownload Fail:" + e.toString());
            }

            File FileTmp = new File(folderPath, strFileName_tmp);
            File FileDone = new File(folderPath, strFileName);
            boolean renameOK;
            // A complete, unstopped download is renamed and checked. The result is IO type 8 with
            // 20 for a good file, or 22 for a bad one, which is then deleted. Anything else
            // deletes the temporary file.
            if (m_finalVideoData && bDownloading) {
                renameOK = FileTmp.renameTo(FileDone);
                System.out.println(strFileName_tmp + " rename to " + strFileName + " renameOK=" + renameOK);

                int eventType = 0;
                if (checkIntegrity(FileDone)) {
                    eventType = 20;
                } else {
                    eventType = 22;
                    FileDone.delete();
                }
                byte[] DownloadEUID = new byte[12];
                Arrays.fill(DownloadEUID, (byte) 0);
                DownloadEUID[0] = (byte) eventType;

                updateRecvIOCtrl(8, DownloadEUID);
            } else {
                boolean bDeleted = FileTmp.delete();
                System.out.println(strFileName_tmp + " Delete completed=" + bDeleted);
            }

            m_threadZenreLinDownload = null;
            System.out.println("===ThreadZenreLinDownload exit." + m_devID);
        }

        /**
         * A .jpg file must start with FF D8. A .mp4 file must start with three zero bytes, a size
         * byte and the brand "ftypisom", compared without case. Other extensions, short files and
         * read errors all return false.
         */
        private boolean checkIntegrity(File file) {
            boolean exist = false;
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                String name = file.getName().toLowerCase(Locale.getDefault());
                if (name.endsWith(".jpg")) {
                    int head = in.readByte() & 0xFF;
                    if (head == 0xff) {
                        head = in.readByte() & 0xFF;
                        if (head == 0xd8) {
                            exist = true;
                        }
                    }

                } else if (name.endsWith(".mp4")) {
                    // three zero bytes, one size byte, then the "ftypisom" brand
                    if (in.readByte() == 0 && in.readByte() == 0 && in.readByte() == 0) {
                        in.readByte();
                        byte[] ftyp = new byte[8];

                        in.read(ftyp, 0, ftyp.length);
                        String sFtypChecker = new String(ftyp);
                        if (sFtypChecker.equalsIgnoreCase("ftypisom")) {
                            exist = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not an exception happens first.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return exist;
        }


        /**
         * A value of 1 makes run save a photo instead of a video.
         */
        private int eventType;

        public ThreadZenreLinDownload(int eventType) {
            this.eventType = eventType;
        }


        /**
         * The join has no timeout, so it waits until the loop notices the cleared flag.
         */
        public void stopThread() {
            bDownloading = false;
            nExitTick0 = System.currentTimeMillis();
            try {
                if (this.isAlive()) {
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadZenreLinDownload, 2, stopThread()");
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Records the microphone and streams it to the device. OV devices record at 16 kHz and send
     * IMA-ADPCM in batches of at least 768 bytes on channel 1, while others record at 8 kHz and
     * send raw PCM on channel 2.
     */
    class ThreadIntercom extends Thread {
        private static final int SAMPLE_RATE_IN_HZ = 8000;
        private static final int OV_SAMPLE_RATE_IN_HZ = 16000;
        volatile boolean bIntercoming = true;
        int nMinBufSize = 0;
        int nReadBytes = 0;
        int nPackHead = 0;
        /**
         * This value is written into the outgoing frame header as the codec ID.
         */
        byte flag = 0x02;

        AcousticEchoCanceler canceler = null;
        NoiseSuppressor noiseSuppressor = null;
        AutomaticGainControl automaticGainControl = null;

        /**
         * ADPCM output collects here until at least 768 bytes are ready, so small encoder outputs
         * are sent as fewer, larger packets.
         */
        byte[] soundBuffer = new byte[1024];
        int soundBufferSize = 0;

        /**
         * Computes the mean absolute value of the little-endian 16-bit samples. If it exceeds
         * 10000, every sample is scaled so the mean becomes 10000; for example, an average of
         * 20000 halves each sample.
         */
        private void NormalizePCMData(byte[] data, int len, int bits) {
            switch (bits) {
                case 16:
                    double sum = 0;
                    int i = 0;

                    for (i = 0; i < len; i += 2) {
                        // The low byte is masked to unsigned while the high byte keeps its sign,
                        // which rebuilds a signed 16-bit sample.
                        sum += Math.abs(data[0 + i] & 0xff | data[1 + i] << 8);
                    }
                    double avg = sum / (len / 2);
                    Log.e("audiodbg", "avg = " + avg);

                    if (avg > 10000) {
                        for (i = 0; i < len; i += 2) {
                            int value = data[0 + i] & 0xff | data[1 + i] << 8;
                            value = (int) (value * 10000.0 / avg);
                            data[0 + i] = (byte) (value & 0xff);
                            data[1 + i] = (byte) ((value >> 8) & 0xff);
                        }
                    }
                    break;

                default:
                    return;
            }
        }

        /**
         * PCM音频数据放大
         *
         * @param data 待放大的数据
         * @param len  数据长度
         * @param bits 采样精度：8/16
         * @param amp  放大倍数
         * @return 0:成功
         */
        int AmplifyPCMData(byte[] data, int len, int bits, float amp) {
            // Multiplies each 16-bit sample by amp and clamps it to the short range. For example,
            // 20000 * 2 gives 40000, which is stored as 32767. Bit depths other than 16 are left
            // unchanged.
            switch (bits) {
                case 16:
                    for (int i = 0; i < len; i += 2) {
                        long value = data[0 + i] & 0xff | data[1 + i] << 8;
                        value = (long) (value * amp);
                        if (value > Short.MAX_VALUE)
                            value = Short.MAX_VALUE;
                        if (value < Short.MIN_VALUE)
                            value = Short.MIN_VALUE;
                        data[0 + i] = (byte) (value & 0xff);
                        data[1 + i] = (byte) ((value >> 8) & 0xff);
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }

        /**
         * The thread raises itself to urgent-audio priority so recording keeps up in real time.
         */
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // On one-way devices incoming audio is discarded while talking, so the speaker does
            // not feed back into the microphone.
            dropAudioData = isOvSerial() ? !isBiDirectionalIntercomSupported() : !mParam.isSupportBiDirectionalIntercom();

            int sample_rate_in_hz = isOvSerial() ? ThreadIntercom.OV_SAMPLE_RATE_IN_HZ : ThreadIntercom.SAMPLE_RATE_IN_HZ;
            soundBufferSize = 0;
            ImaAdpcmCodec.initEncoder();

            nMinBufSize = AudioRecord.getMinBufferSize(sample_rate_in_hz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // Minimum buffers below 2048 bytes are raised to 4096 to give the recorder more
            // headroom.
            if (nMinBufSize < 2048)
                nMinBufSize = 4096;
            AudioRecord recorder = null;
            if (m_bRunning) {
                // OV devices with two-way talk use the shared recording source and other OV
                // devices use the microphone. Other devices use the voice-communication source
                // when two-way capable, and the microphone otherwise.
                int recordMode = isOvSerial() ? isBiDirectionalIntercomSupported() ? audioRecordPara.getRecordMode() : MediaRecorder.AudioSource.MIC : mParam.isSupportBiDirectionalIntercom() ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
                recorder = new AudioRecord(recordMode, sample_rate_in_hz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, nMinBufSize);
                // The effects are switched on for one-way devices, and otherwise only when the
                // user enabled echo cancellation through setAec.
                boolean enable = !isBiDirectionalIntercomSupported() || audioRecordPara.isEnabled();

                if (isOvSerial() || mParam.isSupportBiDirectionalIntercom()) {
                    canceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
                    if (canceler != null && AcousticEchoCanceler.isAvailable()) {
                        int retStatus = canceler.setEnabled(enable);
                        Log.d("AudioFxTest", "AcousticEchoCanceler retStatus = " + retStatus);
                        Log.d("AudioFxTest", "AcousticEchoCanceler getEnabled = " + canceler.getEnabled());
                    }

                    noiseSuppressor = NoiseSuppressor.create(recorder.getAudioSessionId());
                    if (noiseSuppressor != null && NoiseSuppressor.isAvailable()) {
                        int retStatus = noiseSuppressor.setEnabled(enable);
                        Log.d("AudioFxTest", "NoiseSuppressor retStatus = " + retStatus);
                        Log.d("AudioFxTest", "NoiseSuppressor getEnabled = " + noiseSuppressor.getEnabled());
                    }
                }

                automaticGainControl = AutomaticGainControl.create(recorder.getAudioSessionId());
                if (automaticGainControl != null && AutomaticGainControl.isAvailable()) {
                    int retStatus = automaticGainControl.setEnabled(enable);
                    Log.d("AudioFxTest", "AutomaticGainControl retStatus = " + retStatus);
                    Log.d("AudioFxTest", "AutomaticGainControl getEnabled = " + automaticGainControl.getEnabled());
                }

                recorder.startRecording();
            }
            // Devices outside the OV prefixes read 640 bytes at a time, 320 samples or 40 ms at 8
            // kHz, and send them as they are.
            byte[] bufferRead = isOvSerial() ? new byte[1024] : new byte[640];
            byte[] bufferAdpcm = isOvSerial() ? new byte[1024] : new byte[160];
            int[] resArray = new int[2];
            int ret;
            while (m_bRunning && bIntercoming) {
                nReadBytes = recorder.read(bufferRead, 0, bufferRead.length);
                // Gain applies only on two-way devices: a fixed multiplier in speaker mode and
                // level normalisation in receiver mode.
                if (isBiDirectionalIntercomSupported() || mParam.isSupportBiDirectionalIntercom()) {
                    Log.v("audiodbg", "intercomAmp = " + intercomAmp);
                    if (audioOutputMode == 0)
                        AmplifyPCMData(bufferRead, nReadBytes, 16, intercomAmp);
                    else if (audioOutputMode == 1)
                        NormalizePCMData(bufferRead, nReadBytes, 16);
                }

                if (nReadBytes > 0) {
                    System.out.println(" recorder.read(..) nReadBytes=" + nReadBytes);
                    if (isOvSerial()) {
                        while (nReadBytes > 0) {
                            resArray[0] = 0;
                            resArray[1] = 0;
                            // The code treats resArray[0] as the number of ADPCM bytes produced
                            // and resArray[1] as the number of input bytes left unencoded. Those
                            // leftover bytes move to the front and the loop repeats until none
                            // remain.
                            ret = ImaAdpcmCodec.encode(bufferRead, nReadBytes, bufferAdpcm, resArray);
                            Log.v("intercom", "ret = " + ret + "," + "resArray[0] = " + resArray[0] + ",resArray[1] = " + resArray[1] + ",nReadBytes = " + nReadBytes);
                            // 将未编码的剩余数据移到 bufferRead 开头
                            System.arraycopy(bufferRead, nReadBytes - resArray[1], bufferRead, 0, resArray[1]);
                            nReadBytes = resArray[1];

                            if (resArray[0] > 0) {
                                System.arraycopy(bufferAdpcm, 0, soundBuffer, soundBufferSize, resArray[0]);
                                soundBufferSize += resArray[0];
                                // A batch is sent once 768 or more ADPCM bytes are buffered, and
                                // the count then starts again from zero.
                                if (soundBufferSize >= 768) {
                                    sendAudioDataToDevice(m_handleSession, soundBuffer, soundBufferSize, 0, flag);
                                    Log.d("P2PAudio", "Send Audio ADPCM size=" + soundBufferSize);
                                    soundBufferSize = 0;
                                }
                            }
                        }


                    } else {
                        sendPCMAudioDataToDevice(m_handleSession, bufferRead, nReadBytes, 0, flag);
                    }
                }
                if (!bIntercoming) {
                    break;
                }
                try {
                    // The 20 ms pause between reads gives the recorder time to fill the next
                    // buffer.
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The audio effects and the recorder are tied to the recorder's session, so they are
            // released here, after the loop ends.
            if (canceler != null) {
                canceler.setEnabled(false);
                canceler.release();
            }

            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(false);
                noiseSuppressor.release();
            }

            if (automaticGainControl != null) {
                automaticGainControl.setEnabled(false);
                automaticGainControl.release();
            }

            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
            System.out.println("===ThreadIntercom exit.");

            ImaAdpcmCodec.deinitEncoder();
        }

        /**
         * Incoming audio is allowed again before the join, so the player resumes as soon as
         * talking stops.
         */
        public void stopThread() {
            dropAudioData = false;
            bIntercoming = false;

            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
            }
            System.out.println("===ThreadIntercom stopThread");
        }
    }

    /**
     * Plays queued audio frames through an AudioTrack. The first frame picks the track format. For
     * non-OV devices, playback waits until the queue holds MAX_AUDIO_BUF_NUM frames, writing
     * silence in the meantime.
     */
    class ThreadPlayAudio extends Thread {
        // 开始播放前的音频缓存阈值
        private final int MAX_AUDIO_BUF_NUM = mParam.isRVDP() ? 8 : 25;
        private final int MIN_AUDIO_BUF_NUM = 1;
        // 最大音频数据缓存长度
        private final int MAX_AUDIOBUF = mParam.isRVDP() ? 2048 : 4200;
        /**
         * Each 160-byte ADPCM block decodes to 640 bytes of PCM, which is 320 16-bit samples.
         */
        private final int ADPCM_ENCODE_BYTE_SIZE = 160;
        private final int ADPCM_DECODE_BYTE_SIZE = 640;

        byte[] pRaw = new byte[MAX_AUDIOBUF];
        byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];
        AVFrameHead stFrameHead = new AVFrameHead();

        volatile boolean bPlaying = true;

        long m_nFirstTickLocal_audio = 0;
        long m_nTick2_audio = 0;
        long m_nFirstTimestampDevice_audio = 0;
        int nNoPlayCount = 0;

        private int AmplifyPCMData(byte[] data, int len, int bits, float amp) {
            switch (bits) {
                case 16:
                    for (int i = 0; i < len; i += 2) {
                        long value = data[0 + i] & 0xff | data[1 + i] << 8;
                        value = (long) (value * amp);
                        if (value > Short.MAX_VALUE)
                            value = Short.MAX_VALUE;
                        if (value < Short.MIN_VALUE)
                            value = Short.MIN_VALUE;
                        data[0 + i] = (byte) (value & 0xff);
                        data[1 + i] = (byte) ((value >> 8) & 0xff);
                    }
                    break;
                default:
                    break;
            }
            return 0;
        }

        /**
         * For codec 1280, size / 160 ADPCM blocks are decoded one at a time, and each pass shifts
         * the next block to the front of data. The PCM is staged in pRaw and written before it
         * would overflow. For example, 480 bytes give 3 blocks and 1920 PCM bytes in one write.
         * Codec 1279 PCM is optionally amplified and written directly.
         */
        private void myDoAudioData(int m_loginhandle, int codecID, long timestamp,
                                   byte[] data, int size) {
            switch (codecID) {
                case 1280: // ADPCM
                    int nPos = 0;
                    int nposTmp = 0;
                    for (int i = 0; i < size / ADPCM_ENCODE_BYTE_SIZE; i++) {
                        nPos = (i == 0) ? 0 : ADPCM_ENCODE_BYTE_SIZE;
                        //出栈ADPCM_ENCODE_BYTE_SIZE个字节数据到 data ...
                        System.arraycopy(data, nPos, data, 0, size - i * ADPCM_ENCODE_BYTE_SIZE);
                        AdpcmCodec.decode(data, ADPCM_ENCODE_BYTE_SIZE, bufTmp);
                        if (nposTmp + ADPCM_DECODE_BYTE_SIZE > pRaw.length) {
                            m_AudioTrack.write(pRaw, 0, nposTmp);
                            nposTmp = 0;
                        }
                        System.arraycopy(bufTmp, 0, pRaw, nposTmp, ADPCM_DECODE_BYTE_SIZE);
                        nposTmp += ADPCM_DECODE_BYTE_SIZE;
                    }
                    m_AudioTrack.write(pRaw, 0, nposTmp);
                    break;

                case 1279: // PCM
                    if (isBiDirectionalIntercomSupported()) {
                        // Full gain is used while talking or with echo cancellation enabled, and
                        // one-way gain otherwise.
                        if (audioRecordPara.isEnabled() || m_threadIntercom != null) {
                            AmplifyPCMData(data, size, 16, audioRecordPara.getAmpDtoA());
                        } else {
                            AmplifyPCMData(data, size, 16, audioRecordPara.getAmpDtoAOneWay());
                        }
                    }

                    m_AudioTrack.write(data, 0, size);
                    break;
                default:
                    break;
            }
        }

        public void run() {
            System.out.println("----ThreadPlayAudio going...");

            // The threshold starts at MAX_AUDIO_BUF_NUM. Once that many frames are queued it drops
            // to 1, so playback continues while any frame is queued. When the queue empties, it
            // returns to MAX_AUDIO_BUF_NUM and buffers again.
            int nSBSY = MAX_AUDIO_BUF_NUM;
            int nSize = 0;

            boolean bNeedInitDev = true;

            byte[] frameData = null;
            while (m_bRunning && bPlaying) {
                // While talking on a one-way device, incoming audio is discarded instead of
                // played.
                if (dropAudioData) {
                    m_fifoAudio.removeAll();
                    continue;
                }

                nSize = m_fifoAudio.getNum();
                // OV devices skip the start buffer and play each frame as soon as it arrives.
                if (!isOvSerial()) {
                    if (nSize < nSBSY) {
                        if (nSBSY == MIN_AUDIO_BUF_NUM) {
                            nSBSY = MAX_AUDIO_BUF_NUM;
                        }
                        try {
                            sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // 缓存不足时写入静音数据
                        java.util.Arrays.fill(bufTmp, (byte) 0);

                        if (m_AudioTrack != null && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            m_AudioTrack.write(bufTmp, 0, bufTmp.length);
                        }
                        continue;
                    }
                    nSBSY = MIN_AUDIO_BUF_NUM;
                }

                // 回放暂停时不播放音频
                if (m_bPlaybackPause && m_nAVDataChannel == 3) {
                    try {
                        sleep(6);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                frameData = m_fifoAudio.removeHead();
                if (frameData != null) {
                    stFrameHead.setData(frameData, 0);//赋值

                    // The track is built from the first frame. OV devices use 16 kHz; models 4 and
                    // 10 use 8 kHz with the header's ADPCM pre-sample as the stereo flag; the rest
                    // use 8 kHz mono. The decoder is then reset with the header's pre-sample and
                    // index.
                    if (bNeedInitDev) {
                        deinitAudioDev();

                        boolean bRet;
                        if (isOvSerial()) {
                            bRet = initAudioDev(16000, 0, 1);
                        } else {
                            if (mParam.getModel() == 4 || mParam.getModel() == 10) {
                                bRet = initAudioDev(8000, stFrameHead.getAdpcmPreSample(), 1);
                            } else
                                bRet = initAudioDev(8000, 0, 1);
                        }

                        if (bRet)
                            m_AudioTrack.play();

                        System.out.println("--initAudioDev(.)=" + bRet + ",AdpcmPreSample=" + stFrameHead.getAdpcmPreSample() + ",AudioIndex=" + stFrameHead.getAdpcmAudioIndex());
                        AdpcmCodec.resetDecoder(stFrameHead.getAdpcmPreSample(), stFrameHead.getAdpcmAudioIndex());

                        bNeedInitDev = false;
                    }

                    // 去掉16字节的帧头
                    System.arraycopy(frameData, 16, frameData, 0, frameData.length - 16);
                    long ts = stFrameHead.getTimeStamp();

                    myDoAudioData(m_handleSession, stFrameHead.getCodecID(), ts, frameData, frameData.length - 16);
                }
            }
            System.out.println("===ThreadPlayAudio exit. 3");
            // The track is stopped and flushed on exit but not released. deinitAudioDev releases
            // it later.
            if (m_AudioTrack != null && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    m_AudioTrack.stop();//可能抛出异常...
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
                m_AudioTrack.flush();
            }
            System.out.println("===ThreadPlayAudio exit. 4");
        }

        /**
         * Queued audio is discarded after the join, so a later player does not play old frames.
         */
        public void stopThread() {
            bPlaying = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
            }

            //清空缓存队列...
            while (!m_fifoAudio.isEmpty()) {
                m_fifoAudio.removeHead();
            }
        }
    }

	
	//////////////////////////////////////////////////////////////
	/**
	 * @说明 视频AV_Frame线程：从视频FIFO取帧，硬解或软解H.264，并把结果通知监听者
	 */
	class ThreadPlayVideo extends Thread {
        /**
         * The buffer size is 1920 x 1080 x 2 bytes, one RGB565 frame at 1080p.
         */
        public static final int MAX_FRAMEBUF = 4147200;
        private final int COE_BIG = 10;
        private final int COE_SMALL = 6;

        volatile boolean bPlaying = true;
        long mTick1 = 0;
        long recordingTick = 0;
        int fifoempty_count;
        private boolean isHD = false;
        volatile boolean paused = false;
        AVFrameHead stFrameHead = new AVFrameHead();
        boolean bFirstFrame_video = true;
        int[]  out_4para = new int[4]; //返回参数: out_4para[2] -- 宽度, out_4para[3] -- 高度
        byte[] out_bmp565 = new byte[MAX_FRAMEBUF];
        int bmpWidth = 0, bmpHeight = 0, bmpSizeInBytes = 0;
        /**
         * This placeholder is replaced once the decoder reports the real width and height.
         */
        Bitmap bmpLast = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        ByteBuffer bytBuffer = ByteBuffer.wrap(out_bmp565);
        long m_nFirstTickLocal_video = 0;		///第一帧时，时间戳
        long m_nTick2_video = 0;				///本地tick
        long m_nFirstTimestampDevice_video = 0;
        long nLastDevTimeStamp = 0;

        @Override
        public void run()
        {
            super.run();
            decodeVideo();

        }

        // 用软解码器单独解出一幅快照
        private Bitmap decodeSnapshot(byte[] frameData, int dataSize) {
            // Runs inside myDoVideoData, under m_syncObj, so the init, decode and uninit of the
            // static codec here cannot overlap another instance. Failures return a blank 640x480
            // bitmap. A decoded picture at, for example, 1280x720 fills 1843200 bytes and reports
            // 5112.
            if (frameData == null) {
                return null;
            }
            int[] para = new int[4];
            byte[] bmpBuf = new byte[MAX_FRAMEBUF];
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
            if (H264Codec.InitCodec((byte) 1) < 0) {
                return bitmap;
            }
            if (H264Codec.H264Decode(bmpBuf, frameData, dataSize, para) < 0) {
                return bitmap;
            }
            if (para[0] > 0) {
                int sizeInBytes;
                if (para[2] > 0) {
                    int width = para[2];
                    int height = para[3];
                    sizeInBytes = width * height * 2;
                    bitmap.recycle();
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    updateAVListenerInfo(5112, width, height);
                } else {
                    sizeInBytes = 0;
                }
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmpBuf, 0, sizeInBytes));
            } else {
                Log.e(TAG, "Decode snapshot raw data failure....");
            }
            H264Codec.UninitCodec();
            return bitmap;
        }

        /**
         * Takes frames from the video FIFO until stopped, paces them against device timestamps and
         * decodes them, then releases the hardware decoder on exit.
         */
        void decodeVideo() {
            getIFrame = false;
            bytBuffer.clear();
            while (m_bRunning && bPlaying)
            {
                DebugName.Debug(DebugName.VIDEO_DISPLAY, "decodeVideo", "P2PDev", "m_fifoVideo.isEmpty()="
                        + m_fifoVideo.isEmpty());
                if (m_fifoVideo.isEmpty()) {
                	// 如果接收视频文件任务成功、视频FIFO为空、播放广播任务完成，则退出
                    if (m_bPlaybackEnd && (m_nAVDataChannel == 3)) {
                        updateAVListenerInfo(5211, 0, 0);
                        break;
                    }
                    if (!m_bGetRealPic) {
                        try {
                            Thread.sleep(4);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // In single-picture mode, each empty poll waits 20 ms, so more than 150 of
                        // them in a row, about 3 s, are reported as timeout 5214.
                        if(fifoempty_count > 150)
                        {
                            System.out.println("P2PDrv.ThreadPlayVIdeo, Get One Picture Timeout(1.5s) dev_id:" + dev_id1);
                            // stopGetOnePicFromRealStream joins this very thread, so it must run
                            // on another thread to avoid waiting on itself.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    stopGetOnePicFromRealStream();
                                }
                            }).start();
                            updateAVListenerInfo(5214, 0, 0);
                            break;
                        }
                        try {
                            fifoempty_count ++;
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    continue;
                }else{
                    fifoempty_count = 0;
                }

                // 回放中视频或音频需要暂停时，本地mTick相应延时
                if (m_bPlaybackPause
                        && m_nAVDataChannel == 3)
                 {
                    // Clearing the device base time makes pacing start again from the first frame
                    // after the pause.
                    m_nFirstTimestampDevice_video = 0;
                    try {
                        Thread.sleep(6);	///mTick相应延时6ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // 以下代码对变量初始化
                if (0 == mTick1)
                    mTick1 = System.currentTimeMillis();
                if (0 == recordingTick) {
                    recordingTick = System.currentTimeMillis();
                }
                byte[] videoData = m_fifoVideo.removeHead();
                DebugName.Debug(DebugName.VIDEO_DISPLAY, "decodeVideo", "P2PDev", "videoData!=null?" + (videoData != null) + " bPlaying=" + bPlaying);
                // 如果取出数据非空，则处理
                if (null != videoData && bPlaying) {
                    // 解码视频、转换显示、计时
                    synchronized (m_syncObj) {
                        myDoVideoData(m_handleSession, videoData);
                    }
                }
                // In single-picture mode, the thread ends as soon as an I-frame has been handled.
                if(m_bGetRealPic) {
                    if(getIFrame) {
                        break;
                    }
                }
            }
            // The decoder is dropped along with the thread, so the next getDecoder call builds one
            // for the current surface.
            if (HwH264Decoder.isUseHardwareDecoer()) {
                getDecoder().uninit();
                m_decoder = null;
            }
        }
        //////////////////////////////////////////////////////////////////////

        private long getDiffTimeStamp() {
            // Returns how far the device timestamp is ahead of local elapsed time. For example, a
            // first frame at device time 1000 and a next frame at 1100, arriving 40 ms later, give
            // 60, which the caller sleeps. The base resets on the first frame or when either clock
            // moves backwards.
            long dwTimeStamp = stFrameHead.getTimeStamp();
            // 对时间戳处理
            m_nTick2_video = System.currentTimeMillis();
            if ((m_nFirstTimestampDevice_video == 0) || (m_nFirstTickLocal_video == 0)) {
                m_nFirstTimestampDevice_video = dwTimeStamp;
                m_nFirstTickLocal_video = m_nTick2_video;
            }
            if ((m_nTick2_video < m_nFirstTickLocal_video) || (dwTimeStamp < m_nFirstTimestampDevice_video)) {
                m_nFirstTimestampDevice_video = dwTimeStamp;
                m_nFirstTickLocal_video = m_nTick2_video;
            }

			// Playback frames with a repeated timestamp are spaced 45 ms apart, so they are not
			// shown at once.
			if((m_nAVDataChannel == 3) && ( dwTimeStamp == nLastDevTimeStamp)) // 回放，相临两帧间隔过短
			{
				dwTimeStamp += 45;
			}
            nLastDevTimeStamp = dwTimeStamp;
            long timeInterval = dwTimeStamp - m_nFirstTimestampDevice_video - (m_nTick2_video - m_nFirstTickLocal_video);
            return timeInterval;
        }

        /**
         * 处理视频帧
         */
        private void myDoVideoData(int handleSession, byte[] pAVData_tframe) {
            // Reports status codes on a timer, skips anything that is not H.264 until an I-frame
            // arrives, drops backlog when asked, then decodes either whole frames in hardware or
            // chunks in software.
            DebugName.Debug(DebugName.VIDEO_DISPLAY, "myDoVideoData", "P2PDev", "pAVData=" + pAVData_tframe.length);
            stFrameHead.setData(pAVData_tframe, 0);//取得帧头信息
            long tick2 = System.currentTimeMillis();
            // The recording flag is sent every 500 ms and with the first frame, both to AV
            // listeners and as the SD status.
            if (tick2 - recordingTick > 500 || bFirstFrame_video){
                recordingTick = tick2;
                updateAVListenerInfo2(5114, 0, stFrameHead.isRemoteRecording());
                sdCardStatus = stFrameHead.isRemoteRecording();
                notifyOnStatusUpdated(5114,getSDCardStatus());
            }
            DebugName.Debug(DebugName.VIDEO_DISPLAY, "myDoVideoData", "P2PDev", "!m_bGetRealPic=" + !m_bGetRealPic + " (tick2-mTick1)>3000=" + ((tick2 - mTick1)> 3000) + " bFirstFrame_video=" +bFirstFrame_video);
            if (!m_bGetRealPic && (((tick2 - mTick1)> 3000) || bFirstFrame_video))// 每3秒更新一次视频信息
            {
                mTick1 = tick2;
                updateAVListenerInfo(5111, stFrameHead.getOnlineNum(), m_nConnMode);
                updateAVListenerInfo(5112, bmpWidth, bmpHeight);
                // Heights above 480 count as HD, which lowers the backlog needed before frames are
                // dropped from 10 to 4.
                if(bmpHeight <= 480){
                    isHD = false;
                }else{
                    isHD = true;
                }
            }
            // 只处理H.264(3)帧，第一帧必须是I帧(flag 0)
            if (( stFrameHead.getCodecID() != 3) || (bFirstFrame_video && stFrameHead.getFlag() != 0)) {
                return;
            }
            // 第一帧时初始化解码器
            if (bFirstFrame_video) {
                int ret;
                // Live streams use the hardware decoder when available. Playback and
                // single-picture requests use the software codec.
                if(!m_bGetRealPic && HwH264Decoder.isUseHardwareDecoer() && m_nAVDataChannel != 3) {
                    initHwH264Decoder();
                    ret = 1;
                }
                else {
                    ret = H264Codec.InitCodec((byte) 1);
                }
                if(ret < 0) {
                    return;
                } else {
                    bFirstFrame_video = false;
                }
            }
            if(stFrameHead.getFlag() == 0){
                frameIndex = 0;
            }else{
                // frameIndex counts frames since the last I-frame, 0 to 19.
                frameIndex = (frameIndex + 1) % 20;//波动调节
            }
            if (bNeedDropPFrame && (isHD? m_fifoVideo.getNum() >= 4 : m_fifoVideo.getNum() >= 10)){
                // For example, with 12 frames queued and frameIndex 5, (12 + 5) % 21 = 17 > 5, so
                // removeRemainCount(2) is called and frameIndex is recomputed from the new queue
                // size.
                if((((m_fifoVideo.getNum() + frameIndex) % 21) > frameIndex)){
                    m_fifoVideo.removeRemainCount(2);
                    frameIndex = ((m_fifoVideo.getNum() + frameIndex) % 21) - 2;
                }else if((((m_fifoVideo.getNum() + frameIndex) % 21) == 0)) {
                    m_fifoVideo.removeRemainCount(2);
                    frameIndex = 19;
                }else{
                    int nDrop = m_fifoVideo.getNum() - ((m_fifoVideo.getNum() + frameIndex) % 21);
                    m_fifoVideo.removeRemainCount(nDrop);
                    frameIndex = ((m_fifoVideo.getNum()+ frameIndex) % 21) - nDrop;
                }
            }
            int num=stFrameHead.getDataSize();
            int bufOffset = 16; // 帧头长度
            // The header's size must fit inside the frame, or decoding would read past the buffer.
            if (pAVData_tframe.length < bufOffset || num > pAVData_tframe.length - bufOffset) {
                return;
            }
            if(stFrameHead.getFlag() == 0){
                getIFrame = true;
            }
            // The 16-byte header is dropped so the decoder receives raw H.264 starting at index 0.
            System.arraycopy(pAVData_tframe, bufOffset, pAVData_tframe, 0, pAVData_tframe.length-bufOffset);
            while(num > 0){ // 第一次调用解码函数，得到3个参数：Wdth、Hight、Bmp565Size，开始建立bitmap、bytBuffer等
                // The hardware path handles the whole frame at once. A single-picture request is
                // decoded in software instead, because the surface holds no bitmap. Frames before
                // the first I-frame are not decoded.
                if(HwH264Decoder.isUseHardwareDecoer() && (m_nAVDataChannel == 1)) {
                    getDiffTimeStamp();
                    if(isGetRealPic()) {
                        if(getIFrame) {
                            snapshot = decodeSnapshot(pAVData_tframe, num);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    stopGetOnePicFromRealStream();
                                }
                            }).start();
                            updateAVListenerInfo(5210, 0, 0);
                            return;
                        }
                    }
                    DebugName.Debug(DebugName.VIDEO_DISPLAY, "CODECID_V_H264", "P2PDev", "getIFrame=" + getIFrame);
                    if(getIFrame) {
                        getDecoder().decodeFrame(pAVData_tframe, stFrameHead.getTimeStamp());
                        int width = getDecoder().getWidth();
                        int height= getDecoder().getHeight();
                        if(width > 0 && height > 0) {
                            updateAVListenerInfo(5112, width, height);
                        }
                        updateAVListenerInfo(5115, 0, getDecoder().getDecodeOutputCount());
                        updateAVListenerVFrame(null);
                    }
                    // 硬解码一次处理整帧数据
                    num = 0;
                }
                else {
                    // The software decoder consumes numRet bytes per call and fills out_4para. A
                    // positive out_4para[0] means a picture was produced.
                    int numRet = H264Codec.H264Decode(out_bmp565, pAVData_tframe, num, out_4para);
                    if(numRet < 0 || !m_bRunning || !bPlaying) {
                        return;
                    }

                    if (out_4para[0] > 0) {
                        // A new width means the resolution changed, so the bitmap and buffer view
                        // are rebuilt at 2 bytes per pixel; 1280x720, for example, needs 1843200
                        // bytes.
                        if (out_4para[2] > 0 && out_4para[2] != bmpWidth) { // 第一次时进入，方便处理
                            if (bmpWidth != 0) {
                                H264Codec.H264Decode(out_bmp565, pAVData_tframe, num, out_4para);   //第1个参数 out_bmp565
                            }
                            bmpWidth = out_4para[2];
                            bmpHeight = out_4para[3];
                            bmpSizeInBytes = 2 * bmpWidth * bmpHeight;
                            bmpLast = null;
                            bmpLast = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
                            bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
                            frameWidth  = bmpWidth;
                            frameHeight = bmpHeight;

                            DebugName.Debug(DebugName.VIDEO_DISPLAY, "CODECID_V_H264", "P2PDev", "!m_bGetRealPic=" + !m_bGetRealPic );
                            if(!m_bGetRealPic) {
                                updateAVListenerInfo(5112, bmpWidth, bmpHeight);
                            }
                        }
                        long timeInterval = getDiffTimeStamp();
                        // Frames are held back by the timestamp lead in 1 ms steps, so the sleep
                        // stops promptly on shutdown. A lead of 3000 ms or more is treated as a
                        // jump and not waited out.
                        if(!m_bGetRealPic && timeInterval < 3000) {
                            for(int i=0; i < timeInterval; i++) {
                                if (m_bRunning && bPlaying) {
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else break;
                            }
                        }
                        // 把解码得到的数据从缓存区转成bitmap
                        bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
                        bmpLast.copyPixelsFromBuffer(bytBuffer);
                        // The latest live I-frame is kept as the device snapshot.
                        if (m_nAVDataChannel != 3 && stFrameHead.getFlag() == 0) {
                            snapshot = bmpLast;
                        }
                        // 抓拍（获取I帧并停止发送）
                        if(m_bGetRealPic && getIFrame) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    stopGetOnePicFromRealStream();
                                }
                            }).start();
                            updateAVListenerInfo(5210, 0, 0);
                            break;
                        }
                        else
                        {
                            updateAVListenerVFrame(bmpLast);
                            updateAVListenerInfo(5115, 0, 0);
                        }
                    }
                    // Any undecoded remainder is moved to the front, and the loop feeds it to the
                    // decoder again.
                    num -= numRet;
                    if(num > 0)
                    {
                        System.arraycopy(pAVData_tframe, numRet, pAVData_tframe, 0, num);
                    }
                    if (!m_bRunning || !bPlaying) {
                        break;
                    }
                }
            }
        }

        int getTimeCoefficient(int fifoCount){
            int coefficient = 1000;
            if(fifoCount > COE_BIG){
                coefficient = (1000 - ((fifoCount - COE_BIG) * 100));
            }else if(fifoCount < COE_SMALL){
                coefficient = (1000 + ((6 - fifoCount) * 1000));
            }
            if(coefficient <= 0){
                coefficient = 0;
            }
            return coefficient;
        }

        /**
         * Queued video is discarded after the join, so a new player starts clean.
         */
        public void stopThread(){
            bPlaying = false;
            try {
                if (isAlive()) {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }catch (NullPointerException e){
            }
			while (!m_fifoVideo.isEmpty()) {
				m_fifoVideo.removeHead();
			}
        }

        @Override
        public String toString() {
            return ThreadPlayVideo.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());
        }

    }

	/**********************   线程    ***************************/
	@SuppressWarnings("InnerClassMayBeStatic")
	class ThreadRecvAVData extends Thread {
		/**
		 * ThreadRecvAVData reads 4-byte headers and bodies from the current AV channel, decrypts
		 * them, and sends audio, video and file frames to the FIFOs. This counter adds up the
		 * bytes of every completed body read, for getTotalReceiveAvData.
		 */
		protected long totalReceiveByte = 0;
		long nExitTick0 = System.currentTimeMillis();
		protected long avgBps = 0L;
		volatile boolean bRecving = false;
		byte[] pAVData = new byte[512*1024];
		byte[] pAVDataTmp = new byte[512*1024];
		int[] arrReadTmp = new int[1];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();

		/**
		 * Drops the 16-byte frame header and queues the data for the file writer. .avi models also
		 * get a progress record (percentage and total bytes) as IO type 8.
		 */
		private void unpackVideoPackageAndNotify(AVFrameHead avFrameHead) {
			System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length-16);
			m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0]-16);
			if(getVideoSubName().equals(".avi")){
				Ex_IOCTRLPlayRecordResp dat = new Ex_IOCTRLPlayRecordResp(avFrameHead.getPercentage(), m_fifoFile.getTotalReceiveByte());
				updateRecvIOCtrl(8, dat.getByte());
			}
		}

		protected long getAvgBps() {
			return avgBps;
		}

		/**
		 * While receiving, timeouts (-3) are retried. After setPlaybackEnd, a fourth timeout gives
		 * up with nRecvSize[0] = -1. On channel 1, every tenth timeout in a call reports offline
		 * status 5213 unless the player is paused. After a stop request, two non-zero results in a
		 * row end with -3.
		 */
		int readDataFromRemote(
				int SID,
				byte nChannelID,
				byte[] data,
				int[] data_size,
				int nMilliseconds) {
			int nReadSize = 0, nRet = -1, nErrorCount = 0;
			int nTimeoutCnt = 0;
			int nPrint = 0;

			while(nReadSize < data_size[0]){
				arrReadTmp[0] = data_size[0] - nReadSize;
				nRet = PPPP_APIs.PPPP_Read(SID, nChannelID, pAVDataTmp, arrReadTmp, nMilliseconds);

				try {
					System.arraycopy(pAVDataTmp, 0, data, nReadSize, arrReadTmp[0]);
				} catch (Exception e) {
					Log.e(TAG, "ThreadRecvAVData readDataFromRemote(): out of buffer size!");
					break;
				}

				nReadSize += arrReadTmp[0];
				if (bRecving) {
					// -3: read timed out
					if (nRet == -3) {
						if(m_bPlaybackEnd && nTimeoutCnt < 3){
							nTimeoutCnt++;
						}
						else if(m_bPlaybackEnd){
							Log.d(TAG, "readDataFromRemote(): timeout");
							nRecvSize[0] = -1;
							break;
						}

						// on the main video channel, report repeated timeouts unless playback is paused
						if (m_nAVDataChannel == 1) {
							if ((m_threadPlayVideo != null && m_threadPlayVideo.paused)) {
								nPrint = 0;
							}

							if(nPrint >= 10){
								updateAVListenerInfo(5213, 0, 0);
								nPrint = 0;
							}
							nPrint++;
						}
						continue;
					} else if (nRet < 0) {
						Log.w(TAG, "ThreadRecvAVData, readDataFromRemote nRet="+nRet);
					}

					totalReceiveByte += arrReadTmp[0];
					break;
				} else {
					if (nRet == 0) {
						nErrorCount = 0;
					} else {
						nErrorCount++;
					}

					if (nErrorCount >= 2) {
						nRecvSize[0] = -2;
						nRet = -3;
						break;
					}
				}
			}

			return nRet;
		}

		/**
		 * Runs at priority -8, higher than normal, so the network reads keep up with the stream.
		 */
		@Override
		public void run() {
			super.run();
			Log.d(TAG, this+" start.");
			AVFrameHead avFrameHead = new AVFrameHead();

			android.os.Process.setThreadPriority(-8);
			bRecving = true;

			while (bRecving && m_bRunning) {
				// With 50 or more playback frames already queued, reading pauses for 45 ms, which
				// holds the device back through the channel.
				if (m_nAVDataChannel == 3 && m_fifoVideo.getNum() >= 50) {
					try {
						Thread.sleep(45);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}

				nRecvSize[0] = 4;
				nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
				if(nRecvSize[0] == -1) {
					break;
				}

				if (nRet == -13) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet,0);
					Log.w(TAG, this+" ERROR_PPPP_SESSION_CLOSED_TIMEOUT! nRet="+nRet+", "+m_devID);
					break;
				} else if (nRet == -12) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					Log.w(TAG, this+" ERROR_PPPP_SESSION_CLOSED_REMOTE! nRet="+nRet+", "+m_devID);
					break;
				} else if (nRet == -14) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					Log.w(TAG, this+" ERROR_PPPP_SESSION_CLOSED_CALLED! nRet="+nRet+", "+m_devID);
					break;
				} else if (nRet == -11) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					Log.w(TAG, this+" ERROR_PPPP_INVALID_SESSION_HANDLE! nRet="+nRet+", "+m_devID);
					break;
				} if (nRet < 0) {
					Log.w(TAG, this+" Un-handle! nRet="+nRet+", "+m_devID);
				}

				if (nRecvSize[0] > 0) {
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();

					long startTick = System.currentTimeMillis();
					nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
					long endTick = System.currentTimeMillis();
					if(nRecvSize[0] == -1) {
						break;
					}
					if (nRet == -13) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet,0);
						Log.w(TAG, this+" ERROR_PPPP_SESSION_CLOSED_TIMEOUT! nRet="+nRet+", "+m_devID);
						break;
					} else if (nRet == -12) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						Log.w(TAG, this+" ERROR_PPPP_SESSION_CLOSED_REMOTE! nRet="+nRet+", "+m_devID);
						break;
					} else if (nRet == -14) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						Log.w(TAG, this+" ERROR_PPPP_SESSION_CLOSED_CALLED! nRet="+nRet+", "+m_devID);
						break;
					} else if (nRet == -11) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						Log.w(TAG, this+" ERROR_PPPP_INVALID_SESSION_HANDLE! nRet="+nRet+", "+m_devID);
						break;
					} if (nRet < 0) {
						Log.w(TAG, this+" Un-handle! nRet="+nRet+", "+m_devID);
					}
					if(nRecvSize[0] > 0 && m_bRunning && bRecving) {
						if (nRecvSize[0] > 0) {
							long recvTick = endTick - startTick;
							if (recvTick > 0) {
								// The rate is 1000 / ms times bytes, with the division done first.
								// For example, 10000 bytes in 4 ms gives 250 * 10000 = 2500000
								// B/s, which is then averaged with the previous value. Reads
								// longer than 1000 ms give 0 and are ignored.
								int later_avg_kbps = (int) (1000 / recvTick * nRecvSize[0]);
								avgBps = (avgBps > 0 && later_avg_kbps > 0) ? (avgBps + later_avg_kbps) / 2
										: (later_avg_kbps > 0 ? later_avg_kbps : avgBps);
							}
						}

						// Decryption runs only when the body fits the buffer. Larger bodies are
						// reported as a closed session just below.
						if(enableAES && nRecvSize[0] <= pAVData.length) {
							DecryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
						}
						if(nRecvSize[0] > pAVData.length){
							m_nConnInfo = 5006;
							updateAVListenerInfo(5006, nRet, 0);
							Log.e(TAG, this+" out of buffer! nRecvSize="+nRecvSize[0]+"(>"+pAVData.length+"), nCurStreamIOType="+nCurStreamIOType);
							break;
						}

						// Stream type 3 is audio, 2 is video and 5 is file data. Playback video
						// from .mp4 models goes to the file FIFO and is not shown.
						if (nCurStreamIOType == 3) {
							if (m_SoundOn) {
								m_fifoAudio.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
							}
						} else if (nCurStreamIOType == 2) {
							avFrameHead.setData(pAVData, 0);
							if (m_nAVDataChannel == 1) {
								m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
								// In single-picture mode, receiving stops once the first I-frame
								// is queued.
								if (isGetRealPic() && avFrameHead.getFlag() == 0x00) {
									break;
								}
							} else if(m_nAVDataChannel == 3){
								if(getVideoSubName().equals(".mp4")) {
									unpackVideoPackageAndNotify(avFrameHead);
								}
								else{
									m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
								}
							}
						} else if (nCurStreamIOType == 5) {
							avFrameHead.setData(pAVData, 0);
							unpackVideoPackageAndNotify(avFrameHead);
						} else {
							Log.w(TAG, this+" receive unknow stream I/O type => "+nCurStreamIOType);
						}
					}
					else {
						Log.w(TAG, this+" nRecvSize="+nRecvSize[0]+", m_bRunning="+m_bRunning+", bRecving="+bRecving);
					}
				} else {
					Log.w(TAG, this+" nRecvSize="+nRecvSize[0]);
				}

				// After a stop request, any failed read ends the thread.
				if(!bRecving && nRet < 0) {
					int[] ReadSize = new int[1];
					int[] ReadSizeRemain = new int[1];
					int ret = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, ReadSize, ReadSizeRemain);
					Log.w(TAG, this+" PPPP_Check_Buffer ReadSize="+ReadSize[0]+", ret="+ret);
					break;
				}

				// On the download channel the session is force-closed if the thread is still
				// running 8 s after stopThread.
				if(!bRecving) {
					long nExitTickSpan = System.currentTimeMillis() - nExitTick0;
					Log.w(TAG, this+" m_nAVDataChannel="+m_nAVDataChannel+", nExitTickSpan="+nExitTickSpan);
					switch (m_nAVDataChannel) {
						case 4:
							if (nExitTickSpan >= 8000) {
								PPPP_APIs.PPPP_ForceClose(m_handleSession);
							}
							break;
					}
				}
			}
			m_threadRecvAVData = null;

			// Except in single-picture or download mode, the players are told to stop so they do
			// not wait on a dead stream.
			if (!m_bGetRealPic && m_nAVDataChannel != 4) {
				try {
					if (m_threadPlayAudio != null) m_threadPlayAudio.bPlaying = false;
					if (m_threadPlayVideo != null) m_threadPlayVideo.bPlaying = false;
					if (m_threadDownload != null &&getVideoSubName().equals(".mp4")) m_threadDownload.stopThread();
				} catch (NullPointerException e) {}
			}
			else {
				try {
					if (m_threadDownload != null) m_threadDownload.stopThread();
				} catch (NullPointerException e) {}
			}

			Log.d(TAG, this + " exit.");
		}

		/**
		 * The join is followed by clearChannel(10), which discards data still queued on the
		 * channel and force-closes the session after 11 failed reads.
		 */
		public void stopThread() {
			Log.d(TAG, "ThreadRecvAVData stopThread(): "+this+" @ "+ dev_id1);
			bRecving = false;
			nExitTick0 = System.currentTimeMillis();
			try {
				if(isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			catch (NullPointerException ignored){}
			clearChannel(10);
		}

		@Override
		public String toString() {
			return ThreadRecvAVData.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
		}
	}

	/**
	 * Reads the IO control channel 0 for the whole session: a 4-byte header, then a body of up to
	 * 5 KB. Stream type 1 goes to p2pDevOpt.myDoAuth unencrypted. Other types are decrypted first
	 * and dropped if that fails, and otherwise passed to myDoIOCtrl.
	 */
	@SuppressWarnings("InnerClassMayBeStatic")
    class ThreadRecvIOCtrl extends Thread {
		byte[] pIOData = new byte[5 * 1024];
		byte[] pIODataTmp = new byte[5 * 1024];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;
		int[] arrReadTmp = new int[1];
		volatile boolean bRecvingIO = true;
		AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
		AVIOCtrlHead stIOCtrlHead = new AVIOCtrlHead();

		/**
		 * While running, timeouts (-3) are retried, so an idle channel keeps the thread waiting.
		 * After stopThread, two non-zero results in a row end the read with -3.
		 */
		int readDataFromRemote(int SID, byte nChannelID, byte[] data, int[] data_size, int nMilliseconds) {
			int nReadSize = 0, nRet = -1, nErrorCount = 0;

			while(nReadSize < data_size[0]){
				arrReadTmp[0] = data_size[0] - nReadSize;
				nRet = PPPP_APIs.PPPP_Read(SID, nChannelID, pIODataTmp, arrReadTmp, nMilliseconds);

				System.arraycopy(pIODataTmp, 0, data, nReadSize, arrReadTmp[0]);

				nReadSize += arrReadTmp[0];
				if (bRecvingIO) {
					// -3: read timed out
					if (nRet == -3) {
						continue;
					}
					break;
				} else {
					if (nRet == 0) {
						nErrorCount = 0;
					} else {
						nErrorCount++;
					}

					if (nErrorCount >= 2) {
						nRecvSize[0] = -2;
						nRet = -3;
						break;
					}
				}
			}

			return nRet;
		}

		/**
		 * The loop ends on any session-closed code, reported as 5006, on an oversized body, or
		 * when either running flag is cleared.
		 */
		@Override
		public void run() {
			super.run();

			while (true) {
				nRecvSize[0] = 4;
				nRet = readDataFromRemote(m_handleSession, (byte) 0, pIOData, nRecvSize, 500);
				if (nRet == -13) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					break;
				} else if (nRet == -12) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					break;
				} else if (nRet == -14) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					break;
				} else if (nRet == -11) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(5006, nRet, 0);
					break;
				} else if (nRecvSize[0] > 0) {
					pStreamIOHead.setData(pIOData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();

					nRecvSize[0] = pStreamIOHead.getDataSize();
					// Bodies over 5 KB would not fit pIOData, so they are reported as a closed
					// session.
					if (nRecvSize[0] > 5 * 1024) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						break;
					}

					nRet = readDataFromRemote(m_handleSession, (byte) 0, pIOData, nRecvSize, 500);
					if (nRet == -13) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						break;
					} else if (nRet == -12) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						break;
					} else if (nRet == -14) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						break;
					} else if (nRet == -11) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(5006, nRet, 0);
						break;
					} else if (nRecvSize[0] > 0) {
						if (nRecvSize[0] > 5 * 1024) {
							m_nConnInfo = 5006;
							updateAVListenerInfo(5006, nRet, 0);
							break;
						}

						if(nCurStreamIOType == 1){
							p2pDevOpt.myDoAuth(m_handleSession, pIOData);
						}
						else if(enableAES) {
							int n = DecryptPacket(nCurStreamIOType, pIOData, nRecvSize[0]);
							if (n < 0) {
								System.out.println("ThreadRecvIOCtrl, DecryptPacket n=" + n);
							} else {
								p2pDevOpt.myDoIOCtrl(m_handleSession, pIOData);
							}
						}
						else{
							p2pDevOpt.myDoIOCtrl(m_handleSession, pIOData);
						}
					}
				}

				if(!m_bRunning || !bRecvingIO){
					break;
				}
			}

			// Without IO control the session is not usable, so the AV threads are flagged to stop
			// and the download thread is stopped.
			try {
				if (m_threadPlayAudio != null) m_threadPlayAudio.bPlaying = false;
				if (m_threadPlayVideo != null) m_threadPlayVideo.bPlaying = false;
				if (m_threadRecvAVData != null) m_threadRecvAVData.bRecving = false;
				if(m_threadDownload !=  null) m_threadDownload.stopThread();
				if(m_threadDownload !=  null) m_threadDownload.stopThread();
			}
			catch (NullPointerException ignored){}
		}

		public void stopThread() {
			bRecvingIO = false;
			try {
				if(isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			catch (NullPointerException ignored){}
		}

		@Override
		public String toString() {
			return ThreadRecvIOCtrl.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
		}
	}

    /**
     * Loops until stopThread. It dials when there is no session and checks about every 5 s while
     * one is open. It stops retrying if the device ID is rejected (-4 or -8) or the password
     * fails. After a failure it waits 2.5 s, or 10 s after every third failure.
     */
    class ThreadConnect extends Thread {
        private final static int TIMEOUT = 10;
        /**
         * startConn sets this flag to cut short the initial wait or the retry pause.
         */
        public volatile boolean bManuReconnect = false;	//手动重连
        private boolean bRunningThread = true;



        @Override
        public void run() {
            super.run();

            m_bRunning = true;

            int n = 0;
            int i;
            do {
                p2pDevOpt.myDoConnectBeforeCheck();
                // With a session open, it polls 200 times at 25 ms (5 s) before checking again. It
                // stops if the device replied but did not accept authorization.
                if (m_handleSession >= 0) {
                    for (i=0; i<200; ++i) {
                        if (m_bRunning) {
                            try {
                                Thread.sleep(25);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else{
                            break;
                        }
                    }
                    if (!m_bRunning) {
                        break;
                    }
                    if (m_bAuthRespFromDev && !isAuthorized()) {
                        break;
                    }
                    continue;
                }

                resetCameraParameters();
                resetAuthorizeStatus();

                m_nConnInfo = 5001;
                updateAVListenerInfo(m_nConnInfo,  0,  0);

                if (!m_bRunning) {
                    break;
                }


                // The initial delay is slept in 25 ms steps so stop and manual reconnect take
                // effect quickly. For example, 60 ms sleeps 25, 25 and then 10.
                if(mWaitTime_ms > 0){
                    i = 0;
                    try {
                        while (m_bRunning && !bManuReconnect) {
                            int x = 25;
                            if((mWaitTime_ms - i) > x){
                                Thread.sleep(x);
                            }else if((mWaitTime_ms - i) > 0){
                                Thread.sleep(mWaitTime_ms - i);
                            }

                            i += x;
                            if(i >= mWaitTime_ms){
                                break;
                            }
                        }
                        // A manual reconnect returns to the top of the loop with the failure count
                        // cleared.
                        if(bManuReconnect){
                            // manual reconnect: restart the loop right away
                            bManuReconnect = false;
                            n = 0;
                            continue;
                        }
                        mWaitTime_ms = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if(!m_bRunning){
                    break;
                }

                m_handleSession = PPPP_APIs.PPPP_Connect(m_devID, (byte) 1, 0);
                if (!m_bRunning) {
                    break;
                }

                n++;
                // Codes -4 and -8 are reported as a wrong device ID (5003) and end retrying. Other
                // failures report 5005 and retry.
                if (m_handleSession < 0) {
                    boolean bStopRetry = false;
                    if (m_handleSession == -4
                            || m_handleSession == -8) {
                        m_nConnInfo = 5003;
                        bStopRetry = true;
                    } else {
                        m_nConnInfo = 5005;
                    }

                    updateAVListenerInfo(m_nConnInfo, m_handleSession,  0);

                    if (!m_bRunning || bStopRetry) {
                        break;
                    }
                    //check timeout
                    int timeout = 10;

                    // timeout is counted in tenths of 25 ms steps: 10 gives 100 steps (2.5 s), and
                    // 40 after three failures gives 400 steps (10 s).
                    if (n >= 3) {
                        n = 0;
                        timeout = 40;
                    }
                    for (i=0; i<timeout*10 && m_bRunning; ++i) {
                        if (bManuReconnect) {
                            bManuReconnect = false;
                            n = 0;
                            break;	//敲门之前，如果手动重连网络，则不再等待
                        }
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!m_bRunning) {
                        break;
                    }
                    continue;
                }

                st_PPPP_Session sInfo = new st_PPPP_Session();
                // The connection mode is read once per successful connect, and ThreadPlayVideo
                // reports it with the online count.
                int ret = PPPP_APIs.PPPP_Check(m_handleSession, sInfo);
                if (ret == 0){
                    m_nConnMode = sInfo.getMode();
                }

                if (!m_bRunning) {
                    break;
                }

                synchronized(this){
                    // Only one IO receiver is started per session. Authorization replies reach
                    // p2pDevOpt through it.
                    if(m_threadRecvIOCtrl == null){
                        m_threadRecvIOCtrl = new ThreadRecvIOCtrl();
                        m_threadRecvIOCtrl.start();
                    }
                }

                p2pDevOpt.myDoConnectAfterConnected();

                // A successful connect resets the failure count, so the next outage starts with
                // short retry pauses.
                n = 0;
            } while (bRunningThread);

            m_threadConnect = null;
        }


        /**
         * Only ends the loop at its next check. stopConn also clears m_bRunning so the waits
         * inside end early.
         */
        public void stopThread(){
            bRunningThread = false;
        }
    }

    /**
     * Waits for the device's authorization reply, then starts the receive and play threads the
     * current channel needs and sends the start commands: video and audio for live, command 0 for
     * playback and command 16 for download.
     */
    class ThreadStartAV extends Thread{
        boolean bStarting = true;
        boolean videoAutoStart = true;
        int resolution = 0;
        boolean bAudio = false;
        int mConsumedRVDPAudioNotification = 0;

        /**
         * The two-argument constructors leave the resolution at 0.
         */
        public ThreadStartAV(boolean videoAutoStart, boolean bAudio) {
            this.videoAutoStart = videoAutoStart;
            this.bAudio = bAudio;
        }

        public ThreadStartAV(boolean videoAutoStart, boolean bAudio, int mConsumedRVDPAudioNotification) {
            this.videoAutoStart = videoAutoStart;
            this.bAudio = bAudio;
            this.mConsumedRVDPAudioNotification = mConsumedRVDPAudioNotification;
        }

        public ThreadStartAV(int resolution, boolean bAudio, int mConsumedRVDPAudioNotification) {
            this.resolution = resolution;
            this.bAudio = bAudio;
            this.mConsumedRVDPAudioNotification = mConsumedRVDPAudioNotification;
        }

        @Override
        public void run() {
            super.run();
            m_bStartAV = true;

            int i = 0;
            // Waits in 10 ms steps, up to 1000 of them (about 10 s), while no session is open. It
            // stops early with no network (5002), a connect failure (5002 to 5005) or the device's
            // authorization reply.
            while (bStarting) {
                if (!ms_bNetworkAvailable) {
                    updateAVListenerInfo(5002,  0,  0);
                    break;
                }
                if (m_bAuthRespFromDev) {
                    break;
                }
                if (m_handleSession >= 0) {
                    continue;
                }

                if (m_nConnInfo > 5001 && m_nConnInfo <= 5005) {
                    updateAVListenerInfo(m_nConnInfo,  0,  0);
                    break;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                i++;
                if (i >= 1000) {
                    break;
                }
            }

            if (isAuthorized()){
                synchronized(this) {
                    if (m_threadRecvAVData == null) {
                        // Stale bytes on the channel from an earlier stream are drained before the
                        // receiver starts, so the first header read is aligned.
                        int[] outBufSize = checkP2P_BufferSize(m_handleSession, m_nAVDataChannel);
                        if (outBufSize[2] != 0) {
                            clearChannel(10);
                        }
                        m_threadRecvAVData = new ThreadRecvAVData();
                        m_threadRecvAVData.start();
                    }
                    if (m_nAVDataChannel == 1) {
                        if (m_threadPlayVideo == null) {
                            m_fifoVideo.removeAll();
                            m_threadPlayVideo = new ThreadPlayVideo();
                            m_threadPlayVideo.start();
                        }
                        // Live audio playback starts only when audio was requested.
                        if (m_threadPlayAudio == null && bAudio) {
                            m_fifoAudio.removeAll();
                            m_threadPlayAudio = new ThreadPlayAudio();
                            m_threadPlayAudio.start();
                        }
                    } else if (m_nAVDataChannel == 3 && getVideoSubName().equals(".avi")) {
                        if (m_threadPlayVideo == null) {
                            m_fifoVideo.removeAll();
                            m_threadPlayVideo = new ThreadPlayVideo();
                            m_threadPlayVideo.start();
                        }
                        if (m_threadPlayAudio == null) {
                            m_fifoAudio.removeAll();
                            m_threadPlayAudio = new ThreadPlayAudio();
                            m_threadPlayAudio.start();
                        }
                    }
                }

                // Start commands are sent for live view, and for models below 4 on any channel.
                if (m_nAVDataChannel == 1 || mParam.getModel() < 4) {
                    if (videoAutoStart) {
                        p2pDevOpt.startVideo(resolution, mConsumedRVDPAudioNotification);
                    }
                    if (bAudio) {
                        if (videoAutoStart) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        p2pDevOpt.startAudio();
                    }
                }
                if (m_nAVDataChannel == 3) {
                    // For .mp4 playback, queued file data is cleared every 3 s until the queue
                    // stays empty, so old data is gone before playback restarts.
                    if (getVideoSubName().equals(".mp4")) {
                        do {
                            Log.v("hsc", "m_fifoVideo.getNum() = " + m_fifoFile.getNum());
                            m_fifoFile.removeAll();
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (m_fifoFile != null && !m_fifoFile.isEmpty());
                    }
                    sendIOCtrl_playback(0);
                }
                if (m_nAVDataChannel == 4) {
                    sendIOCtrl_download(16);
                }
            } else {
                // Without authorization, it reports 5001 if a session exists and 5005 otherwise.
                if (m_handleSession >= 0) {
                    m_nConnInfo = 5001;
                } else{
                    m_nConnInfo = 5005;
                }

                updateAVListenerInfo(m_nConnInfo,  0,  0);
            }

            m_bStartAV = true;

            m_threadStartAV = null;
        }

        /**
         * Clearing the flag ends only the waiting loop. The join then waits for any threads and
         * start commands to be issued.
         */
        public void stopThread(){
            bStarting = false;
            try {
                if(this.isAlive()){
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
            }
        }

        @Override
        public String toString() {
            return ThreadStartAV.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
        }

    }
}
