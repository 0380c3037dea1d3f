/*
 * School-picker screen: it loads a school list, shows it through ResumeListAdapter, filters it as
 * the user types, and saves the picked school before moving on. initData reads cached JSON from
 * shared preferences, seeding it from the SchoolConfig asset when empty, shows data.list, then
 * starts GetSchoolTask with the cached ver. The task rebuilds schoolNameShort to match jaData
 * index for index, and onPostExecute swaps in and caches a non-empty server list. Tapping a row
 * sets checkPosition and jsonCheckData, which btnNext requires before toWelcomeFragment stores the
 * pick and asks FragmentMainActivity for the next page. initView must run before initData, which
 * uses list and clearEditText.
 */
package com.lanlevio.jincinyun.fragment.Login;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.ApplicationController;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.adapter.ResumeListAdapter;
import com.lanlevio.jincinyun.constant.ConstantUtil;
import com.lanlevio.jincinyun.fragment.common.BaseFragment;
import com.lanlevio.jincinyun.util.FirstLetterUtil;
import com.lanlevio.jincinyun.util.JsonUtil;
import com.lanlevio.jincinyun.util.SharedPreferencesUtil;
import com.lanlevio.jincinyun.util.StringUtil;
import com.lanlevio.jincinyun.util.ToastUtil;
import com.lanlevio.jincinyun.util.VolleyUtil;
import com.lanlevio.jincinyun.widget.ClearEditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSchoolFragment extends BaseFragment {

	private static final String TAG = "SelectSchoolFragment";

	/**
	 * Index i holds the first letters of jaData item i's school_name. filterDataByFirstLetter maps matches
	 * back to jaData by that index.
	 */
	public static List<String> schoolNameShort = new ArrayList<String>();

	/**
	 * Created by getInstance only while null, then returned on every later call.
	 */
	private static SelectSchoolFragment mSelectSchoolFragment = null;

	private ListView list = null;
	private JSONArray jaData = null;
	/**
	 * Position in the list as currently displayed, possibly filtered; -1 means nothing is picked.
	 * It is kept in step with adapter.checkPosition.
	 */
	private int checkPosition = -1;

	private ResumeListAdapter adapter = null;
	public View mViewCancel = null;
	public ClearEditText clearEditText = null;
	public View mViewSearch = null;
	private View viewNoData = null;
	private View viewNext = null;
	/**
	 * The picked school item; while null, btnNext shows a prompt instead of moving on.
	 */
	private JSONObject jsonCheckData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mRootView must be set before initView, which finds every view in it.
		mRootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_selecte_school, null);

		initView();

		setZIndex(1);
		initData();

		return mRootView;
	}

	public static SelectSchoolFragment getInstance() {
		if (mSelectSchoolFragment == null) {
			mSelectSchoolFragment = new SelectSchoolFragment();
		}
		return mSelectSchoolFragment;
	}

	public void getNetData(String strVer) {
		// strVer becomes the ver query parameter of the request.
		new GetSchoolTask().execute(strVer);
	}

	public void initData() {
		String schoolData = SharedPreferencesUtil.getSharePreference(getActivity(), "schoolData",
				TAG);

		// On first run the asset text is copied into preferences, so later runs read the cached
		// copy, or a server list saved by GetSchoolTask.
		if (StringUtil.isEmpty(schoolData)){
			String strData = getFromAssets("SchoolConfig");
			SharedPreferencesUtil.setSharePreference(getActivity(), "schoolData", strData,
					TAG);
			schoolData = strData;
		}
        // The cached text is expected to hold {data:{ver, list}}; a saved server response has the
        // same data object, so either form parses here.
        JSONObject jsonSchoolData = JsonUtil.newJSON(schoolData);
        JSONObject jsonObject =  JsonUtil.getJSONOBject(jsonSchoolData,"data");
		String strVer =  JsonUtil.getString(jsonObject,"ver");
        jaData =  JsonUtil.getJSONArray(jsonObject,"list");



		adapter = new ResumeListAdapter(getActivity(), jaData);
		list.setAdapter(adapter);

		clearEditText
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						final String strInput = s.toString();

						// Filtering runs 10 ms after each change, and the pick (the adapter's check mark,
						// checkPosition and jsonCheckData) is cleared first. Empty input restores the full
						// list. Chinese input is
						// reduced to its Chinese characters and matched on school_name. Other
						// input is matched against the first letters.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (adapter != null) {
									adapter.checkPosition = -1;
								}
								checkPosition = -1;
								jsonCheckData = null;
								if (strInput.length() == 0) {
									filterData(strInput);
								} else if (FirstLetterUtil.isContainChinese(strInput)) {
									filterData(FirstLetterUtil.clearNotChinese(strInput));
								} else {
									filterDataByFirstLetter(strInput);
								}
							}
						}, 10);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// The request starts after the adapter is set, so the cached list shows at once.
		// schoolNameShort stays empty until the task's background step fills it, so letter
		// filtering finds nothing before then.
		getNetData(strVer);
	}

	public void initView() {

		viewNext = mRootView.findViewById(R.id.btnNext);
		viewNext.setOnClickListener(viewOnClickListener);

		viewNoData = mRootView.findViewById(R.id.noData);
		mViewSearch = mRootView.findViewById(R.id.search1);

		clearEditText = (ClearEditText) mRootView.findViewById(R.id.filter_edit);
		clearEditText.setOnKeyListener(onKeyListener);
		clearEditText.setLeftDrawableSize("2");

		mViewCancel = mRootView.findViewById(R.id.btnCancel);
		mViewCancel.setOnClickListener(viewOnClickListener);
		mViewSearch.setOnClickListener(viewOnClickListener);

		list = (ListView) mRootView.findViewById(R.id.list);
		list.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Keeps items whose school_name contains filterStr. An empty filter shows jaData itself rather
	 * than a copy.
	 */
	private void filterData(String filterStr) {
		JSONArray jaFilter = new JSONArray();
		JSONObject itemJsonObject = null;

		if (TextUtils.isEmpty(filterStr)) {
			jaFilter = jaData;
		} else {
			int j = jaData.length();
			for (int i = 0; i < j; i++) {
				itemJsonObject = JsonUtil.getItemByIndex(jaData, i);
				String strData = JsonUtil.getString(itemJsonObject, "school_name");
				if (strData.indexOf(filterStr) != -1) {
					jaFilter.put(itemJsonObject);
				}
			}
		}
		adapter.addList(jaFilter);

		// The no-data view appears only for a non-empty filter with zero hits; an empty filter
		// always hides it.
		if (jaFilter.length() == 0 && filterStr.length() > 0) {
			showNoData();
		} else {
			hiddenNoData();
		}
	}

	/**
	 * Matches against schoolNameShort and uses the same index to fetch the jaData item. For example,
	 * a match at index 3 adds jaData item 3.
	 */
	private void filterDataByFirstLetter(String filterStr) {
		JSONArray jaFilter = new JSONArray();
		JSONObject itemJsonObject = null;

		List<String> listData = new ArrayList<String>();
		int j = schoolNameShort.size();
		for (int i = 0; i < j; i++) {
			String strData = schoolNameShort.get(i);
			// Matching uses indexOf, so it is case-sensitive against whatever getFirstLetter
			// produced.
			if (strData.indexOf(filterStr) != -1) {
				itemJsonObject = JsonUtil.getItemByIndex(jaData, i);
				jaFilter.put(itemJsonObject);
			}
		}

		adapter.addList(jaFilter);
		if (jaFilter.length() == 0 && filterStr.length() > 0) {
			showNoData();
		} else {
			hiddenNoData();
		}
	}


	public void showNoData(){
		if(viewNoData != null){
			viewNoData.setVisibility(View.VISIBLE);
		}
	}

	public void hiddenNoData(){
		if(viewNoData != null){
			viewNoData.setVisibility(View.GONE);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Tapping the picked row again clears the pick. Because position refers to the
			// displayed (possibly filtered) array, jsonCheckData is read from the adapter, not
			// from jaData.
			if(position == checkPosition){
				adapter.setCheckItem(-1);
				checkPosition = -1;
				jsonCheckData = null;
			}else {
				checkPosition = position;
				adapter.setCheckItem(position);
				if(parent.getAdapter().getItem(position) != null){
					jsonCheckData = (JSONObject)parent.getAdapter().getItem(position);
				}
			}
		}
	};

	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bFlag = false;
			// Only an Enter key-up toggles the soft keyboard and consumes the event; other keys
			// return false and pass through.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					((InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					bFlag = true;
				}
			}
			return bFlag;
		}
	};

	/****************************************** 点击事件 *****************************************/

	View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search1:
				// Switches to search mode: shows Cancel, hides the search button, focuses the edit
				// box and toggles the soft keyboard.
				mViewCancel.setVisibility(View.VISIBLE);
				clearEditText.setFocusable(true);
				clearEditText.setFocusableInTouchMode(true);
				clearEditText.requestFocus();
				mViewSearch.setVisibility(View.GONE);

				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btnCancel:
				mViewCancel.setVisibility(View.GONE);
				// Clearing the text fires the TextWatcher, which restores the full list and clears
				// the pick 10 ms later.
				clearEditText.setText("");
				mViewSearch.setVisibility(View.VISIBLE);

				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(clearEditText.getWindowToken(), 0);

				break;
			case R.id.btnNext:
				if(jsonCheckData == null){
					ToastUtil.toShowMsg("请先选择学校");
				}else {
					toWelcomeFragment();
				}
				break;
			}

		}
	};

	/**
	 * Joins lines with no separator between them. On any exception it prints the trace and returns
	 * whatever was read before the failure, possibly nothing.
	 */
	public String getFromAssets(String fileName){
		String Result="";
		try {
			InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) );
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";

			while((line = bufReader.readLine()) != null)
				Result += line;
			bufReader.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	private class GetSchoolTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// For example, with ver "3" the URL is SERVER_URL + "/school/list?ver=3".
			String schoolListURL = ApplicationController.SERVER_URL
					+ "/school/list?ver=" + params[0];

			JSONObject jsonResult = VolleyUtil.getInstance().sendRequest(schoolListURL);

			// A non-empty server list replaces jaData here, on the background thread, so that the
			// letter list built next matches it.
			if(JsonUtil.getInt(jsonResult, ConstantUtil.STATE) == ConstantUtil.DATA_OK){
				JSONObject jsonObject =  JsonUtil.getJSONOBject(jsonResult,"data");
				String strVer =  JsonUtil.getString(jsonObject,"ver");
				JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject,"list");
				if(jsonArray.length() != 0){
					jaData = jsonArray;
				}
			}
			// 首字母列表与 jaData 按下标一一对应
			schoolNameShort.clear();
			// Built from whatever jaData now holds; if the request failed or returned an empty
			// list, this is the cached list.
			for (int i = 0 ;i< jaData.length();i++){
				String strName = JsonUtil.getString(JsonUtil.getItemByIndex(jaData,i),"school_name");
				schoolNameShort.add(FirstLetterUtil.getFirstLetter(strName));
			}
			return jsonResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			int nState = JsonUtil.getInt(jsonResult, ConstantUtil.STATE);

			// On success with a non-empty list, the whole response is saved so the next initData
			// starts from it and its ver, and the adapter is reloaded. Any filter text already
			// typed is not reapplied.
			if (nState == ConstantUtil.DATA_OK) {
					JSONObject jsonObject =  JsonUtil.getJSONOBject(jsonResult,"data");
					String strVer =  JsonUtil.getString(jsonObject,"ver");
					JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject,"list");
					if(jsonArray.length() != 0){
						jaData = jsonArray;
						SharedPreferencesUtil.setSharePreference(getActivity(), "schoolData", jsonResult.toString(),
								TAG);
						adapter.addList(jaData);
					}

			}
			super.onPostExecute(jsonResult);
		}
	}

	public void toWelcomeFragment(){
		// Saves the picked school under "strSchoolData". With no back fragment the welcome page is
		// shown; otherwise showPage1Fragment receives the back fragment.
		SharedPreferencesUtil.setSharePreference(getActivity(), "strSchoolData",jsonCheckData.toString(),
				TAG);
		if (getBackFragment() == null) {
			FragmentMainActivity.getInstance().showWelcome();
		} else {
			FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
		}
	}

}
