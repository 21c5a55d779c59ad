/*
 * Runs AutoTouchTest as a PCBA test with logging on, for the ralmetro panel read through
 * ShadowAutoTouchNative and for the EDT panel that the tp_detect GPIO pins select. The tests queue
 * frames, wait for the test to finish, and check the detail text. With "log" set they also check
 * the tp_result.txt file, which each test then deletes. A run passes once 3 of 5 rounds pass. A
 * failed driver read or a weak cell fails a round.
 */
package com.product.test.testcase;

import com.product.test.shadows.ShadowAutoEdtTouchNative;
import com.product.test.shadows.ShadowAutoTouchNative;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoTouchTestTest {
    /**
     * A weak cell reads 700 against 900 for a good cell. A frame with even one 700 cell fails its
     * round.
     */
    private static final int GOOD = 900;
    private static final int WEAK = 700;

    @Before
    public void setUp() {
        // Both native shadows keep static frame queues, and both are cleared before each test
        // because the GPIO state can send a run to either one.
        ShadowAutoTouchNative.reset();
        ShadowAutoEdtTouchNative.reset();
    }

    @After
    public void tearDown() {
        // The GPIO values written by the EDT test are removed here, so a later test reads the
        // panel as ralmetro again.
        DebugGpio.remove();
        new File(TestResult.RESULT_FOLDER, "AutoTouchTest").delete();
    }

    private AutoTouchTest start() {
        return Robolectric.buildActivity(AutoTouchTest.class,
                HwVerdict.plan(AutoTouchTest.class, TestCommon.TEST_TYPE.PCBA).putExtra("log", true)).setup().get();
    }

    @Test
    public void ralmetroPanelPassesWhenThreeOfFiveRoundsReachTheThreshold() throws Exception {
        // 4 by 3 gives 12 cells, and the last argument is the panel type that the detail reports
        // as "type 2".
        ShadowAutoTouchNative.setPanel(4, 3, 2);
        int[] good = HwVerdict.frame(12, GOOD);
        int[] weak = HwVerdict.frame(12, GOOD);
        // Index 11 is the last of the 12 cells.
        weak[11] = WEAK;
        // rounds 1, 2 and 5 read two good frames; rounds 3 and 4 stop at a weak cell
        ShadowAutoTouchNative.frames.add(good, good, good, good, weak, weak, good, good);
        AutoTouchTest test = start();
        HwTests.awaitFinish(test, 8000);
        File log = new File(TestResult.RESULT_FOLDER, "tp_result.txt");
        HwVerdict.assertVerdict(test, true, "touchType=type 2  #  pass", null);
        // The log file holds "Pass" on its own line, followed by the same detail the verdict
        // shows.
        org.junit.Assert.assertEquals("Pass\ntouchType=type 2  #  pass", com.product.test.Utils.readFromFile(log));
        log.delete();
    }

    @Test
    public void ralmetroPanelFailsOnAWeakCell() throws Exception {
        ShadowAutoTouchNative.setPanel(4, 3, 2);
        int[] weak = HwVerdict.frame(12, GOOD);
        // Cell 0 is weak and this is the only frame queued; no round passes, so the run fails with
        // "pass 0 time".
        weak[0] = WEAK;
        ShadowAutoTouchNative.frames.add(weak);
        AutoTouchTest test = start();
        HwTests.awaitFinish(test, 8000);
        HwVerdict.assertVerdict(test, false, "touchType=type 2 \nTotal test5 times,pass 0 time", null);
        new File(TestResult.RESULT_FOLDER, "tp_result.txt").delete();
    }

    @Test
    public void aRoundWhoseReadFailsDoesNotCountAsPassed() throws Exception {
        ShadowAutoTouchNative.setPanel(4, 3, 2);
        int[] good = HwVerdict.frame(12, GOOD);
        int[] weak = HwVerdict.frame(12, WEAK);
        // the driver fails on round 1's read; rounds 2 and 5 read two good frames, rounds 3 and 4 a weak one
        ShadowAutoTouchNative.frames.add(null, good, good, weak, weak, good, good);
        AutoTouchTest test = start();
        // The test waits on the activity's worker thread for up to 10 seconds instead of calling
        // HwTests.awaitFinish.
        test.thread.join(10000);
        // Rounds 2 and 5 pass while round 1 fails on the read and rounds 3 and 4 fail on the weak
        // frame, so 2 passes fall short of the 3 needed.
        HwVerdict.assertVerdict(test, false, "touchType=type 2 \nTotal test5 times,pass 2 time", null);
        new File(TestResult.RESULT_FOLDER, "tp_result.txt").delete();
    }

    @Test
    public void edtPanelNeedsEveryCellToMoveWithTheVoltage() throws Exception {
        // tp_detect..tp_detect2 reading "lllh" mark an EDT panel
        DebugGpio.write("tp_detect", "lo", "tp_detect0", "lo", "tp_detect1", "lo", "tp_detect2", "hi");
        // The 240-cell frames swing between 1000 and 1080, so every cell changes by 80 from each
        // frame to the next.
        ShadowAutoEdtTouchNative.frames.add(HwVerdict.frame(240, 1000), HwVerdict.frame(240, 1080),
                HwVerdict.frame(240, 1000), HwVerdict.frame(240, 1080), HwVerdict.frame(240, 1000));
        AutoTouchTest test = start();
        HwTests.awaitFinish(test, 8000);
        HwVerdict.assertVerdict(test, true, "touchType=unknown  #  pass", null);
        new File(TestResult.RESULT_FOLDER, "tp_result.txt").delete();
    }
}
