/*
 * Manual backlight check in which a 0-100 seek bar sets this window's brightness while the
 * operator judges it and presses pass or fail. Without a "percentage" extra, the bar steps up by
 * 10 every 500 ms. The extra or the change-backlight broadcast fixes the level and stops the
 * stepping. System auto-brightness is switched off in onCreate if it was on, and switched back on
 * in onDestroy.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.product.test.R;

public class BackLightTest extends ProductTest implements
		View.OnClickListener,SeekBar.OnSeekBarChangeListener {

	boolean isAuto = true;
	int mPercentage = 50;
	Button failButton, passButton;
	private static final String EXTRA_PERCENTAGE="percentage";
	private static final String ACTION_CHANGE_BACKLIGHT="com.keenhi.action.CHANGE_BACKLIGHT";
	/**
	 * Registered in onResume and unregistered in onPause, so a broadcast only applies while the
	 * activity is in the foreground.
	 */
	BroadcastReceiver mrReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_CHANGE_BACKLIGHT.equals(action) && intent.hasExtra(EXTRA_PERCENTAGE)){
				mPercentage = intent.getIntExtra(EXTRA_PERCENTAGE, 50);
				isAuto =false;
				mHandler.removeCallbacks(mRunnable);
				seekbar.setProgress(mPercentage);
			}
		}
	};
	protected Handler mHandler = new Handler();

	private WindowManager.LayoutParams layoutParams;
	private Window mWindow;

	private int direction = -1;
	
	/**
	 * direction is always 1, so progress climbs 10 at a time and wraps: 50, 60, 70, 80, 90, then
	 * (90 + 10) % 100 = 0, 10, and so on.
	 */
	protected Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int light = seekbar.getProgress();
			direction = 1;
			seekbar.setProgress((light+10*direction)%100);
			mHandler.postDelayed(mRunnable, 500);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == failButton) {
			testFail("");
		}
		if (v == passButton) {
			testPass("");
		}
	}

	@Override
	protected void handleComfirm(Intent intent) {
		super.handleComfirm(intent);
		if(isTestPass){
			testPass("Backlight test ok.");
		}else{
		testFail("Backlight test not ok.");
		}
	}

	/**
	 * Back records RESULT_CANCELED and finishes, and the key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			setResult(RESULT_CANCELED, data);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "BackLightTest";
	}

	@Override
	public String getCode() {
		return null;
	}


	/**
	 * Whether auto-brightness was on when the test started, so onDestroy restores only what it
	 * turned off.
	 */
	private boolean isAutoBrightness; 
	private SeekBar seekbar;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_light_test);
		passButton = (Button) findViewById(R.id.pass_button);
		failButton = (Button) findViewById(R.id.fail_button);

		passButton.setOnClickListener(this);
		failButton.setOnClickListener(this);

		layoutParams = getWindow().getAttributes();
		mWindow = getWindow();

		seekbar= (SeekBar) findViewById(R.id.seekbar);
		seekbar.setMax(100);
		seekbar.setOnSeekBarChangeListener(this);
		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_PERCENTAGE)){
			mPercentage = intent.getIntExtra(EXTRA_PERCENTAGE, 50);
			isAuto  = false;
			seekbar.setProgress(mPercentage);
		}
		isAutoBrightness = isAutoBrightness();
		if(isAutoBrightness){
			setAutoBrightness(false);
		}
	}

	private void setAutoBrightness(boolean isOn) {
		 // Writing system settings can throw, for example without permission to change them; the
		 // error is only printed and the mode stays as it was.
		 int value = isOn ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL; 
		try {
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isAutoBrightness() {
		return getBrightnessMode()==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}
	
	/**
	 * Falls back to manual when the setting cannot be read, so a failed read never leads to the
	 * later restore.
	 */
	public int getBrightnessMode() { 
		int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		try {
		    brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		    } catch (Exception e) {
		    	e.printStackTrace();
		} 
		    return brightnessMode; 
	} 

	@Override
	protected void onPause() {
		super.onPause();
		try {
			mHandler.removeCallbacks(mRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(mrReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stepping resumes only in automatic mode; a level fixed by the extra or the broadcast
		// stays put.
		if(isAuto){
			mHandler.postDelayed(mRunnable, 500);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CHANGE_BACKLIGHT);
		registerReceiver(mrReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		if(isAutoBrightness){
			setAutoBrightness(true);
		}
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Runs for user drags, the stepping runnable and setProgress calls alike. Progress 37
		// becomes 0.37, and 0 is raised to 0.05 so the screen is never set fully dark.
		float brightness = progress /100f;
		if(brightness == 0){
			brightness = 0.05f;
		}
		Log.e("backlight", "brightness="+brightness);
		layoutParams.screenBrightness = brightness; 
		mWindow.setAttributes(layoutParams);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
