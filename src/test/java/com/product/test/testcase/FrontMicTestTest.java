/*
 * Launches FrontMicTest under PRODUCTION and checks its starting screen: the title is
 * "FrontMicTest" and start is enabled right away. A fail click must then finish the activity with
 * RESULT_CANCELED.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontMicTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("FrontMicTest");
    }

    @Test
    public void startsReadyWithItsOwnNameAndOperatorFails() {
        FrontMicTest test = Robolectric.buildActivity(FrontMicTest.class,
                launch(new FrontMicTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertEquals("FrontMicTest", text(test, R.id.title_m));
        assertTrue(test.startBtn.isEnabled());

        test.failButton.performClick();
        // Only finishing and the result code are checked here; the verdict detail is not.
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
    }
}
