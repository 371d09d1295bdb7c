/*
 * Stand-in for the native IMA ADPCM encoder: 16-bit little-endian PCM to 4 bits a sample, low
 * nibble first (the inverse of AdpcmCodec). encode() sets res[0] to the bytes written and res[1]
 * to the input bytes left over for lack of room in out; a trailing part sample is kept for the
 * next call.
 */
package com.decoder.util;

public class ImaAdpcmCodec {
	private static int preSample = 0;
	private static int index = 0;
	private static final byte[] carry = new byte[3];
	private static int carryLen = 0;

	public static synchronized int initEncoder() {
		preSample = 0;
		index = 0;
		carryLen = 0;
		return 0;
	}

	public static synchronized int deinitEncoder() {
		carryLen = 0;
		return 0;
	}

	public static synchronized int encode(byte[] in, int len, byte[] out, int[] res) {
		if (in == null || out == null || res == null || len < 0 || len > in.length) {
			return -1;
		}
		int total = carryLen + len;
		int use = Math.min(total / 4, out.length) * 4;
		int o = 0;
		for (int p = 0; p < use; p += 4) {
			int lo = encodeSample(sample(in, p));
			int hi = encodeSample(sample(in, p + 2));
			out[o++] = (byte) (lo | (hi << 4));
		}
		int left = total - use;
		if (left < 4) {
			for (int i = 0; i < left; i++) {
				carry[i] = at(in, use + i);
			}
			carryLen = left;
			left = 0;
		} else {
			carryLen = 0;
		}
		res[0] = o;
		res[1] = left;
		return 0;
	}

	// byte p of the carried bytes followed by the input
	private static byte at(byte[] in, int p) {
		return p < carryLen ? carry[p] : in[p - carryLen];
	}

	private static int sample(byte[] in, int p) {
		return (short) ((at(in, p) & 0xFF) | (at(in, p + 1) << 8));
	}

	private static int encodeSample(int sample) {
		int step = AdpcmCodec.STEP_TABLE[index];
		int diff = sample - preSample;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		int delta = step >> 3;
		if (diff >= step) { code |= 4; diff -= step; delta += step; }
		step >>= 1;
		if (diff >= step) { code |= 2; diff -= step; delta += step; }
		step >>= 1;
		if (diff >= step) { code |= 1; delta += step; }
		preSample += (code & 8) != 0 ? -delta : delta;
		preSample = Math.max(-32768, Math.min(32767, preSample));
		index = Math.max(0, Math.min(88, index + AdpcmCodec.INDEX_TABLE[code]));
		return code;
	}
}
