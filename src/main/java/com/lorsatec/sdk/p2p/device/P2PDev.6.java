package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.util.Log;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLAVStream;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import java.util.Arrays;
import java.util.LinkedList;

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

/**
 * P2P device for p2p connection.
 * You can open a session, send data, send audio, receive audio,
 * receive video.
 *
 */
public class P2PDev {
	private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(P2PDev.this.hashCode());

	protected Handler handler;

	protected int sdCardStatus;

	protected volatile boolean m_bGetRealPic = false;
	protected volatile boolean m_bRunning = false;

	protected int m_nCurCamIndex = -1;

	protected int m_handleSession = -1;


	protected long m_playbackUTCTime = 0;

	protected FIFO m_fifoAudio = new FIFO();
	protected FIFO m_fifoVideo = new FIFO();
	protected FIFO m_fifoFile = new FIFO();

	protected byte m_nAVDataChannel = 1;

	protected P2PDevBaseOpt p2pDevOpt;

	protected String dev_id1 = "";

	protected boolean m_bStartAV = false;

	public ModelHelperSDK mParam = new ModelHelperSDK();

	protected ThreadDownload m_threadDownload = null;
	protected ThreadIntercom m_threadIntercom = null;
	protected ThreadPlayAudio m_threadPlayAudio = null;
	protected ThreadPlayVideo m_threadPlayVideo = null;
	protected ThreadZenreLinDownload m_threadZenreLinDownload = null;


	protected LinkedList<IAVListener> m_avListener = new LinkedList<>();

	protected LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<>();

	protected ThreadConnect m_threadConnect = null;
	protected ThreadStartAV m_threadStartAV = null;
	protected ThreadRecvAVData m_threadRecvAVData = null;
	protected ThreadRecvIOCtrl m_threadRecvIOCtrl = null;

	/**
	 * Stop connection
	 *
	 * @param bForceClose thru force close or postpone close
	 * @return the result of closing the session, or -5000 when no session is open
	 */
	public int stopConn(boolean bForceClose) {
		// With no session handle yet, a connect that may still be running is broken off before the
		// flags are cleared.
		if (m_handleSession < 0)
			PPPP_APIs.PPPP_Connect_Break();
		m_bRunning = false;
		m_bGetRealPic = false;
		p2pDevOpt.releaseResources();

		// -5000 is returned when no session handle was open.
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
			// The handle is reset whatever the close returned, so a second stopConn skips the
			// close.
			m_handleSession = -1;

		}

