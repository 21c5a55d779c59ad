/*
 * Checks the cover Hall-sensor test against debug GPIO levels. With tp_detect low and KEY_POWER
 * switched from high to low, the activity passes only after more than four and at most five
 * seconds of looper time with the pin low. tearDown removes the GPIO state that DebugGpio wrote.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoverTestActivityTest {

    @Before
    public void setUp() {
        // Any sound the activity plays reports a 400 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        DebugGpio.remove();
    }

    @Test
    public void passesWhenTheMagnetPullsThePinLowInTime() throws Exception {
        DebugGpio.write("tp_detect", "lo", "KEY_POWER", "hi");
        CoverTestActivity test = Robolectric.buildActivity(CoverTestActivity.class,
                HwVerdict.plan(CoverTestActivity.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // The info text must match what the activity's getTestinfo returns.
        assertEquals(test.getTestinfo(), ((TextView) test.findViewById(R.id.text_info_1)).getText().toString());
        DebugGpio.write("tp_detect", "lo", "KEY_POWER", "lo");
        // Four seconds with the pin low are not yet enough for a verdict.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!test.isFinishing());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        HwVerdict.assertVerdict(test, true, "cover hallsensor pass", HwVerdict.resultFile("CoverTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
