package com.product.test.testcase;

// SKELETON: behaviour still to be written.
public class CameraRecordingActivity extends ProductTest {
    int mCameraId;

    public CameraRecordingActivity() {
    }

    public CameraRecordingActivity(int cameraId) {
        mCameraId = cameraId;
    }

    @Override
    public String getName() {
        return "CameraRecording";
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
