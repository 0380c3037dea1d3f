/*
 * Drives the school picker page through the activity: the list refresh from a running backend,
 * search by name or pinyin initials, picking a row and pressing Next, and changing school from the
 * Welcome and square page headers. Most tests point SERVER_URL at a closed port, so only the six
 * bundled schools show; the one test that starts the backend keeps it in a field that stopBackend
 * shuts after each test. Helpers read the list through its adapter, wait for the school task
 * through SelectSchoolFragment's static first-letter list, and read the picker's preferences file
 * to see what was saved.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.fragment.Login.SelectSchoolFragment;
import com.lanlevio.jincinyun.util.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** School list refresh, search, pick and go on, change school from a page header. */
@RunWith(RobolectricTestRunner.class)
public class SchoolPickerTest {

	private static final String WELCOME_FIRST_TAB = "http://static.jobportal.example/student/chance/preachmeeting.html";

	private HttpServer server;

	@After
	public void stopBackend() {
		// Only the test that started a backend set server; in the others it stays null.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void newerServerListIsShownAndCachedThenKeptWhenCurrent() throws Exception {
		server = startBackend();
		FragmentMainActivity activity = launch();
		// The backend list has 7 schools against 6 bundled ones, so waiting for 7 waits for the
		// server's list.
		awaitSchoolTask(7);

		List<String> names = names(visiblePage(activity));
		assertEquals(7, names.size());
		assertTrue(names.contains("南京大学"));
		// The reply's version 2 is stored in the schoolData preference together with the list.
		assertEquals("2", cachedVer());

		// A second start sends the cached ver: the server's empty list leaves the cached 7 shown.
		activity = launch();
		awaitSchoolTask(7);
		assertEquals(names, names(visiblePage(activity)));
		assertEquals("2", cachedVer());
	}

	@Test
	public void searchMatchesNamesAndPinyinLettersAndCancelRestores() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		View page = visiblePage(launch());
		awaitSchoolTask(6);
		List<String> all = names(page);
		// Without a server the six bundled schools show in this order; later tests rely on row 3
		// being 浙江大学 and rows 0 and 1 being 北京大学 and 清华大学.
		assertEquals(Arrays.asList("北京大学", "清华大学", "复旦大学", "浙江大学", "武汉大学", "中山大学"), all);
		View noData = page.findViewById(R.id.noData);

		click(page.findViewById(R.id.search1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btnCancel).getVisibility());
		// Text with an extra leading letter still finds 北京大学, and the pinyin initials bj and qh
		// find 北京大学 and 清华大学.
		assertEquals(Arrays.asList("北京大学"), type(page, "x北京"));
		assertEquals(Arrays.asList("北京大学"), type(page, "bj"));
		assertEquals(Arrays.asList("清华大学"), type(page, "qh"));
		assertEquals(View.GONE, noData.getVisibility());
		// A search with no match empties the list and shows noData.
		assertTrue(type(page, "xyz").isEmpty());
		assertEquals(View.VISIBLE, noData.getVisibility());

