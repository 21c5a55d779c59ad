/*
 * Checks AutoTouchT7440nTest as a PCBA test against frames queued on ShadowAutoTouchT7440nNative.
 * The panel is set to 4 by 3, so each queued frame holds 12 cells. The activity compares two
 * frames cell by cell over five rounds. The tests check the detail text and result file for a full
 * pass and for a full fail.
 */
package com.product.test.testcase;

import com.product.test.shadows.ShadowAutoTouchT7440nNative;
import com.product.test.TestCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoTouchT7440nTestTest {

    @Before
    public void setUp() {
        // The shadow's panel and frame queue are static, so they are cleared before each test so
        // that no frames are left over from another test.
        ShadowAutoTouchT7440nNative.reset();
    }

    private AutoTouchT7440nTest start() {
        return Robolectric.buildActivity(AutoTouchT7440nTest.class,
                HwVerdict.plan(AutoTouchT7440nTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
    }

    @Test
    public void passesWhenTheTwoFramesDifferEverywhere() throws Exception {
        ShadowAutoTouchT7440nNative.setPanel(4, 3);
        // Every cell rises from 1000 to 1100, a difference of 100, and all 5 rounds pass.
        ShadowAutoTouchT7440nNative.frames.add(HwVerdict.frame(12, 1000), HwVerdict.frame(12, 1100));
        AutoTouchT7440nTest test = start();
        HwTests.awaitFinish(test, 5000);
        HwVerdict.assertVerdict(test, true, "touchType= focal \nTotal test 5 times,pass 5 time",
                HwVerdict.resultFile("AutoTouch", TestCommon.TEST_TYPE.PCBA));
    }

    @Test
    public void aCellThatBarelyMovesFailsTheRound() throws Exception {
        ShadowAutoTouchT7440nNative.setPanel(4, 3);
        int[] second = HwVerdict.frame(12, 1100);
        // Cell 7 moves only 30 (1000 to 1030) while the rest move 100, and this single cell is
        // enough to fail all 5 rounds.
        second[7] = 1030;
        ShadowAutoTouchT7440nNative.frames.add(HwVerdict.frame(12, 1000), second);
        AutoTouchT7440nTest test = start();
        HwTests.awaitFinish(test, 5000);
        HwVerdict.assertVerdict(test, false, "touchType=focal \nTotal test 5 times,pass 0 time",
                HwVerdict.resultFile("AutoTouch", TestCommon.TEST_TYPE.PCBA));
    }
}
