/*
 * Reports whether a Wi-Fi or mobile network is connected by asking ConnectivityManager for the
 * network of that type.
 */
package com.lanlevio.jincinyun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * WIFI是否已连接
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 移动网络是否已连接
	 * @param context
	 * @return
	 */
	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int nType) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(nType);
		// getNetworkInfo returns null when the device has no network of that type, for example no
		// mobile radio, and that case counts as not connected.
		return info != null && info.isConnected();
	}

}
