/*
 * Opens a camera and runs its preview on either a SurfaceView or a TextureView, depending on which
 * constructor is used. The constructor registers a listener on the view, so the camera opens when
 * the surface becomes available and closes when it is destroyed. Opening goes through the shared
 * CameraHolder instance with mHandler, caches the parameters, posts CAMERA_OPEN_DONE and starts
 * the preview. Teardown stops the preview, drops pending messages and releases the camera through
 * the same holder. MainHandler runs on the main looper and sets the public mOpenCameraFail and
 * mCameraDisabled flags when it receives the matching messages.
 */
package com.product.test.testcase;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.WindowManager;

public class CameraHelper {
    private static final String TAG = CameraHelper.class.getSimpleName();

	/**
	 * Message codes for MainHandler; the handleMessage switch matches them by value, so each must
	 * stay unique.
	 */
	private static final int CAMERA_DISABLED = 10;
    private static final int OPEN_CAMERA_FAIL = 9;
    private static final int CAMERA_OPEN_DONE = 8;
    private static final int FIRST_TIME_INIT = 2;
    private static final int CLEAR_SCREEN_DELAY = 3;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
	private static final int SWITCH_CAMERA = 6;
    private static final int SWITCH_CAMERA_START_ANIMATION = 7;
    private static final int SETUP_PREVIEW = 1;
    private static final int SHOW_TAP_TO_FOCUS_TOAST = 5;
    private static final int SWITCH_TO_GCAM_MODULE = 11;
    private static final int SAVE_TASK_MEMORY_LIMIT = 20 * 1024 * 1024;
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    SurfaceView mSurfaceView;
    TextureView mTextureView;
    // SurfaceTexture will be null if there is still no view available.
    SurfaceTexture mSurfaceTexture;
    SurfaceHolder mSurfaceHolder;
    private Activity mActivity;
    MainHandler mHandler = new MainHandler();
    private int mCameraId = -1;
    private boolean isPreviewByTextureView = false;
    private boolean isPreviewBySurfaceView = false;
    private Camera.Parameters mParameters;
    /**
     * Set on the main thread when an OPEN_CAMERA_FAIL message arrives; callers can poll it to
     * learn that opening failed.
     */
    public boolean mOpenCameraFail = false;

    public boolean mCameraDisabled = false;
    private long mMemoryUse;
    Camera.ErrorCallback mErrorCallback;

    /**
     * Null until prepareCamera succeeds and again after closeCamera, which makes the preview
     * methods do nothing in between.
     */
    CameraManager.CameraProxy mCameraDevice;
    CameraManager.CameraOpenErrorCallback mOpenErrorCallback;

    public CameraHelper(Activity activity, int cameraId,
            SurfaceView surfaceView, CameraManager.CameraOpenErrorCallback cb,
            Camera.ErrorCallback errorCallback) {
        mActivity = activity;
        mCameraId = cameraId;
        mSurfaceView = surfaceView;
        // Preview can't start until surfaceCreated fires, because the camera is opened only from
        // that callback.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
        mOpenErrorCallback = cb;
        mErrorCallback = errorCallback;

        // Exactly one of the two preview flags is true, and startPreview uses it to choose between
        // the texture and the holder.
        isPreviewByTextureView = false;
        isPreviewBySurfaceView = true;
    }

