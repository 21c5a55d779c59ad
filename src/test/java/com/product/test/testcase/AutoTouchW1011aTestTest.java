/*
 * Checks AutoTouchW1011aTest as a PCBA test, where the only input is the min/max result code set
 * on ShadowAutoTouchNative. A code of 0 passes with "result=0". Integer.MIN_VALUE fails, and the
 * detail shows the code followed by the driver's message for a missing ini file.
 */
package com.product.test.testcase;

import com.product.test.shadows.ShadowAutoTouchNative;
import com.product.test.TestCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTouchW1011aTestTest {

    @Before
    public void setUp() {
        // The shadow's result code is static, so it is cleared before each test.
        ShadowAutoTouchNative.reset();
    }

    private AutoTouchW1011aTest start() {
        return Robolectric.buildActivity(AutoTouchW1011aTest.class,
                HwVerdict.plan(AutoTouchW1011aTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
    }

    @Test
    public void passesWhenTheDriverFindsMinAndMaxInRange() throws Exception {
        // 0 is the code the activity treats as a pass, and it appears in the detail as "result=0".
        ShadowAutoTouchNative.setMinMax(0);
        AutoTouchW1011aTest test = start();
        HwTests.awaitFinish(test, 3000);
        HwVerdict.assertVerdict(test, true, "result=0", HwVerdict.resultFile("AutoTouch", TestCommon.TEST_TYPE.PCBA));
    }

    @Test
    public void failsWhenTheDriverFindsNoIniFile() throws Exception {
        // Integer.MIN_VALUE is printed in full as -2147483648, followed by the message the
        // activity maps to this code.
        ShadowAutoTouchNative.setMinMax(Integer.MIN_VALUE);
        AutoTouchW1011aTest test = start();
        HwTests.awaitFinish(test, 3000);
        HwVerdict.assertVerdict(test, false, "result=-2147483648;查找ini文件失败", HwVerdict.resultFile("AutoTouch", TestCommon.TEST_TYPE.PCBA));
    }
}
