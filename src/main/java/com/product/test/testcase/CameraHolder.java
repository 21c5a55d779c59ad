package com.product.test.testcase;

import android.os.Handler;

/** Holds the one open camera of the app. */
public class CameraHolder {
    private static CameraHolder sHolder;
    private CameraManager.CameraProxy mCameraDevice;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    /** Returns null, after the callback has been told why, when the camera can't be opened. */
    public synchronized CameraManager.CameraProxy open(Handler handler, int cameraId, CameraManager.CameraOpenErrorCallback cb) {
        release();
        mCameraDevice = CameraManagerFactory.getCameraManager().cameraOpen(handler, cameraId, cb);
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice != null) {
            mCameraDevice.release();
            mCameraDevice = null;
        }
    }
}
