/*
 * Runs a speaker-and-microphone check in which the operator listens and then presses pass or fail.
 * A looping bundled sound plays while the microphone records into a file in internal storage. When
 * recording ends, that file is played back in a loop. onCreate prepares a recorder and a player,
 * and onResume recreates whichever one onPause released before calling startTest. startTest
 * schedules the recorder start, the player start and a STOP_RECORDING message. That message stops
 * both objects and starts playback of the recording. mRecorder, mPlayer and mRecodedFile are
 * shared by all these steps, and a null field means the object has been released.
 */
package com.product.test.testcase;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.IOException;

public class LoudspeakerRecordingTest extends ProductTest {

    /**
     * Key of an optional int intent extra holding the recording length in seconds.
     */
    private static final String EXTRA_RECORDING_DURATION = "duration";
    private MediaRecorder mRecorder;
    private static final String RECORDED_FILE_NAME = "LoudspeakerRecording.aac";
    private File mRecodedFile; // recorded file in internal storage.
    private MediaPlayer mPlayer;
    /**
     * Message codes handled by mHandler.
     */
    private static final int STOP_RECORDING = 0;
    private static final int STOP_PLAYING = 1;

    /**
     * Seconds of recording, turned into milliseconds in startTest.
     */
    private int mRecordingDuration = 5;
    private static final int STOP_PLAY_DELAY_MS = 5000;

    TextView mTestInfo;

