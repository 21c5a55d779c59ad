/*
 * Drives a two-step speaker check through the SoundAnalysis library. onCreate picks earphone or
 * speaker mode, raises the music stream to its maximum volume, and initializes the analyzer with
 * the Telephone.wav asset on a background thread. A button click plays the left-channel asset.
 * Each result comes back to mHandler, which starts the right-channel asset and then reports pass
 * or fail. The shared flag leftChannelDone tells the handler which channel a result belongs to,
 * and onStop restores the volume and drops any pending messages.
 */
package com.product.test.testcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.zenribex.soundanalysis.SoundAnalysis;

import java.io.IOException;

public class SoundAnalysisTest extends ProductTest {
	private static final String TAG = SoundAnalysisTest.class.getSimpleName();
	private static final String EXTRA_IS_EARPHONE = "earphone";
	private static final String SOUND_FILE_NAME = "Telephone.wav";
	private static final String SOUND_FILE_NAME_LEFT = "Telephone_left.wav";
	private static final String SOUND_FILE_NAME_RIGHT = "Telephone_right.wav";

	/**
	 * Native method from the switchstate library; onCreate passes 1 as the first argument in
	 * earphone mode and 0 otherwise, with 0 as the second argument in both calls.
	 */
	public native int set_status(int headphone, int play);

	SoundAnalysis mSoundAnalysis;
	private Button startButton;
	private TextView infoTextView;
	private boolean isEarphone = false;
	private int currentVolume = 0;
	/**
	 * Reset to false by each button click and set to true once the left result has been handled,
	 * by an error, or by onStop.
	 */
	private boolean leftChannelDone = false;
	private boolean leftOk= false;
	private boolean rightOk = false;
	private String leftInfo = "";
	private String rightInfo = "";

	static {
		try {
			System.loadLibrary("switchstate");
			Log.e("SoundAnalysisTest", "Load libswitchstate.so");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the presence of the extra matters, not its value; earphone runs write to their own
		// output file.
		if (getIntent().hasExtra(EXTRA_IS_EARPHONE)) {
			isEarphone = true;
			setOutputFileName("SoundAnalysisTest_Earphone.txt");
			set_status(1, 0);
		} else {
			set_status(0, 0);
		}
		setContentView(R.layout.activity_sound_analysis);
		infoTextView = (TextView) findViewById(R.id.info);
		infoTextView.setTextSize(24);
		startButton = (Button) findViewById(R.id.test_button);

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftChannelDone = false;
				start(SOUND_FILE_NAME_LEFT);
			}
		});
		// The starting volume is saved so onStop can restore it after the test has run at the
		// maximum step.
		manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int mVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		adjustVolume(mVolume);
		// The analyzer reports back through mHandler, so results are handled on the thread that
		// created the handler, not on the analysis thread.
		mSoundAnalysis = new SoundAnalysis(mHandler);
		// Initialization runs off the UI thread, which is why updateUI posts its changes with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				init(SOUND_FILE_NAME);
			}
		}).start();
	}

	private void adjustVolume(int volumeStep) {
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeStep,
				AudioManager.FLAG_PLAY_SOUND);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Fails whenever completed is false. Otherwise it passes only if both channels were ok.
	 */
	private void setTestResult(boolean completed, boolean left, boolean right, String info) {
		if (!completed) {
			this.testFail(info);
		} else {
			if (left && right) {
				this.testPass(info);
			} else {
				this.testFail(info);
			}			
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While leftChannelDone is false the result belongs to the left channel, afterwards to the right one
			switch (msg.what) {
			// Codes 100 and 200 follow the same path: stop the current analysis, record the
			// channel result, then either start the right channel or, if the left one is already
			// done, report the final result.
			case 100:
				stop();
				String	channelMsg= (String) msg.obj;
				if (!leftChannelDone){
					leftOk = true;
					leftInfo = "Left speaker is ok! " + channelMsg;
					updateUI(false, leftInfo);
					start(SOUND_FILE_NAME_RIGHT);
					// Set after the right file is started. Its result arrives as a later message
					// on this same handler, so it is handled with leftChannelDone already true.
					leftChannelDone = true;
				} else {
					rightOk = true;
					rightInfo = "Right speaker is ok! " + channelMsg;
					updateUI(true, rightInfo);
					setTestResult(true, leftOk, rightOk, leftInfo + "\n" + rightInfo);
				}
				break;
			case 200:
				stop();
				channelMsg= (String) msg.obj;
				if (!leftChannelDone){
					leftOk = false;
					leftInfo = "Left speaker there seems to be a problem! " + channelMsg;
					updateUI(false, leftInfo);
					start(SOUND_FILE_NAME_RIGHT);
					leftChannelDone = true;
				} else {
					rightOk = false;
					rightInfo = "Right speaker there seems to be a problem! " + channelMsg;
					updateUI(true, rightInfo);
					setTestResult(true, leftOk, rightOk, leftInfo + "\n" + rightInfo);
				}
				break;
			// An error ends the whole test as failed whichever channel was running, and re-enables
			// the button so the operator can retry.
			case 1:
				Object obj=msg.obj;
				Log.e(TAG, String.valueOf(obj));
				mSoundAnalysis.stop();
				updateUI(true, obj + "");
				leftChannelDone = true;
				setTestResult(false, false, false, String.valueOf(obj));
				break;
			// Starts the left channel without clearing leftChannelDone, unlike the button click.
			case 123:
				start(SOUND_FILE_NAME_LEFT);
				break;
			}
		}
	};

	private void init(String... filename) {
		try {
			updateUI(false, "init...");
			// An IOException is only printed, so the log keeps showing "init..." and no result is
			// reported.
			mSoundAnalysis.init(getBaseContext(), filename);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * If the asset cannot be opened, the button is re-enabled with the error text and no result
	 * message follows.
	 */
	private void start(String filename) {
		updateUI(false, "---------------");
		updateUI(false, "start analysi " + filename);
		try {
			AssetFileDescriptor fd = getAssets().openFd(filename);
			mSoundAnalysis.analysis(fd);
		} catch (IOException e) {
			e.printStackTrace();
			updateUI(true, e.getMessage());
		}
	}

	private void stop() {
		mSoundAnalysis.stop();
	}

	AudioManager manager;

	/**
	 * Each call sets the button state as well as appending text, so the latest call decides it;
	 * for example, a left-channel result keeps the button disabled while the right channel runs.
	 */
	private void updateUI(final boolean isEnable, final String log) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				startButton.setEnabled(isEnable);
				infoTextView.append(log + "\n");
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marking the left channel done and removing all four message codes keeps a late result
		// from starting another playback after the activity stops.
		leftChannelDone = true;
		stop();
		adjustVolume(currentVolume);
		mHandler.removeMessages(1);
		mHandler.removeMessages(100);
		mHandler.removeMessages(123);
		mHandler.removeMessages(200);
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "SoundAnalysisTest";
	}

	@Override
	public String getCode() {
		return null;
	}
}
