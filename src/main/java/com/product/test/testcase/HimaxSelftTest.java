/*
 * Runs a device self test by reading a sysfs node on a worker thread and passes only if its whole
 * content equals the pass string. The text read, or a message that the node is missing, is posted
 * to the UI thread, and the result is reported one second later. A read error fails the test with
 * the exception message.
 */
package com.product.test.testcase;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.product.test.Utils;

import java.io.File;
import java.io.IOException;

public class HimaxSelftTest extends ProductTest{

	private static final String TAG = HimaxSelftTest.class.getSimpleName();
	/**
	 * Sysfs node read once; its entire content is the result.
	 */
	private static final String SELFTEST_PATH = "/sys/bus/i2c/devices/1-0048/himax_selftest";
	private static final String SELFTEST_PASS = "Self_Test Pass";
	private static final String SELFTEST_Fail = "Self_Test Fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final TextView textView = new TextView(getBaseContext());
		textView.setTextSize(40);
		textView.setTextColor(android.graphics.Color.BLACK);
		textView.setText("Testing...");
		setContentView(textView);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File selftT = new File(SELFTEST_PATH);
				if(selftT.exists()) {
					try {
						final String selftTest = Utils.readFromFile(selftT);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								textView.setText(selftTest);
							}
						});
						// The one second pause gives the posted text time to show before testPass
						// or testFail runs.
						Utils.sleep(1000);
						// Exact comparison: any other text, including the pass string with extra
						// characters around it, counts as a failure.
						if(selftTest.equals(SELFTEST_PASS)) {
							testPass(selftTest);
						} else {
							testFail(selftTest);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						testFail("file " + SELFTEST_PATH + " not Found.");
					} catch (IOException e) {
						e.printStackTrace();
						testFail("read file " + SELFTEST_PATH + " occur error. " + e.getMessage());
					}
				} else {
					Log.e(TAG, "file " + SELFTEST_PATH + " not exists.");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							textView.setText("file " + SELFTEST_PATH + " not exists.");
						}
					});
					Utils.sleep(1000);
					testFail("file " + SELFTEST_PATH + " not exists.");
				}
			}
		}).start();
	}

	@Override
	public int getTimeout() {
		return 10;
	}

	@Override
	public String getName() {
		return "HimaxSelftTest";
	}

	@Override
	public String getCode() {
		return null;
	}

}
