/*
 * Base class for the app's screen fragments: onCreateView inflates a common layout into mRootView,
 * looks up the back view and loading widget, and creates a spinner progress dialog. The three
 * subclasses shown call super.onCreateView first and then replace mRootView with their own layout.
 * onHiddenChanged turns show/hide transactions into the onFragmentVisible and onFragmentHidden
 * hooks, which subclasses override to load or clear content.
 */
package com.lanlevio.jincinyun.fragment.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.activity.FragmentMainActivity;
import com.lanlevio.jincinyun.widget.DurianLoading;

public class BaseFragment extends Fragment
{
	public String TAG = "BaseFragment";
	public View mRootView = null;// 视图
	/**
	 * Fragment to return to when the screen's back control is used; set by whoever opens this
	 * fragment.
	 */
	public Fragment mBackFragment = null;// 返回的Fragment
	public View mViewBack = null;

	private DurianLoading dialog = null;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int mZIndex = 0;
	public boolean isPrepared = false;
	private String mStrTip = "努力加载中...";
	private ProgressDialog mLoadingDialog = null; // 加载时弹出的框

	public View mViewLoading = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The value from super is overwritten at once by the inflated layout.
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so layout_* attributes on the layout's root element are
		// ignored.
		mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.fragment_common, null);
		this.mViewBack = this.mRootView.findViewById(R.id.mBack);

		// 初始化加载转圈
		initLoadingDialog();

		// 载入动画
		dialog = (DurianLoading) mRootView.findViewById(R.id.tel_login_loading_img);

		return this.mRootView;
	}

	public void setBackFragment(Fragment backFragment)
	{
		this.mBackFragment = backFragment;
	}

	public Fragment getBackFragment()
	{
		return this.mBackFragment;
	}

	public void setTitle(String strTitle)
	{
		TextView txtHeader = (TextView) this.mRootView.findViewById(R.id.tvTop);
		txtHeader.setText(strTitle);
	}

	public void setZIndex(int zindex)
	{
		this.mZIndex = zindex;
	}

	public int getZIndex()
	{
		return this.mZIndex;
	}

	public void OnInfoClick(Fragment toShow, Fragment toHide)
	{
		FragmentMainActivity.getInstance().showPage2Fragment(toShow, toHide);
	}

	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Checked after super so the visibility reflects the new hidden state; isPrepared becomes
		// true the first time the fragment is shown and stays true.
		if (isVisible())
		{
			onFragmentVisible();
			if (!isPrepared)
			{
				isPrepared = true;
			}
		}
		else
		{
			onFragmentHidden();
		}
	}

	public void onFragmentVisible()
	{

	}

	public void onFragmentHidden()
	{

	}

	/**
	 * Needs an attached activity, so it runs from onCreateView; showLodingDialog and
	 * hiddenLoadingDialog need this to have run first, since mLoadingDialog is null until then.
	 */
	public void initLoadingDialog()
	{
		mLoadingDialog = new ProgressDialog(getActivity());
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog.setMessage(mStrTip);
	}

	/**
	 * 显示正在加载的弹出框
	 */
	public void showLodingDialog()
	{
		mLoadingDialog.show();
		mLoadingDialog.setCancelable(true);
	}

	/**
	 * 隐藏正在加载的弹出框
	 */
	public void hiddenLoadingDialog()
	{
		mLoadingDialog.dismiss();
	}

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// If the bundle already holds isHidden set to true, a new transaction hides this fragment.
		super.onSaveInstanceState(savedInstanceState);
		// 已标记为隐藏时，隐藏当前fragment
		if (savedInstanceState != null && savedInstanceState.getBoolean("isHidden"))
		{
			getFragmentManager().beginTransaction().hide(BaseFragment.this).commit();
		}
	}
	
	/**
	 * mViewLoading is not assigned in this class; a subclass must set it before showLoading or
	 * hiddenLoading is called.
	 */
	public void showLoading()
	{
		mViewLoading.setVisibility(View.VISIBLE);
	}
	
	public void hiddenLoading()
	{
		mViewLoading.setVisibility(View.GONE);
	}
}
