/*
 * Checks that pressing a colour button in the centre breathing light activity shows that colour in
 * the status text. The operator's fail button then records a failing verdict with "Breath Light is
 * not ok".
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BreathingLightCenterTestTest {

    @Test
    public void aColourButtonEndsAutoModeAndTheOperatorJudges() throws Exception {
        BreathingLightCenterTest test = Robolectric.buildActivity(BreathingLightCenterTest.class,
                HwVerdict.plan(BreathingLightCenterTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        test.findViewById(R.id.led_blue_button).performClick();
        assertEquals("BLUE", ((TextView) test.findViewById(R.id.led_status)).getText().toString());
        test.findViewById(R.id.fail_button).performClick();
        // The result file name is BreathingLightCenter, without the Test suffix the class name
        // has.
        HwVerdict.assertVerdict(test, false, "Breath Light is not ok",
                HwVerdict.resultFile("BreathingLightCenter", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
