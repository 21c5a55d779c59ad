/*
 * Checks that SetScreenOffTimeout, opened from MainActivity's list with a "screen_off_timeout"
 * extra, writes that value (600000 ms) to the system screen-off timeout setting.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetScreenOffTimeoutTest {

    @Test
    public void setsTheTimeoutItIsGivenAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(SetScreenOffTimeout.class,
                MainActivityRows.open("Set Screen Off Timeout").putExtra("screen_off_timeout", 600000)).setup().get();
        assertEquals(600000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // isFinishing is already true after setup, so the activity closes itself right after
        // applying the value.
        assertTrue(activity.isFinishing());
    }
}