		try {
			if (m_threadConnect != null && m_threadConnect.isAlive()) {
				try {
					m_threadConnect.stopThread();
					// Waits at most 500 ms; if the connect thread is still alive after that, it is
					// dropped anyway.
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

		// Worker threads are stopped only after the session is closed, and m_bStartAV is cleared
		// last so a new startAV sees a fully stopped device.
		waitThreadStop();
		m_bStartAV = false;
		return ret;
	}

	/**
	 * Stop getting a picture from the real stream.
	 */
	public void stopGetOnePicFromRealStream() {
		// This only acts while a snapshot is being taken, with an open session and authorization;
		// otherwise it does nothing.
		if (!m_bGetRealPic)
			return;
		if (m_handleSession < 0) {
			return;
		}
		if (!isAuthorized())
			return;

		// The flags are cleared first so the receive and play loops stop handling data before
		// their threads are stopped under the lock.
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
		if (isSync) {
			// This runs stopIntercom() on the handler 800 ms later and returns 0 at once, so the
			// real result is lost.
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
		sdCardStatus = 0;
		int result = p2pDevOpt.stopLiveViewStream();
		setEnterLiveView(false);
		return result;
	}

	/**
	 * Stop send command to device vide stream.
	 */
	public int stopVideo() {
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
		return p2pDevOpt.syncDateTime();
	}

	/**
	 * Remove audio, video listener
	 *
	 * @param listener The listener to be unregistered
	 */
	public void unregAVListener(IAVListener listener) {
		synchronized (m_avListener) {
			if (listener == null || m_avListener.isEmpty()) return;
			// Only the most recently added matching instance is removed, compared by identity; a
			// listener registered twice keeps its other entry.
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

	protected void updateAVListenerInfo(int arg1, int arg2, int arg3) {

		// Status listeners and the subclass hook run before the AV listeners and outside the
		// listener lock.
		notifyOnStatusUpdated(arg1, null);
		doSomethingBeforeUpdateAVInfo(arg1);

		synchronized (m_avListener) {
			// Listeners are called newest first while holding the list lock, so a callback that
			// registers or unregisters on another thread will wait until the loop ends.
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateAVInfo(arg1, this, arg2, arg3);
			}

		}
	}


	protected void updateAVListenerInfo2(int arg1, int arg2, int arg3) {
		synchronized (m_avListener) {
			for (int i = m_avListener.size() - 1; i >= 0; i--) {
				m_avListener.get(i).updateAVInfo2(arg1, this, arg2, arg3);
			}
		}
	}

	protected void updateAVListenerVFrame(Bitmap bmpFrame) {
		if (!HwH264Decoder.isUseHardwareDecoer() &&
				bmpFrame != null &&
				mParam.isSupportWideScreen() &&
				!isOvSerial() &&
				bmpFrame.getWidth() == 640) {
			// A 640-wide software-decoded frame is rescaled to a 16:9 height, so 640 becomes
			// 640x360, before listeners see it. Hardware decoding and OV-series devices skip this.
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
		int dataSize = head.getDataSize();
		// The header is 16 bytes, so the declared payload size must fit in what follows it; a
		// negative size or one past the end returns null without notifying anyone. Example: a
		// 40-byte message allows dataSize up to 24.
		if (data == null || data.length < 16 || dataSize < 0 || dataSize > data.length - 16)
			return null;
		byte[] payload = new byte[dataSize];
		System.arraycopy(data, 16, payload, 0, dataSize);
		updateRecvIOCtrl(head.getIOCtrlType(), payload);
		return payload;
	}

	/**
	 * Each thread is asked to stop and its field is cleared; none is joined, so a thread may still
	 * be finishing when this returns.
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
		// -5000 means not connected or not authorized, the same code stopConn uses when there is
		// no session.
		if (!isConnected() || !isAuthorized())
			return -5000;
		// The request is 8 bytes and zero-filled except byte 0, which is 1 for on and 0 for off,
		// and byte 7, which holds the value.
		byte[] req = new byte[8];
		Arrays.fill(req, (byte) 0);
		req[0] = lightOn ? (byte) 1 : (byte) 0;
		req[7] = value;
		return sendIOCtrl(m_handleSession, 192, req, req.length, 4);
	}

	public void startAV(int avType, int camIndex, long playTimeUTC, boolean withAudio) {
		startAV(avType, 0, camIndex, playTimeUTC, 0, withAudio);
	}

	public void startAV(int avType, int resolution, int camIndex, long playTimeUTC, boolean withAudio,
			boolean ignored) {
		startAV(avType, resolution, camIndex, playTimeUTC, 0, withAudio);
	}

	public void startAV(final int avType, final int resolution, final int camIndexFistStart, final long playTimeUTC,
			final int RVDP_CancelOthersAudioNotification, final boolean withAudio) {
		Log.d(TAG, "startAV(): avType=" + avType + ", camIndex=" + camIndexFistStart + ", playTimeUTC=" + playTimeUTC
				+ "Call answer=" + RVDP_CancelOthersAudioNotification);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This locks the anonymous Runnable, which is new on every call, so it does not
				// serialize concurrent startAV calls; only the null check on m_threadStartAV
				// guards against a second start.
				synchronized (this) {
					// A start already in progress wins and this request is dropped silently;
					// stopConn clears the field through waitThreadStop.
					if (m_threadStartAV != null)
						return;
					m_fifoVideo.removeAll();
					m_fifoAudio.removeAll();
					m_fifoFile.removeAll();
					// avType picks the data channel: 1 is live view on channel 1 with no playback
					// time, 2 uses channel 3 and 3 uses channel 4, both with the given playback
					// time. Any other value returns without starting anything, after the FIFOs
					// have already been emptied.
					if (avType == 1) {
						if (m_bGetRealPic) {
							stopGetOnePicFromRealStream();
							try {
								// A one-second pause after leaving snapshot mode comes before live
								// view is requested.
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

	public void startAV(int avType, int camIndex, long playTimeUTC, boolean videoAutoStart, boolean audioAutoStart) {
		startAV(avType, camIndex, playTimeUTC, videoAutoStart, audioAutoStart, 0);
	}

	public void startAV(final int avType, final int camIndexFistStart, final long playTimeUTC,
			final boolean videoAutoStart, final boolean audioAutoStart, final int callAnswer) {
		System.out.println("P2PDev, startAV, camIndexFistStart=" + camIndexFistStart);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// As in the other overload, this lock is on a fresh Runnable and gives no mutual
				// exclusion between calls.
				synchronized (this) {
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
		// Null or empty MAC strings are ignored. The request runs on its own thread and its result
		// only goes to the log.
		if (macString == null || macString.length() == 0)
			return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String WakeUrl = "https://apigw.device-cloud.example/cgi-bin/wakeup.cgi";
				Log.d(TAG, "URL=" + WakeUrl);
				HttpPost httpPost = new HttpPost(WakeUrl);
				httpPost.setHeader("Content-Type", "application/json");
				try {
					JSONObject param = new JSONObject();
					Log.d("hsc", "prefix = " + dev_id1.substring(0, 4));
					Log.d("hsc", "sn = " + Integer.valueOf(dev_id1.substring(5, 11)));
					Log.d("hsc", "mac = " + macString);
					// dev_id1 must be at least 11 characters: characters 0-3 are the prefix and
					// 5-10 must parse as an integer sn. A shorter or non-numeric id throws, the
					// exception is caught, and no request is sent.
					param.put("prefix", dev_id1.substring(0, 4));
					param.put("sn", Integer.valueOf(dev_id1.substring(5, 11)).intValue());
					param.put("mac", macString);

					Log.d("hsc", "StringEntity = " + new StringEntity(param.toString(), "UTF8"));
					httpPost.setEntity(new StringEntity(param.toString(), "UTF8"));
					HttpParams httpParams = new BasicHttpParams();
					// Connect and read timeouts are 5 seconds each.
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);
					HttpClient httpClient = new DefaultHttpClient(httpParams);
					HttpResponse response = httpClient.execute(httpPost);
					String charset = EntityUtils.getContentCharSet(response.getEntity());
					if (charset == null)
						charset = "UTF-8";
					// The body may be gzip-compressed, so it is unzipped before decoding, using
					// UTF-8 when the response gives no charset.
					Log.d("hsc", "wakeup Responese = " + EntityUtils.toString(new InputStreamEntity(AndroidHttpClient.getUngzippedContent(response.getEntity()), -1), charset));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
