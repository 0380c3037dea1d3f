/*
 * A lazily created singleton that keeps at most one of its alert dialogs on screen: each message
 * first dismisses the dialog still showing, then builds and shows a new one with a single confirm
 * button on the given context.
 */
package com.lanlevio.jincinyun.util;

import android.app.AlertDialog;
import android.content.Context;

public class ToastUtilDialog {

	private static ToastUtilDialog instance = null;

	private AlertDialog mDialog = null;

	public static ToastUtilDialog getInstance() {
		if (instance == null) {
			instance = new ToastUtilDialog();
		}
		return instance;
	}

	/**
	 * 初始化，应用启动时调用，丢弃之前保留的对话框
	 */
	public void inital() {
		mDialog = null;
	}

	/**
	 * 在指定的界面上用对话框显示提示信息，同一时间只显示一个
	 * @param msg
	 * @param context
	 */
	public void toShowMsg(String msg, Context context) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.create();
		mDialog.show();
	}

}
