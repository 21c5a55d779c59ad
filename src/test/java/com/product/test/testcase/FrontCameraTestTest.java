/*
 * Runs FrontCameraTest under ASSEMBLE_PRODUCT with a back camera as id 0 and a front camera as id
 * 1. It checks that the activity opens the front camera and that one pass click gives an OK
 * verdict with an empty detail. The FrontCameraTest results are cleared afterwards.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;

import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FrontCameraTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("FrontCameraTest");
    }

    @Test
    public void frontCameraPassesAfterItsOneStep() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        FrontCameraTest test = Robolectric.buildActivity(FrontCameraTest.class,
                launch(new FrontCameraTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        // Id 1 is the front-facing camera added above, so this proves the activity chose the
        // camera by its facing.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        test.mbtnPass.performClick();
        assertVerdict(test, Activity.RESULT_OK, "", "FrontCameraTest", TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }
}
