/*
 * Checks the compass self-test activity, which reads the output of the compass factory test
 * daemon. A passed report alone passes a PCBA run and a failed one fails any run. A passed
 * production run instead shows live magnetometer values and waits for the operator. The activity
 * reads the report file during setup, so report must be called before start.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompassTestActivityTest {
    // What the device's akmd8975_service prints (its stand-in, stubs/bin, prints this file).
    private static final File REPORT = new File("target/akmd8975_service.out");
    /**
     * Registered in setUp; only the production case feeds it readings.
     */
    private Sensor magnet;

    @Before
    public void setUp() {
        HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
        magnet = HwVerdict.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @After
    public void tearDown() {
        REPORT.delete();
    }

    /** Five header lines, rows 6 to 32, a separator and the verdict on line 34. */
    private static void report(String verdict) {
        StringBuilder sb = new StringBuilder("AK8975 factory test\n\n\n\nTest No. Test Name Fail Test Data [ Low High]\n");
        for (int i = 1; i <= 27; i++) {
            // Row i reads "i TEST_i 0 10i [ -100 900]"; for example, row 3 is "3 TEST_3 0 30 [
            // -100 900]".
            sb.append(i).append(" TEST_").append(i).append(" 0 ").append(10 * i).append(" [ -100 ").append(900).append("]\n");
        }
        sb.append("--------\n").append(verdict).append("\n");
        Utils.writeToFile(REPORT, sb.toString());
    }

    private static CompassTestActivity start(TestCommon.TEST_TYPE type) {
        return Robolectric.buildActivity(CompassTestActivity.class, HwVerdict.plan(CompassTestActivity.class, type)).setup().get();
    }

    @Test
    public void pcbaPassesOnTheDaemonsShipmentVerdict() throws Exception {
        report("Factory shipment test was passed.");
        CompassTestActivity test = start(TestCommon.TEST_TYPE.PCBA);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        // The detail rewrites the table: a header and a dashed rule, then fields split by two
        // tabs, with "[ -100 900]" closed up to "[-100\t900]".
        String detail = shadowOf(test).getResultIntent().getStringExtra("detail");
        assertTrue(detail.startsWith("TestNo. | TestName | Fail | TestData | [Low High]\n"
                + "-------------------------------------------------\n1\t\tTEST_1\t\t0\t\t10\t\t[-100\t900]\n"));
        // Row 27 ends the detail, so the separator and verdict lines are left out of it.
        assertTrue(detail.endsWith("27\t\tTEST_27\t\t0\t\t270\t\t[-100\t900]\n"));
    }

    @Test
    public void aFailedSelfTestFailsAnyRun() throws Exception {
        report("Factory shipment test was failed.");
        CompassTestActivity test = start(TestCommon.TEST_TYPE.PRODUCTION);
        // A production run also fails at once on a failed report.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
    }

    @Test
    public void outsidePcbaAPassingSelfTestLeavesTheDialToTheOperator() throws Exception {
        report("Factory shipment test was passed.");
        CompassTestActivity test = start(TestCommon.TEST_TYPE.PRODUCTION);
        assertTrue(!test.isFinishing());
        HwVerdict.report(magnet, 12f, -3f, 40f);
        // Each value is shown with one decimal and μT, with a tab between the axes.
        assertEquals("X : 12.0 μT\t Y : -3.0 μT\t Z : 40.0 μT",
                ((TextView) test.findViewById(R.id.compass_test_info)).getText().toString());
        test.findViewById(R.id.pass_button).performClick();
        // null is passed where the other cases give a result file name.
        HwVerdict.assertVerdict(test, true, "Pass", null);
    }
}
