package com.lanlevio.jincinyun;

import static com.lanlevio.jincinyun.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.adapter.ResumeListAdapter;
import com.lanlevio.jincinyun.fragment.Login.GuideFragment;
import com.lanlevio.jincinyun.fragment.Login.LoginFragment;
import com.lanlevio.jincinyun.fragment.common.BaseFragment;
import com.lanlevio.jincinyun.widget.CustomRadioGroup;
import com.lanlevio.jincinyun.widget.FlowLayout;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The views the pages are built from: the list adapter, the tab strip, the flow layout, the base screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Lays the list out and gives its rows as "name" or "name*" (check mark shown). */
	private static String rows(ListView list) {
		layout(list, 480, 800);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.txtTitle)).getText())
					.append(row.findViewById(R.id.imgButton).getVisibility() == View.VISIBLE ? "*" : "");
		}
		return sb.toString();
	}

	private static void layout(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		view.layout(0, 0, width, view.getMeasuredHeight());
	}

	private static JSONArray schools(String... names) {
		JSONArray list = new JSONArray();
		for (String name : names) {
			list.put(new JSONObject(Collections.singletonMap("school_name", name)));
		}
		return list;
	}

	@Test
	public void listRedrawsNewAndRemainingRowsWithOneCheckMark() {
		ListView list = new ListView(app);
		ResumeListAdapter adapter = new ResumeListAdapter(app, schools("北京大学"));
		list.setAdapter(adapter);
		assertEquals("北京大学", rows(list));

		adapter.updateDatas(schools("清华大学", "复旦大学", "浙江大学"));
		assertEquals(3, list.getCount());
		adapter.setCheckItem(1);
		assertEquals("清华大学,复旦大学*,浙江大学", rows(list));

		adapter.removeItem(0);
		assertEquals(2, list.getCount());
		// the mark stays on position 1, and recycled rows lose the mark they carried
		assertEquals("复旦大学,浙江大学*", rows(list));
		adapter.setCheckItem(-1);
		assertEquals("复旦大学,浙江大学", rows(list));
	}

	@Test
	public void tabStripChecksOneTabAndAlwaysNotifies() {
		CustomRadioGroup group = new CustomRadioGroup(app);
		for (String s : new String[] { "宣讲会", "双选会", "在线招聘" }) {
			group.addItem(s);
		}
		final int[] changes = { 0 };
		group.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
			@Override
			public void onItemChanged() {
				changes[0]++;
			}
		});

		click(group.getChildAt(1));
		assertEquals(1, group.getCheckedIndex());
		for (int i = 0; i < 3; i++) {
			TextView text = (TextView) group.getChildAt(i).findViewById(R.id.custom_radio_button_text);
			assertEquals(i == 1 ? Color.parseColor("#333333") : Color.WHITE, text.getCurrentTextColor());
			if (i == 1) {
				assertEquals(R.drawable.bg_circle_top, shadowOf(text.getBackground()).getCreatedFromResId());
			} else {
				assertEquals(0, ((ColorDrawable) text.getBackground()).getColor());
			}
		}
		group.setCheckedIndex(1);
		assertEquals(2, changes[0]);

		group.setCheckedIndex(3);
		assertEquals(3, group.getCheckedIndex());
		assertEquals(3, changes[0]);
		for (int i = 0; i < 3; i++) {
			assertEquals(Color.WHITE, ((TextView) group.getChildAt(i).findViewById(R.id.custom_radio_button_text))
					.getCurrentTextColor());
		}
	}

	@Test
	public void tabBadgeShowsForPositiveCountOnly() {
		CustomRadioGroup group = new CustomRadioGroup(app);
		group.addItem("首页");
		group.addItem("推荐");
		View badge = group.getChildAt(1).findViewById(R.id.custom_radio_button_news);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		group.setItemNewsCount(1, 3);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(View.INVISIBLE, group.getChildAt(0).findViewById(R.id.custom_radio_button_news).getVisibility());
		group.setItemNewsCount(1, 0);
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	@Test
	public void flowLayoutWrapsWhenRowIsFullAndKeepsMargins() {
		FlowLayout flow = new FlowLayout(app);
		for (int i = 0; i < 3; i++) {
			View child = LayoutInflater.from(app).inflate(R.layout.flowtext, flow, false);
			child.getLayoutParams().width = 100;
			child.getLayoutParams().height = 40;
			flow.addView(child);
		}
		int m = ((ViewGroup.MarginLayoutParams) flow.getChildAt(0).getLayoutParams()).leftMargin;
		assertTrue("margins from the XML stay", m > 0);
		// each child takes 100 + 2m: two fit in 300, the third wraps
		layout(flow, 300, 1000);
		assertEquals(m, flow.getChildAt(0).getLeft());
		assertEquals(m, flow.getChildAt(0).getTop());
		assertEquals(100 + 3 * m, flow.getChildAt(1).getLeft());
		assertEquals(m, flow.getChildAt(1).getTop());
		assertEquals(m, flow.getChildAt(2).getLeft());
		assertEquals(40 + 3 * m, flow.getChildAt(2).getTop());
		assertEquals(2 * (40 + 2 * m), flow.getMeasuredHeight());
	}

	@Test
	public void guideAndLoginOpenWithCommonScreen() throws Exception {
		ApplicationController.SERVER_URL = "http://127.0.0.1:1";
		FragmentMainActivity activity = launch();
		for (BaseFragment f : new BaseFragment[] { new GuideFragment(), new LoginFragment() }) {
			activity.addPage2Fragment(f);
			activity.showPage2Fragment(f, null);
			idle();
			assertTrue(f.isVisible());
			assertTrue("takes the touches meant for the page under it", f.mRootView.isClickable());
			assertEquals(View.GONE, activity.findViewById(R.id.main_tab).getVisibility());
			f.setTitle("引导");
			assertEquals("引导", ((TextView) f.getView().findViewById(R.id.tvTop)).getText().toString());

			f.showLodingDialog();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			f.hiddenLoadingDialog();
			assertFalse(loading.isShowing());
		}
	}
}
