/*
 * Calls LoginServiceImpl.onLogin directly with a JSON body of MOBILE and PASSWORD and checks the
 * JSON it returns. It runs once against the local backend and once against an address where
 * nothing answers, where the call must still return a reply rather than throw.
 */
package com.lanlevio.jincinyun;

import static org.junit.Assert.*;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.constant.ConstantUtil;
import com.lanlevio.jincinyun.interfaze.interfaze.impl.LoginServiceImpl;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in through the app's public call. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	@Test
	public void backendReplyIsReturnedForKnownUserAndWrongPassword() throws Exception {
		HttpServer server = AppTestSupport.startBackend();
		try {
			JSONObject ok = login("13800000000", "123456");
			// Code 1 marks success; the result carries the user id and echoes back the mobile
			// number.
			assertEquals(1, ok.getInt("code"));
			assertEquals("1", ok.getJSONObject("result").getString("lUserId"));
			assertEquals("13800000000", ok.getJSONObject("result").getString("MOBILE"));

			JSONObject refused = login("13800000000", "654321");
			// A wrong password for a known number gives a non-1 code and the backend's error
			// message.
			assertNotEquals(1, refused.getInt("code"));
			assertEquals("手机号或密码错误", refused.getString("msg"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void serverDownGivesNetworkError() throws Exception {
		// Port 1 on loopback is assumed closed, so the connection fails and onLogin returns the
		// network-error code and message.
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		JSONObject reply = login("13800000000", "123456");
		assertEquals(ConstantUtil.DATA_NET_ERROR, reply.getInt("code"));
		assertEquals(ConstantUtil.HTTP_NET_ERROR, reply.getString("msg"));
	}

	private static JSONObject login(String mobile, String password) throws Exception {
		return new LoginServiceImpl().onLogin(new JSONObject().put("MOBILE", mobile).put("PASSWORD", password));
	}
}
