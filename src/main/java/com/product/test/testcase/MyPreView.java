package com.product.test.testcase;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** Camera preview surface: setCamera binds a camera and shows it once the surface exists. */
public class MyPreView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "MyPreView";
    private Camera mCamera;
    private boolean mSurfaceReady;

    public MyPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** null stops the preview of the current camera, which the caller then releases. */
    public void setCamera(Camera camera) {
        if (mCamera != null && camera == null) {
            mCamera.stopPreview();
        }
        mCamera = camera;
        startPreview();
    }

    /** Binds another camera; the caller starts its preview. */
    public void switchCamera(Camera camera) {
        mCamera = camera;
        if (camera != null && mSurfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.e(TAG, "setPreviewDisplay fail", e);
            }
        }
    }

    private void startPreview() {
        if (mCamera != null && mSurfaceReady) {
            switchCamera(mCamera);
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
