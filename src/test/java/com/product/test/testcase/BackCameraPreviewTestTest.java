/*
 * Walks BackCameraPreviewTest through its three operator steps under an assemble-product plan. Two
 * cameras are registered, a back camera as id 0 and a front camera as id 1. Making the preview
 * texture available opens the back camera. Each click on the pass button moves to the next step's
 * prompt; the second click adds one view to the main layout, and the third ends the test. The
 * verdict is RESULT_OK with an empty detail, and the result files are removed after each test.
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
public class BackCameraPreviewTestTest {

    @After
    public void removeResults() {
        // Result files named after the test would otherwise remain for later runs.
        MediaTestSupport.removeResults("BackCameraPreview");
    }

    @Test
    public void assemblePassesAfterPictureFocusAndTiltLine() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        BackCameraPreviewTest test = Robolectric.buildActivity(BackCameraPreviewTest.class,
                launch(new BackCameraPreviewTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        // The camera opens only after the texture reports that it is available, so the camera id
        // is checked after this call.
        textureAvailable((TextureView) test.findViewById(R.id.VideoSurfaceView));
        // Id 0 is the camera registered as facing back.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        test.mPassButton.performClick();
        assertEquals(test.getString(R.string.BC_Test2), text(test, R.id.VideoTextViewFrontRearCamera));
        // The child count is taken before the second step so that the one view that step adds can
        // be counted.
        int views = test.mainLayout.getChildCount();
        test.mPassButton.performClick();
        assertEquals(test.getString(R.string.BC_Test3), text(test, R.id.VideoTextViewFrontRearCamera));
        assertEquals(views + 1, test.mainLayout.getChildCount());
        // The third pass click finishes the test; every step passed, so the detail is empty.
        test.mPassButton.performClick();
        assertVerdict(test, Activity.RESULT_OK, "", "BackCameraPreview", TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }
}
