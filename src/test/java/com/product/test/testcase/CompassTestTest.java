/*
 * Checks that the compass test passes by itself in a PCBA run after enough magnetometer readings
 * that change every axis. It fails at once when no magnetometer exists.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassTestTest {

    @Test
    public void passesOnTheEighthReadingThatChangesAllAxes() throws Exception {
        Sensor magnet = HwVerdict.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassTest test = Robolectric.buildActivity(CompassTest.class,
                HwVerdict.plan(CompassTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        for (int k = 1; k <= 8; k++) {
            // Readings (1,2,3) to (8,9,10): each differs from the one before on all three axes.
            HwVerdict.report(magnet, k, k + 1, k + 2);
        }
        HwVerdict.report(magnet, 8, 20, 30); // X unchanged: not counted
        assertTrue(!test.isFinishing());
        // Differs from (8, 20, 30) on every axis, and this reading ends the test.
        HwVerdict.report(magnet, 9, 10, 11);
        String sep = "\n--------------------------\n";
        // The detail lists the readings for k = 2, 5 and 8, each followed by the separator; the
        // reading that ends the test is not listed.
        HwVerdict.assertVerdict(test, true, "X1 : 2.0μT\nY1 : 3.0μT\nZ1 : 4.0μT" + sep + "X2 : 5.0μT\nY2 : 6.0μT\nZ2 : 7.0μT" + sep
                + "X3 : 8.0μT\nY3 : 9.0μT\nZ3 : 10.0μT" + sep, HwVerdict.resultFile("CompassTest", TestCommon.TEST_TYPE.PCBA));
    }

    @Test
    public void failsWithoutAMagnetometer() throws Exception {
        CompassTest test = Robolectric.buildActivity(CompassTest.class,
                HwVerdict.plan(CompassTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        HwVerdict.assertVerdict(test, false, "could not get sensor", HwVerdict.resultFile("CompassTest", TestCommon.TEST_TYPE.PCBA));
    }
}
