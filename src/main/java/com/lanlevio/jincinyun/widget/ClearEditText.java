/*
 * An EditText whose left compound drawable can be shrunk by an integer factor.
 */
package com.lanlevio.jincinyun.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 缩小左侧图标：宽高为原图的 1/strScale，例如 "2" 为原图的一半
	 * @param strScale
	 */
	public void setLeftDrawableSize(String strScale) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable left = drawables[0];
		if (left == null) {
			return;
		}
		// strScale must parse as a positive integer, and integer division rounds down: a 48x36
		// icon with "5" becomes 9x7.
		int nScale = Integer.parseInt(strScale);
		left.setBounds(0, 0, left.getIntrinsicWidth() / nScale, left.getIntrinsicHeight() / nScale);
		// setCompoundDrawables uses the bounds set above; the WithIntrinsicBounds variant would
		// reset them to full size.
		setCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
	}

}
