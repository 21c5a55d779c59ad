/*
 * Feeds readings from a fake light sensor into LightSensorTest and checks three ways to pass and
 * one way to fail. By default, a change between two readings that is large enough passes. A
 * "range" extra of two values requires a high reading followed by a low one. A change_luminace
 * broadcast sets a single target with a tolerance. Each test deletes the logs the activity writes
 * besides its result file.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Sensor;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LightSensorTestTest {
    /**
     * Registered before each test so the activity finds a light sensor when it starts.
     */
    private Sensor light;

    @Before
    public void setUp() {
        light = HwVerdict.addSensor(Sensor.TYPE_LIGHT);
    }

    private LightSensorTest start(Intent intent) {
        return Robolectric.buildActivity(LightSensorTest.class, intent).setup().get();
    }

    @Test
    public void passesWhenTheLightChangesByMoreThanTheDelta() throws Exception {
        LightSensorTest test = start(HwVerdict.plan(LightSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION));
        // 100 to 120 is a change of 20 and must not pass; 120 to 200 is a change of 80 and does.
        // The detail reports the previous and the new reading.
        HwVerdict.report(light, 100f);
        HwVerdict.report(light, 120f);
        assertTrue(!test.isFinishing());
        HwVerdict.report(light, 200f);
        HwVerdict.assertVerdict(test, true, "old Luminance = 120.0 & new luminance = 200.0",
                HwVerdict.resultFile("LightSensorTest", TestCommon.TEST_TYPE.PRODUCTION));
        // The log is written on top of the result file; the assertion on delete() proves it was
        // created.
        assertTrue(new File(TestResult.RESULT_FOLDER, "light_sensor_log.txt").delete());
    }

    @Test
    public void rangeNeedsTheHighLightFirstThenTheLow() throws Exception {
        Intent intent = HwVerdict.plan(LightSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION).putExtra("range", new int[] { 10, 500 });
        LightSensorTest test = start(intent);
        // A low reading alone does not finish the test; 480 followed by 15 does, in that order.
        HwVerdict.report(light, 15f);
        assertTrue(!test.isFinishing());
        HwVerdict.report(light, 480f);
        HwVerdict.report(light, 15f);
        HwVerdict.assertVerdict(test, true, "强弱光测试 : Pass",
                HwVerdict.resultFile("LightSensorTest", TestCommon.TEST_TYPE.PRODUCTION));
        // The verdict check above has already deleted the result file and its folder; only the
        // shared log is left to remove.
        new File(TestResult.RESULT_FOLDER, "light_sensor_log.txt").delete();
    }

    @Test
    public void changeLuminaceBroadcastSetsATargetAndItsLog() throws Exception {
        LightSensorTest test = start(HwVerdict.plan(LightSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION));
        // The broadcast sets a target of 100 with a tolerance of 5 from "detal", so 80 is outside
        // (|80-100| = 20 > 5) and 103 is inside (3 ≤ 5).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("change_luminace")
                .putExtra("range", new int[] { 100 }).putExtra("detal", 5));
        ShadowLooper.idleMainLooper();
        HwVerdict.report(light, 80f);
        assertTrue(!test.isFinishing());
        HwVerdict.report(light, 103f);
        // The target log is named after the target and the tolerance, lightsensr_100_5.txt. It is
        // deleted before assertVerdict removes the LightSensorTest folder, since a folder that
        // still holds it cannot be deleted.
        File log = new File(TestResult.RESULT_FOLDER + "/LightSensorTest/lightsensr_100_5.txt");
        assertTrue(log.delete());
        HwVerdict.assertVerdict(test, true, "light sensor liminace is 103.0 , in the range of 100 +/- 5",
                HwVerdict.resultFile("LightSensorTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void changeLuminaceToOneTargetEndsAStartedRangeTest() throws Exception {
        // The range extra starts a high/low test, and the broadcast then replaces it: a single
        // in-tolerance reading passes without any high or low step.
        LightSensorTest test = start(HwVerdict.plan(LightSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION)
                .putExtra("range", new int[] { 10, 500 }));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("change_luminace")
                .putExtra("range", new int[] { 100 }).putExtra("detal", 5));
        ShadowLooper.idleMainLooper();
        HwVerdict.report(light, 103f);
        assertTrue(new File(TestResult.RESULT_FOLDER + "/LightSensorTest/lightsensr_100_5.txt").delete());
        HwVerdict.assertVerdict(test, true, "light sensor liminace is 103.0 , in the range of 100 +/- 5",
                HwVerdict.resultFile("LightSensorTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void failButtonFails() throws Exception {
        // The fail button ends a PCBA run with RESULT_CANCELED and also leaves the shared log
        // behind.
        LightSensorTest test = start(HwVerdict.plan(LightSensorTest.class, TestCommon.TEST_TYPE.PCBA));
        test.findViewById(R.id.fail_button).performClick();
        HwVerdict.assertVerdict(test, false, "Light sensor test fail", HwVerdict.resultFile("LightSensorTest", TestCommon.TEST_TYPE.PCBA));
        new File(TestResult.RESULT_FOLDER, "light_sensor_log.txt").delete();
    }
}
