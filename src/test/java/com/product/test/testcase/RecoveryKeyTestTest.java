/*
 * Checks that in production mode the recovery-key activity fails when its ADC node cannot be read.
 * The failure text, which names the node, must land in the production result file.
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
public class RecoveryKeyTestTest {

    @Test
    public void inProductionModeFailsWhenTheAdcNodeCannotBeRead() throws Exception {
        // Set before setup so the activity already sees production mode when it starts.
        ShadowSystemProperties.override("sys.kh.production_mode", "true");
        ActivityController<RecoveryKeyTest> controller = Robolectric.buildActivity(RecoveryKeyTest.class,
                HwVerdict.plan(RecoveryKeyTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup();
        RecoveryKeyTest test = controller.get();
        // The verdict is checked only after teardown, so it must already have been written during
        // setup.
        controller.pause().stop().destroy();
        HwVerdict.assertVerdict(test, false,
                "Read Recovery Key node error. /sys/bus/platform/devices/rk29-keypad/get_adc_value (No such file or directory)",
                HwVerdict.resultFile("RecoveryKeyTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
