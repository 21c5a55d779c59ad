/*
 * Runs AutotouchEdtAlogic as a production test with logging on, reading two 240-cell frames from
 * ShadowAutotouchEdtAlogicNative. It checks that all five rounds pass and that the verdict goes to
 * the AutoTouch result file. It also checks that tp_result.txt, written to internal storage,
 * repeats the verdict, and then deletes it.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import com.product.test.shadows.ShadowAutotouchEdtAlogicNative;
import com.product.test.TestCommon;
import com.product.test.TestUtils;
import com.product.test.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutotouchEdtAlogicTest {

    @Before
    public void setUp() {
        ShadowAutotouchEdtAlogicNative.reset();
    }

    @Test
    public void passesOnTheFixedPanelAndLogsWhenAsked() throws Exception {
        // Each of the 240 cells rises by 60, from 1000 to 1060.
        ShadowAutotouchEdtAlogicNative.frames.add(HwVerdict.frame(240, 1000), HwVerdict.frame(240, 1060));
        AutotouchEdtAlogic test = Robolectric.buildActivity(AutotouchEdtAlogic.class,
                HwVerdict.plan(AutotouchEdtAlogic.class, TestCommon.TEST_TYPE.PRODUCTION).putExtra("log", true)).setup().get();
        HwTests.awaitFinish(test, 5000);
        String detail = "touchType= focal \nTotal test 5 times,pass 5 time";
        HwVerdict.assertVerdict(test, true, detail, HwVerdict.resultFile("AutoTouch", TestCommon.TEST_TYPE.PRODUCTION));
        // This activity writes its log to the internal storage path, whereas AutoTouchTest's log
        // goes in TestResult.RESULT_FOLDER.
        File log = new File(TestUtils.getInternalStoregaPath(), "tp_result.txt");
        assertEquals("Pass\n" + detail, Utils.readFromFile(log));
        log.delete();
    }
}
