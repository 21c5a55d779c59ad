/*
 * Runs AutoTouchRalmetroTest as a production test on the xds_1078 device and judges its verdict
 * from the program output placed in LOG. runOnIadea writes or removes LOG, starts the activity,
 * checks that two sensor ini files were written to internal storage, and waits for the test to
 * finish. It then destroys the activity and checks that both ini files were removed. The tests
 * compare the verdict text and result file for result code 0x0, for result code 0x1, and for the
 * case where the program fails to run.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import com.product.test.TestCommon;
import com.product.test.TestUtils;
import com.product.test.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoTouchRalmetroTestTest {
    // What the device's ralmetro_test_bin prints (its stand-in, stubs/bin, prints this file).
    private static final File LOG = new File("target/ralmetro_test_bin.out");

    @After
    public void tearDown() {
        // Removing LOG keeps one test's program output from being read by the next.
        LOG.delete();
    }

    /**
     * A null log removes LOG, so the program has no output to print and the command fails instead
     * of reporting a result.
     */
    private static AutoTouchRalmetroTest runOnIadea(String log) throws Exception {
        if (log != null) {
            Utils.writeToFile(LOG, log);
        } else {
            LOG.delete();
        }
        ShadowBuild.setDevice("xds_1078");
        ActivityController<AutoTouchRalmetroTest> controller = Robolectric.buildActivity(AutoTouchRalmetroTest.class,
                HwVerdict.plan(AutoTouchRalmetroTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup();
        File ini0 = new File(TestUtils.getInternalStoregaPath(), "test_sensor_0.ini");
        File ini2 = new File(TestUtils.getInternalStoregaPath(), "test_sensor_2.ini");
        // The board gets its own ini for sensor 0, while the slot test_sensor_2.ini is filled from
        // test_sensor_1.ini; the first line of each names its source.
        assertTrue(Utils.readFromFile(ini0).startsWith("; test_sensor_0_iadea.ini"));
        assertTrue(Utils.readFromFile(ini2).startsWith("; test_sensor_1.ini"));
        HwTests.awaitFinish(controller.get(), 5000);
        // The ini files are removed only when the activity goes through pause, stop and destroy,
        // which is why the existence check follows this chain.
        controller.pause().stop().destroy();
        assertTrue(!ini0.exists() && !ini2.exists());
        return controller.get();
    }

    @Test
    public void passesOnResultCodeZeroWithTheBoardsIniFiles() throws Exception {
        // Only the "test result" line carries the code; 0x0 becomes "result=0x0;Test pass".
        AutoTouchRalmetroTest test = runOnIadea("<--GT-DEBUG-->open test start\n<--GT-DEBUG-->group rawdata test end!\n"
                + "<--GT-DEBUG-->test result 0x0\n");
        HwVerdict.assertVerdict(test, true, "result=0x0;Test pass", HwVerdict.resultFile("AutoTouchTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void failsOnAMaximumOverTheLimitOrAProgramError() throws Exception {
        AutoTouchRalmetroTest test = runOnIadea("<--GT-DEBUG-->test result 0x1\n");
        File result = HwVerdict.resultFile("AutoTouchTest", TestCommon.TEST_TYPE.PRODUCTION);
        // Code 0x1 is turned into the board's own message after "result=0x1;".
        HwVerdict.assertVerdict(test, false, "result=0x1;最大值超过设定值", result);
        test = runOnIadea(null);
        // Without output the command exits with status 1, and that status is reported in place of
        // a result code.
        HwVerdict.assertVerdict(test, false, "Execute command error! status = 1", result);
    }
}
