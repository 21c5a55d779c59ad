/*
 * Reports a forced watchdog failure. onStart posts a Runnable to a main-thread Handler that
 * reposts itself every second. The fourth run calls testFail, and the sixth run stops the loop and
 * clears the handler.
 */
package com.product.test.testcase;

import android.os.Bundle;
import android.os.Handler;

import com.product.test.LOG;

public class WatchDogSetFailTest extends ProductTest {

	String wd_version;
	// 扩展标签的Key
	private static final String TYPE_WD = "watchdog";
	// 内部变量
	String wdType = TYPE_WD;
	Handler mHandler = null;
	private Runnable update_thread = null;

	/**
	 * Both constructors leave wdType at TYPE_WD.
	 */
	public WatchDogSetFailTest() {
		this.wdType = TYPE_WD;
	}

	public WatchDogSetFailTest(String wdType) {
		this.wdType = TYPE_WD;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOutputFileName("PRODUCTION_WatchDogTest.txt");

	}

	@Override
	protected void onStart() {
		super.onStart();
		LOG.e("==========", "onStart");

		// The null check on the handler keeps a repeated onStart from starting a second loop while
		// one is running. After the loop ends, the handler is null, so a later onStart runs the
		// same Runnable again.
		if (update_thread == null) {
			update_thread = this.update_text_thread();
		}

		if (mHandler == null) {
			mHandler = new Handler();
			mHandler.post(this.update_thread);
		}

	}

	private Runnable update_text_thread() {
		update_thread = new Runnable() {
			// Run counter kept inside the Runnable; it is reset to 0 when the loop ends so that a
			// restart counts from 1.
			int i = 0;

			public void run() {
				i++;
				if (i > 5) {
					mHandler.removeCallbacks(update_thread);
					mHandler = null;
					i = 0;
				} else {
					mHandler.postDelayed(update_thread, 1000);
					LOG.e("==========", "update_thread :" + i);
					// The fail result comes about 3 s after the first run, and the loop still runs
					// twice more.
					if (i == 4) {

						testFail("watchdog Watch Dog test is faile! ");

					}
				}
			}
		};

		return update_thread;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "WatchDogTest";
	}

	@Override
	public String getCode() {
		return null;
	}
}
