/*
 * Checks the vibrator activity. It vibrates for 500 ms as soon as it starts, and a touch on its
 * click view asks for 1000 ms. The operator's pass button then records a pass. The shadow vibrator
 * reports the latest request, so the duration is read after each step.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorTestTest {

    @Test
    public void vibratesOnStartAndOnTouchThenTheOperatorJudges() throws Exception {
        VibratorTest test = Robolectric.buildActivity(VibratorTest.class,
                HwVerdict.plan(VibratorTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // The vibrator comes from the application context, which is where the shadow records the
        // requests the activity makes.
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
        // A bare ACTION_DOWN at (5,5) is enough to start the longer vibration; no ACTION_UP
        // follows.
        test.findViewById(R.id.click_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(1000, vibrator.getMilliseconds());
        // The pass button stands for the operator's judgement and writes the "Vibrator is ok."
        // verdict to the VibratorTest result file.
        test.findViewById(R.id.pass_button).performClick();
        HwVerdict.assertVerdict(test, true, "Vibrator is ok.", HwVerdict.resultFile("VibratorTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
