/*
 * Base for home-type screens: it inflates the home header layout and exposes the school picker,
 * the school image (a Volley NetworkImageView), the school name, the change-school view and the
 * refresh view as public fields, for subclasses to fill and wire.
 */
package com.lanlevio.jincinyun.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.jincinyun.R;

public class HomePageFragment extends BaseFragment
{
	public View viewSchool = null; // 学校选择
	public NetworkImageView imgSchool = null; // 学校头像
	public TextView txtSchool = null; // 学校名称
	public View viewBackSchool = null; // 换学校
	public View viewRefresh = null; // 刷新操作
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// The common layout from super is discarded here; the lookups below search only this
		// header.
		mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.home_page_header, null);
		initBaseView();
		return this.mRootView;
	}
	
	public void initBaseView()
	{
		viewSchool = this.mRootView.findViewById(R.id.viewSchool);
		imgSchool = (NetworkImageView) mRootView.findViewById(R.id.img_school);
		txtSchool = (TextView) mRootView.findViewById(R.id.txtSchool);
		viewBackSchool = this.mRootView.findViewById(R.id.img_backSchool);
		
		viewRefresh = this.mRootView.findViewById(R.id.view_refresh);
	}
}
