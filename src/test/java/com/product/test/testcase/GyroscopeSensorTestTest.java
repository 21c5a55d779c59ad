/*
 * Runs GyroscopeSensorTest with a fake accelerometer and gyroscope that HwVerdict registers and
 * feeds. Under PRODUCTION, one gravity reading plus one turn passes, and the detail gives both
 * values. Under PCBA, the gyroscope's x rate is logged on every fifth changed reading, and the
 * fifth log passes the test.
 */
package com.product.test.testcase;

import android.hardware.Sensor;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GyroscopeSensorTestTest {

    @Test
    public void passesOnGravityAndATurn() throws Exception {
        Sensor accel = HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = HwVerdict.addSensor(Sensor.TYPE_GYROSCOPE);
        GyroscopeSensorTest test = Robolectric.buildActivity(GyroscopeSensorTest.class,
                HwVerdict.plan(GyroscopeSensorTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // The accelerometer reports 9.5 on z as gravity, and the gyroscope reports a 6.0 turn on
        // its y axis. The detail gives the z accelerometer value and the y gyroscope value.
        HwVerdict.report(accel, 0f, 0f, 9.5f);
        HwVerdict.report(gyro, 0f, 6f, 0f);
        HwVerdict.assertVerdict(test, true, "accel : 9.5\t gyro : 6.0",
                HwVerdict.resultFile("GyroscopeTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void pcbaLogsEveryFifthChangedRateAndPassesOnTheFifthLog() throws Exception {
        HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = HwVerdict.addSensor(Sensor.TYPE_GYROSCOPE);
        GyroscopeSensorTest test = Robolectric.buildActivity(GyroscopeSensorTest.class,
                HwVerdict.plan(GyroscopeSensorTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        // Rates 1 to 25 go in one at a time, each different from the one before, so the log
        // entries fall at 6, 11, 16 and 21.
        for (int k = 1; k <= 25; k++) {
            HwVerdict.report(gyro, k, 0f, 0f);
        }
        // Four log entries after 25 readings are not yet enough for the activity to finish.
        org.junit.Assert.assertEquals(false, test.isFinishing());
        // The 26th reading gives the fifth log entry at 26.0, which is what ends the test with a
        // pass.
        HwVerdict.report(gyro, 26f, 0f, 0f);
        HwVerdict.assertVerdict(test, true, "yawRate-1 : 6.0 rad/s^2 \nyawRate-2 : 11.0 rad/s^2 \nyawRate-3 : 16.0 rad/s^2 \n"
                + "yawRate-4 : 21.0 rad/s^2 \nyawRate-5 : 26.0 rad/s^2 \n",
                HwVerdict.resultFile("GyroscopeTest", TestCommon.TEST_TYPE.PCBA));
    }
}
