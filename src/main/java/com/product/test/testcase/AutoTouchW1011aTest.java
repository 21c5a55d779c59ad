/*
 * Runs a single native min/max touch check on a worker thread and reports its code as the test
 * result. onCreate shows a full-screen text view; the first onResume starts the thread, which
 * calls detectMinMax, shows "result = " and the code on the UI thread, waits 500 ms, then passes
 * on 0 or fails with a message chosen by the code.
 */
package com.product.test.testcase;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.valdalio.test.product.AutoTouchNative;

public class AutoTouchW1011aTest extends ProductTest {

	AutoTouchNative mNative;
	TextView textView;
	private static final String TAG = "AutoTouchW1011aTest";
	int result = -9999;
	private boolean testStarted;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		mNative = AutoTouchNative.getInstance();
		textView = new TextView(getBaseContext());
		textView.setTextSize(30);
		textView.setTextColor(Color.BLACK);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(p);
		textView.setText("测试中,请等待...\nresult = ?");
		setContentView(textView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The native run starts on the first resume only, so coming back does not start another.
		if (testStarted) {
			return;
		}
		testStarted = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The native call blocks only this worker thread, leaving the UI responsive.
				result =  AutoTouchNative.detectMinMax();
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						textView.setText("result = " + result);
					}
				});

				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.e(TAG, "result = " + result);
				// 0 passes; 1 and 2 fail with messages that the max or the min value is over the
				// set value; Integer.MIN_VALUE fails as the ini file lookup failing; any other
				// code fails as some other error.
				if(result == 0) {

					testPass("result=" + result);
				}else if(result==1) {
					testFail("result=" + result+";最大值超过设定值");
				}else if(result==2) {

					testFail("result=" + result+";最小值超过设定值");
				}else if(result==Integer.MIN_VALUE) {

					testFail("result=" + result+";查找ini文件失败");
				}else {

					testFail("result=" + result+";其他错误");
				}
			}
		}).start();
		
	}

	@Override
	public int getTimeout() {
		return 20;
	}

	@Override
	public String getName() {
		return "AutoTouch";
	}

	@Override
	public String getCode() {
		return null;
	}

}
