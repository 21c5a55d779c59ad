/*
 * Runs HdmiInTest under PCBA with one back camera as id 0. The activity previews that camera once
 * its TextureView reports a surface. A single pass click then gives an OK verdict with an empty
 * detail. The HdmiInTest results are cleared afterwards.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.textureAvailable;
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

@RunWith(RobolectricTestRunner.class)
public class HdmiInTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("HdmiInTest");
    }

    @Test
    public void showsTheHdmiInputAndPassesAfterTheFirstStepOutsideAssembly() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        HdmiInTest test = Robolectric.buildActivity(HdmiInTest.class,
                launch(new HdmiInTest(), TestCommon.TEST_TYPE.PCBA)).setup().get();
        // Preview only starts once the texture reports it is available, so this call has to come
        // before the previewing check.
        textureAvailable((TextureView) test.findViewById(R.id.VideoSurfaceView));
        assertTrue(shadowOf(test.mCamera).isPreviewing());

        // Under PCBA the first step's pass is enough to finish the test.
        test.mbtnPass.performClick();
        assertVerdict(test, Activity.RESULT_OK, "", "HdmiInTest", TestCommon.TEST_TYPE.PCBA);
    }
}
