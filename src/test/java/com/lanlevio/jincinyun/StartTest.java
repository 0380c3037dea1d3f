package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshStartShowsPickerWithBundledSchools() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		FragmentMainActivity activity = launch();

		View page = visiblePage(activity);
		ListView list = (ListView) page.findViewById(R.id.list);
		assertNotNull("the school picker shows", list);
		assertEquals(6, list.getAdapter().getCount());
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
}
