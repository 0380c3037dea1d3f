/*
 * Robolectric tests of detail screens opened by a page's js2java.openAppWin call from the WebViews
 * in the Welcome page's pager. Each test saves a school, launches the app so that Welcome shows,
 * drives those WebViews, and checks the screen visible in the content frame. The tests cover the
 * title and the loaded URL with device, cid and token, back returning to Welcome, the share
 * dialog's items and link, links that no installed app opens, and which lists accept links off the
 * portal host.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.FragmentMainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Detail pages opened by the Welcome pages' script, their share, and each page's same-host rule. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

	/**
	 * Base of the portal pages; each pager WebView is found by its URL under chance/.
	 */
	private static final String PORTAL = "http://static.jobportal.example/student/";
	/**
	 * A page on another host, used to check each list's host rule.
	 */
	private static final String FOREIGN = "http://elsewhere.example/student/job/1.html";

	private FragmentMainActivity activity;
	private View welcome;

	@Before
	public void start() throws Exception {
		// With a saved school, launch skips school selection and shows Welcome, whose view the
		// tests compare against.
		saveSchool("复旦大学", "fdu");
		activity = launch();
		welcome = visiblePage(activity);
	}

	@Test
	public void detailShowsTitleAndPageAndBackReturns() throws Exception {
		openAppWin(webView("preachmeeting.html"), "华为宣讲会", PORTAL + "preach/1.html");
		View detail = visiblePage(activity);
		assertEquals("华为宣讲会", title(detail));
		// The detail loads exactly one URL: the given one with device, from, cid and this school's
		// token appended.
		assertEquals(Arrays.asList(pageUrl(PORTAL + "preach/1.html", "fdu")),
				loadedUrls(detail));

		click(detail.findViewById(R.id.view_back));
		// assertSame checks that back reveals the same Welcome view instance.
		assertSame(welcome, visiblePage(activity));
	}

	@Test
	public void shareListsPlatformsAndPickCloses() throws Exception {
		openAppWin(webView("preachmeeting.html"), "华为宣讲会", PORTAL + "preach/1.html");
		click(visiblePage(activity).findViewById(R.id.view_share));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("宣讲会", shadowOf(dialog).getTitle().toString());
		assertEquals("[微信好友, 微信朋友圈, QQ]", Arrays.toString(shadowOf(dialog).getItems()));
		// Picking any platform closes the dialog; only the closing is checked here.
		shadowOf(dialog).clickOnItem(0);
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void everyDetailSharesItsPageWithoutCidOrTokenAndKeepsLinksNoAppOpens() throws Exception {
		String[] lists = { "preachmeeting.html", "largemeeting.html", "onlinerecruitment.html", "jobindex.html" };
		for (int i = 0; i < lists.length; i++) {
			// Clicking Welcome footer item i brings lists[i] into the pager, so pagerWebView can
			// find its WebView.
			click(((ViewGroup) welcome.findViewById(R.id.main_footer)).getChildAt(i));
			openAppWin(webView(lists[i]), "职位", PORTAL + "job/1.html");
			View detail = visiblePage(activity);
			click(detail.findViewById(R.id.view_share));
			// The shared link keeps device and from but drops cid and token.
			assertEquals(PORTAL + "job/1.html?&device=0&from=app", sharedLink());

			followLinkNoAppOpens((WebView) detail.findViewById(R.id.webview));
			// An unopenable link leaves the detail visible.
			assertSame(detail, visiblePage(activity));
			click(detail.findViewById(R.id.view_back));
		}
	}

	@Test
	public void campusAndBothChoiceOpenOnlyPortalHttpLinks() throws Exception {
		WebView both = webView("largemeeting.html");
		for (WebView web : new WebView[] { webView("preachmeeting.html"), both }) {
			openAppWin(web, "外站", FOREIGN);
			openAppWin(web, "非网页", "ftp://static.jobportal.example/student/job/1.html");
			// From these two lists, neither a foreign host nor a non-http scheme on the portal
			// host opens a detail.
			assertSame(welcome, visiblePage(activity));
		}
		// The same largemeeting WebView still opens a portal http link, so the refusals above
		// depend on the URL.
		openAppWin(both, "双选会", PORTAL + "fair/1.html");
		assertEquals("双选会", title(visiblePage(activity)));
	}

	@Test
	public void recruitmentAndInfoOpenLinksOnlyWhileTheirPageIsOnPortal() throws Exception {
		// After footer item 2 is clicked, both lists' WebViews can be found in the pager.
		click(((ViewGroup) welcome.findViewById(R.id.main_footer)).getChildAt(2));
		for (WebView web : new WebView[] { webView("onlinerecruitment.html"), webView("jobindex.html") }) {
			// While these pages are on the portal, even a foreign link opens a detail with the
			// given title.
			openAppWin(web, "外站职位", FOREIGN);
			View detail = visiblePage(activity);
			assertEquals("外站职位", title(detail));
			click(detail.findViewById(R.id.view_back));

			// A link followed through the page's own client moves the WebView off the portal; from
			// then on openAppWin opens nothing, even for a portal URL.
			follow(web, "http://elsewhere.example/");
			assertEquals("http://elsewhere.example/", web.getUrl());
			openAppWin(web, "职位", PORTAL + "job/1.html");
			assertSame(welcome, visiblePage(activity));
		}
	}

	private static String title(View detail) {
		return ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString();
	}

	private WebView webView(String file) {
		// The pager WebView whose last URL contains the chance/ list page named by file.
		return pagerWebView(welcome, PORTAL + "chance/" + file);
	}
}
