/*
 * Hosts four match pages in a ViewPager, with a custom radio group footer acting as tabs. Footer
 * and pager are kept in step both ways: a footer choice sets the pager item, and pager scrolling
 * moves the footer highlight. The current page is loaded when the fragment becomes visible, when a
 * page is selected, on a debounced refresh, and when the scope chosen in the popup changes. Scope
 * and school changes reset each page's isLoad flag before loading.
 */
package com.lanlevio.jincinyun.fragment.match;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.adapter.PageAdapter;
import com.lanlevio.jincinyun.fragment.common.BaseFragment;
import com.lanlevio.jincinyun.util.GetConfigUtil;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.PopSearchUtil;
import com.lanlevio.jincinyun.util.StringUtil;
import com.lanlevio.jincinyun.widget.CustomRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MatchFragment extends BaseFragment
{
	/**
	 * Static, so the 5-second refresh debounce is shared by all instances.
	 */
	private static long lastClickTimeRefresh;
	
	/**
	 * Hides BaseFragment's TAG field with this class's own value.
	 */
	public String TAG = "MatchFragment";

	/**
	 * Order must match the page order below: footer item i and pager position i are the same page.
	 */
	private String itemText[] = { "宣讲会", "双选会", "在线招聘", "最新职位" };

	public ViewPager viewpager = null;
	private List<View> mViewList = new ArrayList<View>();
	private CustomRadioGroup footer;

	private View pageCampusRecr = null; // 宣讲会视图
	private MatchPage campusRecrPage = null; // 宣讲会实体

	private View pageBothChoice = null; // 双选会视图
	private MatchPage bothChoicePage = null;// 双选会实体

	private View pageRecruitment = null; // 招聘视图
	private MatchPage recruitmentPage = null; // 招聘实体

	private View pageinfo = null; // 最新职位视图
	private MatchPage infoPage = null; // 最新职位实体

	public String strCid = null;
	public String strToken = null;
	public String strSchoolName = null;
	public String strUrlData = "http://static.jobs.example/student/my/recommend.html";

	public View viewBackWelcome = null;
	public View viewPop = null;
	public TextView txtPro = null;
	public ImageView imgPop = null;
	/**
	 * Starting scope, compared with the text chosen in the popup to detect a change.
	 */
	public String strScope = "全省";

	private View viewRefresh = null; // 刷新按钮

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Super's common layout is replaced; initView searches only the match layout.
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.match_fragment, null);
		initView();
		return this.mRootView;
	}

	public void initView()
	{
		// 刷新
		viewRefresh = mRootView.findViewById(R.id.view_refresh);
		viewRefresh.setOnClickListener(viewOnClickListener);

		// 顶部选择范围
		viewPop = mRootView.findViewById(R.id.viewPop);
		txtPro = (TextView) mRootView.findViewById(R.id.tvPop);
		imgPop = (ImageView) mRootView.findViewById(R.id.img_pop);
		viewPop.setOnClickListener(viewOnClickListener);
		// 返回地址选择
		viewBackWelcome = mRootView.findViewById(R.id.img_back_welcome);
		viewBackWelcome.setOnClickListener(viewOnClickListener);

		// Each page gets this fragment and an index matching its tab position, 0 to 3.
		campusRecrPage = new MatchPage(getActivity(), this);
		pageCampusRecr = campusRecrPage.initLayout();
		campusRecrPage.init(0);

		bothChoicePage = new MatchPage(getActivity(), this);
		pageBothChoice = bothChoicePage.initLayout();
		bothChoicePage.init(1);

		recruitmentPage = new MatchPage(getActivity(), this);
		pageRecruitment = recruitmentPage.initLayout();
		recruitmentPage.init(2);

		infoPage = new MatchPage(getActivity(), this);
		pageinfo = infoPage.initLayout();
		infoPage.init(3);

		// The order of this list fixes each page's pager position.
		mViewList.add(pageCampusRecr);
		mViewList.add(pageBothChoice);
		mViewList.add(pageRecruitment);
		mViewList.add(pageinfo);

		footer = (CustomRadioGroup) mRootView.findViewById(R.id.main_footer);
		for (int i = 0; i < itemText.length; i++)
			footer.addItem(itemText[i]);

		PageAdapter adapter = new PageAdapter(mViewList, getActivity());

		viewpager = (ViewPager) mRootView.findViewById(R.id.pager);

		MainBodyPageChangeListener pageChangeListener = new MainBodyPageChangeListener(footer);

		viewpager.setOnPageChangeListener(pageChangeListener);
		viewpager.setAdapter(adapter);
		// 设置当前的view
		footer.setCheckedIndex(viewpager.getCurrentItem());
		// 设置子内容的点击事件
		footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {

			public void onItemChanged()
			{
				viewpager.setCurrentItem(footer.getCheckedIndex());
			}
		});
	}

	/**
	 * Callback for the scope popup: it always updates the label, but it resets the pages and
	 * reloads only when the scope text changed.
	 */
	class MyHandleSetTextBtnClick implements PopSearchUtil.HandleSetTextBtnClick
	{
		@Override
		public void excute(String strText)
		{
			txtPro.setText(strText);
			if (!strScope.equals(strText))
			{
				strScope = strText;
				if (campusRecrPage != null)
				{
					campusRecrPage.isLoad = false;
				}
				if (bothChoicePage != null)
				{
					bothChoicePage.isLoad = false;
				}
				if (infoPage != null)
				{
					infoPage.isLoad = false;
				}
				if (recruitmentPage != null)
				{
					recruitmentPage.isLoad = false;
				}

				// Only the current page loads now; other pages load when onPageSelected reaches
				// them.
				if (viewpager != null)
				{
					int currentPosition = viewpager.getCurrentItem();
					if (currentPosition == 0 && campusRecrPage != null)
					{
						campusRecrPage.loadWebView();
					}
					if (currentPosition == 1 && bothChoicePage != null)
					{
						bothChoicePage.loadWebView();
					}
					if (currentPosition == 2 && recruitmentPage != null)
					{
						recruitmentPage.loadWebView();
					}
					if (currentPosition == 3 && infoPage != null)
					{
						infoPage.loadWebView();
					}
				}
			}
		}
	}

	/**
	 * 当Viewpager切换后
	 * 
	 */
	public class MainBodyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		private CustomRadioGroup customRadioGroup;

		public MainBodyPageChangeListener(CustomRadioGroup c)
		{
			this.customRadioGroup = c;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			int checkedLeftIndex;
			int checkedRightIndex;
			// With tab 1 checked and position 1 at offset 0.3, the highlight moves between 1 and
			// 2; with position 0 at offset 0.7, position differs from the checked tab, so it moves
			// between 0 and 1.
			if (positionOffset != 0)
			{

				if (position == this.customRadioGroup.getCheckedIndex())
				{
					checkedLeftIndex = this.customRadioGroup.getCheckedIndex();
					checkedRightIndex = this.customRadioGroup.getCheckedIndex() + 1;
				}
				else
				{
					checkedLeftIndex = this.customRadioGroup.getCheckedIndex() - 1;
					checkedRightIndex = this.customRadioGroup.getCheckedIndex();
				}
				this.customRadioGroup.itemChangeChecked(checkedLeftIndex, checkedRightIndex, positionOffset);
			}
			else
			{
				// Offset 0 means the pager is at rest, so the footer snaps to that position.
				this.customRadioGroup.setCheckedIndex(position);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// Every selection calls loadWebView on the page being entered.
			switch (position)
			{
			case 0:
				if (campusRecrPage != null)
				{
					campusRecrPage.loadWebView();
				}
				break;
			case 1:
				if (bothChoicePage != null)
				{
					bothChoicePage.loadWebView();
				}
				break;
			case 2:
				if (recruitmentPage != null)
				{
					recruitmentPage.loadWebView();
				}
				break;
			case 3:
				if (infoPage != null)
				{
					infoPage.loadWebView();
				}
				break;
			}
		}
	}

	public void onFragmentVisible()
	{
		super.onFragmentVisible();
		// School data is refreshed before loading, so a school change resets the pages first;
		// viewpager must already exist from onCreateView.
		setSchoolData();
		int intCurrent = viewpager.getCurrentItem();
		if (intCurrent == 0)
		{
			campusRecrPage.loadWebView();
		}
		else if (intCurrent == 1)
		{
			bothChoicePage.loadWebView();
		}
		else if (intCurrent == 2)
		{
			recruitmentPage.loadWebView();
		}
		else if (intCurrent == 3)
		{
			infoPage.loadWebView();
		}
	}

	/**
	 * 设置学校关键字与token
	 */
	public void setSchoolData()
	{
		this.strCid = GetConfigUtil.getstrCid(getActivity());
		String strSchoolData = GetConfigUtil.getstrSchoolData(getActivity());
		if (!StringUtil.isEmpty(strSchoolData))
		{
			JSONObject jsonSchoolData = JsonUtil.newJSON(strSchoolData);
			this.strToken = JsonUtil.getString(jsonSchoolData, "token");
			String strSchoolNewName = JsonUtil.getString(jsonSchoolData, "school_name");
			// Pages are reset only when a name was stored before and differs; the first call just
			// records the name, and empty school data leaves token and name unchanged.
			if (this.strSchoolName != null && !this.strSchoolName.equals(strSchoolNewName) && recruitmentPage != null && infoPage != null && campusRecrPage != null && bothChoicePage != null)
			{
				recruitmentPage.isLoad = false;
				campusRecrPage.isLoad = false;
				infoPage.isLoad = false;
				bothChoicePage.isLoad = false;
			}
			this.strSchoolName = strSchoolNewName;
		}
	}

	View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.img_back_welcome:
				FragmentMainActivity.getInstance().showWelcome();
				break;
			case R.id.view_refresh:
				long time = System.currentTimeMillis();
				long timeD = time - lastClickTimeRefresh;
				// With a refresh at t, a click at t+3000 is ignored and one at t+5000 is accepted.
				if (0 < timeD && timeD < 5000)
				{
					return;
				}
				lastClickTimeRefresh = time;
				int intCurrent = viewpager.getCurrentItem();
				if (intCurrent == 0)
				{
					campusRecrPage.isLoad = false;
					campusRecrPage.loadWebView();
				}
				else if (intCurrent == 1)
				{
					bothChoicePage.isLoad = false;
					bothChoicePage.loadWebView();
				}
				else if (intCurrent == 2)
				{
					recruitmentPage.isLoad = false;
					recruitmentPage.loadWebView();
				}
				else if (intCurrent == 3)
				{
					infoPage.isLoad = false;
					infoPage.loadWebView();
				}
				break;
			case R.id.viewPop:
				imgPop.setImageResource(R.drawable.img_header_flag_up);
				// A fresh handler is set on the shared popup before each show, so the result goes
				// to this fragment's pages.
				PopSearchUtil.getInstance().setHandleSetTextBtnClick(new MyHandleSetTextBtnClick());
				PopSearchUtil.getInstance().showSelectPop(getActivity(), viewPop, imgPop);
				break;
			}
		}
	};
}
