/*
 * Checks that BreathingLightAw9106bTest in automatic mode changes its status text from one colour
 * to the next each second. After the breath button, the operator's pass button records a passing
 * verdict with "Breath Light is ok".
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BreathingLightAw9106bTestTest {

    @Test
    public void autoModeStepsThroughTheColoursAndTheOperatorJudges() throws Exception {
        BreathingLightAw9106bTest test = Robolectric.buildActivity(BreathingLightAw9106bTest.class,
                HwVerdict.plan(BreathingLightAw9106bTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        TextView status = (TextView) test.findViewById(R.id.led_status);
        // One second of idling shows RED and a second more shows GREEN, so auto mode steps once
        // per second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("RED", status.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("GREEN", status.getText().toString());
        // The breath button is pressed before pass, matching the order an operator follows on this
        // screen.
        test.findViewById(R.id.led_breath_button).performClick();
        test.findViewById(R.id.pass_button).performClick();
        HwVerdict.assertVerdict(test, true, "Breath Light is ok",
                HwVerdict.resultFile("BreathingLightAw9106bTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
