/*
 * Helpers for Chinese text: they detect or strip characters in the range U+4E00 to U+9FA5 and
 * build an initials string from the first pinyin reading of each such character.
 */
package com.lanlevio.jincinyun.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FirstLetterUtil {

	/**
	 * 是否含有中文字符
	 * @param str
	 * @return
	 */
	public static boolean isContainChinese(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (isChinese(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去掉非中文字符，只保留中文
	 * @param str
	 * @return
	 */
	public static String clearNotChinese(String str) {
		return str.replaceAll("[^\u4e00-\u9fa5]", "");
	}

	/**
	 * 取每个汉字拼音的首字母（小写），非中文字符原样保留并转为小写
	 * 例：北京大学 -> bjdx
	 * @param str
	 * @return
	 */
	public static String getFirstLetter(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A character in range that pinyin4j has no reading for gives null and falls back to
			// the else branch; for a character with several readings, only the first is used.
			String[] pinyins = isChinese(c) ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			if (pinyins != null && pinyins.length > 0) {
				// pinyin4j's default output is lowercase with a tone digit, such as "bei3", so
				// charAt(0) gives only the letter.
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	private static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

}
