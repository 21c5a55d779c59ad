/*
 * Drives the picture-taking camera test, which saves one back-camera picture for each colour
 * screen. A SHOW_IMAGE broadcast advances each screen, and a separate ACTION_CONFIRM_RESULT
 * broadcast carries the final verdict and its detail text. The cases cover a full run, a rejection
 * without any pictures, and the screen brightness mode after the activity is destroyed.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.HwTests.broadcast;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.surfaceCreated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.view.SurfaceView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTakePictrueTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("CameraTakePictrue");
    }

    @Test
    public void savesOnePictureOfEachColourShown() throws Exception {
        // Runs AsyncTask work on the calling thread, so each picture is saved before the next idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraTakePictrueTest test = Robolectric.buildActivity(CameraTakePictrueTest.class,
                launch(new CameraTakePictrueTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        surfaceCreated((SurfaceView) test.findViewById(R.id.surfaceView));
        // The first picture is taken once the surface exists, before any broadcast: 1 plus 5
        // broadcasts give the six files checked below.
        idle(1000);
        for (int i = 1; i < 6; i++) {
            broadcast(new Intent("com.keenhi.action.SHOW_IMAGE"));
            idle(1500);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "ProductTestResult/CameraTakePictrue");
        String[] saved = dir.list();
        // File.list returns names in no set order, so they are sorted before the comparison.
        Arrays.sort(saved);
        assertEquals(Arrays.asList("back_image_black.jpg", "back_image_blue.jpg", "back_image_green.jpg",
                "back_image_red.jpg", "back_image_rgby.jpg", "back_image_whilt.jpg"), Arrays.asList(saved));

        // A seventh broadcast marks the test passed but does not finish it; the verdict waits for
        // the confirm broadcast.
        broadcast(new Intent("com.keenhi.action.SHOW_IMAGE"));
        assertTrue(test.isTestPass);
        assertFalse(test.isFinishing());

        // The "result" extra becomes the detail word for word.
        broadcast(new Intent(ProductTest.ACTION_CONFIRM_RESULT).putExtra("passed", true).putExtra("result", "6 images ok"));
        assertVerdict(test, Activity.RESULT_OK, "6 images ok", "CameraTakePictrue", TestCommon.TEST_TYPE.PRODUCTION);
    }

    @Test
    public void theStationsRejectionFailsTheTest() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        CameraTakePictrueTest test = Robolectric.buildActivity(CameraTakePictrueTest.class,
                launch(new CameraTakePictrueTest(), TestCommon.TEST_TYPE.PCBA)).setup().get();
        // The confirm broadcast decides on its own: the rejection needs no surface and no picture.
        broadcast(new Intent(ProductTest.ACTION_CONFIRM_RESULT).putExtra("passed", false).putExtra("result", "blurred"));
        assertVerdict(test, Activity.RESULT_CANCELED, "blurred", "CameraTakePictrue", TestCommon.TEST_TYPE.PCBA);
    }

    @Test
    public void automaticBrightnessIsBackOnceTheTestIsDestroyed() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Automatic mode is set before launch, so the check after pause, stop and destroy shows
        // the activity leaves it in place.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Robolectric.buildActivity(CameraTakePictrueTest.class,
                launch(new CameraTakePictrueTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().pause().stop().destroy();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
