/*
 * Runs a headset record-and-playback check: once a headset is reported plugged in, a looping
 * bundled music track plays while the recorder captures for a set number of seconds, then the
 * recording itself loops back so the operator can judge it with the pass or fail button. The
 * recorder and player are prepared in onCreate, and again in onResume after onPause has released
 * them; the headset-plug receiver is registered only between onResume and onPause. Timing runs on
 * two main-thread handlers: mPlayHandler posts the start runnables and mHandler receives the
 * message that ends recording. In auto mode, shell scripts run at each phase, and unplugging after
 * a finished run reports the result.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class HeadsetRecordingTest extends ProductTest{
	/**
	 * Intent extra keys read in onCreate; when they are absent, mMode stays MODE_M and
	 * mRecordingDuration stays at 5 seconds.
	 */
	private static final String EXTRA_MODE = "mode";
	private static final String EXTRA_RECORDING_DURATION = "duration";

	private static final String TAG = HeadsetRecordingTest.class.getSimpleName();

    /**
     * Message what codes handled by mHandler; startTest sends STOP_RECORDING.
     */
    private static final int STOP_RECORDING = 0;
    private static final int STOP_PLAYING = 1;

	public static final String ACTION_CONFIRM = "com.keenhi.action.CONFIRM";

	/**
	 * MODE_AUTO adds the volume raise, the shell scripts and result reporting on unplug; MODE_M
	 * relies on the pass and fail buttons alone.
	 */
	private static final int MODE_AUTO = 0;
	private static final int MODE_M = 1;

	private static final String RECORDED_FILE_NAME = "HeadsetRecording.aac";

	/**
	 * Output of the recorder, replaced in initRecoding and later handed to startPlay for playback.
	 */
	private File mRecodedFile;

	private MediaRecorder mRecorder;

	private int mMode = MODE_M;

	/**
	 * Recording length in seconds; startTest multiplies it by 1000, so 5 gives a 5000 ms delay
	 * before STOP_RECORDING.
	 */
	private int mRecordingDuration = 5;

	private MediaPlayer mPlayer;



	private TextView mTestInfo;

	private static final int STOP_PLAY_DELAY_MS = 50 * 1000;

	/**
	 * Created while the activity is built on the main thread, so both runnables below run on the
	 * UI thread; onPause removes them before the recorder and player are released.
	 */
	private Handler mPlayHandler = new Handler();

	/**
	 * Starts capture. stopRecording clears the field, so a second plug-in without an
	 * onPause/onResume cycle only logs an error; start on an unprepared recorder throws
	 * IllegalStateException, which is caught and printed.
	 */
	Runnable mRecordingRunnable = new Runnable() {

		public void run() {
			if(mRecorder != null) {
				try {
					mRecorder.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TEST_TAG, "media recorder is null");
			}
		}
	};

	/**
	 * Starts the prepared looping track and, in auto mode, runs right_headphone.sh right after
	 * start.
	 */
	Runnable mPlayRunnable = new Runnable() {

		public void run() {
			if(mPlayer != null) {
				try {
					mPlayer.start();
					if(mMode == MODE_AUTO) {
						Utils.executeComand("right_headphone.sh");
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TEST_TAG, "media player is null");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_MODE)) {
			mMode = intent.getIntExtra(EXTRA_MODE, MODE_M);
		}
		if(intent.hasExtra(EXTRA_RECORDING_DURATION)) {
			mRecordingDuration = intent.getIntExtra(EXTRA_RECORDING_DURATION, 5);
		}

		setContentView(R.layout.soud_recording_test);
		mTestInfo = (TextView) findViewById(R.id.soud_recording_test_info);
		mTestInfo.setText(R.string.soud_recording_test_please_plug_in_headset);

		Button pass = (Button) findViewById(R.id.pass_button);
		pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testPass("Headset test is ok");
			}
		});

		Button fail = (Button) findViewById(R.id.fail_button);

		fail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testFail("Headset test is NOT ok");
			}
		});

		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering in onResume delivers the
		// current state at once; preparing both devices here lets a headset that is already
		// plugged in start the test straight away. A failure is reported through testFail and
		// onCreate carries on.
		if(!initRecoding()) {
			testFail("init mediaRecorder error");
		}

		try {
			if(!startPlays(null)) {
				testFail("init mediaPlayer error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Disables the safe media volume limit by calling AudioService through reflection.
	private void disableSafeMediaVolume()
	{
		   try {  

		         Class<?> audioServiceClass = Class.forName("android.media.AudioService");  

		         Constructor<?> constructor = audioServiceClass.getConstructor(Context.class);  

		         // Obtain an instance of the Audioservice class, in order to access the methods of this

		         // class.

		         Object audioService = constructor.newInstance(getBaseContext());  

		         Method[] methods = audioService.getClass().getDeclaredMethods();

		            int length = methods.length;

		            int i = 0;

		               method_loop:

		               while(i< length){

		                  Method method = methods[i];

		                  String methodName =  "disableSafeMediaVolume";

		                  if(!methodName.equals(method.getName()))
		                  {
		                      i++;

		                      continue method_loop;
		                  }

		                  System.out.println(method.getName());

		                  method.setAccessible(true); 

		                  method.invoke(audioService,null);

		                  i++;
                }
		   } catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * State 1 starts a run; any other value, including the default 0 when the extra is missing,
	 * restores the plug-in prompt. microphone is read only for the log line.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_HEADSET_PLUG.equals(action)) {
				int state = intent.getIntExtra("state", 0);
				final int microphone = intent.getIntExtra("microphone", 0);
				Log.e(TAG, action + "  state:" + state + "  microphone:" + microphone);
				if(state == 1) {
					startTest();
				} else {
					mTestInfo.setText(R.string.soud_recording_test_please_plug_in_headset);
					// In auto mode, pulling the headset out after the run has finished reports the
					// result kept by the base class; before that, unplugging only changes the
					// prompt.
					if(mMode == MODE_AUTO && isTestFinish) {
						if(isTestPass) {
							testPass("Headset test is ok");
						} else {
							testFail("Headset test is not ok");
						}
					}
				}
			}
		}
	};
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate both fields are still set and nothing is rebuilt;
		// after onPause has released and cleared them, they are built again here.
		if(mRecorder == null && !initRecoding()) {
			testFail("init mediaRecorder error");
		}
		if(mPlayer == null && !startPlays(null)) {
			testFail("init mediaPlayer error");
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mReceiver, filter);
	};

	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
		// Pending runnables and the stop message are removed before the devices are released, so a
		// late STOP_RECORDING cannot start playback of the recording after the activity has
		// paused.
		mPlayHandler.removeCallbacks(mPlayRunnable);
		mPlayHandler.removeCallbacks(mRecordingRunnable);
		mHandler.removeMessages(STOP_RECORDING);
		stopRecording();
		stopPlay();
		// Runs left_right_headphone.sh on every pause, whatever the mode.
		Utils.executeComand("left_right_headphone.sh");
	};

	private void startTest() {
		if(mMode == MODE_AUTO) {
			mTestInfo.setText(R.string.soud_recording_test_playing_from_left_headset); 
			// The volume change runs on a worker thread, and the runnables below are posted
			// without waiting for it to finish.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					

					AudioManager audioManager = (AudioManager) HeadsetRecordingTest.this.getSystemService(Context.AUDIO_SERVICE);

					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

					  int index = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
					  Log.e(TAG, "index = "+index);
					  // Sets the music stream to its maximum index; FLAG_SHOW_UI makes the system
					  // volume panel appear.
					  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
				}
			}).start();
		}
		else {
			mTestInfo.setText(R.string.soud_recording_test_playing_from_headset); 
		}
		// Recording starts at 10 ms and playback at 500 ms, so with a 5 second duration the
		// capture runs about 4990 ms, and its first 490 ms or so come before the music.
		mPlayHandler.postDelayed(mPlayRunnable, 500);
		mPlayHandler.postDelayed(mRecordingRunnable, 10);
		Message msg = new Message();
		msg.what = STOP_RECORDING;
		mHandler.sendMessageDelayed(msg, mRecordingDuration * 1000);
	}

	/**
	 * Deletes and recreates any earlier file, then configures and prepares a new recorder; any
	 * exception during setup makes it return false.
	 */
	private boolean initRecoding() {
		boolean result = true;
		mRecodedFile = new File(TestUtils.getInternalStoregaPath(), RECORDED_FILE_NAME);
		if(mRecodedFile.exists()) {
			mRecodedFile.delete();
			try {
				mRecodedFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try { 
			mRecorder = new MediaRecorder();  
			// MediaRecorder needs this order: audio source, output format, encoder settings,
			// output file, then prepare; prepare must succeed before mRecordingRunnable can start
			// it.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT); 
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setAudioEncodingBitRate(128*1000);

			mRecorder.setOutputFile(mRecodedFile.getAbsolutePath()); 
			mRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	private void stopRecording() {
		if(mRecorder != null) {
			try {
				// stop throws IllegalStateException if start never ran. release still runs and
				// the field is cleared.
				mRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Builds a fresh looping player on STREAM_MUSIC and prepares it without starting it; with afd
	 * null it reads the bundled headset_test_music raw resource through an android.resource URI.
	 * Any setup exception makes it return false.
	 */
	private boolean startPlays(AssetFileDescriptor afd) {
		try {
			mPlayer = new MediaPlayer();
			if(afd != null) {
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} else {
				mPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/"+ R.raw.headset_test_music));
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setLooping(true);
			mPlayer.prepare();
		} catch (Exception e1) {
			e1.printStackTrace();
			try {
				return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Plays the recorded file right away and loops it until stopPlay; errors are only printed and
	 * the caller is not told.
	 */
	private void startPlay(File file) {
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setLooping(true);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlay() {
		if(mPlayer != null) {
			try {
				// mPlayer is cleared after release, so a later call does nothing.
				mPlayer.stop();
				mPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "HeadsetRecording";
	}

	@Override
	public String getCode() {
		return null;
	}

    /**
     * Created on the main thread with the activity, so handleMessage runs there and may update
     * mTestInfo. STOP_RECORDING releases the music player before startPlay is called, because
     * startPlay overwrites mPlayer without releasing the old instance.
     */
    private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case STOP_RECORDING:
				stopRecording();
				stopPlay();
				if(mMode == MODE_AUTO) {
					Utils.executeComand("left_headphone.sh");
				}
				startPlay(mRecodedFile);
				mTestInfo.setText(R.string.soud_recording_test_playing_recording);
				break;
			case STOP_PLAYING:
				stopPlay();
			}
		}
	};
}
