package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.product.test.TestCommon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the media tests share: the plan row's intent and the check of a test's verdict. */
final class MediaTestSupport {
    private MediaTestSupport() {
    }

    /** As ManufacturingFragment starts a row: the class, the plan instance's extras, the stage's type. */
    static Intent launch(ProductTest planInstance, TestCommon.TEST_TYPE type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), planInstance.getClass());
        if (planInstance.getIntent() != null) {
            intent.putExtras(planInstance.getIntent());
        }
        return intent.putExtra("test_type", type);
    }

    /** The device's player plays whatever it is given; the sources it got are kept in order. */
    static List<DataSource> playersPlayAnything() {
        final List<DataSource> sources = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        return sources;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The parameters the camera of this id reports: later opens of the id get the same object. */
    static Camera.Parameters cameraParameters(int id) {
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    /** The preview texture of the view becomes available, as the view's window would report. */
    static void textureAvailable(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
    }

    static void surfaceCreated(SurfaceView view) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** Checks result code, "detail" and the result file ProductTest wrote, then removes that file. */
    static void assertVerdict(Activity test, int resultCode, String detail, String name,
            TestCommon.TEST_TYPE type) throws Exception {
        assertTrue(test.isFinishing());
        assertEquals(resultCode, shadowOf(test).getResultCode());
        assertEquals(detail, shadowOf(test).getResultIntent().getStringExtra("detail"));
        File dir = new File(TestResult.RESULT_FOLDER, name);
        File file = new File(dir, type + "_" + name + ".txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String verdict = resultCode == Activity.RESULT_OK ? "Pass" : "Fail";
        assertTrue(text, text.endsWith("Result:" + verdict + "\nDetail:" + detail));
    }

    /** Removes the result folder that ProductTest made for the named test. */
    static void removeResults(String name) {
        File dir = new File(TestResult.RESULT_FOLDER, name);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }
}
