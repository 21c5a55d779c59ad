package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.product.test.TestCommon;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the sensor, touch, key, LED and power tests share: the app's start and its verdict. */
final class HwVerdict {

    private HwVerdict() {
    }

    /** The intent ManufacturingFragment starts a plan row with. */
    static Intent plan(Class<? extends Activity> cls, TestCommon.TEST_TYPE type) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("test_type", type);
    }

    /** The result file ProductTest writes: RESULT_FOLDER/<name>/<TYPE>_<name>.txt. */
    static File resultFile(String name, TestCommon.TEST_TYPE type) {
        return new File(TestResult.RESULT_FOLDER + "/" + name, type + "_" + name + ".txt");
    }

    /** Checks the result code, the "detail" extra and the result file that the test wrote. */
    static void assertVerdict(Activity test, boolean pass, String detail, File resultFile) throws Exception {
        assertEquals(pass ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals(detail, shadowOf(test).getResultIntent().getStringExtra("detail"));
        if (resultFile != null) {
            String text = new String(Files.readAllBytes(resultFile.toPath()), StandardCharsets.UTF_8);
            assertEquals("SerialNo:" + android.os.Build.SERIAL.toUpperCase() + "\nResult:" + (pass ? "Pass" : "Fail")
                    + "\nDetail:" + detail, text);
            resultFile.delete();
            resultFile.getParentFile().delete();
        }
    }


    static int[] frame(int size, int value) {
        int[] frame = new int[size];
        java.util.Arrays.fill(frame, value);
        return frame;
    }

    static Sensor addSensor(int type) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(sensor);
        return sensor;
    }

    /** Delivers one reading to every listener registered for the sensor. */
    static void report(Sensor sensor, float... values) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }
}
