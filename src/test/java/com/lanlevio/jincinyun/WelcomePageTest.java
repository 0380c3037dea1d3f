/*
 * Every test saves school fdu, launches, and keeps the Welcome page and its ViewPager; list builds
 * the expected tab URL for fdu, and webView finds that tab's WebView in the pager. The tests check
 * that footer tabs and pager pages follow each other, the refresh throttle held in
 * WelcomeFragment's static lastClickTimeRefresh, the error overlay over a WebView, and that links
 * stay inside their tab.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.fragment.welcome.WelcomeFragment;
import com.lanlevio.jincinyun.widget.CustomRadioGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Welcome page's tabs and pager, refresh and reload overlay. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

	private static final String PORTAL = "http://static.jobportal.example/student/chance/";
	private static final String JOB = "http://static.jobportal.example/student/job/1.html";

	private FragmentMainActivity activity;
	private View page;
	private ViewPager pager;

	@Before
	public void start() throws Exception {
		saveSchool("复旦大学", "fdu");
		activity = launch();
		page = visiblePage(activity);
		pager = (ViewPager) page.findViewById(R.id.pager);
	}

	@Test
	public void tabClickMovesPagerAndSwipeChecksTab() throws Exception {
		CustomRadioGroup footer = (CustomRadioGroup) page.findViewById(R.id.main_footer);
		click(footer.getChildAt(3));
		assertEquals(3, pager.getCurrentItem());
		// Footer index 3 selects pager page 3, whose WebView loads jobindex.html.
		assertTrue(loadedUrls(pager).contains(list("jobindex.html")));

		pager.setCurrentItem(1);
		// The footer's checked index updates only once the pager's scroll settles, which drawFrame
		// lets happen.
		drawFrame();
		assertEquals(1, footer.getCheckedIndex());
	}

	@Test
	public void refreshReloadsCurrentTabOnceIn5Seconds() throws Exception {
		// The throttle time is static and outlives a test, so it is reset to 0 to let the first
		// refresh count.
		setStatic(WelcomeFragment.class, "lastClickTimeRefresh", 0L);
		click(((ViewGroup) page.findViewById(R.id.main_footer)).getChildAt(2));
		WebView web = webView("onlinerecruitment.html");
		View refresh = page.findViewById(R.id.view_refresh);

		follow(web, JOB);
		click(refresh);
		// Refresh reloads the tab's list page, not the page the WebView moved to.
		assertEquals(list("onlinerecruitment.html"), shadowOf(web).getLastLoadedUrl());

		follow(web, JOB);
		Thread.sleep(10); // the code lets a second tap in the same millisecond through
		click(refresh);
		assertEquals("a second refresh within 5 s is ignored", JOB, shadowOf(web).getLastLoadedUrl());

		// Setting the last tap 5001 ms back, just past the 5000 ms window, lets the next refresh
		// through.
		setStatic(WelcomeFragment.class, "lastClickTimeRefresh", System.currentTimeMillis() - 5001);
		click(refresh);
		assertEquals(list("onlinerecruitment.html"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loadErrorShowsOverlayThatReloads() throws Exception {
		WebView web = webView("preachmeeting.html");
		View overlay = ((View) web.getParent()).findViewById(R.id.viewReLoad);
		assertEquals(View.GONE, overlay.getVisibility());

		follow(web, JOB);
		// A host-lookup error reported to the tab's WebViewClient shows the overlay that sits in
		// the WebView's parent.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", JOB);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		click(overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		// Tapping the overlay hides it and reloads the tab's list URL rather than the failed job
		// page.
		assertEquals(list("preachmeeting.html"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void everyTabKeepsLinksNoAppOpens() throws Exception {
		// The four tab list files in footer order; tab i is clicked before its WebView is looked
		// up.
		String[] lists = { "preachmeeting.html", "largemeeting.html", "onlinerecruitment.html", "jobindex.html" };
		for (int i = 0; i < lists.length; i++) {
			click(((ViewGroup) page.findViewById(R.id.main_footer)).getChildAt(i));
			followLinkNoAppOpens(webView(lists[i]));
			assertSame(page, visiblePage(activity));
		}
	}

	private String list(String file) {
		return pageUrl(PORTAL + file, "fdu");
	}

	private WebView webView(String file) {
		return pagerWebView(page, PORTAL + file);
	}

	/** One display frame: the pager's scroll finishes and reports where it settled. */
	private void drawFrame() {
		// One second of looper time lets the scroll's queued steps run before the window is drawn
		// once into a throwaway bitmap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}
}
