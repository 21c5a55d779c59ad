/*
 * Runs FrontCameraTestActivity under PRODUCTION with a back camera as id 0 and a front camera as
 * id 1 whose focus mode is fixed. The activity has to open camera 1 and turn its display
 * orientation to 180 degrees. A fail click then cancels with an empty detail, and results are
 * cleared afterwards.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.cameraParameters;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
public class FrontCameraTestActivityTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("FrontCamera");
    }

    @Test
    public void previewsTheFrontCameraTurnedRoundAndOperatorFails() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Sets a fixed focus mode on camera 1 before launch, since the activity reads the
        // parameters when it opens the camera.
        cameraParameters(1).setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        FrontCameraTestActivity test = Robolectric.buildActivity(FrontCameraTestActivity.class,
                launch(new FrontCameraTestActivity(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The preview has to be turned by 180 degrees, checked on the shadow of the camera the
        // activity holds.
        assertEquals(180, shadowOf(test.mCamera).getDisplayOrientation());

        test.findViewById(R.id.fail_button).performClick();
        assertVerdict(test, Activity.RESULT_CANCELED, "", "FrontCamera", TestCommon.TEST_TYPE.PRODUCTION);
    }
}
