/*
 * Encrypts text with single DES in ECB mode with PKCS5 padding and returns the ciphertext as
 * URL-safe Base64 on one line.
 */
package com.lanlevio.jincinyun.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Des {

	/**
	 * DES加密，返回Base64（URL_SAFE | NO_WRAP）字符串
	 * @param data 明文，按UTF-8取字节
	 * @param key 密钥，取前8个字节
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String data, String key) throws Exception {
		// DESKeySpec throws InvalidKeyException when the key's UTF-8 form is shorter than 8 bytes.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// Padding always adds 1 to 8 bytes, so 5 bytes of input give 8 bytes of output and exactly
		// 8 bytes give 16.
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
	}

}
