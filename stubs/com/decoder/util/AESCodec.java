/*
 * Stand-in for the native AES codec library: AES in ECB mode by javax.crypto. The key is the
 * given bytes cut or zero-padded to nBits/8; the input is zero-padded to whole 16-byte blocks.
 * Encrypt/Decrypt return the number of bytes written to out, or -1.
 */
package com.decoder.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCodec {

	public static int AES_Init() {
		return 0;
	}

	public static int AES_Deinit() {
		return 0;
	}

	public static int AES_Encrypt(int nBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		return crypt(Cipher.ENCRYPT_MODE, nBits, in, inLen, key, keyLen, out);
	}

	public static int AES_Decrypt(int nBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		return crypt(Cipher.DECRYPT_MODE, nBits, in, inLen, key, keyLen, out);
	}

	private static int crypt(int mode, int nBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		if (in == null || key == null || out == null || inLen <= 0 || inLen > in.length
				|| (nBits != 128 && nBits != 192 && nBits != 256)) {
			return -1;
		}
		int size = (inLen + 15) / 16 * 16;
		if (out.length < size) {
			return -1;
		}
		byte[] k = Arrays.copyOf(key, nBits / 8);
		if (keyLen < k.length) {
			Arrays.fill(k, Math.max(keyLen, 0), k.length, (byte) 0);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "AES"));
			byte[] result = cipher.doFinal(Arrays.copyOf(in, size));
			System.arraycopy(result, 0, out, 0, size);
			return size;
		} catch (Exception e) {
			return -1;
		}
	}
}
