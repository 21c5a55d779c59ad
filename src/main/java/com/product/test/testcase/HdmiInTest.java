/*
 * Reuses the video-record test from AVideoRecordTestActivity, choosing camera 1 when Build.DEVICE
 * is n1030 or n1012 and camera 0 on every other device.
 */
package com.product.test.testcase;

import android.os.Build;

public class HdmiInTest extends AVideoRecordTestActivity {

    @Override
    public String getName() {
        return "HdmiInTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getCurrentCameraId() {
        boolean isHdmiCameraCurrent = android.os.Build.DEVICE.equals("n1030")
                || Build.DEVICE.equals("n1012");
        return isHdmiCameraCurrent ? 1 : 0;
    }

}
