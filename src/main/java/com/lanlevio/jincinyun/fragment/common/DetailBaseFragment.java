/*
 * Base for detail screens: it replaces the common layout with the detail header layout and looks
 * up the back, share and title views, so subclasses can wire them.
 */
package com.lanlevio.jincinyun.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.jincinyun.R;

public class DetailBaseFragment extends BaseFragment
{
	public View viewBack = null; // 返回键
	public View viewShare = null; // 分享
	public TextView txtTitle = null; // 标题

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Super still creates the loading dialog; its returned root is then replaced by the detail
		// header.
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.detail_header, null);
		initBaseView();
		return this.mRootView;
	}

	/**
	 * Must run after mRootView holds the detail header, because each lookup searches that view
	 * tree.
	 */
	public void initBaseView()
	{
		viewBack = mRootView.findViewById(R.id.view_back);
		viewShare = mRootView.findViewById(R.id.view_share);
		txtTitle = (TextView) mRootView.findViewById(R.id.txtTitle);
	}
}
