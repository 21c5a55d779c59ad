/*
 * Back camera preview test that uses camera 1 on the "n1030" and "n1012" devices and camera 0
 * elsewhere, and names itself a front preview when only one camera exists.
 */
package com.product.test.testcase;

import android.hardware.Camera;
import android.os.Build;

public class BackCameraPreviewTest extends CameraPreviewTest {
    @Override
    int getCameraId() {
        if (Build.DEVICE.equals("n1030") || Build.DEVICE.equals("n1012")) {
            return 1;
        }
            return 0;
    }

    @Override
    public String getName() {
        int count = Camera.getNumberOfCameras();
        return (count == 1) ? "FrontCameraPreview" : "BackCameraPreview";
    }
}
