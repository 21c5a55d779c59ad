/*
 * Runs the temperature activity under Robolectric and advances the main looper's clock. It then
 * checks the verdict and the result file that HwVerdict reads back. The first case relies on the
 * built-in range of 30 to 60 degrees. The second writes a JSON config into internal storage that
 * gives each sensor a centre and a shared delta.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import com.product.test.TestCommon;
import com.product.test.TestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TemperatureTestTest {

    // No thermal or battery node here: CPU, board and battery all read 0.
    @Test
    public void judgesTheSixthReadingAgainstTheDefaultRange() throws Exception {
        // HwVerdict.plan builds the launch intent for a production run, and setup() takes the
        // activity through create, start and resume before the clock is advanced.
        TemperatureTest test = Robolectric.buildActivity(TemperatureTest.class,
                HwVerdict.plan(TemperatureTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // Four seconds of looper time do not yet produce a verdict, so the activity must still be
        // open; the fifth second brings the failing verdict for all three readings of 0.0.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(!test.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        HwVerdict.assertVerdict(test, false, "CPU Temperature is 0.0 ,NOT in the range :[30,60]"
                + " , Board Temperature is 0.0 ,NOT in the range :[30,60]"
                + " , Battery Temperature is 0.0 ,NOT in the range :[30,60]",
                HwVerdict.resultFile("TemperatureTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void theConfigFileSetsTheExpectedTemperatures() throws Exception {
        File config = new File(TestUtils.getInternalStoregaPath(), TestUtils.CONFIG_FILE_NAME_JSON);
        // Each range is the centre plus or minus temp_delta. With a delta of 10, CPU 10 gives
        // [0,20], board 5 gives [-5,15] and battery 0 gives [-10,10], so a reading of 0 falls
        // inside all three and the run passes.
        Files.write(config.toPath(), "{\"temp\":{\"temp_cpu\":10,\"temp_board\":5,\"temp_battery\":0,\"temp_delta\":10}}"
                .getBytes(StandardCharsets.UTF_8));
        try {
            TemperatureTest test = Robolectric.buildActivity(TemperatureTest.class,
                    HwVerdict.plan(TemperatureTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            HwVerdict.assertVerdict(test, true, "CPU Temperature is 0.0 ,in the range :[0,20]"
                    + " , Board Temperature is 0.0 ,in the range :[-5,15]"
                    + " , Battery Temperature is 0.0 ,in the range :[-10,10]",
                    HwVerdict.resultFile("TemperatureTest", TestCommon.TEST_TYPE.PRODUCTION));
        } finally {
            // The config sits in internal storage, so it is deleted in finally; an assertion
            // failure therefore cannot leave it behind for other tests.
            config.delete();
        }
    }
}
