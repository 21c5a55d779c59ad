/*
 * Runs an interactive headset microphone test: it records from the mic, plays the recording back,
 * then lets the operator pass or fail. The plug receiver and setupView enable the start and pass
 * buttons only when a headset is present, except on models for which TestUtils.isRa0181 or
 * is4Kserial is true. startRecord starts a MediaRecorder and a once-a-second countdown carried by
 * RecordingHandler message 123. When the shared time counter drops below zero, the recorder is
 * stopped and playRecord starts a MediaPlayer with its own countdown on message 124; pass and fail
 * are enabled after that. onStop cancels recording, stops both media objects and deletes the
 * recording file.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;

import java.io.File;
import java.io.IOException;

/**
 * 传声器测试用例
 */
public class EarphoneMicTest extends ProductTest {
    /**
     * Start value of each countdown. A tick fires every second and a phase ends only once time is
     * below zero, so each phase shows 3, 2, 1, 0 and ends on the fifth tick, about five seconds
     * after it starts.
     */
    static final int RECODRDING_TIME = 3;

    TextView title;
    TextView content;
    TextView countdownView;
    Button startBtn;
    Button passButton;
    Button failButton;
    TextView unplug;
    VUMeter vuMeter;
    boolean isRecoding;
    boolean isRecordingFinish;
    boolean isPlayFinish;

    /**
     * Tracks the headset plug broadcast: state 1 enables start and pass and hides the unplug hint,
     * and any other state disables them unless the model skips the plug check. The broadcast is
     * sticky, so registering in onResume
     * delivers the current state at once.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", 0);
                int microphone = intent.getIntExtra("microphone", 0);
                if (state == 1) {// plug in
                    unplug.setVisibility(View.INVISIBLE);
                    passButton.setEnabled(true);
                    startBtn.setEnabled(true);
                } else if (!(TestUtils.isRa0181() || TestUtils.is4Kserial())) {
                    unplug.setVisibility(View.VISIBLE);
                    passButton.setEnabled(false);
                    startBtn.setEnabled(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mic_test);
        setupView();
    }

    /**
     * Countdown shared by recording and playback; each phase resets it to RECODRDING_TIME before
     * scheduling its first tick.
     */
    int time = RECODRDING_TIME;
    RecordingHandler mHandler = new RecordingHandler();

    /**
     * Message 123 ticks recording and message 124 ticks playback; each tick reschedules itself one
     * second later until time goes negative.
     */
    class RecordingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 123:
                if (time >= 0) {
                    reflash();
                } else {
                    // Stopping and releasing here finalizes the file before playRecord opens it.
                    isRecordingFinish = true;
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                    }
                    isRecoding = false;
                    playRecord();
                }
                break;
            case 124:
                if (time >= 0) {
                    reflash1();
                } else {
                    isPlayFinish = true;
                    // Both buttons are enabled only after a full record-and-play cycle, apart from
                    // the pass enabling done by the plug checks.
                    passButton.setEnabled(true);
                    failButton.setEnabled(true);
                    content.setText(R.string.play_record_finish);
                }
                break;
            }
        }
    }

    private void setupView() {
        title = (TextView) findViewById(R.id.title_m);
        title.setText(R.string.recording_test_lable);
        content = (TextView) findViewById(R.id.content_m);
        countdownView = (TextView) findViewById(R.id.content_m1);
        startBtn = (Button) findViewById(R.id.start_btn);
        startBtn.setText(R.string.start);
        startBtn.setEnabled(false);
        startBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRecord();
                    }
                });
        passButton = (Button) findViewById(R.id.pass_button);
        passButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        testPass("headset mic is ok.");
                    }
                });
        unplug = (TextView) findViewById(R.id.unlpug_hearset);
        unplug.setVisibility(View.VISIBLE);
        // These models skip the headset check, so start and pass are enabled at once; otherwise
        // pass waits for the plug broadcast.
        if (TestUtils.isRa0181() || TestUtils.is4Kserial()) {
            unplug.setVisibility(View.INVISIBLE);
            passButton.setEnabled(true);
            startBtn.setEnabled(true);
        } else {
            passButton.setEnabled(false);
        }
        failButton = (Button) findViewById(R.id.fail_button);
        failButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        testFail("headset mic test fail.");
                    }

                });
        vuMeter = (VUMeter) findViewById(R.id.vuMeter);
    }

    private void startRecord() {
        // Clearing pending ticks first keeps a second press from running two countdowns on the
        // shared time field.
        mHandler.removeMessages(123);
        mHandler.removeMessages(124);
        isRecordingFinish = false;
        time = RECODRDING_TIME;
        content.setText(R.string.recording);

        // The temporary file is created once and reused by later recordings. External storage is
        // used when writable, otherwise the internal path from TestUtils. If creation fails, the
        // method returns without recording or starting a countdown.
        if (mRecorderFile == null) {
            File dir = Environment.getExternalStorageDirectory();
            if (!dir.canWrite()) {
                dir = new File(TestUtils.getInternalStoregaPath());
            }
            try {
                mRecorderFile = File.createTempFile("micrecode", ".3gpp", dir);
            } catch (IOException e) {
                return;
            }
        }
        try {
            //don't need to start the same MediaRecorder twice
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            // Mic source, 3GPP container, AAC at 44100 Hz and 128000 bit/s. MediaRecorder requires
            // the output format before the encoder, and prepare before start.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(128000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecorderFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start(); // Recording is now started
            vuMeter.setRecorder(mRecorder);
        } catch (Exception e) {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            e.printStackTrace();
        }
        // Reached whether or not setup succeeded; after a failure mRecorder is null, so the
        // handler skips its stop step.
        isRecoding = true;

        Message msg = new Message();
        msg.what = 123;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Shows the current value, decrements it afterwards, and queues the next recording tick;
     * reflash1 does the same for playback.
     */
    public void reflash() {
        countdownView.setText(time-- + "");

        Message msg = new Message();
        msg.what = 123;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    public void reflash1() {
        countdownView.setText(time-- + "");

        Message msg = new Message();
        msg.what = 124;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private File mRecorderFile;

    /**
     * Any previous player is released first, and the countdown is reset and started only after
     * start succeeds.
     */
    private void playRecord() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mRecorderFile.getAbsolutePath());
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.prepare();
            mPlayer.start();
            content.setText(R.string.playing_record);
            time = RECODRDING_TIME;
            Message msg = new Message();
            msg.what = 124;
            mHandler.sendMessageDelayed(msg, 1000);
        } catch (IllegalStateException e) {
            // On failure the player is released and no playback tick is sent, so pass and fail
            // keep their current state.
            mPlayer.release();
            mPlayer = null;
            e.printStackTrace();
        } catch (IOException e) {
            mPlayer.release();
            mPlayer = null;
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The plug broadcast is received only while resumed, paired with the unregister in
        // onPause.
        registerReceiver(mReceiver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(123);
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
                // catching it lets the recorder still be released.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }

        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (mRecorderFile != null && mRecorderFile.exists()) {
            // mRecorderFile keeps its path after the delete, so a later startRecord records to the
            // same path instead of creating a new temporary file.
            mRecorderFile.delete();
        }
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    protected void handleComfirm(Intent intent) {
        super.handleComfirm(intent);
        // Reports through the pass or fail path according to the inherited isTestPass flag.
        if (isTestPass) {
            testPass("EarphoneMic is Ok.");
        } else {
            testFail("EarphoneMic is not ok.");
        }
    }

    @Override
    public String getName() {
        return "EarphoneMicTest";
    }

    @Override
    public String getCode() {
        return null;
    }

}
