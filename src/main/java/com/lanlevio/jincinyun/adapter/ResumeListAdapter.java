/*
 * Adapter that shows each item's school_name in a list_school_item row and shows the row's image
 * only on the row whose position equals checkPosition. Rows are inflated once and reused through a
 * ViewWrapper stored as the view tag, which rebinds title and check mark for the new position.
 * setCheckItem and addList change state and then redraw.
 */
package com.lanlevio.jincinyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.jincinyun.R;
import com.lanlevio.jincinyun.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeListAdapter extends BaseInfoAdapter {

	String TAG = "ResumeListAdapter";
	/**
	 * Every newly inflated row is added here; only addList clears the list.
	 */
	private List<View> mListCacheView = new ArrayList<View>();
	/**
	 * -1 means no row is checked; the value is a position in the current array, which may be a
	 * filtered one.
	 */
	public int checkPosition = -1;

	public ResumeListAdapter(Context context, JSONArray datas) {
		super(context, datas);
	}

	// 获得View中显示的整个视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = JsonUtil.getItemByIndex(datas, position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_school_item, null);
			ViewWrapper viewWrapper = new ViewWrapper(convertView, data, position);
			convertView.setTag(viewWrapper);
			mListCacheView.add(convertView);
		} else {
			ViewWrapper viewWrapper = (ViewWrapper) convertView.getTag();
			// A reused row is rebound with the new item and position, overwriting the title and
			// check mark left from its previous position.
			viewWrapper.setData(data, position);
		}
		return convertView;
	}

	class ViewWrapper {
		JSONObject data = null;
		View base = null;
		int position = -1;

		public ViewWrapper(View base, JSONObject data, int position) {
			this.base = base;
			this.position = position;
			setData(data, position);
		}

		public void setData(JSONObject data, int position) {
			this.data = data;

			TextView txtTitle = (TextView) base.findViewById(R.id.txtTitle);
			String strTitle = JsonUtil.getString(data, "school_name");

			txtTitle.setText(strTitle);
			ImageView img = (ImageView)base.findViewById(R.id.imgButton);
			// For example, with checkPosition 2 only row 2 shows imgButton and all others are set
			// to GONE, so a recycled row never keeps an old mark.
			if(position == checkPosition ){
				img.setVisibility(View.VISIBLE);
			}else{
				img.setVisibility(View.GONE);
			}

		}
	}

	public void addList(JSONArray jaData) {
		// Replaces the data but keeps checkPosition; callers that filter reset it themselves.
		this.datas = jaData;
		mListCacheView.clear();
		notifyDataSetChanged();
	}

	public void setCheckItem(int position){
		checkPosition = position;
		notifyDataSetChanged();
	}
}
