/*
 * Loops a two-channel test clip in a headset while one is plugged in and lets the operator judge
 * it. The plug receiver is registered in onResume and removed in onPause. Each plug broadcast
 * toggles the unplug hint, the pass button and playback together, so the pass button is only
 * enabled while the clip can play. startPlay and stopPlay share the single mPlayer field, whose
 * null value means nothing is playing.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;

import java.io.IOException;

/**
 * Headset output check. Once a headset is plugged in, the right/left clip loops in it and the
 * operator presses pass or fail. Unplugging stops the clip and disables pass again.
 */
public class EarphoneTest extends ProductTest {

	Button passButton;
	Button failButton;
	TextView unplug;
	MediaPlayer mPlayer;

	/** The headset plug broadcast is sticky, so registering delivers the current state at once. */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// A missing "state" extra reads as 0, so it is handled like an unplug.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {// plug in
					unplug.setVisibility(View.INVISIBLE);
					passButton.setEnabled(true);
					// Several plug-in broadcasts in a row create only one player, because
					// startPlay returns while mPlayer is set.
					startPlay();
				} else {
					unplug.setVisibility(View.VISIBLE);
					passButton.setEnabled(false);
					stopPlay();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loudspeaker_test);

		((TextView) findViewById(R.id.text_hint)).setText(R.string.headphone_test_lable);
		unplug = (TextView) findViewById(R.id.unlpug_hearset);
		unplug.setVisibility(View.VISIBLE);
		passButton = (Button) findViewById(R.id.pass_button);
		failButton = (Button) findViewById(R.id.fail_button);
		// Pass stays disabled until a plug broadcast reports the headset.
		passButton.setEnabled(false);
		passButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testPass("Earphone is ok");
			}
		});
		failButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testFail("Earphone is not ok");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered again on each resume, so playback restarts if the headset is
		// still in after a pause.
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	@Override
	protected void onPause() {
		// The receiver is removed and the player released before the superclass pause, so the clip
		// never keeps playing with the screen gone.
		unregisterReceiver(mReceiver);
		stopPlay();
		super.onPause();
	}

	private void startPlay() {
		if (mPlayer != null) {
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets().openFd("right_left_chanel.mp3");
			try {
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
			} finally {
				// The descriptor is closed in the finally block whether or not setDataSource
				// throws.
				afd.close();
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepare();
			mPlayer.start();
			// Looping is set after start, and the clip repeats until stopPlay.
			mPlayer.setLooping(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			// Clearing the field lets the next plug-in create a fresh player.
			mPlayer = null;
		}
	}

	@Override
	protected void handleComfirm(Intent intent) {
		super.handleComfirm(intent);
		// isTestPass is read after the superclass call has handled the intent.
		if (isTestPass) {
			testPass("Earphone is Ok.");
		} else {
			testFail("Earphone is not ok.");
		}
	}

	@Override
	public String getName() {
		return "EarphoneTest";
	}

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public int getTimeout() {
		return 0;
	}
}
