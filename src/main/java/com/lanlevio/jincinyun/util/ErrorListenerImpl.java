/*
 * Stores the last Volley error after logging its message, so a caller can read it later through
 * getError (null until the first failure).
 */
package com.lanlevio.jincinyun.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class ErrorListenerImpl implements Response.ErrorListener {
	
	private VolleyError error;

	@Override
	public void onErrorResponse(VolleyError error) {
		VolleyLog.e("Error: ", error.getMessage());
		this.error = error;
	}
	
	public VolleyError getError(){
		return error;
	}

}
