/*
 * Runs a recording check for one camera. onCreate reads the camera id and wires the buttons.
 * onResume opens the camera, and preview starts once both the camera and the surface exist.
 * Recording unlocks the camera into a MediaRecorder capped at MAX_DURATION_MS. The recorder's
 * max-duration notice ends the clip, which relocks the camera and enables play and pass. Any open,
 * start, stop or recorder error ends the test as failed. onPause releases the recorder and camera,
 * and onDestroy deletes the clip.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.product.test.R;

import java.io.File;

/**
 * Records a short clip with the camera given by the "camera_id" extra (0 back, 1 front) and plays
 * it back. Pass is enabled once a clip has been recorded; the operator judges it.
 */
public class CameraRecordingActivity extends ProductTest implements SurfaceHolder.Callback,
        MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    private static final String TAG = CameraRecordingActivity.class.getSimpleName();
    /**
     * When the extra is absent, onCreate falls back to the current mCameraId, which is 0 (back)
     * for the no-argument constructor.
     */
    private static final String EXTRA_CAMERA_ID = "camera_id";
    /** Length of the clip; the recorder reports MAX_DURATION_REACHED when it is over. */
    private static final int MAX_DURATION_MS = 5000;
    int mCameraId;
    Camera mCamera;
    MediaRecorder mRecorder;
    private SurfaceHolder mHolder;
    /**
     * Set and cleared by the surface callbacks. startPreview needs both this flag and an open
     * camera.
     */
    private boolean isSurfaceReady = false;
    private VideoView mVideoView;
    private Button mRecordButton;
    private Button mPlayButton;
    private Button mPassButton;
    private TextView mTimeCount;
    private File mVideoFile;

    public CameraRecordingActivity() {
    }

    /**
     * Stores the id both in the field and in an intent, so onCreate reads the same value whichever
     * is consulted.
     */
    public CameraRecordingActivity(int cameraId) {
        mCameraId = cameraId;
        setIntent(new Intent().putExtra(EXTRA_CAMERA_ID, cameraId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which names the result file after getName().
        mCameraId = getIntent().getIntExtra(EXTRA_CAMERA_ID, mCameraId);
        super.onCreate(savedInstanceState);
        // One file per camera id in the cache directory. Each new recording writes to it again.
        mVideoFile = new File(getCacheDir(), "CameraRecording_" + mCameraId + ".mp4");
        setContentView(R.layout.activity_video_recording);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mTimeCount = (TextView) findViewById(R.id.time_count);
        mRecordButton = (Button) findViewById(R.id.recordButton);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecording();
            }
        });
        mPlayButton = (Button) findViewById(R.id.playButton);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setVideoPath(mVideoFile.getAbsolutePath());
                mVideoView.start();
            }
        });
        mPassButton = (Button) findViewById(R.id.pass_button);
        // Pass stays disabled until stopRecording finishes a clip with data.
        mPassButton.setEnabled(false);
        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPass("camera " + mCameraId + " recording is ok");
            }
        });
        findViewById(R.id.fail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFail("camera " + mCameraId + " recording is not ok");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // On failure mCamera stays null, so the record button does nothing (startRecording
            // returns early) until a later resume opens the camera.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + mCameraId + " fail", e);
            testFail(getString(R.string.camera_open_fail) + " id=" + mCameraId);
            return;
        }
        // If the surface isn't created yet this does nothing, and surfaceCreated starts the
        // preview later.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording cut off by pause is released without stop(), so Pass does not become enabled
        // for that clip.
        if (mRecorder != null) {
            releaseRecorder();
        }
        mVideoView.stopPlayback();
        if (mCamera != null) {
            // The camera is released on every pause so it can be opened again in onResume.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoFile.delete();
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated. Whichever of the two comes second actually
        // starts the preview.
        if (mCamera != null && isSurfaceReady) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "start preview fail", e);
            }
        }
    }

    private void startRecording() {
        if (mCamera == null) {
            return;
        }
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.GONE);
        try {
            // MediaRecorder can use the camera only after the app unlocks it. The setters that
            // follow keep the order MediaRecorder requires: sources, then profile, then output
            // file, then prepare and start.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // The low-quality profile for this camera sets the output format, encoders, frame size
            // and bit rates in one call.
            mRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW));
            mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            // After 5000 ms the recorder reports MAX_DURATION_REACHED to onInfo, which calls
            // stopRecording.
            mRecorder.setMaxDuration(MAX_DURATION_MS);
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.setOnInfoListener(this);
            mRecorder.setOnErrorListener(this);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start recording fail", e);
            releaseRecorder();
            testFail("start recording fail. " + e.getMessage());
            return;
        }
        // Record and play are disabled while recording, so a second recorder can't be started over
        // the first.
        mRecordButton.setEnabled(false);
        mPlayButton.setEnabled(false);
        mTimeCount.setText(R.string.recording);
    }

    /** Ends the clip; a recorder that got no data throws from stop(), which fails the test. */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop recording fail", e);
            releaseRecorder();
            testFail("recording has no data. " + e.getMessage());
            return;
        }
        releaseRecorder();
        mTimeCount.setText("");
        mRecordButton.setEnabled(true);
        mPlayButton.setEnabled(true);
        mPassButton.setEnabled(true);
    }

    private void releaseRecorder() {
        // lock() hands the camera back from the recorder to the activity, so preview can continue
        // and a later recording can unlock it again.
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored, so only the duration limit ends a clip.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        releaseRecorder();
        testFail("recording error. what=" + what + " extra=" + extra);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is not stopped here. onPause stops it and releases the camera.
        isSurfaceReady = false;
    }

    @Override
    public String getName() {
        // Any id other than 1 is named as the back camera. super.onCreate relies on this name,
        // which is why the id is read first.
        return mCameraId == 1 ? "CameraRecording_Front" : "CameraRecording_Back";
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
