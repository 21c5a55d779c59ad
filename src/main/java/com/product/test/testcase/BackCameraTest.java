/*
 * Video recording test for the back camera that uses id 1 on the "n1030" and "n1012" devices and 0
 * elsewhere, and names itself a front camera test when the device has a single camera.
 */
package com.product.test.testcase;

import android.hardware.Camera;
import android.os.Build;

public class BackCameraTest extends AVideoRecordTestActivity {

    @Override
    public int getCurrentCameraId() {
        if (Build.DEVICE.equals("n1030") || Build.DEVICE.equals("n1012")) {
            return 1;
        }
            return 0;
    }

    @Override
    public String getName() {
        int count = Camera.getNumberOfCameras();
        return (count == 1) ? "FrontCameraTest" : "BackCameraTest";
    }

    @Override
    public String getCode() {
        return null;
    }

}
