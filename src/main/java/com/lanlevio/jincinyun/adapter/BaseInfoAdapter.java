/*
 * Abstract list adapter over a JSONArray of JSON objects, with subclasses supplying getView. A
 * null array counts as empty: getCount returns 0 and getItem returns null. updateDatas and
 * removeItem replace the array and redraw the list, while setDatas and setContext only change
 * fields without notifying. mapLayout is only stored here, for subclasses.
 */
package com.lanlevio.jincinyun.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lanlevio.jincinyun.util.JsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseInfoAdapter extends BaseAdapter {

	public JSONArray datas = null;
	public Context context = null;
	public HashMap<Integer, String> mapLayout = null;
	
	public BaseInfoAdapter(Context context, JSONArray datas) {
		super();
		this.context = context;
		this.datas = datas;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	// 获得Item的ID值
	@Override
	public long getItemId(int position) {
		// The position itself is the id, so an item's id changes when items before it are removed
		// or filtered out.
		return position;
	}
	
	@Override
	public int getCount() {
		return datas != null ? datas.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return datas != null ? JsonUtil.getItemByIndex(datas, position) : null;
	}

	public void setMapLayout(HashMap<Integer, String> map) {
		this.mapLayout = map;
	}
	
	public void updateDatas(JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	public void removeItem(int index) {
		// The array returned by removeByIndex replaces the field before the redraw.
		this.datas = JsonUtil.removeByIndex(this.datas, index);
		notifyDataSetChanged();
	}
	
}
