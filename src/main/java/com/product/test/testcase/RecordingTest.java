/*
 * Microphone test. A recording phase captures mRecordTime seconds from the mic into a fixed 3GP
 * file, then a playback phase of the same length plays it back. The operator judges the result
 * with the pass or fail buttons or a confirmation broadcast. Each phase is a MyCountDownTimer
 * whose constructor starts the recorder or the player, and whose onFinish chains recording into
 * playback. mRecorder, mPlayer and mRecorderFile are shared by the timers, the stop helpers and
 * onStop.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;

import java.io.File;
import java.io.IOException;

public class RecordingTest extends ProductTest {
    private static final String EXTRA_IMMEDIATELY = "immediately";
    private static final String EXTRA_RECORD_TIME = "record_time";
    static final String RECORDE_PATH = "/mnt/sdcard/mictest.3gp";
    static final int RECODRDING_TIME = 5;
    private MediaRecorder mRecorder;
    VUMeter vuMeter;
    private MediaPlayer mPlayer;
    private File mRecorderFile;
    TextView title;
    TextView content;
    TextView countdownView;
    Button startBtn;
    private Button passButton;
    private Button failButton;
    boolean isRecoding;
    boolean isImmediatelyRecording = false;
    private int mRecordTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isImmediatelyRecording = intent.getBooleanExtra(EXTRA_IMMEDIATELY, false);
        // Phase length in seconds, 5 by default. Both phases last this long, so a full run takes
        // twice this.
        mRecordTime = intent.getIntExtra(EXTRA_RECORD_TIME, RECODRDING_TIME);
        setContentView(R.layout.mic_test);
        setupView();
        mPlayer = new MediaPlayer();
        if (isImmediatelyRecording) {
            // With the immediately extra set, recording starts without waiting for the start
            // button.
            new MyCountDownTimer(mRecordTime * 1000l, 1000l, 0).start();
        }
    }

    private void setupView() {

        title = (TextView) findViewById(R.id.title_m);
        title.setText(R.string.recording_test_lable);

        content = (TextView) findViewById(R.id.content_m);
        countdownView = (TextView) findViewById(R.id.content_m1);

        startBtn = (Button) findViewById(R.id.start_btn);
        startBtn.setText(R.string.start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyCountDownTimer(mRecordTime * 1000l, 1000l, 0).start();
            }
        });
        passButton = (Button) findViewById(R.id.pass_button);
        passButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                testPass("micphone is ok!");
            }
        });

        failButton = (Button) findViewById(R.id.fail_button);
        failButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                testFail("micphone is not ok!");

            }
        });

        vuMeter = (VUMeter) findViewById(R.id.vuMeter);

        findViewById(R.id.unlpug_hearset).setVisibility(View.INVISIBLE);
    }

    /**
     * The work happens in the constructor, not in start(). Creating a timer disables the start
     * button and begins recording for type 0 or playback for type 1 at once; any other type only
     * disables the button.
     */
    class MyCountDownTimer extends CountDownTimer {
        private static final int TYPE_RECORDING = 0;
        private static final int TYPE_PLAYBACK = 1;
        private long mFuture;
        private long mInterval;
        boolean isRecording = false;
        boolean isPlayback = false;
        private int mCountDownType = -1;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, int type) {
            super(millisInFuture, countDownInterval);
            mFuture = millisInFuture;
            mInterval = countDownInterval;
            mCountDownType = type;
            startBtn.setEnabled(false);
            switch (mCountDownType) {
                case TYPE_RECORDING:
                    content.setText(R.string.recording);
                    startRecord();
                    break;
                case TYPE_PLAYBACK:
                    content.setText(R.string.playing_record);
                    playRecord();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 4999 ms shows as 4s.
            countdownView.setText(millisUntilFinished / 1000l + "s");
        }

        @Override
        public void onFinish() {
            // After recording, the playback timer created next disables the button again at once,
            // so it stays usable only after playback ends.
            startBtn.setEnabled(true);
            if (mCountDownType == TYPE_RECORDING) {
                new MyCountDownTimer(mRecordTime * 1000l, 1000l, 1).start();
            } else if (mCountDownType == TYPE_PLAYBACK) {
                content.setText("Test Finish");
                countdownView.setText("");
            }
        }
    }

    private void startRecord() {
        // Removes the previous run's file before recording to the same path.
        if (mRecorderFile != null) {
            mRecorderFile.delete();
        }

        mRecorderFile = new File(RECORDE_PATH);
        try {
            // An earlier recorder is released so it gives up the microphone before a new one
            // claims it.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source before format, format before file and
            // encoder, and all of them before prepare and start; changing it throws
            // IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(RECORDE_PATH);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.prepare();
            mRecorder.start();
            // trigger the vuMeter to show the amplitude
            vuMeter.setRecorder(mRecorder);
        } catch (Exception e) {
            try {
                // stop on a recorder that never started throws IllegalStateException, which is
                // caught so release still runs.
                mRecorder.stop();
            } catch (IllegalStateException stopError) {
                stopError.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            e.printStackTrace();
        }
    }

    private void playRecord() {
        // Stopping the recorder first completes the 3GP file before the player opens it, and it
        // also drops any earlier player.
        stop();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(RECORDE_PATH);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalStateException e) {
            releasePlayer();
            e.printStackTrace();
        } catch (IOException e) {
            releasePlayer();
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the activity ends recording and playback and deletes the recording from storage.
        stop();
        if (mRecorderFile != null && mRecorderFile.exists()) {
            mRecorderFile.delete();
        }
    }

    /**
     * Unlike stopRecord, this resets before releasing and clears the field even when stop throws.
     */
    public void releaseRecoder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mRecorder = null;
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.reset();
                mPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
    }

    /**
     * The receiver only delivers ACTION_CONFIRM_RESULT, so every confirmation ends the test. A
     * broadcast without the passed extra keeps isTestPass at its earlier value, false by default,
     * and so fails.
     */
    @Override
    protected void handleComfirm(Intent intent) {
        super.handleComfirm(intent);
        if (isTestPass) {
            testPass("Micphone is Ok.");
        } else {
            testFail("Micphone is not ok.");
        }
    }

    @Override
    public int getTimeout() {
        // 0 means no automatic timeout unless the launching intent supplies one.
        return 0;
    }

    @Override
    public String getName() {
        return "MicTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    public void stop() {
        // Recording is stopped before playback, the order that playRecord relies on.
        stopRecord();
        stopPlayback();
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
    }

    public void stopRecord() {
        if (mRecorder != null) {
            try {
                // Stop recording data.
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

}
