/*
 * Each test starts from a saved school (fdu) and a launched activity, records the Welcome page,
 * then taps the second main tab to reach the Match page, so welcome and match are the two pages
 * compared with assertSame. recommend builds expected URLs from the school's page URL plus type
 * and scope parameters, and webView finds a tab's WebView in the pager by its type fragment. The
 * tests cover the scope pop-up's effect on the current tab, detail pages opened from a tab, and
 * link handling.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.FragmentMainActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Match (推荐) page: its tabs' page, the scope pop-up, back to Welcome, a detail shared under its tab's title. */
@RunWith(RobolectricTestRunner.class)
public class MatchPageTest {

	private static final String RECOMMEND = "http://static.jobs.example/student/my/recommend.html";

	private FragmentMainActivity activity;
	private View welcome;
	private View match;

	@Before
	public void start() throws Exception {
		saveSchool("复旦大学", "fdu");
		activity = launch();
		welcome = visiblePage(activity);
		click(((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(1));
		match = visiblePage(activity);
	}

	@Test
	public void matchLoadsRecommendationsAndGoesBackToWelcome() throws Exception {
		// The career tab loads first, with the default scope 全省.
		assertTrue(loadedUrls(match).contains(recommend("career", "全省")));

		click(match.findViewById(R.id.img_back_welcome));
		assertSame(welcome, visiblePage(activity));
	}

	@Test
	public void scopePickReloadsCurrentTabOnceWithThatScope() throws Exception {
		ImageView flag = (ImageView) match.findViewById(R.id.img_pop);
		click(match.findViewById(R.id.viewPop));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup provinces = (ViewGroup) pop.getContentView().findViewById(R.id.flow_layout);
		assertTrue(pop.isShowing());
		// The pop-up lists 31 province entries, and while it is open the header flag shows its up
		// arrow.
		assertEquals(31, provinces.getChildCount());
		assertEquals(R.drawable.img_header_flag_up, shadowOf(flag.getDrawable()).getCreatedFromResId());

		click(pop.getContentView().findViewById(R.id.txtBJ));
		assertFalse(pop.isShowing());
		assertEquals(R.drawable.img_header_flag_down, shadowOf(flag.getDrawable()).getCreatedFromResId());
		assertEquals("北京", ((TextView) match.findViewById(R.id.tvPop)).getText().toString());
		// Picking 北京 closes the pop-up, turns the flag back down, writes the name in the header
		// and reloads the current tab, career, with scope=北京.
		assertEquals(recommend("career", "北京"), shadowOf(webView("career")).getLastLoadedUrl());

		// Switching to the online tab (footer child 2) loads it with the scope already chosen, not
		// the default.
		click(((ViewGroup) match.findViewById(R.id.main_footer)).getChildAt(2));
		WebView online = webView("online");
		assertEquals(recommend("online", "北京"), shadowOf(online).getLastLoadedUrl());
		click(match.findViewById(R.id.viewPop));
		// Child 3 of the province list is 湖北; the online tab reloads with it.
		click(provinces.getChildAt(3));
		assertEquals("湖北", ((TextView) match.findViewById(R.id.tvPop)).getText().toString());
		assertEquals(recommend("online", "湖北"), shadowOf(online).getLastLoadedUrl());

		String job = "http://static.jobs.example/student/job/1.html";
		// After the WebView moves to a job page, picking the same scope again must leave that page
		// as the last load, so a reload happens only when the scope changes.
		follow(online, job);
		click(match.findViewById(R.id.viewPop));
		click(provinces.getChildAt(3));
		assertEquals("the same scope does not reload", job, shadowOf(online).getLastLoadedUrl());
	}

	@Test
	public void detailShareIsTitledByItsTab() throws Exception {
		click(((ViewGroup) match.findViewById(R.id.main_footer)).getChildAt(2));
		// The detail page takes the title passed to openAppWin, while its share dialog uses the
		// tab's own title 在线招聘, and the shared link gets device=0 and from=app appended.
		openAppWin(webView("online"), "网申职位", "http://static.jobs.example/student/job/1.html");

		View detail = visiblePage(activity);
		assertEquals("网申职位", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
		click(detail.findViewById(R.id.view_share));
		assertEquals("在线招聘", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("http://static.jobs.example/student/job/1.html?&device=0&from=app", sharedLink());
	}

	@Test
	public void pageAndDetailKeepLinksNoAppOpens() throws Exception {
		WebView career = webView("career");
		// Following a link inside the tab keeps the Match page shown; the same holds inside a
		// detail page.
		followLinkNoAppOpens(career);
		assertSame(match, visiblePage(activity));

		openAppWin(career, "职位", "http://static.jobs.example/student/job/1.html");
		View detail = visiblePage(activity);
		followLinkNoAppOpens((WebView) detail.findViewById(R.id.webview));
		assertSame(detail, visiblePage(activity));
	}

	private String recommend(String type, String scope) {
		// E.g. recommend("online", "湖北") gives the fdu page URL followed by &type=online&scope=湖北.
		return pageUrl(RECOMMEND, "fdu") + "&type=" + type + "&scope=" + scope;
	}

	private WebView webView(String type) {
		return pagerWebView(match, "&type=" + type + "&");
	}
}
