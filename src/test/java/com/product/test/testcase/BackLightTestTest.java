/*
 * Checks BackLightTest, which sets the window's screenBrightness. With a "percentage" extra the
 * brightness follows that value, and later CHANGE_BACKLIGHT broadcasts change it. Without the
 * extra, under a PCBA plan, the brightness is swept over time. The operator's pass or fail button
 * sets the verdict, which goes to the BackLightTest result file with an empty detail.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackLightTestTest {

    @Test
    public void percentageSetsTheWindowBrightnessAndTheOperatorJudges() throws Exception {
        // A percentage of 30 becomes a screenBrightness of 0.3, the fraction of full brightness
        // the window takes.
        BackLightTest test = Robolectric.buildActivity(BackLightTest.class,
                HwVerdict.plan(BackLightTest.class, TestCommon.TEST_TYPE.PRODUCTION).putExtra("percentage", 30)).setup().get();
        assertEquals(0.3f, test.getWindow().getAttributes().screenBrightness, 0.0001f);
        // The broadcast goes through the application, so it reaches the activity's registered
        // receiver once the main looper runs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.keenhi.action.CHANGE_BACKLIGHT").putExtra("percentage", 0));
        ShadowLooper.idleMainLooper();
        // A requested 0 percent yields 0.05, not 0.0.
        assertEquals(0.05f, test.getWindow().getAttributes().screenBrightness, 0.0001f);
        test.findViewById(R.id.pass_button).performClick();
        HwVerdict.assertVerdict(test, true, "", HwVerdict.resultFile("BackLightTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void autoModeSweepsTheBrightness() throws Exception {
        BackLightTest test = Robolectric.buildActivity(BackLightTest.class,
                HwVerdict.plan(BackLightTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        // With no percentage extra the brightness changes on a timer, and one second in it stands
        // at 0.2.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0.2f, test.getWindow().getAttributes().screenBrightness, 0.0001f);
        // The fail button gives a false verdict with an empty detail, the same result file as the
        // pass case but under the PCBA plan.
        test.findViewById(R.id.fail_button).performClick();
        HwVerdict.assertVerdict(test, false, "", HwVerdict.resultFile("BackLightTest", TestCommon.TEST_TYPE.PCBA));
    }
}
