/*
 * Sets the system screen-off timeout from the int extra screen_off_timeout and finishes at once.
 * Without the extra, or when the extra equals -100, nothing is written.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public class SetScreenOffTimeout extends Activity {
	/**
	 * -100 means no timeout was given, both as the initial value and as the getIntExtra default.
	 */
	int mTimeout = -100;
	private static final String EXTRA_SCREEN_TIME_OUT="screen_off_timeout";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if ( intent.hasExtra(EXTRA_SCREEN_TIME_OUT)) {
			mTimeout = intent.getIntExtra(EXTRA_SCREEN_TIME_OUT, -100);
		}
		if ( mTimeout != -100) {
			// The extra is written unchanged, in the milliseconds that SCREEN_OFF_TIMEOUT expects.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, mTimeout);
		} 
		
		finish();
	}
}
