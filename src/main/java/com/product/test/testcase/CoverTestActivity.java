/*
 * Checks the cover hall sensor by reading the KEY_POWER line of the GPIO debug listing. onCreate
 * requires the level to read "hi" at start, shows the prompt and schedules mrRunnable after
 * mTimeout seconds. The runnable beeps, waits two seconds, and passes only if the level then reads
 * "lo". A partial wake lock is held from onCreate to onDestroy.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CoverTestActivity extends ProductTest implements View.OnClickListener {
	private static final String EXTRA_TIMEOUT = "timeout";
	Button passButton;
	Button failButton;
	/**
	 * Delay in seconds before the runnable checks, overridden by the "timeout" extra; 5 gives a
	 * 5000 ms delay.
	 */
	int mTimeout = 5;
	boolean isPlugin = false;
	String mStatus;
	Handler mHandler = new Handler();
	PowerManager.WakeLock mLock;
	TextView infoTextView;
	/**
	 * When isPlugin is set, a "hi" reading clears it and reschedules for another mTimeout period.
	 * Otherwise the runnable beeps, sleeps two seconds on the handler's thread, then judges the
	 * final level: "lo" passes, anything else fails.
	 */
	Runnable mrRunnable = new Runnable() {
		@Override
		public void run() {
			mStatus = getGpioStatus();
			Log.e(TEST_TAG, mStatus);
			if (isPlugin) {
				if ("hi".equals(mStatus)) {
					infoTextView.setText(getTestinfo());
					isPlugin = false;
					mHandler.removeCallbacks(this);
					mHandler.postDelayed(mrRunnable, 1000 * mTimeout);
				}else{
				    testFail("cover hallsensor Fail");
				}
			} else {
				soundNotify();
				try {
					Thread.sleep(2000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if ("lo".equals(mStatus)) {
					testPass("cover hallsensor pass");
				} else {
					testFail("cover hallsensor Fail");
				}	
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_senser_cover_test_activity);
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_TIMEOUT)) {
			mTimeout = intent.getIntExtra(EXTRA_TIMEOUT, 5);
		}

		infoTextView = (TextView) findViewById(R.id.text_info_1);
		infoTextView.setText(R.string.cover_test_step_1);
		mStatus = getGpioStatus();
		Log.e(TEST_TAG, mStatus);
		// The sensor must read "hi" before the magnet is applied; any other value, including ""
		// when no line matches, fails at once.
		if ("hi".equals(mStatus)) {
			infoTextView.setText(getTestinfo());
			mHandler.postDelayed(mrRunnable, 1000 * mTimeout);
		}else{
			  testFail("cover hallsensor fail");
		}
		// Both buttons start hidden, so onClick is reached only once they are made visible.
		passButton = (Button) findViewById(R.id.pass_button);
		passButton.setVisibility(View.GONE);
		passButton.setOnClickListener(this);
		failButton = (Button) findViewById(R.id.fail_button);
		failButton.setOnClickListener(this);
		failButton.setVisibility(View.GONE);

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"CoverTest");
		mLock.acquire();
	}

	/**
	 * Plays the bundled beep asset; the player releases itself on completion, or here if loading
	 * the asset fails.
	 */
	private void soundNotify() {
		MediaPlayer mPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = this.getAssets().openFd("bibi.mp3");
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mPlayer.release();
		}
	}
	protected String getTestinfo() {
		return "请在" + mTimeout +"秒将磁铁放在hallsensor 上面,屏幕将会关闭,听到响声之后拿开磁铁，测试完毕";
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing mrRunnable stops a pending check from firing after the activity is gone.
		try {
			mLock.release();
			mHandler.removeCallbacks(mrRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		if (v == failButton) {
			testFail("cover test fail");
		}
		if (v == passButton) {
			testPass("");
		}
	}

	@Override
	public String getName() {
		return "CoverTest";
	}

	@Override
	public String getCode() {
		return null;
	}

	/**
	 * Skips the header line and returns the fifth whitespace token of the first line whose second
	 * token is "(KEY_POWER": tokens A, (KEY_POWER, B, C, hi give "hi". Returns "" when no line
	 * matches or reading fails, and destroys the process whenever one was started.
	 */
	private String getGpioStatus(){
		String comand = "cat /d/gpio";

		InputStream is;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(comand);
			is = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			int k = 0;
			while ((line = br.readLine()) != null) {
				k++;
				if (k == 1) {
					continue;
				}
				String[] status = line.trim().split("\\s+");
				if (status != null && status.length >= 2 && status[1].equals("(KEY_POWER")) {
					return status[4];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return "";
	}
}
