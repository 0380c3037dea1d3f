/*
 * Feeds a fixed list of prebuilt views to a ViewPager: each position's view is added to the
 * container when the pager asks for it and removed when the pager drops it, and the view itself is
 * the key object that isViewFromObject compares.
 */
package com.lanlevio.jincinyun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器，按顺序显示给定的View
 */
public class PageAdapter extends PagerAdapter {

	private List<View> views = null;
	public Context context = null;

	public PageAdapter(List<View> views, Context context) {
		super();
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
