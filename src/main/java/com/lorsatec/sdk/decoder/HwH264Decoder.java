package com.lorsatec.sdk.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * H.264 decoding by the platform's MediaCodec, rendering straight to the display surface. The
 * static switch tells the player threads whether live video goes this way or through the
 * software codec.
 */
public class HwH264Decoder {
    private static final String TAG = "HwH264Decoder";
    private static final String MIME_TYPE = "video/avc";
    private static final long TIMEOUT_US = 10000;

    private static volatile boolean useHardwareDecoder = false;

    private MediaCodec m_codec = null;
    private Surface m_surface = null;
    private MediaCodec.BufferInfo m_bufferInfo = new MediaCodec.BufferInfo();
    private int m_width = 0;
    private int m_height = 0;
    private int m_outputCount = 0;

    public static void setHardwareDecode(boolean enable) {
        useHardwareDecoder = enable;
    }

    public static boolean isUseHardwareDecoer() {
        return useHardwareDecoder;
    }

    /**
     * Starts a decoder for frames of about width x height; false when none can be started.
     */
    public synchronized boolean init(Surface surface, int width, int height) {
        uninit();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            m_codec = MediaCodec.createDecoderByType(MIME_TYPE);
            m_codec.configure(format, surface, null, 0);
            m_codec.start();
            m_surface = surface;
            Log.d(TAG, "init " + width + "x" + height);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "init failed: " + e);
            uninit();
            return false;
        }
    }

    public synchronized void uninit() {
        if (m_codec != null) {
            try {
                m_codec.stop();
            } catch (Exception e) {
                Log.d(TAG, "stop: " + e);
            }
            m_codec.release();
            m_codec = null;
        }
        m_surface = null;
    }

    /**
     * Queues one frame (Annex B data from index 0, timestamp in ms) and renders every decoded
     * picture that is ready. Frames arriving before init are dropped.
     */
    public synchronized void decodeFrame(byte[] data, long timeStamp) {
        if (m_codec == null) {
            return;
        }
        try {
            int inIndex = m_codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = m_codec.getInputBuffer(inIndex);
                input.clear();
                int size = Math.min(data.length, input.remaining());
                input.put(data, 0, size);
                m_codec.queueInputBuffer(inIndex, 0, size, timeStamp * 1000, 0);
            }
            int outIndex;
            while ((outIndex = m_codec.dequeueOutputBuffer(m_bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outIndex >= 0) {
                    m_codec.releaseOutputBuffer(outIndex, m_surface != null);
                    m_outputCount++;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = m_codec.getOutputFormat();
                    m_width = format.getInteger(MediaFormat.KEY_WIDTH);
                    m_height = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "decodeFrame: " + e);
        }
    }

    /** Width of the decoded pictures; 0 until the decoder has reported its output format. */
    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    /** Pictures decoded since this decoder was created. */
    public int getDecodeOutputCount() {
        return m_outputCount;
    }
}
