/*
 * Manual HDMI output check driven by the HDMI_PLUGGED broadcast, which is received only while the
 * activity is resumed. A plug event starts a bundled raw video looping and enables the pass
 * button. An unplug event stops playback and disables it again. The operator ends the test with
 * the pass or fail button, and handleComfirm can also end it from the inherited isTestPass flag.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.product.test.R;

public class HdmiTest extends ProductTest {

	private TextView mScroller;
	private VideoView mVideoView;
	private Button mPassButton;
	private Button mFailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hdmi_test_activity);

		mScroller = (TextView) findViewById(R.id.text_scroller);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mPassButton = (Button) findViewById(R.id.pass_button);
		// Stays disabled until a plug event arrives, so the operator cannot press pass before a
		// display is connected.
		mPassButton.setEnabled(false);
		mPassButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testPass("");
			}
		});

		mFailButton = (Button) findViewById(R.id.fail_button);
        // Failing is allowed at any time, plugged or not.
        mFailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                testFail("");
            }
        });
	}

	@Override
	protected void handleComfirm(Intent intent) {
		super.handleComfirm(intent);
		// Reads the inherited flag after the base class has handled the intent.
		if (isTestPass) {
			testPass("HDMI is Ok.");
		} else {
			testFail("HDMI is not ok.");
		}	
	}

	private BroadcastReceiver mHdmiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.HDMI_PLUGGED".equals(action)) {
				// An event without the state extra counts as plugged.
				boolean state = intent.getBooleanExtra("state", true);
				if (state) {
					startPlayVideo();
					mPassButton.setEnabled(true);
					mScroller.setText(getString(R.string.hdmi_test_message));
				} else {
					stopPlayVideo();
					mPassButton.setEnabled(false);
					mScroller.setText(getString(R.string.hdmi_plugin));
				}
			}
		}
	};

	protected void stopPlayVideo() {
		try {
			// Errors are printed and swallowed so onPause still completes.
			mVideoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void startPlayVideo() {
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.start();
			}
		});
		mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/"
				+ R.raw.test));
		// On completion the whole setup runs again, reloading the URI and restarting, so the video
		// loops.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				startPlayVideo();
			}
		});
		mVideoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mHdmiReceiver, new IntentFilter("android.intent.action.HDMI_PLUGGED"));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Playback stops whenever the activity leaves the
		// foreground.
		unregisterReceiver(mHdmiReceiver);
		stopPlayVideo();
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "HdmiTest";
	}
	@Override
	public String getCode() {
		return null;
	}

}
