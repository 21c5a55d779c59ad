package com.product.test.testcase;

/**
 * Lazily creates a single CameraManagerImpl on first call and returns it on every later call.
 */
public class CameraManagerFactory {

    private static CameraManagerImpl mCameraManagerImpl = null;

    public static CameraManager getCameraManager() {
        if (mCameraManagerImpl == null) {
            mCameraManagerImpl = new CameraManagerImpl();
        }
        return mCameraManagerImpl;
    }
}
