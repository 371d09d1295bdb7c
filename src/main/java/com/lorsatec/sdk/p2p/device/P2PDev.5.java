package com.lorsatec.sdk.p2p.device;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import com.decoder.util.AESCodec;
import com.lorsatec.sdk.general.Base64;
import com.lorsatec.sdk.general.DebugLog;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudServiceReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetCloudSnReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.util.Arrays;

public class P2PDev
{
	private static AudioRecordPara	audioRecordPara	= AudioRecordPara.getAudioRecordPara();
	protected P2PDevBaseOpt					p2pDevOpt;
	private final String							TAG					= P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());
	protected volatile boolean				m_bGetRealPic		= false;		//正在获取实时图像
	protected volatile boolean				m_bEnterLiveView	= false;		//开始直播
	protected volatile boolean				m_bPlaybackPause	= false;		//用户暂停
	protected volatile boolean				m_bPlaybackEnd		= false;		//播放结束
	protected volatile boolean				m_SoundOn			= true;		//激活声音
	protected volatile boolean				enableAES			= true;		//是否使用AES加密
	protected int							m_nCurCamIndex		= -1;			//0base
	protected int							mWaitTime_ms		= 0;			//多少毫秒后连接
	protected int							m_handleSession		= -1;
	protected int							frameNumber			= 0;
	protected int							photoNumber			= 0;
	protected long							_id					= 0;
	protected long							m_playbackUTCTime	= 0;			//等待播放视频的UTC标准时间（秒）
	protected FIFO							m_fifoAudio			= new FIFO();	//声音缓存
	protected FIFO							m_fifoVideo			= new FIFO();	//视频图像数据缓存
	protected FIFO							m_fifoFile			= new FIFO();
	protected byte							m_nAVDataChannel	= 1;			//1=实时流，3=回放
	protected String						cam_name			= "";			//名称
	protected String						dev_id1				= "";
	protected String						view_pwd			= "";
	protected String						strModelOfDevInfo	= "";
	protected String						m_devID				= "";
	protected String						deviceType			= null;			//OV系列设备的型号字串
	protected String						loginAdminPassword	= null;
	protected Bitmap						snapshot			= null;			//快照
	protected boolean						bNeedDropPFrame		= false;
	protected boolean						m_bStartAV			= false;
	protected boolean						m_bEmailAlert		= false;
	protected boolean						m_bEventNotify		= false;
	protected boolean						m_bManuRecStatus	= false;		//录制状态
	protected boolean						m_bAutoDelRec		= false;
	protected boolean						m_bSoftAP			= false;		//是否(委托)连接至softAP
	protected boolean						m_bWifiCtrl			= false;		//通过Wifi而非SoftAP连接
	protected boolean						ms_bWaitApConnected	= false;
	protected int							sdCardStatus;							//SD卡状态
	public ModelHelperSDK					mParam				= new ModelHelperSDK();
	protected static boolean				ms_bNetworkAvailable	= false;		//网络是否可用
	protected ThreadDownload				m_threadDownload	= null;
	protected ThreadIntercom				m_threadIntercom	= null;
	protected ThreadPlayAudio				m_threadPlayAudio	= null;
	protected ThreadPlayVideo				m_threadPlayVideo	= null;
	protected ThreadZenreLinDownload		m_threadZenreLinDownload	= null;
	private Surface							displaySurface			= null;			//显示Surface
	protected ThreadConnect					m_threadConnect			= null;
	protected ThreadStartAV					m_threadStartAV			= null;
	protected ThreadRecvAVData				m_threadRecvAVData			= null;
	float									intercomAmp				= -1;
	private int								audioOutputMode			= 0;			//双向对讲音频输出模式

	////////////////////////////////////////////////
	/**
	 * @brief 设置设备IO功能开关；reset为true时清除本地开关状态并发送命令17
	 */
	public int sendIOCtrl_on_off(boolean reset , byte cmdIoFuncIndex , byte cmdIoFuncEnable , boolean on)
	{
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
						nRet&=nRet1;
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
		byte[] data= new byte[1];
		data[0]= (bBinded? (byte)1: (byte)0);
		sendIOCtrl_outer(252, data, data.length);
	}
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
		byte[] data= did.getBytes();
		sendIOCtrl_outer(174, data, data.length);
	}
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
		if (currentAmp == 0f)
		{
			intercomAmp = audioRecordPara.getAmpAtoD();
			if (mParam.isSupportBiDirectionalIntercom())
				intercomAmp = 1;
		}
		else
			intercomAmp = currentAmp;
	}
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
		byte[] data= new byte[1];
		data[0]= (byte)(i+1);
		return sendIOCtrl_outer( 256, data, data.length);
	}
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
	public void startAV(int nType, int sdCardStatus, long mPlaybackUTCTime)
	{
		startAV(nType, sdCardStatus, mPlaybackUTCTime, true, false);
	}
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
	public int stopAV()
	{
		m_bPlaybackPause = false;
		if (m_handleSession < 0)
			return -5000;
		if (m_threadPlayAudio != null)
		{
			m_threadPlayAudio.bPlaying = false;
		}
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
}//P2PDev end
