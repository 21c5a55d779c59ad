/*
 * Checks that in production mode the reset-key activity fails when no key node can be read. The
 * failure it records names the node it tried, in the production result file.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ResetKeyTestTest {

    @Test
    public void inProductionModeFailsWhenNoKeyNodeCanBeRead() throws Exception {
        // Set before setup so the activity already sees production mode when it starts.
        ShadowSystemProperties.override("sys.kh.production_mode", "true");
        ActivityController<ResetKeyTest> controller = Robolectric.buildActivity(ResetKeyTest.class,
                HwVerdict.plan(ResetKeyTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup();
        ResetKeyTest test = controller.get();
        // The verdict is checked after teardown, so the failure has to be recorded during setup.
        controller.pause().stop().destroy();
        HwVerdict.assertVerdict(test, false,
                "Read Reset Key node error. /sys/bus/platform/drivers/rk-keypad/key.30/factory_key_state (No such file or directory)",
                HwVerdict.resultFile("ResetKeyTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
