/*
 * Application subclass that holds process-wide state: static server URLs, a network-limit setting,
 * the logged-in user and job-hunter JSON objects, and a shared pressed-state drawable. onCreate
 * records the singleton, initialises both toast helpers and builds the drawable, so getInstance
 * and getStateListDrawable return null until it has run. The user getters read single fields of
 * mUser or mJobHunter through JsonUtil and fall back to a fixed value when the object is unset.
 * showDataError turns a response state code into a dialog message.
 */
package com.lanlevio.jincinyun.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.constant.ConstantUtil;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.NetUtil;
import com.lanlevio.jincinyun.util.ToastUtil;
import com.lanlevio.jincinyun.util.ToastUtilDialog;

import org.json.JSONObject;

public class ApplicationController extends Application {

	static final String TAG = "ApplicationController";

    public static String SERVER_URL = "http://app.server.example";
    public static String IMG_SERVER_URL = "http://pic.server.example";

    public static String urlBottomData[] = {"http://static.server.example/student/my/schedule.html",
            "http://static.server.example/student/my/notice.html", "http://static.server.example/student/my/recommend.html",
            "http://static.server.example/student/experience/square.html", "http://static.server.example/student/my/me.html"};

    /**
     * Starts as NET_TYPE_ALL (0); ConstantUtil also defines NET_TYPE_ONLY_WIFI (1) for this field.
     */
    public static int netLimit = ConstantUtil.NET_TYPE_ALL;

	private static ApplicationController sInstance = null;
	private static StateListDrawable mDrawableListBg = null;
	@SuppressWarnings("unused")
	private static String mUserGXSJ = "";
	
	// 默认的简历
	public static JSONObject jsonDefaultResume = null;
	
	private JSONObject mUser = null;
	
	private JSONObject mJobHunter = null;

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;
		ToastUtil.inital();
		ToastUtilDialog.getInstance().inital();
		
		initListBgDrawable();
	}

	public static synchronized ApplicationController getInstance() {
		return sInstance;
	}
	
	public void setUser(JSONObject jsonUser) {
		mUser = jsonUser;
	}
	
	public JSONObject getUser_2() {
		return mUser;
	}

	public void setJobHunter(JSONObject jsonJobHunter) {
		mJobHunter = jsonJobHunter;
	}

	public JSONObject getJobHunter() {
		return mJobHunter;
	}
	
	/**
	 * True only when a user object is set and its strToken is non-empty; a null mUser, a missing
	 * key or an empty token all give false.
	 */
	public boolean hasToken() {
		boolean bFlag = false;
		
		if (mUser != null) {
			String strToken = JsonUtil.getString(mUser, "strToken");
			if (strToken != null && strToken.length() > 0) {
				bFlag = true;
			}
		}
		
		return bFlag;
	}
	
	public String getUserId_2() {
		// With no user set this returns EMPTY_USER ("0") rather than null, unlike the two getters
		// below, which return null.
		return mUser == null ? ConstantUtil.EMPTY_USER : JsonUtil.getString(mUser, "lUserId");
	}

	public String getSchoolName(){
		return mJobHunter == null ? null : JsonUtil.getString(mJobHunter, "strSchoolName");
	}

	public String getDeviceToken(){
		return mUser == null ? null : JsonUtil.getString(mUser, "SBDM");
	}
	
	/**
	 * Only the pressed state gets a drawable, the transparent colour; other states have none.
	 */
	public void initListBgDrawable() {
		ColorDrawable bgColor = new ColorDrawable(getResources().getColor(R.color.transparent));
		
		mDrawableListBg = new StateListDrawable();
		mDrawableListBg.addState(new int[]{android.R.attr.state_pressed}, bgColor);
	}
	
	public static StateListDrawable getStateListDrawable() {
		return mDrawableListBg;
	}

	/**
	 * True when either Wi-Fi or mobile data is connected; netLimit is not consulted here.
	 */
	public boolean getNetConnected() {
		boolean bWifi = NetUtil.isWifiConnected(getApplicationContext());
		boolean bMobileConnect = NetUtil.isMobileConnected(getApplicationContext());
		return (bWifi || bMobileConnect);
	}
	
	public static void exitSystem() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public static void showDataError(Bundle data, Context context) {
		// The state is read under ConstantUtil.STATE ("code"); Bundle.getInt gives 0 when the key
		// is absent, which takes the else branch below.
		int nState = data.getInt(ConstantUtil.STATE);
		
		showDataError(nState, context);
	}
	
	public static void showDataError(int nState, Context context) {
		// Both branches show the same timeout message; only DATA_NET_ERROR (99999) is also logged.
		if (nState == ConstantUtil.DATA_NET_ERROR) {
			Log.e(TAG, "无网络...");
			ToastUtilDialog.getInstance().toShowMsg("请求超时，请检查网络...", context);
		} else {
			ToastUtilDialog.getInstance().toShowMsg("请求超时，请检查网络...", context);
		}
	}
	
}
