package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.product.test.TestCommon;
import com.product.test.TestUtils;
import com.product.test.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoTouchRalmetroTestTest {

    @Test
    public void copiesTheBoardsIniFilesAndFailsWithoutTheTestBinary() throws Exception {
        ShadowBuild.setDevice("xds_1078");
        ActivityController<AutoTouchRalmetroTest> controller = Robolectric.buildActivity(AutoTouchRalmetroTest.class,
                HwVerdict.plan(AutoTouchRalmetroTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup();
        File ini0 = new File(TestUtils.getInternalStoregaPath(), "test_sensor_0.ini");
        File ini2 = new File(TestUtils.getInternalStoregaPath(), "test_sensor_2.ini");
        assertTrue(Utils.readFromFile(ini0).startsWith("; test_sensor_0_iadea.ini"));
        assertTrue(Utils.readFromFile(ini2).startsWith("; test_sensor_1.ini"));
        AutoTouchRalmetroTest test = controller.get();
        HwVerdict.awaitFinish(test, 5000);
        // this machine has no ralmetro_test_bin
        HwVerdict.assertVerdict(test, false, "test error! Cannot run program \"ralmetro_test_bin\": error=2, No such file or directory",
                HwVerdict.resultFile("AutoTouchTest", TestCommon.TEST_TYPE.PRODUCTION));
        controller.pause().stop().destroy();
        assertTrue(!ini0.exists() && !ini2.exists());
        assertEquals(false, new File(TestUtils.getInternalStoregaPath(), "test_sensor_1.ini").exists());
    }
}
