/*
 * Encrypts and decrypts strings with an RC4-style stream cipher keyed by the MD5 hex digest of a
 * key, then passes the result through Des.encrypt. encrypt always uses the built-in KEY, and
 * decrypt falls back to it when the given key is empty. Both go through crypt. For "D", crypt
 * Base64-decodes the input first; otherwise it prepends an 8-character MD5 check prefix to the
 * plain text.
 */
package com.lanlevio.jincinyun.util;

import android.util.Base64;

public class Base64Util {
	
    static final String KEY = "YOUR_KEY";

    public static String encrypt(String str) {
    	return crypt(str, "E", KEY);
    }
    
    /**
     * 解密
     * 
     * @param str
     * @param key
     * @return
     */
    public static String decrypt(String str, String key) {
    	if(StringUtil.isEmpty(key)) {
    		key = KEY;
    	}
    	String result = crypt(str, "D", key);
    	if(StringUtil.isEmpty(key)) {
    		result = str;
    	}
    	return result;
    }
    
    private static String crypt(String str, String operation, String key) {
        String hexKey = MD5Util.md5_hex(key);//MD5加密，生成32位密钥 
        int key_length = hexKey.length();
        String enc = null; 
        String result = ""; 
        int[] rndkey = new int[256];
        int[] box = new int[256];
        // Only the exact string "D" takes the decode branch, and any other operation value is
        // treated as encryption. The input must be URL-safe, unwrapped Base64.
        if (operation.equals("D")) {
        	enc = new String(Base64.decode(str, Base64.URL_SAFE | Base64.NO_WRAP));
        } else {
            // 前8位校验串加原字符数据
            String keya = MD5Util.md5_hex(str+hexKey).substring(0,8);
            enc = keya + str;
        }
        int string_length = enc.length();
        // The 32-character hex key repeats cyclically over the 256 slots, so slot 40 takes hexKey
        // character 8 (40 % 32).
        for (int i = 0; i <= 255; i++) {
            rndkey[i] = (int)hexKey.charAt(i % key_length);
            box[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + box[i] + rndkey[i]) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        int a = 0;
        j = 0;
        // Each output character advances the permuted box and XORs one keystream byte into the
        // matching character of enc, so the output has the same length as enc.
        for (int i = 0; i < string_length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            // 字符整体与密钥流异或，不截断高位
            int k = enc.charAt(i);
            k = k ^ (box[(box[a] + box[j]) % 256]);
            result += String.valueOf((char)k);
        }
        String encrypted = null;
        // The stream output is always passed to Des.encrypt with the built-in KEY, whichever
        // operation or key was used, and every '=' is then removed from the returned text.
        try {
			encrypted = Des.encrypt(result, KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return encrypted.replaceAll("=", "").trim();
    }
    
}
