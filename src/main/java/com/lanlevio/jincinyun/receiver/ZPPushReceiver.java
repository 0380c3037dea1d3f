/*
 * Stores the client id that the push service broadcasts, under the key "cid" in the preferences
 * file named by TAG, and skips missing or empty ids so a stored id is never overwritten with
 * nothing.
 */
package com.lanlevio.jincinyun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlevio.jincinyun.util.SharedPreferencesUtil;
import com.lanlevio.jincinyun.util.StringUtil;

import push.PushService;

/**
 * 推送服务的接收者：保存推送服务分配的客户端id（cid），页面请求都带上它
 */
public class ZPPushReceiver extends BroadcastReceiver {

	private static final String TAG = "ZPPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strCid = intent.getStringExtra(PushService.EXTRA_CLIENT_ID);
		if (!StringUtil.isEmpty(strCid)) {
			SharedPreferencesUtil.setSharePreference(context, "cid", strCid, TAG);
		}
	}
}
