/*
 * Runs FrontCameraPreviewTest under PRODUCTION with a back camera as id 0 and a front camera as id
 * 1. The preview is opened on the front camera once its TextureView reports a surface. The first
 * step's instruction is shown, and a fail click there cancels with the step-1 reason. Results are
 * cleared afterwards.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.textureAvailable;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;
import android.view.TextureView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FrontCameraPreviewTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("FrontCameraPreview");
    }

    @Test
    public void frontCameraFailsOnItsPictureStep() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        FrontCameraPreviewTest test = Robolectric.buildActivity(FrontCameraPreviewTest.class,
                launch(new FrontCameraPreviewTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // Preview only begins once the texture reports it is available, so the camera-id check has
        // to come after this call.
        textureAvailable((TextureView) test.findViewById(R.id.VideoSurfaceView));
        // The front-facing camera is id 1, so opening id 1 shows the activity picked the camera by
        // its facing, not the first one.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(test.getString(R.string.FC_Test1), text(test, R.id.VideoTextViewFrontRearCamera));

        // Failing on step 1 writes the message "FAIL in step 1 : Visual Inspection and
        // Uniformity", ending in a newline.
        test.mFailButton.performClick();
        assertVerdict(test, Activity.RESULT_CANCELED, "FAIL in step 1 : Visual Inspection and Uniformity\n",
                "FrontCameraPreview", TestCommon.TEST_TYPE.PRODUCTION);
    }
}
