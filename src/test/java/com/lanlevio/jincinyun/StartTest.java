/*
 * Checks which page the activity opens on: the school picker when no school is saved, Welcome with
 * its first tab loaded when one is, and exactly one visible page after the activity is recreated.
 * visiblePages counts the VISIBLE children of the content container, where the pages are shown.
 */
package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshStartShowsPickerWithBundledSchools() throws Exception {
		// With the backend unreachable, only the six bundled schools can appear.
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		FragmentMainActivity activity = launch();

		View page = visiblePage(activity);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertNotNull("the school picker shows", list);
		assertEquals(6, list.getAdapter().getCount());
		// A cid is stored on a fresh start even when the server cannot be reached.
		assertFalse(storedCid().isEmpty());
	}

	@Test
	public void savedSchoolStartsOnWelcomeWithFirstTabLoaded() throws Exception {
		saveSchool("复旦大学", "fdu");
		FragmentMainActivity activity = launch();

		View page = visiblePage(activity);
		assertEquals("复旦大学", ((TextView) page.findViewById(R.id.txtSchool)).getText().toString());
		assertTrue(loadedUrls(page).contains(
				pageUrl("http://static.jobportal.example/student/chance/preachmeeting.html", "fdu")));
	}

	@Test
	public void afterRecreateOnePageShowsAndTheBarStillSwitches() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		saveSchool("复旦大学", "fdu");
		ActivityController<FragmentMainActivity> controller = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		settle();
		// recreate destroys and rebuilds the activity, and the pages rebuilt with it must not show
		// at the same time.
		controller.recreate();
		settle();
		FragmentMainActivity activity = controller.get();
		assertEquals(1, visiblePages(activity));
		// The one visible page is Welcome, recognised by its main_footer.
		assertNotNull(visiblePage(activity).findViewById(R.id.main_footer));

		click(((ViewGroup) activity.findViewById(R.id.main_tab)).getChildAt(2));
		assertEquals(1, visiblePages(activity));
		// After main tab 2 is tapped, one page still shows and it has no main_footer, so it is the
		// square rather than Welcome.
		assertNull("广场 shows", visiblePage(activity).findViewById(R.id.main_footer));
	}

	private static int visiblePages(FragmentMainActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}
}
