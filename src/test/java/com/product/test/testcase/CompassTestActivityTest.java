package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassTestActivityTest {

    @Test
    public void withoutTheAkmdServiceTheOperatorJudgesTheDial() throws Exception {
        // "Compass" in the test-case mapping; this machine has no akmd8975_service, so no verdict
        // comes from it and the buttons decide.
        HwVerdict.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = HwVerdict.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassTestActivity test = Robolectric.buildActivity(CompassTestActivity.class,
                HwVerdict.plan(CompassTestActivity.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        HwVerdict.report(magnet, 12f, -3f, 40f);
        assertEquals("X : 12.0 μT\t Y : -3.0 μT\t Z : 40.0 μT",
                ((TextView) test.findViewById(R.id.compass_test_info)).getText().toString());
        test.findViewById(R.id.pass_button).performClick();
        HwVerdict.assertVerdict(test, true, "Pass", null);
    }
}
