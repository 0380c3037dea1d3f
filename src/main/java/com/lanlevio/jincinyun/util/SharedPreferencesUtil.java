package com.lanlevio.jincinyun.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	/**
	 * 读取保存的字符串，没有时返回""
	 * @param context
	 * @param key
	 * @param name 配置文件名
	 * @return
	 */
	public static String getSharePreference(Context context, String key, String name) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存字符串
	 * @param context
	 * @param key
	 * @param value
	 * @param name 配置文件名
	 */
	public static void setSharePreference(Context context, String key, String value, String name) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

}
