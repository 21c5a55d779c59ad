/*
 * Checks the volume keys. Pressing a key turns its label red; releasing it turns the label black,
 * adds one to that key's count and refreshes the counter text. An intent extra named volume_down
 * or volume_up selects single-key mode, in which one full press and release of that key passes.
 * Independently, three releases of each key also pass.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.product.test.R;

public class VolumeKeyTest extends ProductTest {

	/**
	 * Number of releases of each key needed for the combined pass.
	 */
	private static final int KEY_PRESS_TIME = 3;
	/**
	 * Only whether these extras are present matters; their values are never read.
	 */
	private static final String EXTRA_VOLUME_DOWN = "volume_down";
	private static final String EXTRA_VOLUME_UP = "volume_up";
	private boolean isTestVolumeUpKey = false;
	private boolean isTestVolumeDownKey = false;
	boolean isKeyVolumeDownOk = false;
	boolean isKeyVolumeUpOk = false;
	private TextView mVolumeKeyUp;
	private TextView mVolumeKeyDown;
	private TextView mVolumeKeyDownTextView;
	private TextView mVolumeKeyUpTextView;
	private int mVolumeKeyUpTime = 0;
	private int mVolumeKeyDownTime = 0;
	/**
	 * These flags only ever become true, so one press and release of a key keeps the single-key
	 * check met from then on.
	 */
	private boolean isVolumeDownKeyDown = false;
	private boolean isVolumeDownKeyUp = false;
	private boolean isVolumeUpKeyDown = false;
	private boolean isVolumeUpKeyUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_test);
		mVolumeKeyDownTextView = (TextView) findViewById(R.id.volume_down_info);
		// The text format takes the key name, the target count and the current count.
		mVolumeKeyDownTextView
				.setText(getString(R.string.volume_key_test_info, "Down",
						KEY_PRESS_TIME, mVolumeKeyDownTime));
		mVolumeKeyUpTextView = (TextView) findViewById(R.id.volume_up_info);
		mVolumeKeyUpTextView.setText(getString(R.string.volume_key_test_info,
				"Up", KEY_PRESS_TIME, mVolumeKeyUpTime));
		mVolumeKeyDown = (TextView) findViewById(R.id.volume_down);
		mVolumeKeyUp = (TextView) findViewById(R.id.volume_up);
		Intent intent = getIntent();
		this.isTestVolumeDownKey = intent.hasExtra(EXTRA_VOLUME_DOWN);
		this.isTestVolumeUpKey = intent.hasExtra(EXTRA_VOLUME_UP);

		Log.e(TEST_TAG, "down:" + this.isTestVolumeDownKey + "  up : "
				+ this.isTestVolumeUpKey);
	}

	@Override
	public int getTimeout() {
		return 20;
	}

	@Override
	public String getName() {
		return "VolumeKey";
	}

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			mVolumeKeyDown.setTextColor(Color.RED);
			isVolumeDownKeyDown = true;
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			mVolumeKeyUp.setTextColor(Color.RED);
			isVolumeUpKeyDown = true;
			break;
		}
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			isVolumeDownKeyUp = true;
			mVolumeKeyDown.setTextColor(Color.BLACK);
			// The count goes up on release, not on press, so holding a key down counts as one.
			mVolumeKeyDownTime++;
			mVolumeKeyDownTextView.setText(getString(
					R.string.volume_key_test_info, "Down", KEY_PRESS_TIME,
					mVolumeKeyDownTime));
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			isVolumeUpKeyUp = true;
			mVolumeKeyUp.setTextColor(Color.BLACK);
			mVolumeKeyUpTime++;
			mVolumeKeyUpTextView.setText(getString(
					R.string.volume_key_test_info, "Up", KEY_PRESS_TIME,
					mVolumeKeyUpTime));
			break;
		}
		default:
			break;
		}
		// These checks run after any key is released. For example, with the volume_down extra, one
		// press and release of volume down passes.
		if (isTestVolumeDownKey && isVolumeDownKeyUp && isVolumeDownKeyDown) {
			testPass("Volume Down key is ok");
		}

		if (isTestVolumeUpKey && isVolumeUpKeyUp && isVolumeUpKeyDown) {
			testPass("Volume Up key is ok");
		}
		
		// Example: after 3 down and 3 up releases in any order, the test passes on the last
		// release.
		if (mVolumeKeyDownTime >= KEY_PRESS_TIME && mVolumeKeyUpTime >= KEY_PRESS_TIME) {
			testPass("Volume key(up , down ) press "+ KEY_PRESS_TIME  + " time is ok");
		}
		return true;
	}
}
