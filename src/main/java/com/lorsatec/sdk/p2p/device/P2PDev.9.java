package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;
import android.util.Log;
import com.decoder.util.H264Codec;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import java.nio.ByteBuffer;

public class P2PDev {

    private final String TAG = P2PDev.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());
	protected static Object m_syncObj = new Object();
	
	protected volatile boolean m_bGetRealPic = false;
	
	protected volatile boolean			m_bPlaybackPause = false;
	protected volatile boolean          m_bPlaybackEnd   = false;
	protected volatile boolean			m_bRunning = false;
	protected int						frameIndex = 0;				///帧的位置
	protected int						m_nConnMode = -1;		// 链接模式
	protected int						m_handleSession = -1;	///会话句柄
	protected int                       sdCardStatus;//录屏状态
	protected int                       frameWidth  = 0;
	protected int                       frameHeight = 0;
	
	protected FIFO m_fifoVideo		 = new FIFO();		///视频FIFO
	protected byte m_nAVDataChannel	 = 1;
	protected String dev_id1 = "";

	protected Bitmap			snapshot = null;			// 单幅快照缓存

	protected boolean bNeedDropPFrame = false;
	protected boolean getIFrame = false;
	protected HwH264Decoder m_decoder = null;
	
	//////////////////////////////////////////////////////////////
	/**
	 * @说明 视频AV_Frame线程：从视频FIFO取帧，硬解或软解H.264，并把结果通知监听者
	 */
	class ThreadPlayVideo extends Thread {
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
            // Builds a separate software codec session for one frame; on init or decode failure it
            // still returns a blank 640x480 bitmap, not null.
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
                // With no width reported, sizeInBytes is 0 and the bitmap keeps its blank pixels.
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmpBuf, 0, sizeInBytes));
            } else {
                Log.e(TAG, "Decode snapshot raw data failure....");
            }
            H264Codec.UninitCodec();
            return bitmap;
        }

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
                        // While waiting for one picture, each empty poll sleeps 20 ms; after more
                        // than 150 empty polls (about 3 s of sleeping, although the log line says
                        // 1.5 s) the capture is given up.
                        if(fifoempty_count > 150)
                        {
                            System.out.println("P2PDrv.ThreadPlayVIdeo, Get One Picture Timeout(1.5s) dev_id:" + dev_id1);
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
                // A single-picture request ends the loop once an I-frame has been handled.
                if(m_bGetRealPic) {
                    if(getIFrame) {
                        break;
                    }
                }
            }
            // The hardware decoder is released when the loop ends, whatever the reason.
            if (HwH264Decoder.isUseHardwareDecoer()) {
                getDecoder().uninit();
                m_decoder = null;
            }
        }
        //////////////////////////////////////////////////////////////////////

        private long getDiffTimeStamp() {
            long dwTimeStamp = stFrameHead.getTimeStamp();
            // 对时间戳处理
            m_nTick2_video = System.currentTimeMillis();
            if ((m_nFirstTimestampDevice_video == 0) || (m_nFirstTickLocal_video == 0)) {
                m_nFirstTimestampDevice_video = dwTimeStamp;
                m_nFirstTickLocal_video = m_nTick2_video;
            }
            // If either clock goes backwards (device restart, seek, wall clock change) the
            // reference pair is reset so the interval cannot go strongly negative.
            if ((m_nTick2_video < m_nFirstTickLocal_video) || (dwTimeStamp < m_nFirstTimestampDevice_video)) {
                m_nFirstTimestampDevice_video = dwTimeStamp;
                m_nFirstTickLocal_video = m_nTick2_video;
            }

			// In playback a repeated device stamp is pushed 45 ms forward so that back-to-back
			// frames still get a gap; the pushed value becomes the new last stamp.
			if((m_nAVDataChannel == 3) && ( dwTimeStamp == nLastDevTimeStamp)) // 回放，相临两帧间隔过短
			{
				dwTimeStamp += 45;
			}
            nLastDevTimeStamp = dwTimeStamp;
            // Positive when the device clock is ahead of the local clock since the first frame,
            // i.e. the frame arrived early. Device 1200 ms after its first stamp with local 1000
            // ms elapsed gives 200, which the software path waits out in 1 ms sleeps.
            long timeInterval = dwTimeStamp - m_nFirstTimestampDevice_video - (m_nTick2_video - m_nFirstTickLocal_video);
            return timeInterval;
        }

        /**
         * 处理视频帧
         */
        private void myDoVideoData(int handleSession, byte[] pAVData_tframe) {
            DebugName.Debug(DebugName.VIDEO_DISPLAY, "myDoVideoData", "P2PDev", "pAVData=" + pAVData_tframe.length);
            stFrameHead.setData(pAVData_tframe, 0);//取得帧头信息
            long tick2 = System.currentTimeMillis();
            // The recording state from the frame header is sent on the first frame and then at
            // most every 500 ms.
            if (tick2 - recordingTick > 500 || bFirstFrame_video){
                recordingTick = tick2;
                updateAVListenerInfo2(5114, 0, stFrameHead.isRemoteRecording());
                sdCardStatus = stFrameHead.isRemoteRecording();
                notifyOnStatusUpdated(5114,getSDCardStatus());
            }
            DebugName.Debug(DebugName.VIDEO_DISPLAY, "myDoVideoData", "P2PDev", "!m_bGetRealPic=" + !m_bGetRealPic + " (tick2-mTick1)>3000=" + ((tick2 - mTick1)> 3000) + " bFirstFrame_video=" +bFirstFrame_video);
            // Online count, connection mode and size are sent on the first frame and then every 3
            // s, but not in single-picture mode.
            if (!m_bGetRealPic && (((tick2 - mTick1)> 3000) || bFirstFrame_video))// 每3秒更新一次视频信息
            {
                mTick1 = tick2;
                updateAVListenerInfo(5111, stFrameHead.getOnlineNum(), m_nConnMode);
                updateAVListenerInfo(5112, bmpWidth, bmpHeight);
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
                // The hardware decoder is used only for live display; one-picture capture and
                // playback (channel 3) always use the software codec.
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
                    // Only a successful codec init clears the first-frame flag, so a failed init
                    // is retried on the next I-frame.
                    bFirstFrame_video = false;
                }
            }
            if(stFrameHead.getFlag() == 0){
                frameIndex = 0;
            }else{
                frameIndex = (frameIndex + 1) % 20;//波动调节
            }
            // Frame dropping runs only when bNeedDropPFrame is set and the FIFO has backed up: 4
            // queued frames for HD (height over 480), 10 otherwise. frameIndex counts P-frames
            // 0..19 after the last I-frame, and the modulo-21 arithmetic chooses how many queued
            // frames to remove.
            if (bNeedDropPFrame && (isHD? m_fifoVideo.getNum() >= 4 : m_fifoVideo.getNum() >= 10)){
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
            if (pAVData_tframe.length < bufOffset || num > pAVData_tframe.length - bufOffset) {
                // Frames start with a 16-byte header; a payload size larger than what follows the
                // header, or a buffer shorter than the header, drops the frame before anything is
                // decoded.
                return;
            }
            if(stFrameHead.getFlag() == 0){
                getIFrame = true;
            }
            // Shifts the payload to index 0 in place, so from here on the array holds H.264 data,
            // not the header; the decode calls below count lengths from the start of the array.
            System.arraycopy(pAVData_tframe, bufOffset, pAVData_tframe, 0, pAVData_tframe.length-bufOffset);
            while(num > 0){ // 第一次调用解码函数，得到3个参数：Wdth、Hight、Bmp565Size，开始建立bitmap、bytBuffer等
                // The hardware decoder takes the whole frame in one call, so num is zeroed after
                // it instead of being reduced by the bytes consumed.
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
                    int numRet = H264Codec.H264Decode(out_bmp565, pAVData_tframe, num, out_4para);
                    if(numRet < 0 || !m_bRunning || !bPlaying) {
                        return;
                    }

                    if (out_4para[0] > 0) {
                        // A width change means a new stream resolution: the bitmap and the byte
                        // view are rebuilt at 2 bytes per RGB_565 pixel, e.g. 1280x720 gives
                        // 1843200 bytes, within MAX_FRAMEBUF.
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
                        // Waits only in live display and only for gaps under 3000 ms, so a large
                        // jump in device time cannot stall the thread; the wait ends early once
                        // the thread is stopped.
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
                        // Only I-frames outside playback replace the cached snapshot; it is the
                        // same Bitmap object as bmpLast, so later frames overwrite its pixels.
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
                    // The software decoder may take only part of the buffer per call; numRet is
                    // what it used, and the rest is moved to the front for the next pass. For
                    // example, 9000 bytes with numRet 4000 leaves 5000 bytes at index 0.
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

        /**
         * Returns 1000 for 6..10 queued frames, less when the FIFO is longer (12 gives 800, 20 or
         * more gives 0) and more when it is shorter (3 gives 4000).
         */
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
         * Clears the play flag, waits for the loop to finish, then empties the FIFO so stale
         * frames are not shown on the next start.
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

}
