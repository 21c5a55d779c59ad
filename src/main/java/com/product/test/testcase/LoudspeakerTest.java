/*
 * Plays a bundled stereo mp3 asset in a loop on the music stream while the activity is visible,
 * and the operator judges the speaker with pass or fail buttons. The player is created and started
 * in each onResume and released in onPause, so every return to the screen restarts the clip from
 * the beginning. A confirmation intent runs the base class handling and then reports according to
 * isTestPass.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.product.test.R;

import java.io.IOException;

public class LoudspeakerTest extends ProductTest {

	Button passButton;
	Button failButton;
	AssetManager assetManager;
	MediaPlayer mPlayer;
	AudioTrack mAudioTrack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loudspeaker_test);

		passButton = (Button) findViewById(R.id.pass_button);
		failButton = (Button) findViewById(R.id.fail_button);
		passButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testPass("Speaker is ok");
			}
		});
		failButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testFail("Speaker is not ok");
			}
		});

		// The headset prompt is hidden on this screen.
		findViewById(R.id.unlpug_hearset).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		assetManager = getAssets();
		// A new player is built on every resume because onPause releases the previous one and sets
		// the field to null.
		mPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor afd = assetManager.openFd("right_left_chanel.mp3");
			try {
				// MediaPlayer allows the caller to close the descriptor as soon as setDataSource
				// returns, which the finally block does.
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
			} finally {
				afd.close();
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setLooping(true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		// The null check covers a pause with no player created since the last release.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		super.onPause();
	}

	@Override
	protected void handleComfirm(Intent intent) {
		// isTestPass is read after the base handling of the intent has run.
		super.handleComfirm(intent);
		if (isTestPass) {
			testPass("Loudspeaker is Ok.");
		} else {
			testFail("Loudspeaker is not ok.");
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "LoudspeakerTest";
	}

	@Override
	public String getCode() {
		return null;
	}

}
