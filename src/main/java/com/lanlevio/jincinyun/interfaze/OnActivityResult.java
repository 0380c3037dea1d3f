/*
 * Callback that passes an activity result on through onActivityResult2.
 */
package com.lanlevio.jincinyun.interfaze;

import android.content.Intent;

public interface OnActivityResult {
	public void onActivityResult2(int requestCode, int resultCode, Intent data);
}
