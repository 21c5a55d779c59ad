/*
 * Camera test that uses the back-facing camera id and is named "Camera" on single-camera devices,
 * otherwise "BackCamera".
 */
package com.product.test.testcase;

import android.hardware.Camera;

public class MainCameraTest extends ACameraTestActivity {
	
	@Override
	public int getCurrentCameraId() {
		return  Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	@Override
	public String getName() {
		return Camera.getNumberOfCameras() == 1 ? "Camera" : "BackCamera";
	}

	@Override
	public String getCode() {	
		return null;
	}
}
