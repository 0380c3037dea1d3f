package com.lanlevio.jincinyun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.fragment.Login.SelectSchoolFragment;
import com.lanlevio.jincinyun.util.PopSearchUtil;
import com.lanlevio.jincinyun.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests: the backend stand-in, the app's start, the main looper, views. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Starts the backend stand-in on a free loopback port and points the app at it. */
	public static HttpServer startBackend() throws Exception {
		HttpServer server = BackendServer.start(0, new File("stubs/backend/data"));
		ApplicationController.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	/** Launches the app as the launcher does; static state of an earlier test in this JVM is cleared first. */
	public static FragmentMainActivity launch() throws Exception {
		setStatic(SelectSchoolFragment.class, "mSelectSchoolFragment", null);
		SelectSchoolFragment.schoolNameShort.clear();
		PopSearchUtil.popUtil = null;
		FragmentMainActivity activity = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		settle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (the school list request) and the main looper finish. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			idle();
			Thread.sleep(40);
		}
		idle();
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	public static void saveSchool(String name, String token) {
		SharedPreferencesUtil.setSharePreference(RuntimeEnvironment.getApplication(), "strSchoolData",
				"{\"school_name\":\"" + name + "\",\"token\":\"" + token + "\",\"logo\":\"\"}", "SelectSchoolFragment");
	}

	public static String storedCid() {
		return SharedPreferencesUtil.getSharePreference(RuntimeEnvironment.getApplication(), "cid", "ZPPushReceiver");
	}

	/** The fragment view that shows in the activity's content frame. */
	public static View visiblePage(FragmentMainActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	/** The last URL each WebView under root loaded. */
	public static List<String> loadedUrls(View root) {
		List<String> urls = new ArrayList<String>();
		if (root instanceof WebView) {
			String url = shadowOf((WebView) root).getLastLoadedUrl();
			if (url != null) {
				urls.add(url);
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				urls.addAll(loadedUrls(((ViewGroup) root).getChildAt(i)));
			}
		}
		return urls;
	}

	/** A page's URL as the app loads it: the page plus the device, cid and school token. */
	public static String pageUrl(String base, String token) {
		return base + "?&device=0&from=app&cid=" + storedCid() + "&token=" + token;
	}

	/** A link followed inside the page, through the page's own WebViewClient. */
	public static void follow(WebView web, String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** A link whose scheme no installed app opens: the page keeps it and the app goes on. */
	public static void followLinkNoAppOpens(WebView web) {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
	}

	/** The link that the latest share dialog shows under its text. */
	public static String sharedLink() {
		String content = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
		return content.substring(content.indexOf('\n') + 1);
	}

	/** The WebView in root's pager whose last loaded URL contains the given part. */
	public static WebView pagerWebView(View root, String part) {
		ViewGroup pager = (ViewGroup) root.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.webview);
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != null && url.contains(part)) {
				return web;
			}
		}
		throw new AssertionError(part + " is not loaded in the pager");
	}

	/** What the page's script calls: js2java.openAppWin(title, url). */
	public static void openAppWin(WebView web, String title, String url) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("js2java");
		Method open = bridge.getClass().getDeclaredMethod("openAppWin", String.class, String.class);
		open.setAccessible(true);
		open.invoke(bridge, title, url);
		idle();
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
