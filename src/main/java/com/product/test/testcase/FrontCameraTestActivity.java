/*
 * Reuses the ACameraTestActivity flow and returns the constant CameraInfo.CAMERA_FACING_FRONT as
 * the camera id.
 */
package com.product.test.testcase;

import android.hardware.Camera.CameraInfo;

public class FrontCameraTestActivity extends ACameraTestActivity {

    @Override
    public int getCurrentCameraId() {
        return CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public String getName() {
        return "FrontCamera";
    }

    @Override
    public String getCode() {
        return null;
    }

}
