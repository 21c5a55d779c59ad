/*
 * Checks that LeftHallsensorTest fails at once when the debug GPIO for KEY_POWER reads low at
 * start.
 */
package com.product.test.testcase;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftHallsensorTestTest {

    @After
    public void tearDown() {
        // Removes the fake GPIO so the low pin does not carry into other tests.
        DebugGpio.remove();
    }

    @Test
    public void failsAtOnceWhenThePinIsAlreadyLow() throws Exception {
        // MainActivity's row; no plan names it
        DebugGpio.write("KEY_POWER", "lo");
        // The intent has only an explicit class name and no test_type, so the result file carries
        // no type prefix: LeftHallsensor/LeftHallsensor.txt.
        LeftHallsensorTest test = Robolectric.buildActivity(LeftHallsensorTest.class,
                new Intent().setClassName("com.product.test", LeftHallsensorTest.class.getName())).setup().get();
        HwVerdict.assertVerdict(test, false, "cover hallsensor fail", new java.io.File(TestResult.RESULT_FOLDER, "LeftHallsensor/LeftHallsensor.txt"));
    }
}
