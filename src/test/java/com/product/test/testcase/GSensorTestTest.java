/*
 * Drives GSensorTest through each way it is entered, using a fake accelerometer that HwVerdict
 * registers and feeds. The "value" action passes on any reading that is not all zero. The plan
 * intent is judged on the step's gravity reading or ended by the volume keys. The "calibration"
 * action reads the driver values that ShadowGsensorNative supplies. The calibrate button averages
 * readings into an offset file under /data. Some tests build several activities in turn, and each
 * one reads the sensor values reported after it starts.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.product.test.shadows.ShadowGsensorNative;
import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GSensorTestTest {
    /**
     * Registered fresh before each test, so readings reported through it reach whichever activity
     * is running.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() {
        accelerometer = HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Builds the activity through its full lifecycle with the given intent; it is used for both
     * the bare "action" intents and the plan intents.
     */
    private GSensorTest start(Intent intent) {
        return Robolectric.buildActivity(GSensorTest.class, intent).setup().get();
    }

    @Test
    public void valueRowPassesOnTheFirstReadingAndFailsOnAllZero() throws Exception {
        // MainActivity's "GSensor Test#Value" row
        GSensorTest test = start(new Intent().putExtra("action", "value"));
        HwVerdict.report(accelerometer, 0.25f, -0.5f, 9.75f);
        // Both value runs write this same path under external storage, so the second run's verdict
        // overwrites the first.
        File result = new File(Environment.getExternalStorageDirectory(), "ProductTestResult/GSensorTest/GSensorTest.txt");
        HwVerdict.assertVerdict(test, true, "x_axis : 0.25\ny_axis : -0.5\nz_axis : 9.75", result);

        test = start(new Intent().putExtra("action", "value"));
        // An all-zero reading is the failing case, even though a reading did arrive.
        HwVerdict.report(accelerometer, 0f, 0f, 0f);
        HwVerdict.assertVerdict(test, false, "x_axis : 0.0\ny_axis : 0.0\nz_axis : 0.0", result);
        // The delete has to succeed, which proves the value runs also wrote gsensor_log.txt into
        // the results folder.
        assertTrue(new File(TestResult.RESULT_FOLDER, "gsensor_log.txt").delete());
    }

    @Test
    public void planRowPassesWhenTheStepReadsGravityOnZ() throws Exception {
        GSensorTest test = start(HwVerdict.plan(GSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION));
        HwVerdict.report(accelerometer, 0.5f, -0.5f, 9.5f);
        // Gravity on z, here 9.5 with small x and y, makes the next button pass the step with
        // "G-Sensor is ok.".
        test.findViewById(R.id.gs_next_btn).performClick();
        HwVerdict.assertVerdict(test, true, "G-Sensor is ok.",
                HwVerdict.resultFile("GSensorTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void volumeKeysCaptureAndFinishAndAnOffStepFails() throws Exception {
        GSensorTest test = start(HwVerdict.plan(GSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION));
        // Volume up with no reading yet ends the test as incomplete, and the expected result file
        // is null.
        test.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        HwVerdict.assertVerdict(test, false, test.getString(R.string.gs_test_not_complete), null);

        test = start(HwVerdict.plan(GSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION));
        HwVerdict.report(accelerometer, 5f, 5f, 5f);
        test.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Volume down with an off-gravity reading fails the step; the reading is written with four
        // decimals as [5.0000,5.0000,5.0000].
        HwVerdict.assertVerdict(test, false, "step 1 unnormal:[5.0000,5.0000,5.0000]\n",
                HwVerdict.resultFile("GSensorTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void calibrationRowChecksTheDriversRawAxes() throws Exception {
        // MainActivity's "GSensor Test#Calibration" row: the driver calibrated and reads in range
        ShadowGsensorNative.setDevice(1, 120, -340, 1000);
        // Calibration takes the driver's state and raw axes from the shadow set just above, so the
        // device values have to be set before each launch.
        GSensorTest test = start(new Intent().putExtra("action", "calibration"));
        ShadowLooper.idleMainLooper();
        TextView info = (TextView) test.findViewById(R.id.gs_test_info);
        assertTrue(info.getText().toString().startsWith("calibration succeed.\n"));
        assertTrue(!test.isFinishing());

        // raw axes over the limit end the test with the values
        ShadowGsensorNative.setDevice(1, 3000001, 0, -5);
        test = start(new Intent().putExtra("action", "calibration"));
        // Here the raw axes stay unchanged in the verdict, one per line, as "Gx = 3000001".
        HwVerdict.assertVerdict(test, false, "Gx = 3000001\nGy = 0\nGz = -5", null);

        // the driver could not calibrate
        ShadowGsensorNative.setDevice(0, 0, 0, 0);
        test = start(new Intent().putExtra("action", "calibration"));
        info = (TextView) test.findViewById(R.id.gs_test_info);
        // A driver status of 0 is shown as "calibration fail." followed by the step-1 instruction,
        // and the activity is not ended this way.
        assertEquals("calibration fail.\n" + test.getString(R.string.gs_test_step_1), info.getText().toString());
    }

    @Test
    public void calButtonAveragesTwoHundredReadingsIntoTheOffsetFile() throws Exception {
        GSensorTest test = start(HwVerdict.plan(GSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION));
        File offsets = new File("/data/sensor_acc.dat1");
        // madeData is true only when /data was missing and this test created it, so finally
        // removes only a directory the test made.
        boolean madeData = !offsets.getParentFile().exists() && offsets.getParentFile().mkdir();
        try {
            test.findViewById(R.id.gs_cal_btn).performClick();
            // The loop runs from 0 to 200 inclusive, which sends 201 identical readings.
            for (int i = 0; i <= 200; i++) {
                HwVerdict.report(accelerometer, 0.49f, 0f, 9.80665f);
            }
            String[] lines = com.product.test.Utils.readFromFile(offsets).split("\n");
            // The x offset is the reading scaled by 1024/9.80665: 0.49 × 1024 / 9.80665 ≈ 51.2,
            // within 0.01.
            assertEquals(0.49 * 1024 / 9.80665, Double.parseDouble(lines[0]), 0.01);
            assertEquals(0.0, Double.parseDouble(lines[1]), 0.01);
            // The z offset is expected to be 24 for a z reading of 9.80665.
            assertEquals(24.0, Double.parseDouble(lines[2]), 0.01);
            // Besides the file, calibrating sets the sys.sensor.cal system property to "true".
            assertEquals("true", android.os.SystemProperties.get("sys.sensor.cal"));
            TextView info = (TextView) test.findViewById(R.id.gs_test_info);
            assertTrue(info.getText().toString().startsWith("calibration succeed.\n"));
        } finally {
            offsets.delete();
            if (madeData) {
                offsets.getParentFile().delete();
            }
        }
    }
}
