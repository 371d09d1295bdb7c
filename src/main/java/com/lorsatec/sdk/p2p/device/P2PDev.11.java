package com.lorsatec.sdk.p2p.device;
import android.util.Log;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;

public class P2PDev {

    protected static boolean ms_bNetworkAvailable = false;

    protected P2PDevBaseOpt p2pDevOpt;

    protected volatile boolean m_bAuthRespFromDev = false;
    protected volatile boolean m_bRunning = false;

    protected int m_nConnInfo = 5000;
    protected int m_nConnMode = -1;

    protected int mWaitTime_ms = 0;


    protected int m_handleSession = -1;

    protected FIFO m_fifoAudio = new FIFO();
    protected FIFO m_fifoVideo = new FIFO();
    protected FIFO m_fifoFile = new FIFO();
    protected byte m_nAVDataChannel = 1;
    protected String m_devID = "";
    protected boolean m_bStartAV = false;

    public ModelHelperSDK mParam = new ModelHelperSDK();

    protected ThreadPlayAudio m_threadPlayAudio = null;
    protected ThreadPlayVideo m_threadPlayVideo = null;


    protected ThreadConnect m_threadConnect = null;
    protected ThreadStartAV m_threadStartAV = null;

    protected ThreadRecvAVData m_threadRecvAVData = null;
    protected ThreadRecvIOCtrl m_threadRecvIOCtrl = null;

    /**
     * Connect loop: keeps one session alive, retries failed connects with backoff and starts the
     * IO control receiver once connected.
     */
    class ThreadConnect extends Thread {
        private final static int TIMEOUT = 10;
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
                if (m_handleSession >= 0) {
                    // With a live session, waits 200 x 25 ms = 5 s between checks, then loops, so
                    // an existing session is never reconnected here.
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
                    // A device auth response that is not authorized ends the thread, so a rejected
                    // login is not retried.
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


                if(mWaitTime_ms > 0){
                    i = 0;
                    try {
                        // Waits mWaitTime_ms in 25 ms steps, with a shorter final sleep; e.g. 60
                        // ms sleeps 25, 25, then 10. A manual reconnect cuts the wait short.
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
                        // mWaitTime_ms is kept on a manual reconnect, so the next pass waits again
                        // until a full wait completes.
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
                if (m_handleSession < 0) {
                    boolean bStopRetry = false;
                    // Errors -4 and -8 are reported as 5003 and end the loop; any other negative
                    // handle is 5005 and is retried.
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

                    // Every third failed attempt in a row waits 40 x 10 x 25 ms = 10 s instead of
                    // 2.5 s, then the count starts over.
                    if (n >= 3) {
                        n = 0;
                        timeout = 40;
                    }
                    // A manual reconnect ends the backoff at once and resets the attempt count.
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
                // The mode is only updated when the check returns 0; otherwise m_nConnMode keeps
                // its last value.
                int ret = PPPP_APIs.PPPP_Check(m_handleSession, sInfo);
                if (ret == 0){
                    m_nConnMode = sInfo.getMode();
                }

                if (!m_bRunning) {
                    break;
                }

                // Locks this ThreadConnect, not P2PDev, so it does not exclude ThreadStartAV,
                // which locks itself.
                synchronized(this){
                    if(m_threadRecvIOCtrl == null){
                        m_threadRecvIOCtrl = new ThreadRecvIOCtrl();
                        m_threadRecvIOCtrl.start();
                    }
                }

                p2pDevOpt.myDoConnectAfterConnected();

                // A successful connect resets the count, so the longer backoff only follows three
                // failures in a row.
                n = 0;
            } while (bRunningThread);

            // Clears the outer reference on exit so a new ThreadConnect can be created.
            m_threadConnect = null;
        }


        public void stopThread(){
            bRunningThread = false;
        }
    }

    /**
     * Waits for an authorized session, then starts the receive and play threads for the selected
     * channel and sends the start commands.
     */
    class ThreadStartAV extends Thread{
        boolean bStarting = true;
        boolean videoAutoStart = true;
        int resolution = 0;
        boolean bAudio = false;
        int mConsumedRVDPAudioNotification = 0;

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
            // Polls every 10 ms for up to 1000 passes, about 10 s, unless the network is down,
            // auth answers, or a final error state 5002 to 5005 is reported.
            while (bStarting) {
                if (!ms_bNetworkAvailable) {
                    updateAVListenerInfo(5002,  0,  0);
                    break;
                }
                if (m_bAuthRespFromDev) {
                    break;
                }
                if (m_handleSession >= 0) {
                    // While a session exists and no auth response has arrived, this continues
                    // without sleeping or counting, so it busy-spins until the response, a network
                    // loss or stopThread.
                    continue;
                }

                // 5001 means still connecting; values above it up to 5005 are failure states that
                // end the wait.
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
                        int[] outBufSize = checkP2P_BufferSize(m_handleSession, m_nAVDataChannel);
                        // outBufSize[2] is nonzero when data is left in the buffer; the channel is
                        // cleared so old data does not reach the new receiver.
                        if (outBufSize[2] != 0) {
                            clearChannel(10);
                        }
                        m_threadRecvAVData = new ThreadRecvAVData();
                        m_threadRecvAVData.start();
                    }
                    // Channel 1 starts audio playback only if requested; channel 3 with .avi
                    // always starts both players.
                    if (m_nAVDataChannel == 1) {
                        if (m_threadPlayVideo == null) {
                            // Each FIFO is emptied just before its player starts so old frames are
                            // not played.
                            m_fifoVideo.removeAll();
                            m_threadPlayVideo = new ThreadPlayVideo();
                            m_threadPlayVideo.start();
                        }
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

                // Video and audio start commands go out on channel 1, or on any channel when the
                // model is below 4.
                if (m_nAVDataChannel == 1 || mParam.getModel() < 4) {
                    if (videoAutoStart) {
                        p2pDevOpt.startVideo(resolution, mConsumedRVDPAudioNotification);
                    }
                    if (bAudio) {
                        // When video was also started, a 10 ms pause separates the two commands.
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
                    if (getVideoSubName().equals(".mp4")) {
                        // For .mp4 on channel 3, the file FIFO is emptied every 3 s until it stays
                        // empty before playback is requested.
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
                // Not authorized: reports 5001 if a session exists, else 5005.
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
         * Signals the loop to end and waits for the thread. Calling this from the thread itself
         * would block forever on join.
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
