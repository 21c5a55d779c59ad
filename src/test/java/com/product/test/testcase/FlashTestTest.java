/*
 * Runs FlashTest with one back camera and controls its flash modes through the camera parameters.
 * When the supported modes include torch, the flash button switches between off and torch and the
 * pass click gives "flash is ok". When the only mode is "off", the activity fails on its own with
 * "back camera has no torch mode". Results are cleared after each test.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashTestTest {

    @Before
    public void backCamera() {
        // Camera id 0 faces back; each test then sets that camera's supported flash modes before
        // building the activity.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("FlashTest");
    }

    @Test
    public void buttonSwitchesTheTorchAndOperatorPasses() throws Exception {
        // Lists torch among the supported flash modes, which lets the button switch the torch.
        cameraParameters(0).set("flash-mode-values", "off,auto,on,torch");
        FlashTest test = Robolectric.buildActivity(FlashTest.class,
                launch(new FlashTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        // The flash starts in off mode when the activity opens.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, test.mCamera.getParameters().getFlashMode());

        // The first click sets torch mode and the info text ends with "ON"; the second click sets
        // off again, so each click flips between the two modes.
        test.findViewById(R.id.flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, test.mCamera.getParameters().getFlashMode());
        assertTrue(text(test, R.id.flash_info).endsWith("ON"));
        test.findViewById(R.id.flash_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, test.mCamera.getParameters().getFlashMode());

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "flash is ok", "FlashTest", TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }

    @Test
    public void backCameraWithoutTorchFails() throws Exception {
        // With "off" as the only supported mode, no button press happens; the activity cancels at
        // launch with its own reason.
        cameraParameters(0).set("flash-mode-values", "off");
        FlashTest test = Robolectric.buildActivity(FlashTest.class,
                launch(new FlashTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        assertVerdict(test, Activity.RESULT_CANCELED, "back camera has no torch mode", "FlashTest",
                TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }
}
