/*
 * Base activity that sets Rock.qianBool true in onResume and false in onPause, so the flag tracks
 * whether a subclass screen is in the foreground.
 */
package com.valvivia.xinhuoa;

import android.app.Activity;

import com.zenlenix.Rock;

/**
 * 所有页面的基类，记录应用是否在前台(Rock.qianBool)
 */
public class ARockActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		Rock.qianBool = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Rock.qianBool = false;
	}
}
