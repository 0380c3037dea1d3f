/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.lanlevio.jincinyun.util;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * MD5加密（UTF-8字节），返回32位小写十六进制字符串
	 * @param str
	 * @return
	 */
	public static String md5_hex(String str) {
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (Exception e) {
			// MD5 和 UTF-8 在所有平台上都存在
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so %02x prints "ff"
			// instead of a sign-extended "ffffffff".
			sb.append(String.format("%02x", digest[i] & 0xff));
		}
		return sb.toString();
	}

}