    public CameraHelper(Activity activity, int cameraId,
            TextureView textureView, CameraManager.CameraOpenErrorCallback cb,
            Camera.ErrorCallback errorCallback) {
        mActivity = activity;
        mCameraId = cameraId;
        mTextureView = textureView;
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mOpenErrorCallback = cb;
        mErrorCallback = errorCallback;

        isPreviewByTextureView = true;
        isPreviewBySurfaceView = false;
    }

    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Cleared first so a startPreview call arriving later returns early instead of using a
            // dead texture.
            mSurfaceTexture = null;
            stopPreview();
            mHandler.removeCallbacksAndMessages(null);
            closeCamera();
            // Returning true tells TextureView that the SurfaceTexture may be released now that
            // the camera no longer renders into it.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                int height) {
            // The texture is stored before prepareCamera runs, because startPreview needs it.
            mSurfaceTexture = surface;
            prepareCamera();
        }
    };

    SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        public void surfaceDestroyed(SurfaceHolder holder) {
            stopPreview();
            // Clearing pending messages means a queued CAMERA_OPEN_DONE or similar isn't handled
            // after the camera is closed.
            mHandler.removeCallbacksAndMessages(null);
            closeCamera();
        }

        public void surfaceCreated(SurfaceHolder holder) {
            prepareCamera();
        }

        public void surfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {

        }
    };

    public CameraManager.CameraProxy getCamera() {
        return mCameraDevice;
    }

    public Handler getHandler() {
        return mHandler;
    }

    private boolean prepareCamera() {
        // Errors during opening are reported through mOpenErrorCallback; a null result ends
        // preparation without starting a preview.
        mCameraDevice = CameraHolder.instance().open(mHandler, mCameraId,
                mOpenErrorCallback);
        if (mCameraDevice == null) {
            Log.e(TAG, "get Cameradevice return null");
            return false;
        }

        mParameters = mCameraDevice.getParameters();
        // Queued rather than handled directly, so onCameraOpened runs on the main looper after the
        // current callback returns.
        mHandler.sendEmptyMessage(CAMERA_OPEN_DONE);
        startPreview();

        return true;
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            // The error callback is removed before release so no error is reported for a camera
            // this helper has given up.
            mCameraDevice.setErrorCallback(null);
            CameraHolder.instance().release();
        }
        // Nulled in every case so later calls see that no camera is open.
        mCameraDevice = null;
    }

    public void startPreview() {
        if (mCameraDevice != null) {
            // Set again on every start, because closeCamera clears it.
            mCameraDevice.setErrorCallback(mErrorCallback);
            if (isPreviewByTextureView) {
                if (mSurfaceTexture == null) {
                    Log.w(TAG, "startPreview: surfaceTexture is not ready.");
                    return;
                }
                mCameraDevice.setPreviewTexture(mSurfaceTexture);

                mCameraDevice.startPreview();
            } else if (isPreviewBySurfaceView) {
                if (mSurfaceHolder == null) {
                    Log.w(TAG, "startPreview: SurfaceHolder is not ready.");
                    return;
                }
                mCameraDevice.setPreviewDisplay(mSurfaceHolder);
                mCameraDevice.startPreview();
            } else {
                Log.e(TAG,
                        "startPreview: not use TextureView or SurfaceView. isPreviewByTextureView = "
                                + isPreviewByTextureView
                                + ", isPreviewBySurfaceView = " + isPreviewBySurfaceView);
            }
        }
    }
    
    private void stopPreview() {
        if (mCameraDevice != null) {
            mCameraDevice.stopPreview();
        }
    }
    
    private class MainHandler extends Handler {
        public MainHandler() {
            // Bound to the main looper so window changes such as clearing FLAG_KEEP_SCREEN_ON
            // happen on the UI thread, wherever the helper is built.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SETUP_PREVIEW: {
                    setupPreview();
                    break;
                }

                case CLEAR_SCREEN_DELAY: {
                    
                    // Lets the screen turn off again by removing the keep-screen-on window flag.
                    mActivity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                case FIRST_TIME_INIT: {
                    initializeFirstTime();
                    break;
                }

                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    setCameraParametersWhenIdle(0);
                    break;
                }

                case SHOW_TAP_TO_FOCUS_TOAST: {
                    showTapToFocusToast();
                    break;
                }
                case SWITCH_CAMERA: {
                    
                    switchCamera();
                    break;
                }

                case CAMERA_OPEN_DONE: {
                    
                    onCameraOpened();
                    break;
                }

                case OPEN_CAMERA_FAIL: {
                    
                    mOpenCameraFail = true;
                    break;
                }

                case CAMERA_DISABLED: {
                    
                    mCameraDisabled = true;
                    break;
                }
            }
        }

        private void setupPreview() {
        }

        private void initializeFirstTime() {
        }

       private void setCameraParametersWhenIdle(int additionalDelay) {
        }

        private void showTapToFocusToast() {
        }

        private void switchCamera() {
        }

        private void onCameraOpened() {
        }
    }
    
    
}
