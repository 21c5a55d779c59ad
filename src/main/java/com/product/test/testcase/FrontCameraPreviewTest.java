package com.product.test.testcase;

import android.os.Build;

public class FrontCameraPreviewTest extends CameraPreviewTest {
    @Override
    int getCameraId() {
        // On devices "n1030" and "n1012" the back camera uses id 1, so the front one is 0.
        if (Build.DEVICE.equals("n1030") || Build.DEVICE.equals("n1012")) {
            return 0;
        }
            return 1;
    }

    @Override
    public String getName() {
        return "FrontCameraPreview";
    }
}
