/*
 * Hosts the four bottom-bar pages and the overlay screens in one content frame, and switches
 * between them by hiding and showing fragments that stay added. The bottom bar's change listener
 * calls showOnly. showPage1Fragment moves the bar's checked index so that the same listener does
 * the switch. Overlays go through addPage2Fragment and then showPage2Fragment, which also hides
 * the bar. mAdded records what is in the frame, and showOnly relies on it to hide the rest, so the
 * footer must exist (onCreate) before onAttachedToWindow shows the first screen.
 */
package com.lanlevio.jincinyun.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.fragment.Login.SelectSchoolFragment;
import com.lanlevio.jincinyun.fragment.match.MatchFragment;
import com.lanlevio.jincinyun.fragment.me.MyFragment;
import com.lanlevio.jincinyun.fragment.square.SquareFragment;
import com.lanlevio.jincinyun.fragment.welcome.WelcomeFragment;
import com.lanlevio.jincinyun.util.GetConfigUtil;
import com.lanlevio.jincinyun.util.StringUtil;
import com.lanlevio.jincinyun.widget.CustomRadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import push.PushService;

/**
 * 主界面：底部四个页面（首页、推荐、广场、我的），其余界面（选择学校、详情）盖在页面之上。
 * Fragment先隐藏着加入，再显示，BaseFragment.onHiddenChanged 才会调用 onFragmentVisible。
 */
public class FragmentMainActivity extends FragmentActivity {

	/**
	 * Set in onCreate to the most recent instance; getInstance returns null until then.
	 */
	private static FragmentMainActivity sInstance = null;

	/* 选择学校界面，各页面共用 */
	public SelectSchoolFragment mSelectSchoolFragment = null;

	private String[] itemText = { "首页", "推荐", "广场", "我的" };
	/**
	 * Position i here matches footer tab i, because the items are added from itemText in the same
	 * order; showPage1Fragment maps a page back to its tab with indexOf.
	 */
	private List<Fragment> mPages = Arrays.<Fragment> asList(new WelcomeFragment(), new MatchFragment(),
			new SquareFragment(), new MyFragment());
	/* 已加入的界面 */
	private List<Fragment> mAdded = new ArrayList<Fragment>();
	private CustomRadioGroup footer = null;

	public static FragmentMainActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 重建时不恢复旧的界面：第一个界面在 onAttachedToWindow 中重新加入
		super.onCreate(null);
		sInstance = this;
		setContentView(R.layout.activity_main);

		// 向推送服务注册，cid 由 ZPPushReceiver 保存
		PushService.start(this);

		footer = (CustomRadioGroup) findViewById(R.id.main_tab);
		for (int i = 0; i < itemText.length; i++) {
			footer.addItem(itemText[i]);
		}
		footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
			@Override
			public void onItemChanged() {
				// The checked index picks the page at the same position in mPages, e.g. index 2
				// shows the SquareFragment instance.
				showOnly(mPages.get(footer.getCheckedIndex()));
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 窗口就绪后再显示第一个界面；没有选过学校时先选学校
		if (StringUtil.isEmpty(GetConfigUtil.getstrSchoolData(this))) {
			mSelectSchoolFragment = SelectSchoolFragment.getInstance();
			// The select-school screen is added hidden and then shown with the footer gone; toHide
			// is null because no other screen has been shown yet on this path.
			addPage2Fragment(mSelectSchoolFragment);
			showPage2Fragment(mSelectSchoolFragment, null);
		} else {
			showWelcome();
		}
	}

	/**
	 * 隐藏着加入，由 showPage1Fragment/showPage2Fragment 显示
	 */
	public void addPage2Fragment(Fragment fragment) {
		// There is no duplicate check here, so adding the same fragment twice would list it twice
		// in mAdded; showOnly checks mAdded before calling this.
		getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).hide(fragment).commit();
		mAdded.add(fragment);
	}

	/**
	 * 盖在页面之上的界面，底部栏隐藏
	 */
	public void showPage2Fragment(Fragment toShow, Fragment toHide) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (toHide != null) {
			ft.hide(toHide);
		}
		ft.show(toShow).commit();
		// The footer stays gone until a later showOnly makes it visible again.
		footer.setVisibility(View.GONE);
	}

	/**
	 * 显示底部栏的页面，底部栏选中它
	 */
	public void showPage1Fragment(Fragment fragment) {
		// For one of the four pages, setting the checked index hands the switch to the footer
		// listener; any other fragment is shown directly through showOnly with the footer visible.
		int index = mPages.indexOf(fragment);
		if (index >= 0) {
			footer.setCheckedIndex(index);
		} else {
			showOnly(fragment);
		}
	}

	public void showWelcome() {
		showPage1Fragment(mPages.get(0));
	}

	private void showOnly(Fragment fragment) {
		// Pages are added lazily the first time they are shown, so a tab never opened is never
		// added to the frame.
		if (!mAdded.contains(fragment)) {
			addPage2Fragment(fragment);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hides every other added fragment, overlays included, so among the fragments in mAdded
		// only this one is left shown after the commit.
		for (Fragment other : mAdded) {
			if (other != fragment) {
				ft.hide(other);
			}
		}
		ft.show(fragment).commit();
		footer.setVisibility(View.VISIBLE);
	}
}
