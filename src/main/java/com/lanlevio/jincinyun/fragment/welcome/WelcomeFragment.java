/*
 * Hosts a four-tab job listing screen. A ViewPager holds one page per tab, each page built by its
 * own page object that receives this fragment, and a CustomRadioGroup footer mirrors the pager in
 * both directions. The selected school is read from stored config into the header logo and name,
 * and into the public token and device id fields; a change of school name clears the isLoad flag
 * on all four pages. A page loads its content when its tab is selected, when the fragment becomes
 * visible, and on a rate-limited refresh click that targets only the current page. A header button
 * opens the school picker.
 */
package com.lanlevio.jincinyun.fragment.welcome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.adapter.PageAdapter;
import com.lanlevio.jincinyun.fragment.Login.SelectSchoolFragment;
import com.lanlevio.jincinyun.fragment.common.BaseFragment;
import com.lanlevio.jincinyun.util.GetConfigUtil;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.StringUtil;
import com.lanlevio.jincinyun.util.VolleyImageUtil;
import com.lanlevio.jincinyun.widget.CustomRadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WelcomeFragment extends BaseFragment{

	public String TAG = "WelcomeFragment";

	/* 顶部tab名称定义 */
	private String[] itemText = { "宣讲会", "双选会", "在线招聘", "最新职位" };

	/* 主体ViewPager定义 */
	public ViewPager viewpager = null;
	/* ViewPage页面集合 */
	private List<View> mViewList = new ArrayList<View>();
	/* 校园招聘界面 */
	private View pageCampusRecr = null;
	private CampusRecrPage campusRecrPage = null;
	/* 双选界面 */
	private View pageBothChoice = null;
	private BothChoicePage bothChoicePage = null;
	/* 网上招聘界面 */
	private View pageRecruitment = null;
	private RecruitmentPage recruitmentPage = null;
	/* 最新职位界面 */
	private View pageinfo = null;
	private InfoPage infoPage = null;
	/* 底部Tab模版 */
	private CustomRadioGroup footer;
	/* 修改學校 */
	private View viewBackSchool = null;
	/* 返回选择学校界面 */
	private SelectSchoolFragment mSelectSchoolFragment = null;
	/* 学校logo */
	private NetworkImageView imgSchoolLogo = null;
	/* 学校名称 */
	private TextView txtSchool;
	private String strSchoolName = null;
	/* 学校token */
	public String strToken = null;
	/* 设备号 */
	public String strCid = null;
	/* 网页URL地址 */
	public String[] urlData = { "http://static.jobportal.example/student/chance/preachmeeting.html",
            "http://static.jobportal.example/student/chance/largemeeting.html",
            "http://static.jobportal.example/student/chance/onlinerecruitment.html",
            "http://static.jobportal.example/student/chance/jobindex.html" };
	/* 刷新 */
	private View viewRefresh = null;
	// Static, so the five-second refresh limit is shared by every instance of this fragment; zero
	// means no refresh has been accepted yet, so the first click always passes.
	private static long lastClickTimeRefresh=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 获取Xml对象
		mRootView = inflater.inflate(
				R.layout.welcome_fragment,
				null);

		// setSchoolData must follow the inflate because it looks its views up in mRootView; it
		// runs before initView, so on this first pass the pages do not exist yet and no isLoad
		// flags are touched.
		setZIndex(2);
		
		/* 获取学校信息 */
		setSchoolData();
		/* 初始化容器 */
		initView();
		
		return mRootView;
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// School data is re-read each time the fragment is shown, so a school picked elsewhere
		// updates the header; then only the page currently in view is asked to load.
		setSchoolData();
		
		if (viewpager != null) {
			int currentIndex = viewpager.getCurrentItem();
			
			if (currentIndex == 0 && campusRecrPage != null) {
				campusRecrPage.loadWebView();
			}
			
			if (currentIndex == 1 && bothChoicePage != null) {
				bothChoicePage.loadWebView();
			}
			
			if (currentIndex == 2 && recruitmentPage != null) {
				recruitmentPage.loadWebView();
			}
			
			if (currentIndex == 3 && infoPage != null) {
				infoPage.loadWebView();
			}
		}
	}
	
	/**
	 * 加载子容器
	 */
	public void initView() {
		
		/* 刷新容器 */
		viewRefresh = mRootView.findViewById(R.id.view_refresh);
		viewRefresh.setOnClickListener(viewOnClickListener);
		
		/* 返回学校选择容器 */
		viewBackSchool = mRootView.findViewById(R.id.img_backSchool);
		viewBackSchool.setOnClickListener(viewOnClickListener);
		
		/* 初始化校园招聘界面 */
		campusRecrPage = new CampusRecrPage(getActivity(), this);
		pageCampusRecr = campusRecrPage.init();
		
		/* 初始化双选界面 */
		bothChoicePage = new BothChoicePage(getActivity(), this);
		pageBothChoice = bothChoicePage.init();

		/* 初始化网上招聘界面 */
		recruitmentPage = new RecruitmentPage(getActivity(), this);
		pageRecruitment = recruitmentPage.init();
		
		/* 初始化最新职位界面 */
		infoPage = new InfoPage(getActivity(), this);
		pageinfo = infoPage.init();
		
		// The add order fixes page indices 0 to 3, which line up with the itemText tabs and with
		// the index checks in onPageSelected and the refresh click.
		mViewList.add(pageCampusRecr);
		mViewList.add(pageBothChoice);
		mViewList.add(pageRecruitment);
		mViewList.add(pageinfo);
		
		footer = (CustomRadioGroup)mRootView.findViewById(R.id.main_footer);
		for (int i = 0; i < itemText.length; i++) {
			footer.addItem(itemText[i]);
		}
		
		PageAdapter adapter = new PageAdapter(mViewList, getActivity());
		viewpager = (ViewPager)mRootView.findViewById(R.id.pager);
		MainBodyPageChangeListener pageChangeListener = new MainBodyPageChangeListener(
				footer);
		// Together with the footer listener below, this keeps both controls in step: swiping moves
		// the footer highlight, and tapping a footer item moves the pager, which then fires
		// onPageSelected to load that page.
		viewpager.setOnPageChangeListener(pageChangeListener);
		viewpager.setAdapter(adapter);

		// 初始化viewpage Item
		footer.setCheckedIndex(viewpager.getCurrentItem());
		footer.setOnItemChangedListener(new CustomRadioGroup.OnItemChangedListener() {
			@Override
			public void onItemChanged() {
				viewpager.setCurrentItem(footer.getCheckedIndex());
			}
		});
	}

	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;

		@Override
		public void handleMessage(Message msg) {
			// No message type is handled; every message falls through to the base Handler.
			switch (msg.what) {
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	public class MainBodyPageChangeListener implements
			ViewPager.OnPageChangeListener {

		private CustomRadioGroup customRadioGroup;

		public MainBodyPageChangeListener(CustomRadioGroup radioGroup) {
			customRadioGroup = radioGroup;
		}

		//当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		//当页面被滑动时调用
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// During a drag the footer highlight is blended between two adjacent tabs by the
			// offset. If position equals the checked index the drag heads right, giving the pair
			// (index, index+1); otherwise position sits one left of it, giving (index-1, index).
			// Example: checked 1, position 1, offset 0.3 gives left 1, right 2; position 0, offset
			// 0.7 gives left 0, right 1. An offset of 0 means the pager rests on a page, which
			// becomes the checked tab.
			if (positionOffset != 0) {
				int left = 0;
				int right = 0;

				if (position == customRadioGroup.getCheckedIndex()) {

					left = customRadioGroup.getCheckedIndex();
					right = customRadioGroup.getCheckedIndex() + 1;
				} else {
					left = customRadioGroup.getCheckedIndex() - 1;
					right = customRadioGroup.getCheckedIndex();
				}

				customRadioGroup.itemChangeChecked(left, right,
						positionOffset);
			} else {
				customRadioGroup.setCheckedIndex(position);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A page is asked to load only when its tab becomes selected; positions outside 0 to 3
			// are ignored.
			switch (position) {
				case 0:
					//校园招聘界面加载
					if (campusRecrPage != null) 
						campusRecrPage.loadWebView();
					break;
				case 1:
					//双选会界面加载
					if (bothChoicePage != null)
						bothChoicePage.loadWebView();
					break;
				case 2:
					//在线招聘界面加载
					if (recruitmentPage != null)
						recruitmentPage.loadWebView();
					break;
				case 3:
					//最新职位界面加载
					if (infoPage != null)
						infoPage.loadWebView();
					break;
				default:
					break;
			}
		}
	}

	public void toSelectSchoolFragment() {
		/* 获取缓存信息 */
		mSelectSchoolFragment = FragmentMainActivity.getInstance().mSelectSchoolFragment;
		// The picker is cached on the activity singleton. It is created, registered with
		// addPage2Fragment and given an empty argument Bundle only the first time; later calls
		// reuse it.
		if (mSelectSchoolFragment == null) {
			mSelectSchoolFragment = new SelectSchoolFragment();
			FragmentMainActivity.getInstance().addPage2Fragment(mSelectSchoolFragment);
			mSelectSchoolFragment.setArguments(new Bundle());
			FragmentMainActivity.getInstance().mSelectSchoolFragment = mSelectSchoolFragment;
		}
		
		// The picker is told to return to this fragment and gets z-index 1, one below the 2 this
		// fragment sets in onCreateView.
		mSelectSchoolFragment.setBackFragment(this);
		mSelectSchoolFragment.setZIndex(1); 
		
		OnInfoClick(mSelectSchoolFragment, this);
	}
	
	// Views are looked up again on every call and the device id is always refreshed. The token,
	// name and header change only when the stored school data is non-empty; otherwise they keep
	// their previous values.
	public void setSchoolData() {
		/* 初始化参数 */
		imgSchoolLogo = (NetworkImageView)mRootView.findViewById(R.id.img_school);
		txtSchool = (TextView)mRootView.findViewById(R.id.txtSchool);
		/* 设备号 */
		strCid = GetConfigUtil.getstrCid(getActivity());
		/* 学校信息 */
		String strSchoolData = GetConfigUtil.getstrSchoolData(getActivity());
		
		/* 判断学校信息 */
		if (!StringUtil.isEmpty(strSchoolData)) {
			/* 获取学校Token */
	        JSONObject jsonSchoolData = JsonUtil.newJSON(strSchoolData);
	        strToken = JsonUtil.getString(jsonSchoolData, "token");
	        
	        // The name is compared before the empty-string defaulting below, and strSchoolName
	        // stays null until the first successful read, so the first load never clears the page
	        // flags; flags are cleared only when all four pages exist.
	        String strSchoolNewName = JsonUtil.getString(jsonSchoolData, "school_name");
	        
	        //判断切换学校,板块信息是否需要刷新!
	        if (strSchoolName != null && !strSchoolName.equals(strSchoolNewName)) {
	        	if (recruitmentPage != null && infoPage != null && campusRecrPage != null && bothChoicePage != null) {
		        	recruitmentPage.isLoad = false;
		    		campusRecrPage.isLoad = false;
		    		infoPage.isLoad = false;
		    		bothChoicePage.isLoad = false;
	        	}
	        }
	        
	        strSchoolName = strSchoolNewName;
	        
	        /* 校标 */
	        String strLogoUrl =  JsonUtil.getString(jsonSchoolData, "logo");
	        /* 为空赋值 */
	        if (StringUtil.isEmpty(strToken)) {
	        	// Missing token, name and logo default to empty strings, so readers of strToken
	        	// and the views below get an empty string rather than null.
	        	strToken = "";
	        }
	        /* 为空赋值 */
			if (StringUtil.isEmpty(strSchoolName)) {
				strSchoolName = "";
			}
			/* 为空赋值 */
			if (StringUtil.isEmpty(strLogoUrl)) {
				strLogoUrl = "";
			}
			
			/* 参数赋值 */
			txtSchool.setText(strSchoolName);
			// The placeholder serves both while loading and on error, so a failed or empty logo
			// load still shows the default school image.
			imgSchoolLogo.setDefaultImageResId(R.drawable.img_school_dft);
			imgSchoolLogo.setErrorImageResId(R.drawable.img_school_dft);
			
			VolleyImageUtil
				.toGetHttpImage(imgSchoolLogo, 
		        		strLogoUrl);
		}
	}
	
	/**
	 * 头部Item点击事件
	 */
	View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.view_refresh:
					long currentTimeMillis = System.currentTimeMillis();
					// A click is ignored when it comes less than 5000 ms after the last accepted
					// one. With last at 10000, a click at 12000 gives a gap of 2000 and is
					// ignored, while a click at 15000 gives 5000 and is accepted. A zero or
					// negative gap, as after a clock change, is also accepted.
					if (0<(currentTimeMillis-lastClickTimeRefresh)&&(currentTimeMillis-lastClickTimeRefresh)<5000) {
						return;
					}
					
					lastClickTimeRefresh = currentTimeMillis;
					// Only the page in view is refreshed; the pages are used here without null
					// checks, so initView must have run first.
					int intCurrent = viewpager.getCurrentItem();
					
					if (intCurrent == 0) {
						//刷新校园招聘参数更改为false,然后加载
						campusRecrPage.isLoad = false;
						campusRecrPage.loadWebView();
					} else if (intCurrent == 1) {
						//刷新双选参数更改为false,然后加载
						bothChoicePage.isLoad = false;
						bothChoicePage.loadWebView();
					} else if (intCurrent == 2) {
						//刷新在线招聘参数更改为false,然后加载
						recruitmentPage.isLoad = false;
						recruitmentPage.loadWebView();
					} else if (intCurrent == 3) {
						//刷新最新职位参数更改为false,然后加载
						infoPage.isLoad = false;
						infoPage.loadWebView();
					}
					
					break;
				case R.id.img_backSchool:
					toSelectSchoolFragment();
					break;
				default:
					break;
			}
		}

	};
}
