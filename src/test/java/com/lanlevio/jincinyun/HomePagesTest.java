/*
 * Robolectric tests of the Square and My tabs, reached through the main bottom bar with a saved
 * school. They check that each tab loads its entry of urlBottomData with device, cid and the
 * school token, that Square's school header returns to Welcome, and that links no app opens leave
 * the page in place. They also check that Square's refresh and My's reload overlay act at most
 * once per 5 and 2 seconds, by overwriting the fragments' static last-tap times.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.fragment.me.MyFragment;
import com.lanlevio.jincinyun.fragment.square.SquareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Square (广场) and My (我的) pages: their page, the school header, refresh and reload throttles. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

	/**
	 * A page that a followed link moves the WebView to, so a reload of the tab's page can be told
	 * apart from staying on it.
	 */
	private static final String JOB = "http://static.server.example/student/experience/1.html";

	private FragmentMainActivity activity;
	private View welcome;

	@Before
	public void start() throws Exception {
		saveSchool("复旦大学", "fdu");
		activity = launch();
		welcome = visiblePage(activity);
	}

	@Test
	public void squareLoadsItsPageAndSchoolHeaderGoesToWelcome() throws Exception {
		// Tab 2 is Square, and its URL is entry 3 of urlBottomData, so tab and URL indices differ
		// by one.
		View square = open(2);
		assertEquals("复旦大学", ((TextView) square.findViewById(R.id.txtSchool)).getText().toString());
		assertEquals(page(3), url(square));

		// The school header leads back to the same Welcome view instance.
		click(square.findViewById(R.id.viewSchool));
		assertSame(welcome, visiblePage(activity));
	}

	@Test
	public void myLoadsItsPage() throws Exception {
		assertEquals(page(4), url(open(3)));
	}

	@Test
	public void squareAndMyKeepLinksNoAppOpens() {
		for (int tab = 2; tab <= 3; tab++) {
			View page = open(tab);
			followLinkNoAppOpens((WebView) page.findViewById(R.id.webview));
			assertSame(page, visiblePage(activity));
		}
	}

	@Test
	public void refreshReloadsOnceIn5Seconds() throws Exception {
		// Zeroing the static time puts the first tap outside the 5-second window whatever earlier
		// tests in this JVM left there.
		setStatic(SquareFragment.class, "lastClickTimeRefresh", 0L);
		View square = open(2);
		WebView web = (WebView) square.findViewById(R.id.webview);
		View refresh = square.findViewById(R.id.view_refresh);

		follow(web, JOB);
		click(refresh);
		// The refresh reloads the tab's own page, not the followed one.
		assertEquals(page(3), url(square));

		follow(web, JOB);
		Thread.sleep(10); // the code lets a second tap in the same millisecond through
		click(refresh);
		assertEquals("a second refresh within 5 s is ignored", JOB, url(square));

		// Moving the last tap 5001 ms into the past clears the window without a real wait.
		setStatic(SquareFragment.class, "lastClickTimeRefresh", System.currentTimeMillis() - 5001);
		click(refresh);
		assertEquals(page(3), url(square));
	}

	@Test
	public void reloadOverlayReloadsOnceIn2Seconds() throws Exception {
		setStatic(MyFragment.class, "lastClickTime", 0L);
		View my = open(3);
		WebView web = (WebView) my.findViewById(R.id.webview);
		View overlay = my.findViewById(R.id.viewReLoad);

		// failLoad leaves the WebView on JOB and brings up the reload overlay.
		failLoad(web);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		click(overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		// A tap hides the overlay and reloads the My page with its query.
		assertEquals(page(4), url(my));

		failLoad(web);
		Thread.sleep(10); // the code lets a second tap in the same millisecond through
		click(overlay);
		assertEquals("a second reload within 2 s is ignored", View.VISIBLE, overlay.getVisibility());
		// The ignored tap leaves both the overlay and the failed URL in place.
		assertEquals(JOB, url(my));

		// 2001 ms back puts the last tap just past the 2-second window.
		setStatic(MyFragment.class, "lastClickTime", System.currentTimeMillis() - 2001);
		click(overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(page(4), url(my));
	}

	/** Clicks the bottom bar's tab and gives the page that shows. */
	private View open(int tab) {
		// The bar's child at index tab is taken as that tab, in the order the activity adds the
		// items.
		click(((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(tab));
		return visiblePage(activity);
	}

	private String page(int index) {
		// Entry index of urlBottomData, with device, cid and the fdu token appended as the app
		// does.
		return pageUrl(ApplicationController.urlBottomData[index], "fdu");
	}

	private static String url(View page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** A followed link that fails to load. */
	private static void failLoad(WebView web) {
		follow(web, JOB);
		// Calls the page's client error callback directly, as a host-lookup failure on JOB, which
		// is what brings up the reload overlay.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", JOB);
	}
}
