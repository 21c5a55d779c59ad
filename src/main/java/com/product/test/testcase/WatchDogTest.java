/*
 * Checks the hardware watchdog. onCreate gets the watchdog system service and takes the expected
 * firmware version from the wd_verson extra, uppercased, or from TestConfig for the watchdog type
 * when that extra is missing or empty. onStart compares the device firmware version, as a string,
 * with that value and fails on a mismatch. On a match it starts a once-per-second Handler loop:
 * run 1 shows a warning dialog, run 3 reports pass, and run 5 stops the loop and calls
 * ShutDownTest.
 */
package com.product.test.testcase;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HardwareWatchdogManager;
import android.text.TextUtils;

import com.product.test.LOG;
import com.product.test.TestConfig;

import java.io.FileNotFoundException;

/**
 * Watch狗测试
 */
public class WatchDogTest extends ProductTest {

	/**
	 * Watchdog service, used both to read the firmware version and to trigger the shutdown test.
	 */
	HardwareWatchdogManager dog;
	String wd_version;
	// 扩展标签的Key
	private static final String TYPE_WD = "watchdog";
	// 内部变量
	String wdType = TYPE_WD;
	Handler mHandler = null;
	private Runnable update_thread = null;

	public WatchDogTest() {
		this.wdType = TYPE_WD;
	}

	/**
	 * Puts the type into a wdType intent extra, so that onCreate reads it the same way as one from
	 * a launching intent.
	 */
	public WatchDogTest(String wdType) {
		this.wdType = TYPE_WD;
		setIntent(new Intent().putExtra("wdType", wdType));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dog = (HardwareWatchdogManager) this
				.getSystemService("hwwatchdog");
		LOG.e("==========", "Watch verson :" + dog.GetFirmwareVersion());

		Intent intent = getIntent();
		LOG.e("==========", "EXTRA_WD_TYPE :" + intent.hasExtra("wdType"));
		// Only when this extra is present is the output file named after getName().
		if (intent.hasExtra("wdType")) {
			wdType = intent.getStringExtra("wdType");
			LOG.e("==========", "TYPE_WD :" + wdType);
			setOutputFileName(getName() + ".txt");
		}

		LOG.e("==========", "EXTRA_WD_VERSON :"
				+ intent.hasExtra("wd_verson"));
				
		if (intent.hasExtra("wd_verson")) {
			// Uppercased here, and later compared with String.valueOf of the firmware version, so
			// an extra "a1" is expected as "A1".
			wd_version = intent.getStringExtra("wd_verson").toUpperCase();
			LOG.e("==========", "wd_verson :" + wd_version);
		}
		
		LOG.e("==========", "isEmpty wd_verson :" + TextUtils.isEmpty(wd_version));
		// The config is read only when no non-empty extra gave a version.
		if (TextUtils.isEmpty(wd_version)) {
			this.readFromConfig(wdType);

		}

	}

	/**
	 * Reads the wd_version entry for the given type from TestConfig. A missing file or a parse
	 * error fails the test, and so does an empty result.
	 */
	private void readFromConfig(String wd_type) {
		try {
			wd_version = TestConfig.getWDVersion(wd_type).get(
					"wd_version");
			LOG.e("==========", "key wd_verson :" + wd_version);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			testFail("Config File Not Found." + e.getMessage());
		} catch (TestConfig.TestConfigException e) {
			e.printStackTrace();
			testFail("Parse Config File Error! " + e.getMessage());
		}

		if (TextUtils.isEmpty(wd_version)) {
			testFail("read config Watch Dog version is null. wd_verson="
					+ wd_version);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LOG.e("==========", "onStart");

		// wd_version may still be null when reading the config failed
		if (!String.valueOf(dog.GetFirmwareVersion()).equals(wd_version)) {
			testFail("watchdog version: " + dog.GetFirmwareVersion()
					+ " is not match config version : " + wd_version);
		} else {

			if (update_thread == null) {
				update_thread = this.update_text_thread();
			}

			// As in onStart's other uses, the handler check keeps the loop from being started
			// twice.
			if (mHandler == null) {
				mHandler = new Handler();
				mHandler.post(this.update_thread);
			}

		}

	}

	private Runnable update_text_thread() {
		update_thread = new Runnable() {
			// Run counter: run 1 happens at once, run 3 about 2 s later and run 5 about 4 s later,
			// when the loop ends.
			int i = 0;

			public void run() {
				i++;
				if (i > 4) {
					mHandler.removeCallbacks(update_thread);
					mHandler = null;
					// The handler is cleared before the shutdown test starts, so no further runs
					// remain queued.
					dog.ShutDownTest();
					i = 0;
				} else {
					mHandler.postDelayed(update_thread, 1000);
					LOG.e("==========", "update_thread :" + i);
					if (i == 1) {

						// The dialog only informs the operator and has no buttons.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								WatchDogTest.this);
						builder.setTitle("WatchDog reboot");
						builder.setMessage("WatchDog will start after 2 sec !");
						builder.create().show();
					} else if (i == 3) {

						testPass("Watch Dog test is passed!");

					}
				}
			}
		};

		return update_thread;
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
