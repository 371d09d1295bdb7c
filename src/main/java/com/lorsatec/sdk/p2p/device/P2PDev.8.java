package com.lorsatec.sdk.p2p.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;
import com.decoder.util.AdpcmCodec;
import com.decoder.util.ImaAdpcmCodec;
import com.lorsatec.sdk.p2p.device.extend.AVFrameHead;
import com.lorsatec.sdk.p2p.device.intercom.AudioRecordPara;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import java.util.Arrays;

public class P2PDev {

    private static AudioRecordPara audioRecordPara = AudioRecordPara.getAudioRecordPara();
    protected volatile boolean m_bPlaybackPause = false;//仅用于回放的暂停

    protected volatile boolean m_bRunning = false;

    protected int m_handleSession = -1;

    //For video and audio display
    protected FIFO m_fifoAudio = new FIFO();
    protected byte m_nAVDataChannel = 1;
    protected boolean dropAudioData = false;

    protected AudioTrack m_AudioTrack = null;

    // 远程设备参数 适用于P2P服务
    public ModelHelperSDK mParam = new ModelHelperSDK();

    //Audio talk back
    protected ThreadIntercom m_threadIntercom = null;

    float intercomAmp = -1;

    private int audioOutputMode = 0;

    class ThreadIntercom extends Thread {
        private static final int SAMPLE_RATE_IN_HZ = 8000;
        private static final int OV_SAMPLE_RATE_IN_HZ = 16000;
        volatile boolean bIntercoming = true;
        int nMinBufSize = 0;
        int nReadBytes = 0;
        int nPackHead = 0;
        byte flag = 0x02;

        AcousticEchoCanceler canceler = null;
        NoiseSuppressor noiseSuppressor = null;
        AutomaticGainControl automaticGainControl = null;

        byte[] soundBuffer = new byte[1024];
        int soundBufferSize = 0;

