/*
 * Stores the last successful Volley response after logging it, readable later through getResponse
 * (null until then).
 */
package com.lanlevio.jincinyun.util;

import com.android.volley.Response;
import com.android.volley.VolleyLog;

public class ResponseListenerImpl<T> implements Response.Listener<T> {

	private T response = null;

	@Override
	public void onResponse(T response) {
		VolleyLog.v("Response:%n %s", response.toString());
		this.response = response;

	}
	
	public T getResponse(){
		return response;
	}

}
