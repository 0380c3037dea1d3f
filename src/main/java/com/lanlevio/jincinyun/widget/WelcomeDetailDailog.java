/*
 * A dialog whose constructor only passes the context and style resource to Dialog.
 */
package com.lanlevio.jincinyun.widget;

import android.app.Dialog;
import android.content.Context;

public class WelcomeDetailDailog extends Dialog {

	public WelcomeDetailDailog(Context context, int defStyleRes) {
		super(context, defStyleRes);
	}
	
}
