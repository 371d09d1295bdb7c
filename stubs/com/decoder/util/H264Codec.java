/*
 * Stand-in for the native H.264 software decoder: the decoding is done by jcodec. H264Decode takes
 * an Annex-B buffer (SPS/PPS/slices), writes the picture as RGB565 (little-endian) into out and
 * sets para {1 if a picture came out, its size in bytes, width, height}; it returns the input
 * bytes used, or -1. Each decoding thread has its own decoder, made by InitCodec.
 */
package com.decoder.util;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;

public class H264Codec {
	private static final ThreadLocal<H264Decoder> decoder = new ThreadLocal<>();
	private static final ThreadLocal<byte[][]> planes = new ThreadLocal<>();

	public static int InitCodec(byte type) {
		decoder.set(new H264Decoder());
		return 0;
	}

	public static int UninitCodec() {
		decoder.remove();
		planes.remove();
		return 0;
	}

	public static int H264CleanAllBuf() {
		planes.remove();
		return 0;
	}

	public static int H264Decode(byte[] out, byte[] in, int len, int[] para) {
		H264Decoder dec = decoder.get();
		if (dec == null || in == null || out == null || len <= 0 || len > in.length) {
			return -1;
		}
		para[0] = 0;
		Picture pic;
		try {
			byte[][] buf = planes.get();
			if (buf == null) {
				int luma = Math.max(out.length / 2, 1920 * 1088);
				buf = new byte[][] {new byte[luma], new byte[luma / 4], new byte[luma / 4]};
				planes.set(buf);
			}
			pic = dec.decodeFrame(ByteBuffer.wrap(in, 0, len), buf);
		} catch (RuntimeException e) {
			return -1;
		}
		if (pic == null) {
			return len;
		}
		Rect crop = pic.getCrop();
		int x0 = crop == null ? 0 : crop.getX();
		int y0 = crop == null ? 0 : crop.getY();
		int width = crop == null ? pic.getWidth() : crop.getWidth();
		int height = crop == null ? pic.getHeight() : crop.getHeight();
		if (out.length < width * height * 2) {
			return -1;
		}
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		int strideY = pic.getPlaneWidth(0), strideC = pic.getPlaneWidth(1);
		int o = 0;
		for (int row = y0; row < y0 + height; row++) {
			for (int col = x0; col < x0 + width; col++) {
				// jcodec keeps samples as signed bytes (value - 128), full range
				int l = y[row * strideY + col] + 128;
				int cb = u[(row >> 1) * strideC + (col >> 1)];
				int cr = v[(row >> 1) * strideC + (col >> 1)];
				int r = clip(l + ((91881 * cr) >> 16));
				int g = clip(l - ((22554 * cb + 46802 * cr) >> 16));
				int b = clip(l + ((116130 * cb) >> 16));
				int rgb = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				out[o++] = (byte) rgb;
				out[o++] = (byte) (rgb >> 8);
			}
		}
		para[0] = 1;
		para[1] = o;
		para[2] = width;
		para[3] = height;
		return len;
	}

	private static int clip(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
