/*
 * Starts HimaxSelftest as a PCBA plan row with no self-test node present, and expects a failing
 * verdict whose detail names the missing sysfs path.
 */
package com.product.test.testcase;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HimaxSelftTestTest {

    @Test
    public void failsWhenTheSelfTestNodeIsMissing() throws Exception {
        HimaxSelftTest test = Robolectric.buildActivity(HimaxSelftTest.class,
                HwVerdict.plan(HimaxSelftTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        // The verdict comes off the main thread, so the main looper is polled for up to 3000 ms
        // before the result is checked.
        HwTests.awaitFinish(test, 3000);
        HwVerdict.assertVerdict(test, false, "file /sys/bus/i2c/devices/1-0048/himax_selftest not exists.",
                HwVerdict.resultFile("HimaxSelftTest", TestCommon.TEST_TYPE.PCBA));
    }
}
