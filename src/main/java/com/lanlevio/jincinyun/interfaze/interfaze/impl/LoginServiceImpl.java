/*
 * Logs in by sending the MOBILE and PASSWORD values from the request JSON as same-named fields to
 * the server's login endpoint. It returns whatever JSONObject the shared VolleyUtil request gives
 * back.
 */
package com.lanlevio.jincinyun.interfaze.interfaze.impl;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.interfaze.ILoginService;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.VolleyUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginServiceImpl implements ILoginService {

	private static final String TAG = "LoginService";

	@Override
	public JSONObject onLogin(JSONObject requestBody) {
		String mobile = JsonUtil.getString(requestBody, "MOBILE");
		String password = JsonUtil.getString(requestBody, "PASSWORD");

		// The endpoint path is appended to the app-wide server base URL.
		String requestUrl = ApplicationController.SERVER_URL + "/login.m";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("MOBILE", mobile);
		map.put("PASSWORD", password);

		// 发送http请求并获取返回结果
		return VolleyUtil.getInstance().sendRequest(requestUrl, map);
	}
}
