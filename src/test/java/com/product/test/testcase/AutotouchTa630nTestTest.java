/*
 * Runs AutotouchTa630nTest as a production test on a 4 by 3 panel from
 * ShadowAutotouchTa630nNative, with the panel type given as the last setPanel argument. A single
 * queued 12-cell frame is all the activity reads. Type 5 with every cell at 1200 passes, with the
 * detail "Touch Panel is ok.". Type 9 with two hot cells fails all five rounds.
 */
package com.product.test.testcase;

import com.product.test.shadows.ShadowAutotouchTa630nNative;
import com.product.test.TestCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutotouchTa630nTestTest {

    @Before
    public void setUp() {
        // The shadow's panel settings and frame queue are static, so they are cleared before each
        // test.
        ShadowAutotouchTa630nNative.reset();
    }

    private AutotouchTa630nTest start() {
        return Robolectric.buildActivity(AutotouchTa630nTest.class,
                HwVerdict.plan(AutotouchTa630nTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
    }

    @Test
    public void passesWhenEveryCellReachesTheLowerLimit() throws Exception {
        // The last argument is the type the detail reports as "Vendor:type 5". The 4 and 3 give
        // the 12 cells of each frame.
        ShadowAutotouchTa630nNative.setPanel(1, 4, 3, 5);
        ShadowAutotouchTa630nNative.frames.add(HwVerdict.frame(12, 1200));
        AutotouchTa630nTest test = start();
        HwTests.awaitFinish(test, 8000);
        HwVerdict.assertVerdict(test, true, "Vendor:type 5\n Touch Panel is ok.",
                HwVerdict.resultFile("AutoTouchTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void typeNineFailsOnTwoCellsOverRange() throws Exception {
        ShadowAutotouchTa630nNative.setPanel(1, 4, 3, 9);
        // Every cell starts at 1200, the level the passing test shows is within range, and two
        // cells are then raised to 9200.
        int[] hot = HwVerdict.frame(12, 1200);
        hot[8] = 9200; // the skipped cell, column * (row - 1)
        // Cell 2 is the second cell raised, and with it in the frame none of the 5 rounds passes,
        // so the detail reports "pass 0 time".
        hot[2] = 9200;
        ShadowAutotouchTa630nNative.frames.add(hot);
        AutotouchTa630nTest test = start();
        HwTests.awaitFinish(test, 8000);
        HwVerdict.assertVerdict(test, false, "Vendor:type 9\nTotal test5 times,pass 0 time",
                HwVerdict.resultFile("AutoTouchTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
