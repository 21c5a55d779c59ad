/*
 * Covers BackCameraTest under the assemble-product and production plans. Cameras are registered
 * through MediaTestSupport and the preview texture is made available so that the camera opens. On
 * the normal path three operator steps run on the live preview. One failed step makes the verdict
 * RESULT_CANCELED and names that step, even when the last step passes. Two other tests show an
 * immediate failure with no cameras and an open error from a shadow camera that refuses to open.
 * Result files are removed after each test.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.textureAvailable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BackCameraTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("BackCameraTest");
    }

    @Test
    public void assembleRunsThreeStepsOnThePreviewAndFailsOnTheFailedOne() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The controller is kept so that the activity can be paused after the verdict.
        ActivityController<BackCameraTest> controller = Robolectric.buildActivity(BackCameraTest.class,
                launch(new BackCameraTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup();
        BackCameraTest test = controller.get();
        textureAvailable((TextureView) test.findViewById(R.id.VideoSurfaceView));
        // The preview is already running when the first step's prompt is checked.
        assertTrue(shadowOf(test.mCamera).isPreviewing());
        // the second-largest of 320x240 and 640x480
        assertEquals(320, test.mCamera.getParameters().getPreviewSize().width);
        assertEquals(test.getString(R.string.BC_Test1), text(test, R.id.VideoTextViewFrontRearCamera));

        // Pass on step 1 moves the prompt to step 2.
        test.mbtnPass.performClick();
        assertEquals(test.getString(R.string.BC_Test2), text(test, R.id.VideoTextViewFrontRearCamera));
        test.mbtnFail.performClick();
        assertEquals(test.getString(R.string.BC_Test3), text(test, R.id.VideoTextViewFrontRearCamera));
        test.mbtnPass.performClick();
        // Step 2 failed and step 3 passed, so the detail lists only step 2, labelled as the Focus
        // Test.
        assertVerdict(test, Activity.RESULT_CANCELED, "FAIL in step 2 :  Focus Test \n", "BackCameraTest",
                TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
        // Pausing runs the activity's pause path while the camera is still open.
        controller.pause();
    }

    @Test
    public void noCameraFailsAtOnce() throws Exception {
        // No cameras are registered and the activity is only created, which is enough for the
        // camera count of 0 to fail it before any preview.
        BackCameraTest test = Robolectric.buildActivity(BackCameraTest.class,
                launch(new BackCameraTest(), TestCommon.TEST_TYPE.PRODUCTION)).create().get();
        // The count is printed after "Number = ", so zero cameras gives "Number = 0".
        assertVerdict(test, Activity.RESULT_CANCELED, "Camera number < 1, Number = 0", "BackCameraTest",
                TestCommon.TEST_TYPE.PRODUCTION);
    }

    /** A camera service that refuses every open. */
    @Implements(Camera.class)
    public static class ShadowRefusedCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // The exception's message is what the activity appends after "open camera fail. " in
            // its detail.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowRefusedCamera.class)
    public void aCameraThatCannotBeOpenedFailsWithTheOpenError() throws Exception {
        // Both cameras are registered, so the failure comes from the open call and not from the
        // camera count check.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        BackCameraTest test = Robolectric.buildActivity(BackCameraTest.class,
                launch(new BackCameraTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertVerdict(test, Activity.RESULT_CANCELED, "open camera fail. Fail to connect to camera service",
                "BackCameraTest", TestCommon.TEST_TYPE.PRODUCTION);
    }
}
