package com.lanlevio.jincinyun.util;

public class StringUtil {

	/**
	 * 判断字符串是否为空（null 或长度为0）
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

}