		click(page.findViewById(R.id.btnCancel));
		// The list is restored after Cancel only after a delay on the main looper, so 20 ms of
		// looper time is allowed to pass first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(all, names(page));
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.search1).getVisibility());
	}

	@Test
	public void rowClickTogglesCheckAndNextGoesToWelcomeWithPickedSchool() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		FragmentMainActivity activity = launch();
		View page = visiblePage(activity);
		ListView list = (ListView) page.findViewById(R.id.list);

		pick(list, 3);
		assertEquals(Arrays.asList(false, false, false, true, false, false), checkMarks(list));
		// A second tap on the same row clears its check, so Next is refused with a toast until a
		// school is picked.
		pick(list, 3);
		assertFalse(checkMarks(list).contains(true));
		click(page.findViewById(R.id.btnNext));
		assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());

		pick(list, 3);
		click(page.findViewById(R.id.btnNext));
		View welcome = visiblePage(activity);
		assertEquals("浙江大学", ((TextView) welcome.findViewById(R.id.txtSchool)).getText().toString());
		// The pick is saved as JSON under strSchoolData, and its token field holds the code that
		// appears in the page URLs.
		JSONObject saved = new JSONObject(preference("strSchoolData"));
		assertEquals("zju", saved.getString("token"));
		assertTrue(loadedUrls(welcome).contains(pageUrl(WELCOME_FIRST_TAB, "zju")));
	}

	@Test
	public void searchDropsThePickSoTheTappedSchoolIsSaved() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		View page = visiblePage(launch());
		awaitSchoolTask(6);
		ListView list = (ListView) page.findViewById(R.id.list);
		pick(list, 0);
		assertEquals(Arrays.asList("清华大学"), type(page, "qh"));
		// After filtering for qh, row 0 is 清华大学; the search dropped the earlier pick of 北京大学, so
		// this tap checks 清华大学 and thu is saved.
		pick(list, 0);
		click(page.findViewById(R.id.btnNext));
		assertEquals("thu", new JSONObject(preference("strSchoolData")).getString("token"));
	}

	@Test
	public void welcomeHeaderChangesSchoolAndReloadsCurrentTab() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		saveSchool("复旦大学", "fdu");
		FragmentMainActivity activity = launch();
		View welcome = visiblePage(activity);
		String secondTab = "http://static.jobportal.example/student/chance/largemeeting.html";
		click(((ViewGroup) welcome.findViewById(R.id.main_footer)).getChildAt(1));
		// The second footer tab loads with the current school's code, fdu.
		assertTrue(loadedUrls(welcome).contains(pageUrl(secondTab, "fdu")));

		changeSchool(activity, welcome, 0);
		assertSame(welcome, visiblePage(activity));
		assertEquals("北京大学", ((TextView) welcome.findViewById(R.id.txtSchool)).getText().toString());
		// Changing school returns to the same Welcome page and reloads the tab that was shown, now
		// with pku.
		assertTrue(loadedUrls(welcome).contains(pageUrl(secondTab, "pku")));
	}

	@Test
	public void squareHeaderChangesSchoolAndReloadsSquare() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		saveSchool("复旦大学", "fdu");
		FragmentMainActivity activity = launch();
		click(((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(2));
		View square = visiblePage(activity);
		// The square page (main tab 2) loads a single URL, urlBottomData[3] for the school; after
		// the change the list holds only the thu URL.
		assertEquals(Arrays.asList(pageUrl(ApplicationController.urlBottomData[3], "fdu")), loadedUrls(square));

		changeSchool(activity, square, 1);
		assertSame(square, visiblePage(activity));
		assertEquals("清华大学", ((TextView) square.findViewById(R.id.txtSchool)).getText().toString());
		assertEquals(Arrays.asList(pageUrl(ApplicationController.urlBottomData[3], "thu")), loadedUrls(square));
	}

	/** The page's img_backSchool opens the picker; the row is picked and Next pressed. */
	private static void changeSchool(FragmentMainActivity activity, View page, int row) throws Exception {
		click(page.findViewById(R.id.img_backSchool));
		settle();
		View picker = visiblePage(activity);
		// The picker must be a different page from the one left, which shows that the header
		// button opened it.
		assertNotSame(page, picker);
		pick((ListView) picker.findViewById(R.id.list), row);
		click(picker.findViewById(R.id.btnNext));
	}

	/** Waits (slow machines) until the school-list task has built the first-letter list, then for its result. */
	private static void awaitSchoolTask(int schools) throws Exception {
		// At most 30 settle rounds; if the count never matches, the loop still ends and the list
		// assertions that follow fail.
		for (int i = 0; i < 30 && SelectSchoolFragment.schoolNameShort.size() != schools; i++) {
			settle();
		}
		settle();
	}

	private static void pick(ListView list, int row) {
		// The row view is built through the adapter, and the position doubles as the id, because
		// performItemClick needs a view, a position and an id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** Types into the real filter_edit field and waits for the watcher's delayed filter. */
	private static List<String> type(View page, String text) {
		((EditText) page.findViewById(R.id.filter_edit)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return names(page);
	}

	private static List<String> names(View page) {
		ListView list = (ListView) page.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// optString gives "" for an item without school_name instead of throwing.
			names.add(((JSONObject) list.getAdapter().getItem(i)).optString("school_name"));
		}
		return names;
	}

	/** Whether each shown row's check mark is visible. */
	private static List<Boolean> checkMarks(ListView list) {
		List<Boolean> marks = new ArrayList<Boolean>();
		// Only rows currently laid out as children are read, which in these tests are all six.
		for (int i = 0; i < list.getChildCount(); i++) {
			marks.add(list.getChildAt(i).findViewById(R.id.imgButton).getVisibility() == View.VISIBLE);
		}
		return marks;
	}

	private static String preference(String key) {
		// Reads the key from the preferences file named SelectSchoolFragment, where the picker's
		// saved school and cached list are found.
		return SharedPreferencesUtil.getSharePreference(RuntimeEnvironment.getApplication(), key, "SelectSchoolFragment");
	}

	private static String cachedVer() throws Exception {
		// The version sits at data.ver inside the cached schoolData JSON.
		return new JSONObject(preference("schoolData")).getJSONObject("data").getString("ver");
	}
}
