/*
 * Checks when the compass figure activity decides by itself. In PCBA runs it passes after enough
 * changing magnetometer readings; in production runs it waits for the operator even after many
 * readings. Sensors are registered and fed through HwVerdict, and both run types write to the
 * CompassTest result file.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassFigureTestTest {

    @Test
    public void pcbaPassesOnTheEleventhChangedSample() throws Exception {
        Sensor accel = HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = HwVerdict.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassFigureTest test = Robolectric.buildActivity(CompassFigureTest.class,
                HwVerdict.plan(CompassFigureTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        // A single accelerometer sample is given before the magnetic readings.
        HwVerdict.report(accel, 0f, 0f, 9.8f);
        for (int k = 1; k <= 11; k++) {
            // Eleven readings, each 1 higher in X and Z and 1 lower in Y than the one before: from
            // (21, -6, 41) to (31, -16, 51).
            HwVerdict.report(magnet, 20f + k, -5f - k, 40f + k);
        }
        assertTrue(!test.isFinishing());
        // The twelfth reading continues the same step and brings the pass.
        HwVerdict.report(magnet, 32f, -17f, 52f);
        HwVerdict.assertVerdict(test, true, "get Geomagnetic value success",
                HwVerdict.resultFile("CompassTest", TestCommon.TEST_TYPE.PCBA));
    }

    @Test
    public void productionWaitsForTheOperator() throws Exception {
        HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = HwVerdict.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassFigureTest test = Robolectric.buildActivity(CompassFigureTest.class,
                HwVerdict.plan(CompassFigureTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // Twenty changing readings without any accelerometer sample still leave the result to the
        // operator.
        for (int k = 1; k <= 20; k++) {
            HwVerdict.report(magnet, k, k, k);
        }
        assertTrue(!test.isFinishing());
        test.findViewById(R.id.fail_button).performClick();
        HwVerdict.assertVerdict(test, false, "Fail", HwVerdict.resultFile("CompassTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
