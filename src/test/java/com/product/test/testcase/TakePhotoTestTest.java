/*
 * Drives the photo activity with a fake back camera. The preview surface is made available, the
 * shutter saves the photo under the results folder, and a confirm broadcast delivers the
 * operator's verdict. That verdict finishes the activity and ends the per-camera log with the
 * result and detail.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.HwTests.broadcast;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.textureAvailable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.TextureView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTestTest {

    @After
    public void removeResults() {
        // Deletes the result folder contents so the photo and log do not carry over into later
        // tests.
        MediaTestSupport.removeResults("TakePhotoTest");
    }

    @Test
    public void shutterSavesThePhotoAndTheConfirmDecides() throws Exception {
        // Any AsyncTask the activity starts runs to completion at once on the calling thread
        // instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers camera id 0 as back-facing so the activity has a camera to open.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        TakePhotoTest test = Robolectric.buildActivity(TakePhotoTest.class,
                launch(new TakePhotoTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // Fires the texture listener so the preview is set up before the shutter is pressed.
        textureAvailable((TextureView) test.findViewById(R.id.texture_view));
        test.findViewById(R.id.shutter_btn).performClick();
        // Runs main-looper tasks that are already due, such as callbacks posted by the capture.
        idle(0);
        File folder = new File(Environment.getExternalStorageDirectory(), "ProductTestResult/TakePhotoTest");
        assertTrue(new File(folder, "back_photo.jpg").exists());

        // The passed flag and result text form the verdict; the text becomes the result detail.
        broadcast(new Intent(ProductTest.ACTION_CONFIRM_RESULT).putExtra("passed", true).putExtra("result", "photo is clear"));
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("photo is clear", shadowOf(test).getResultIntent().getStringExtra("detail"));
        // The log is named after the back camera and read as UTF-8. It must end with the Pass line
        // followed by the detail.
        String log = new String(Files.readAllBytes(new File(folder, "TakePhotoTest_back.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.endsWith("Result:Pass\nDetail:photo is clear"));
    }
}
