/*
 * Checks the camera test on two kinds of device. Under the device name this test sets, the
 * activity previews the front camera in its own view, switches to the back camera with a toggle,
 * and only then allows a pass. Under any other name it starts the system camera launcher and
 * leaves the verdict to the operator. Both verdicts carry an empty detail.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.surfaceCreated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ToggleButton;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("Camera");
    }

    @Test
    public void juniorPreviewsFrontThenBackAndPassesAfterTheSwitch() throws Exception {
        ShadowBuild.setDevice("junior");
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraTest test = Robolectric.buildActivity(CameraTest.class,
                launch(new CameraTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        MyPreView preview = (MyPreView) test.findViewById(R.id.surface);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The front camera, id 1, is opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        surfaceCreated(preview);
        assertTrue(shadowOf(test.mCamera).isPreviewing());
        View pass = test.findViewById(R.id.pass_button);
        // Pass stays disabled until the back camera has also been shown.
        assertFalse(pass.isEnabled());

        ((ToggleButton) test.findViewById(R.id.back_front_btn)).toggle();
        // Toggling reopens camera 0 and keeps the preview running without a new surface callback.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(test.mCamera).isPreviewing());
        assertTrue(pass.isEnabled());

        pass.performClick();
        assertVerdict(test, Activity.RESULT_OK, "", "Camera", TestCommon.TEST_TYPE.PRODUCTION);
    }

    @Test
    public void otherDevicesOpenTheSystemCameraAndWaitForTheOperator() throws Exception {
        // There is no ShadowBuild.setDevice call here, so the default device name applies.
        CameraTest test = Robolectric.buildActivity(CameraTest.class,
                launch(new CameraTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        Intent camera = shadowOf(test).getNextStartedActivity();
        assertEquals("com.android.camera.CameraLauncher", camera.getComponent().getClassName());

        test.findViewById(R.id.fail_button).performClick();
        assertVerdict(test, Activity.RESULT_CANCELED, "", "Camera", TestCommon.TEST_TYPE.PRODUCTION);
    }
}
