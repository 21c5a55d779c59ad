/*
 * Starts MainCameraTest with a back camera at id 0 and a front camera at id 1, and checks that it
 * opens the back one. It is expected to set the preview size and the recording hint. An operator
 * pass then writes the BackCamera verdict with an empty detail.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.cameraParameters;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainCameraTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("BackCamera");
    }

    @Test
    public void previewsTheBackCameraAtItsLastSizeAndOperatorPasses() throws Exception {
        // Both facings are registered so the activity has to choose by facing, not just take the
        // only camera.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraParameters(0).setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        MainCameraTest test = Robolectric.buildActivity(MainCameraTest.class,
                launch(new MainCameraTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters parameters = test.mCamera.getParameters();
        // A preview width of 640 and recording-hint "true" are what the activity is expected to
        // have set on camera 0.
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals("true", parameters.get("recording-hint"));

        test.findViewById(R.id.pass_button).performClick();
        // The pass verdict carries an empty detail and is filed under BackCamera, not under the
        // class name.
        assertVerdict(test, Activity.RESULT_OK, "", "BackCamera", TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }
}
