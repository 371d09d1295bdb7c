/*
 * Stand-in for the native ADPCM decoder: IMA ADPCM, 4 bits a sample, low nibble first, to 16-bit
 * little-endian PCM. The state is seeded by resetDecoder(preSample, index) from the frame head.
 */
package com.decoder.util;

public class AdpcmCodec {
	static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	static final int[] STEP_TABLE = {
			7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
			50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
			337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
			2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
			15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

	private static int preSample = 0;
	private static int index = 0;

	public static synchronized void resetDecoder(int sample, int stepIndex) {
		preSample = Math.max(-32768, Math.min(32767, sample));
		index = Math.max(0, Math.min(88, stepIndex));
	}

	/** Decodes len bytes (2*len samples) into out; returns the PCM bytes written. */
	public static synchronized int decode(byte[] in, int len, byte[] out) {
		int n = Math.min(len, Math.min(in.length, out.length / 4));
		int o = 0;
		for (int i = 0; i < n; i++) {
			for (int shift = 0; shift <= 4; shift += 4) {
				int sample = decodeNibble((in[i] >> shift) & 0x0F);
				out[o++] = (byte) sample;
				out[o++] = (byte) (sample >> 8);
			}
		}
		return o;
	}

	private static int decodeNibble(int code) {
		int step = STEP_TABLE[index];
		int diff = step >> 3;
		if ((code & 4) != 0) diff += step;
		if ((code & 2) != 0) diff += step >> 1;
		if ((code & 1) != 0) diff += step >> 2;
		preSample += (code & 8) != 0 ? -diff : diff;
		preSample = Math.max(-32768, Math.min(32767, preSample));
		index = Math.max(0, Math.min(88, index + INDEX_TABLE[code]));
		return preSample;
	}
}