        private void NormalizePCMData(byte[] data, int len, int bits) {
            switch (bits) {
                case 16:
                    double sum = 0;
                    int i = 0;

                    for (i = 0; i < len; i += 2) {
                        // Rebuilds a signed little-endian 16-bit sample: the low byte is masked to
                        // 0..255, and the high byte keeps its sign through the shift. For example,
                        // bytes 0x00,0xFF give -256.
                        sum += Math.abs(data[0 + i] & 0xff | data[1 + i] << 8);
                    }
                    // The mean absolute amplitude over len/2 samples. A zero len divides by zero
                    // here, and a double division gives NaN rather than an exception.
                    double avg = sum / (len / 2);
                    Log.e("audiodbg", "avg = " + avg);

                    // Samples are only scaled down, never up. A block averaging 20000 is halved so
                    // that its average becomes 10000.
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
            switch (bits) {
                case 16:
                    for (int i = 0; i < len; i += 2) {
                        // Reads a signed little-endian sample as in NormalizePCMData. A long is
                        // used so that value * amp can go past the 16-bit range before it is
                        // clamped.
                        long value = data[0 + i] & 0xff | data[1 + i] << 8;
                        value = (long) (value * amp);
                        // Clamps to the 16-bit range so loud input saturates instead of wrapping
                        // around. For example, 20000 * 2 becomes 32767.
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

        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // While dropAudioData is set, the playback thread discards every incoming frame. It is
            // set when the device has no two-way intercom, so speaker output is dropped during
            // talk back.
            dropAudioData = isOvSerial() ? !isBiDirectionalIntercomSupported() : !mParam.isSupportBiDirectionalIntercom();

            int sample_rate_in_hz = isOvSerial() ? ThreadIntercom.OV_SAMPLE_RATE_IN_HZ : ThreadIntercom.SAMPLE_RATE_IN_HZ;
            soundBufferSize = 0;
            ImaAdpcmCodec.initEncoder();

            nMinBufSize = AudioRecord.getMinBufferSize(sample_rate_in_hz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // A minimum below 2048 bytes is raised to 4096. Any larger minimum is used as it
            // stands.
            if (nMinBufSize < 2048)
                nMinBufSize = 4096;
            AudioRecord recorder = null;
            if (m_bRunning) {
                // OV devices with two-way intercom use the configured source, and other two-way
                // devices use VOICE_COMMUNICATION. Everything else records from the plain MIC.
                int recordMode = isOvSerial() ? isBiDirectionalIntercomSupported() ? audioRecordPara.getRecordMode() : MediaRecorder.AudioSource.MIC : mParam.isSupportBiDirectionalIntercom() ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
                recorder = new AudioRecord(recordMode, sample_rate_in_hz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, nMinBufSize);
                // The effects are switched off only when two-way intercom is supported and the
                // configured record setting is off.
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
            // OV devices read 1024 bytes at 16 kHz, which is 512 samples, and encode through IMA
            // ADPCM. The others read 640 bytes, which is 320 samples or 40 ms at 8 kHz, and send
            // them as raw PCM.
            byte[] bufferRead = isOvSerial() ? new byte[1024] : new byte[640];
            byte[] bufferAdpcm = isOvSerial() ? new byte[1024] : new byte[160];
            int[] resArray = new int[2];
            int ret;
            while (m_bRunning && bIntercoming) {
                // recorder is only created when m_bRunning held at the start. The loop is only
                // entered while m_bRunning is still true.
                nReadBytes = recorder.read(bufferRead, 0, bufferRead.length);
                if (isBiDirectionalIntercomSupported() || mParam.isSupportBiDirectionalIntercom()) {
                    Log.v("audiodbg", "intercomAmp = " + intercomAmp);
                    // Mode 0 applies the fixed gain intercomAmp, and mode 1 caps the average level
                    // instead. Gain is applied only for two-way intercom devices.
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
                            ret = ImaAdpcmCodec.encode(bufferRead, nReadBytes, bufferAdpcm, resArray);
                            Log.v("intercom", "ret = " + ret + "," + "resArray[0] = " + resArray[0] + ",resArray[1] = " + resArray[1] + ",nReadBytes = " + nReadBytes);
                            // 将未编码的剩余数据移到 bufferRead 开头
                            System.arraycopy(bufferRead, nReadBytes - resArray[1], bufferRead, 0, resArray[1]);
                            nReadBytes = resArray[1];

                            if (resArray[0] > 0) {
                                System.arraycopy(bufferAdpcm, 0, soundBuffer, soundBufferSize, resArray[0]);
                                soundBufferSize += resArray[0];
                                // ADPCM output is gathered until at least 768 bytes are held, then
                                // sent as one packet. soundBuffer is 1024 bytes, so one encode
                                // result added on top of a count just under 768 must stay within
                                // the remaining space.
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
                // Checked again after sending, so that a stop request skips the 20 ms sleep.
                if (!bIntercoming) {
                    break;
                }
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The effects are released before the recorder that owns their audio session. Each one
            // is disabled first.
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

            // Pairs with initEncoder at the start of run. Its state is shared across all threads.
            ImaAdpcmCodec.deinitEncoder();
        }

        public void stopThread() {
            // Playback is resumed before this call waits for the capture thread to finish.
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

    class ThreadPlayAudio extends Thread {
        // 开始播放前的音频缓存阈值
        private final int MAX_AUDIO_BUF_NUM = mParam.isRVDP() ? 8 : 25;
        private final int MIN_AUDIO_BUF_NUM = 1;
        // 最大音频数据缓存长度
        private final int MAX_AUDIOBUF = mParam.isRVDP() ? 2048 : 4200;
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

        private void myDoAudioData(int m_loginhandle, int codecID, long timestamp,
                                   byte[] data, int size) {
            switch (codecID) {
                case 1280: // ADPCM
                    int nPos = 0;
                    int nposTmp = 0;
                    // Each pass takes one 160-byte ADPCM block, which decodes to 640 PCM bytes.
                    // Any trailing bytes short of a full block are ignored.
                    for (int i = 0; i < size / ADPCM_ENCODE_BYTE_SIZE; i++) {
                        nPos = i * ADPCM_ENCODE_BYTE_SIZE;
                        //出栈ADPCM_ENCODE_BYTE_SIZE个字节数据到 data ...
                        System.arraycopy(data, nPos, data, 0, size - nPos);
                        AdpcmCodec.decode(data, ADPCM_ENCODE_BYTE_SIZE, bufTmp);
                        // Flushes pRaw to the track whenever it cannot hold another decoded block.
                        // With 4200 bytes that happens after 6 blocks, and with 2048 after 3.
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
                        // Two-way gain is used while talk back is running or the record setting is
                        // on. The one-way gain is used otherwise.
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

            int nSBSY = MAX_AUDIO_BUF_NUM;
            int nSize = 0;

            boolean bNeedInitDev = true;

            byte[] frameData = null;
            while (m_bRunning && bPlaying) {
                if (dropAudioData) {
                    m_fifoAudio.removeAll();
                    continue;
                }

                nSize = m_fifoAudio.getNum();
                if (!isOvSerial()) {
                    // Refills until nSBSY frames are queued, writing 640 bytes of silence to keep
                    // a playing track fed. After a starvation the threshold goes back to the full
                    // start level.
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
                    // Once started, playback continues as long as at least one frame is queued.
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

                    // The audio device is opened on the first frame, because models 4 and 10 take
                    // their initial ADPCM sample from the frame header. The decoder state is also
                    // seeded from that first header.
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
            if (m_AudioTrack != null && m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    m_AudioTrack.stop();//可能抛出异常...
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // If stop fails, flush is skipped.
                    return;
                }
                m_AudioTrack.flush();
            }
            System.out.println("===ThreadPlayAudio exit. 4");
        }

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

}
