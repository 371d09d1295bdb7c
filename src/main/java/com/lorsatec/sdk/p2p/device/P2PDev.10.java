package com.lorsatec.sdk.p2p.device;

import android.util.Log;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.AVIOCtrlHead;
import com.lorsatec.sdk.p2p.device.extend.AVStreamIOHead;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.pppp_api.PPPP_APIs;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray", "FieldCanBeLocal", "deprecation", "UnusedAssignment"})
public class P2PDev {
	private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(hashCode());

    protected P2PDevBaseOpt p2pDevOpt;
	protected volatile boolean m_bGetRealPic = false;
	protected volatile boolean m_bPlaybackEnd = false;
	protected volatile boolean m_SoundOn = true;
	protected volatile boolean enableAES = true;
	protected volatile boolean m_bRunning = false;

	protected int m_nConnInfo = 5000;

	protected int m_handleSession = -1;

	protected FIFO m_fifoAudio = new FIFO();
	protected FIFO m_fifoVideo = new FIFO();
	protected FIFO m_fifoFile = new FIFO();
	protected byte m_nAVDataChannel = 1;
	protected String dev_id1 = "";
	protected String m_devID = "";

	protected ThreadDownload m_threadDownload = null;
	protected ThreadPlayAudio m_threadPlayAudio = null;
	protected ThreadPlayVideo m_threadPlayVideo = null;
	protected ThreadRecvAVData m_threadRecvAVData = null;

	/**********************   线程    ***************************/
	@SuppressWarnings("InnerClassMayBeStatic")
	class ThreadRecvAVData extends Thread {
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

		@Override
		public void run() {
			super.run();
			Log.d(TAG, this+" start.");
			AVFrameHead avFrameHead = new AVFrameHead();

			android.os.Process.setThreadPriority(-8);
			bRecving = true;

			while (bRecving && m_bRunning) {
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
								int later_avg_kbps = (int) (1000 / recvTick * nRecvSize[0]);
								avgBps = (avgBps > 0 && later_avg_kbps > 0) ? (avgBps + later_avg_kbps) / 2
										: (later_avg_kbps > 0 ? later_avg_kbps : avgBps);
							}
						}

						if(enableAES) {
							DecryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
						}
						if(nRecvSize[0] > pAVData.length){
							m_nConnInfo = 5006;
							updateAVListenerInfo(5006, nRet, 0);
							Log.e(TAG, this+" out of buffer! nRecvSize="+nRecvSize[0]+"(>"+pAVData.length+"), nCurStreamIOType="+nCurStreamIOType);
							break;
						}

						if (nCurStreamIOType == 3) {
							if (m_SoundOn) {
								m_fifoAudio.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
							}
						} else if (nCurStreamIOType == 2) {
							avFrameHead.setData(pAVData, 0);
							if (m_nAVDataChannel == 1) {
								m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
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

				if(!bRecving && nRet < 0) {
					int[] ReadSize = new int[1];
					int[] ReadSizeRemain = new int[1];
					int ret = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, ReadSize, ReadSizeRemain);
					Log.w(TAG, this+" PPPP_Check_Buffer ReadSize="+ReadSize[0]+", ret="+ret);
					break;
				}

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
}
