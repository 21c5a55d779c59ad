/*
 * Checks that the breathing light activity writes LED brightness files. In automatic mode it
 * lights red, then green, and a colour button switches the LEDs before the operator fails the
 * test. The activity's writes land under the relative sys directory; brightness reads them back
 * and tearDown removes the whole tree after each case.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class BreathingLightTestTest {
    // The test's LED paths are relative ("sys/..."): on the device they resolve from "/", here from
    // the working directory, where writing them creates them.
    private static final File SYS = new File("sys");

    @After
    public void tearDown() throws IOException {
        if (SYS.exists()) {
            try (Stream<Path> paths = Files.walk(SYS.toPath())) {
                // Reverse order puts every file before its parent directory, since File.delete
                // cannot remove a directory that still holds entries.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static String brightness(String colour) throws IOException {
        return Utils.readFromFile("sys/class/leds/" + colour + "/brightness");
    }

    @Test
    public void autoModeLightsRedThenGreenAndTheOperatorJudges() throws Exception {
        BreathingLightTest test = Robolectric.buildActivity(BreathingLightTest.class,
                HwVerdict.plan(BreathingLightTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one second red is at 15 and green at 0; after two seconds it is the other way
        // round, so one LED is lit per step.
        assertEquals("15", brightness("red"));
        assertEquals("0", brightness("green"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0", brightness("red"));
        assertEquals("15", brightness("green"));
        // The blue button lights blue and turns off green, which the last auto step had lit.
        test.findViewById(R.id.led_blue_button).performClick();
        assertEquals("15", brightness("blue"));
        assertEquals("0", brightness("green"));
        test.findViewById(R.id.fail_button).performClick();
        HwVerdict.assertVerdict(test, false, "Led is not ok", HwVerdict.resultFile("BreathingLightTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
