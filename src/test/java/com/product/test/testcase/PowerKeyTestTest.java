/*
 * Runs the PowerKey activity on a machine without its status node and checks three things: its
 * background polling thread stops on its own, nothing escapes it uncaught, and a failed verdict
 * naming the unreadable node is recorded for a production run.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PowerKeyTestTest {

    @Test
    public void failsWhenThePowerStatusNodeCannotBeRead() throws Exception {
        // "PowerKey" in the test-case mapping; this machine has no power_status_control node. An
        // uncaught exception on the polling thread would end the app's process on a device.
        final java.util.List<Throwable> crashes = new java.util.ArrayList<Throwable>();
        // Keep the existing handler so it can be put back. The capturing handler goes in before
        // setup because the polling thread starts during setup.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<PowerKeyTest> controller = Robolectric.buildActivity(PowerKeyTest.class,
                HwVerdict.plan(PowerKeyTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup();
        PowerKeyTest test = controller.get();
        // Waits at most two seconds. The handler is restored before any assertion so a failing
        // assertion cannot leave it installed for later tests.
        test.mThread.join(2000);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        org.junit.Assert.assertEquals(false, test.mThread.isAlive());
        org.junit.Assert.assertEquals(java.util.Collections.emptyList(), crashes);
        HwVerdict.assertVerdict(test, false,
                "read power key status error/sys/devices/platform/tegra11-i2c.4/i2c-4/4-0058/power_status_control (No such file or directory)",
                HwVerdict.resultFile("PowerKey", TestCommon.TEST_TYPE.PRODUCTION));
        controller.pause().stop().destroy();
    }
}