    /**
     * Runs the two start runnables, kept apart from mHandler so onPause can cancel each posted
     * callback by reference.
     */
    private Handler mPlayHandler = new Handler();
    /**
     * Ends the recording phase and switches to playback of what was captured.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STOP_RECORDING:
                // The recorder is stopped first so the file is finalized before a player opens it;
                // stopPlay releases the resource player and nulls mPlayer before
                // startPlayRecording assigns a new one.
                stopRecording();
                stopPlay();
                Utils.executeComand("left_speaker.sh");
                startPlayRecording(mRecodedFile);
                mTestInfo.setText(R.string.soud_recording_test_playing_recording);
                break;
            case STOP_PLAYING:
                stopPlay();
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set music stream volume;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to index 14 with flags 0, so no volume UI is shown.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 14, 0);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_RECORDING_DURATION)) {
            // getIntExtra's default of 5 applies only if the extra has a non-int value.
            mRecordingDuration = intent.getIntExtra(EXTRA_RECORDING_DURATION, 5);
        }
        setContentView(R.layout.soud_recording_test);
        mTestInfo = (TextView) findViewById(R.id.soud_recording_test_info);

        Button pass_button = (Button) findViewById(R.id.pass_button);
        pass_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                testPass("speaker and mic is ok");
            }
        });
        Button fail_button = (Button) findViewById(R.id.fail_button);
        fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                testFail("speaker and mic is NOT ok");
            }
        });
        // A failure is reported but onCreate continues, so onResume still runs startTest.
        boolean initOk = initRecoding();
        if (!initOk) {
            testFail("init mediaRecorder error");
        }
        try {
            // Passing null selects the raw resource; the player is only prepared here and started
            // later by mPlayRunnable.
            initOk = startPlay(null);
            if (!initOk) {
                testFail("init mediaPlayer error");
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a looping player on the given file and starts it at once; any error is only printed
     * and nothing is returned.
     */
    protected void startPlayRecording(File file) {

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

    @Override
    protected void onResume() {
        super.onResume();
        // After onPause both fields are null, so resuming rebuilds both objects and repeats the
        // whole test; on the first resume, the objects from onCreate are reused.
        if (mRecorder == null) {
            initRecoding();
        }
        if (mPlayer == null) {
            startPlay(null);
        }
        startTest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending starts and the stop message so none of them fires after the objects
        // below are released.
        mPlayHandler.removeCallbacks(mPlayRunnable);
        mPlayHandler.removeCallbacks(mRecordingRunnable);
        mHandler.removeMessages(STOP_RECORDING);
        stopRecording();
        stopPlay();
        // Runs a different script from the ones used during the test, on every pause.
        Utils.executeComand("left_right_speaker.sh");
    }

    /*
     * start recording and playing.
     */
    Runnable mRecordingRunnable = new Runnable() {

        @Override
        public void run() {
            // mRecorder is null if onPause released it or init threw before assignment.
            if (mRecorder != null) {
                mRecorder.start();
            } else {
                Log.e(TEST_TAG, "media recorder is null");
            }

        }
    };

    Runnable mPlayRunnable = new Runnable() {

        @Override
        public void run() {
            // Fires about 490 ms after the recorder starts, so the recording holds a short silent
            // lead-in before the sound.
            if (mPlayer != null) {
                mPlayer.start();
                Utils.executeComand("right_speaker.sh");
            } else {
                Log.e(TEST_TAG, "media player is null");
            }

        }
    };

    private void startTest() {
        mTestInfo.setText(R.string.soud_recording_test_playing_from_left_speaker);

        // force to use right speaker.
        Utils.executeComand("right_speaker.sh");

        // Timing with the default 5 s: recorder at 10 ms, player at 500 ms, STOP_RECORDING at 5000
        // ms, which gives about 4.5 s of captured sound.
        mPlayHandler.postDelayed(mPlayRunnable, 500);
        mPlayHandler.postDelayed(mRecordingRunnable, 10);

        Message msg = new Message();
        msg.what = STOP_RECORDING;
        mHandler.sendMessageDelayed(msg, mRecordingDuration * 1000);
    }

    private boolean initRecoding() {
        boolean initOk = true;
        // An existing file is replaced by a new empty one; if there is none, the recorder creates
        // it on output.
        mRecodedFile = new File(TestUtils.getInternalStoregaPath(), RECORDED_FILE_NAME);
        if (mRecodedFile.exists()) {
            mRecodedFile.delete();
            try {
                mRecodedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this call order: source, output format, encoder and its
            // settings, output file, then prepare; breaking it throws, and the catch below turns
            // that into false.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioSamplingRate(44100);
            // Evaluates to 128000 bits per second.
            mRecorder.setAudioEncodingBitRate(96000 * 4 / 3);
            mRecorder.setOutputFile(mRecodedFile.getAbsolutePath());
            mRecorder.prepare();
        } catch (Exception e) {
           e.printStackTrace();
            initOk = false;
        }
        return initOk;
    }

    /**
     * stop throws a RuntimeException if it is called before start or before any data arrived;
     * catching it lets release and the null reset still run.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Prepares but does not start a looping player, from the descriptor if one is given, otherwise
     * from the raw resource; it returns false on any exception.
     */
    private boolean startPlay(AssetFileDescriptor afd) {
            try {
                    mPlayer = new MediaPlayer();
                    if (afd != null) {
                            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                            afd.getLength());
                    } else {
                            Uri uri = Uri.parse("android.resource://" + getPackageName()
                                            + "/" + R.raw.nyan);
                            mPlayer.setDataSource(this, uri);
                    }
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setLooping(true);
                    mPlayer.prepare();
                    return true;
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return false;
    }

    private boolean initPlayer(File file) {
        boolean initOk = true;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(file.getAbsolutePath());
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setLooping(true);
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TEST_TAG, "inti mediaplayer error"+e.getMessage());
            initOk = false;
        }
        return initOk;
    }

    /**
     * mPlayer is cleared after release, so a resumed test never starts a released player.
     */
    private void stopPlay() {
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

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {

        return "LoudspeakerRecording";
    }

    @Override
    public String getCode() {
        return null;
    }

    /**
     * Acts only when the intent carries "passed"; a missing or empty "result" is replaced by "Test
     * Pass" or "Test Fail" to match the flag.
     */
    @Override
    protected void handleComfirm(Intent intent) {
        if (intent.hasExtra("passed")) {
            isTestPass = intent.getBooleanExtra("passed", false);
            mResult = intent.getStringExtra("result");
            if (isTestPass) {
                mResult = TextUtils.isEmpty(mResult) ? "Test Pass" : mResult;
                testPass(mResult);
            } else {
                mResult = TextUtils.isEmpty(mResult) ? "Test Fail" : mResult;
                testFail(mResult);
            }
        }
    }
}
