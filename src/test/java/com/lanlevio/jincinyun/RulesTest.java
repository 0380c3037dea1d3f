/*
 * Checks small app rules on their own: JsonUtil's defaults for missing keys and its array edits,
 * ApplicationController's token and user id after setUser, its connectivity check through
 * Robolectric's ConnectivityManager shadow, the single error dialog, and the hashing and
 * encryption utilities. To read back what Base64Util.encrypt produced, the encryption tests
 * rebuild DES/ECB/PKCS5Padding decryption with the code's key.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.constant.ConstantUtil;
import com.lanlevio.jincinyun.util.Base64Util;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.MD5Util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The pure rules the jobs rest on: JsonUtil, the app-wide state, encryption. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void jsonMissingKeysGiveDefaults() throws Exception {
		JSONObject item = new JSONObject("{\"a\":1}");
		// A missing key gives -1 for numbers, "" for strings, null for objects and arrays and
		// false for booleans, so callers get a value instead of an exception.
		assertEquals(-1, JsonUtil.getInt(item, "x"));
		assertEquals(-1L, JsonUtil.getLong(item, "x"));
		assertEquals("", JsonUtil.getString(item, "x"));
		assertNull(JsonUtil.getJSONOBject(item, "x"));
		assertNull(JsonUtil.getJSONArray(item, "x"));
		assertFalse(JsonUtil.getBoolean(item, "x"));
	}

	@Test
	public void jsonArrayRemoveAndAppend() throws Exception {
		assertEquals("[\"a\",\"c\"]", JsonUtil.removeByIndex(new JSONArray("[\"a\",\"b\",\"c\"]"), 1).toString());
		JSONArray empty = new JSONArray();
		// Removing index 0 from an empty array hands back the very same instance rather than
		// failing.
		assertSame(empty, JsonUtil.removeByIndex(empty, 0));

		JSONArray list = new JSONArray("[1]");
		JsonUtil.appendJSONArray(list, new JSONArray("[2,3]"));
		// A null array to append is ignored, so the list stays [1,2,3].
		JsonUtil.appendJSONArray(list, null);
		assertEquals("[1,2,3]", list.toString());
	}

	@Test
	public void tokenAndUserIdFollowTheUser() throws Exception {
		ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
		assertFalse(app.hasToken());
		// Before any user is set there is no token, and the user id is the EMPTY_USER constant.
		assertEquals(ConstantUtil.EMPTY_USER, app.getUserId_2());

		app.setUser(new JSONObject("{\"strToken\":\"\",\"lUserId\":\"42\"}"));
		// An empty strToken counts as no token, while lUserId "42" becomes the user id.
		assertFalse(app.hasToken());
		assertEquals("42", app.getUserId_2());

		app.setUser(new JSONObject("{\"strToken\":\"t1\"}"));
		assertTrue(app.hasToken());
	}

	@Test
	public void connectedWhenWifiOrMobileIs() {
		ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With the Wi-Fi entry cleared, the mobile entry alone still counts as connected; clearing
		// both gives false.
		assertTrue("mobile only", app.getNetConnected());

		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(app.getNetConnected());
	}

	@Test
	public void dataErrorShowsTimeoutDialogForEveryState() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		FragmentMainActivity activity = launch();

		// Port 1 keeps the activity's own requests failing; each error code passed here,
		// DATA_NO_LOGIN included, shows the same timeout message.
		ApplicationController.showDataError(ConstantUtil.DATA_NET_ERROR, activity);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		assertEquals("请求超时，请检查网络...", shadowOf(first).getMessage().toString());

		ApplicationController.showDataError(ConstantUtil.DATA_NO_LOGIN, activity);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, second);
		// Showing a second dialog closes the first, so at most one is open.
		assertFalse("one dialog at a time", first.isShowing());
		assertEquals("请求超时，请检查网络...", shadowOf(second).getMessage().toString());
	}

	@Test
	public void encryptIsStableAndItsOutputDecrypts() throws Exception {
		// This is the standard MD5 digest of "abc" in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5_hex("abc"));
		String a = Base64Util.encrypt("13800000000");
		assertFalse(a.isEmpty());
		// The same input gives the same output and a one-digit change gives another, so the output
		// is deterministic.
		assertEquals(a, Base64Util.encrypt("13800000000"));
		assertNotEquals(a, Base64Util.encrypt("13800000001"));
		// the decoded bytes are read as text, not as an array's identity ("[B@..."): same input, same output
		assertEquals(Base64Util.decrypt(a, null), Base64Util.decrypt(a, null));
	}

	@Test
	public void encryptKeepsChineseCharactersWhole() throws Exception {
		// 北 (U+5317) and U+6117 differ only above their low byte
		assertNotEquals(lastEncryptedChar("北"), lastEncryptedChar("\u6117"));
	}

	/** The last character that encrypt hands to DES (with the code's key), read back. */
	private static char lastEncryptedChar(String text) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_KEY".getBytes("UTF-8"))));
		// The Base64 text uses the URL-safe alphabet without line breaks; the DES output is read
		// as UTF-8 and its last character returned.
		byte[] sent = Base64.decode(Base64Util.encrypt(text), Base64.URL_SAFE | Base64.NO_WRAP);
		String plain = new String(des.doFinal(sent), "UTF-8");
		return plain.charAt(plain.length() - 1);
	}
}
