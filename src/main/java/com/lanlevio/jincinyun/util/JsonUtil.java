/*
 * Wraps org.json so callers never handle JSONException. Each failure prints a stack trace and
 * returns null, a sentinel value, or leaves the data unchanged. The typed getters all go through
 * getObject, which switches on the type codes defined here. The other helpers parse text, build
 * the code/msg reply objects, and copy, append or replace array elements by index.
 */
package com.lanlevio.jincinyun.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Type codes that choose a branch in getObject. Any other value makes getObject return null.
	 */
	public static final int INT = 0;
	public static final int DOUBLE = 1;
	public static final int LONG = 2;
	public static final int BOOLEAN = 3;
	public static final int STRING = 4;
	public static final int JSON_OBJECT = 5;
	public static final int JSON_ARRAY = 6;

	private static JsonUtil instance = null;

	/**
	 * 生成新的JSON Array
	 * @param strJSON
	 * @return
	 */
	public static JSONArray newJSONArray(String strJSON) {
		// Returns null when the text is not a valid JSON array, so callers must check for null
		// before use.
		JSONArray newJsonArray = null;
		try {
			newJsonArray = new JSONArray(strJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJsonArray;
	}

	/**
	 * 生成新的JSON Object
	 * @return
	 */
	public static JSONObject newJSON(String strJSON) {
		JSONObject newJson = null;
		try {
			newJson = new JSONObject(strJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newJson;
	}
	
	/**
	 * 返回系统消息
	 * @param nCode
	 * @param strMsg
	 * @return
	 */
	public static JSONObject getReturn(int nCode, String strMsg) {
		// Builds a reply such as {"code":0,"msg":"ok"}. The three-argument overload also adds a
		// "result" object.
		JSONObject jsonReturn = new JSONObject();
		JsonUtil.put(jsonReturn, "code", nCode);
		JsonUtil.put(jsonReturn, "msg", strMsg);
		return jsonReturn;
	}
	
	/**
	 * 返回系统消息 和 json格式的数据
	 * @param nCode
	 * @param strMsg
	 * @return
	 */
	public static JSONObject getReturn(int nCode, String strMsg, JSONObject jsonResult) {
		JSONObject jsonReturn = new JSONObject();
		JsonUtil.put(jsonReturn, "code", nCode);
		JsonUtil.put(jsonReturn, "msg", strMsg);
		JsonUtil.put(jsonReturn, "result", jsonResult);
		return jsonReturn;
	}
	
	/**
	 * 根据下表，删除Json Array的内容
	 * @param src
	 * @param nIndex
	 * @return
	 */
	public static JSONArray removeByIndex(JSONArray src, int nIndex) {
		// Builds a new array without the element at nIndex, so [a,b,c] with index 1 gives [a,c].
		// An out-of-range index copies every element. An empty src is returned as the same object,
		// not a copy.
		if(src.length() == 0) {
			return src;
		}
		
		JSONArray tmpArray = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			if(i == nIndex) {
				continue;
			}
			try {
				tmpArray.put(src.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return tmpArray;
	}

	/**
	 * 获得子项的int型的数据
	 * @param item
	 * @param name
	 */
	public static int getInt(JSONObject item, String name) {
		// Each typed getter calls getObject twice and returns a sentinel when the key is missing
		// or cannot be converted: -1, -1L, -1.0, "", null or false. A stored -1 therefore looks
		// the same as a missing key. org.json converts values where it can, so a stored string "5"
		// read as INT gives 5.
		return getObject(item, name, INT)==null?-1:(Integer) getObject(item, name, INT);
	}
	/**
	 * 获得子项的long型的数据
	 * @param item
	 * @param name
	 */
	public static long getLong(JSONObject item, String name) {
		return getObject(item, name, LONG)==null?-1L:(Long) getObject(item, name, LONG);
	}
	/**
	 * 获得子项的double型的数据
	 * @param item
	 * @param name
	 */
	public static double getDouble(JSONObject item, String name) {
		return getObject(item, name, DOUBLE)==null?-1.0:(Double) getObject(item, name, DOUBLE);
	}

	/**
	 * 获得子项的String型的数据
	 * @param item
	 * @param name
	 */
	public static String getString(JSONObject item, String name) {
		// A missing or non-convertible key gives "", not null.
		return getObject(item, name, STRING)==null?"":(String) getObject(item, name, STRING);
	}

	/**
	 * 获得子项的JSONObject型的数据
	 * @param item
	 * @param name
	 */
	public static JSONObject getJSONOBject(JSONObject item, String name) {
		return getObject(item, name, JSON_OBJECT)==null?null:(JSONObject) getObject(item, name, JSON_OBJECT);
	}
	/**
	 * 获得子项的JSONArray型的数据，没有数据返回null
	 * @param item
	 * @param name
	 */
	public static JSONArray getJSONArray(JSONObject item, String name){
		return getObject(item, name, JSON_ARRAY)==null?null:(JSONArray) getObject(item, name, JSON_ARRAY);
	}
	

	public static boolean getBoolean(JSONObject item, String name) {
		return getObject(item, name, BOOLEAN)==null?false: (Boolean) getObject(item, name, BOOLEAN);
	}

	/**
	 * Looks up the named array first, then reads the element at nIndex from it.
	 */
	public static JSONObject getItemByIndex(JSONObject data, String name, int nIndex) {
		JSONObject item = null;
		JSONArray items = getJSONArray(data, name);
		item = getItemByIndex(items, nIndex);
		return item;
	}
	
	public static JSONObject getItemByIndex(JSONArray items, int nIndex) {
		JSONObject item = null;
		try {
			// Only JSONException (for example an index past the end) is caught and turned into
			// null. An element of another type makes the cast throw ClassCastException to the
			// caller.
			item = (JSONObject) items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static String getStringItemByIndex(JSONArray items, int nIndex) {
		String item = null;
		try {
			item = (String) items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static Object getObjectItemByIndex(JSONArray items, int nIndex) {
		Object item = null;
		try {
			item = items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	public static JSONArray getArrayItemByIndex(JSONArray items, int nIndex) {
		JSONArray item = null;
		try {
			item = (JSONArray) items.get(nIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	
	public static Object getObject(JSONObject item, String name, int type){
		// A missing key is only logged. Execution continues, so the org.json getter below throws
		// and the branch returns null.
		if(!item.has(name)) {
			Log.e("JsonUtil", "name="+name +" not exists \n"+item.toString());
		}
		switch (type) {
		case INT:
			try {
				return item.getInt(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case DOUBLE:
			try {
				return item.getDouble(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case LONG:
			try {
				return item.getLong(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case BOOLEAN:
			try {
				return item.getBoolean(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case STRING:
			try {
				return item.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case JSON_OBJECT:
			try {
				return item.getJSONObject(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		case JSON_ARRAY:
			try {
				return item.getJSONArray(name);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		default:
			return null;
		}
	}

	/**
	 * JSONException from put is printed and dropped, so the object is left without that key.
	 */
	public static void put(JSONObject data, String name, Object value) {
		try {
			data.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes at the given index. org.json pads with nulls when the index is past the current
	 * length.
	 */
	public static void putItemInList(int index, JSONArray list, JSONObject item) {
		try {
			list.put(index, item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 追加一个JSON对象为一个Array的列表元素
	 * @param list
	 * @param item
	 */
	public static void appendJSON(JSONArray list, JSONObject item){
		// A null item is ignored. Otherwise writing at index length() appends the item at the end.
		int index = 0;
		if(item == null){
			return;
		}
		
		index = list.length();
		try {
			list.put(index, item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 使用Object，替换一个Array的指定位置的元素
	 * @param index
	 * @param list
	 * @param item
	 */
	public static void replaceJSON(int index, JSONArray list, JSONObject item){
		// A null item leaves the existing element at that index unchanged.
		if(item == null){
			return;
		}
		
		try {
			list.put(index, item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each element to the positions that follow the current end. A list of 2 plus 3 items
	 * fills positions 2, 3 and 4. A null items array adds nothing.
	 */
	public static void appendJSONArray(JSONArray list, JSONArray items) {
		int index = 0;
		if(items == null){
			return;
		}
		index = list.length();
		for (int i = 0; i < items.length(); i++) {
			int position = index + i;
			try {
				list.put(position, items.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
