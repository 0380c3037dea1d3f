/*
 * A ProgressBar subclass with only the two standard constructors, so it inflates from layouts and
 * draws as a plain ProgressBar.
 */
package com.lanlevio.jincinyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的转圈提示
 */
public class DurianLoading extends ProgressBar {

	public DurianLoading(Context context) {
		super(context);
	}

	public DurianLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
