/*
 * Shows every message through one Toast built on the application context, so a new message
 * replaces the text of the toast instead of queuing another; inital must run before toShowMsg.
 */
package com.lanlevio.jincinyun.util;

import android.widget.Toast;

import com.lanlevio.jincinyun.activity.ApplicationController;

public class ToastUtil {

	private static Toast mToast = null;

	/**
	 * 初始化，应用启动时调用，所有提示共用一个Toast
	 */
	public static void inital() {
		mToast = Toast.makeText(ApplicationController.getInstance(), "", Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示信息
	 * @param strMsg
	 */
	public static void toShowMsg(String strMsg) {
		mToast.setText(strMsg);
		mToast.show();
	}

}
