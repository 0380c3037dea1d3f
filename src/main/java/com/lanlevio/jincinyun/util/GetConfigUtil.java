/*
 * Reads per-user settings from shared preferences. It fetches the stored school JSON, the push
 * client id, and the token taken from that JSON. Each call reads storage again.
 */
package com.lanlevio.jincinyun.util;

import android.content.Context;

public class GetConfigUtil {
	
	static String strToken = null;
	static String strCid = null;
	
	public static String getstrToken(Context context) {
		//获取用户token
		String strSchoolData = SharedPreferencesUtil.getSharePreference(context, "strSchoolData","SelectSchoolFragment");
		// When no school data is stored, the static strToken keeps whatever an earlier call left,
		// which may be null.
		if (!StringUtil.isEmpty(strSchoolData)) {
			strToken = JsonUtil.getString(JsonUtil.newJSON(strSchoolData), "token");
		}
		return strToken;
	}
	
	public static String getstrCid(Context context) {
		strCid= SharedPreferencesUtil.getSharePreference(context, "cid", "ZPPushReceiver");
		return strCid;
	}
	
	
	public static String getstrSchoolData(Context context) {
		//获取strSchoolData
		String strSchoolData = SharedPreferencesUtil.getSharePreference(context, "strSchoolData","SelectSchoolFragment");
		return strSchoolData;
	}

}
