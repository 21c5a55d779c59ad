package com.product.test.testcase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.product.test.TestCommon;
import com.product.test.TestUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** What the hardware tests share: the device's data config, the launch intent and the result file. */
final class HwTests {

    static final String MODEL = "hwtest";

    private HwTests() {
    }

    /** The device's test_config.xml, named for this model in internal storage. */
    static File configFile() {
        return new File(TestUtils.getInternalStoregaPath(), MODEL + "_" + TestUtils.CONFIG_FILE_NAME_XML);
    }

    static void writeConfig(String body) throws IOException {
        ShadowBuild.setModel(MODEL);
        File file = configFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<config>" + body + "</config>").getBytes(UTF_8));
    }

    static void deleteConfig() {
        configFile().delete();
    }

    /** The intent a plan row starts the test with; an old result file is removed first. */
    static Intent launch(Class<? extends Activity> cls, String name) {
        resultFile(name).delete();
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("test_type", TestCommon.TEST_TYPE.PCBA);
    }

    /** Runs the main looper until the test has finished, for tests that finish on a worker thread. */
    static void awaitFinish(Activity test, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!test.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    static String detail(Activity test) {
        return shadowOf(test).getResultIntent().getStringExtra("detail");
    }

    static File resultFile(String name) {
        return new File(TestResult.RESULT_FOLDER + "/" + name, "PCBA_" + name + ".txt");
    }

    static String result(String name) throws IOException {
        return new String(Files.readAllBytes(resultFile(name).toPath()), UTF_8);
    }
}
