/*
 * Checks the breath light activity against fake LED sysfs nodes built under a relative "sys" tree
 * in the working directory. It creates brightness files for red, green and blue plus a state file,
 * and moves two seek bars. It then checks the value written to each brightness file and that
 * destroying the activity writes 0 back. tearDown removes the whole tree.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.product.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BreathLightTest {

    // The code names these nodes without a leading slash: on the device the working directory is /.
    private static final String LED = "sys/bus/i2c/drivers/act8846/1-005a";

    @After
    public void tearDown() {
        delete(new File("sys"));
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. For a plain file listFiles returns null, and only the file itself is
     * removed.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    private static String read(String color) throws Exception {
        return new String(Files.readAllBytes(new File(LED + "/leds/" + color + "/brightness").toPath()));
    }

    @Test
    public void setsTheLedColoursAndSwitchesThemOffOnExit() throws Exception {
        for (String color : new String[] { "red", "green", "blue" }) {
            new File(LED + "/leds/" + color).mkdirs();
            new File(LED + "/leds/" + color + "/brightness").createNewFile();
        }
        new File(LED + "/act8846_led_state").createNewFile();

        ActivityController<BreathLight> controller = Robolectric.buildActivity(BreathLight.class,
                ThirdPartyTestTest.open("Breath Light")).setup();
        Activity activity = controller.get();
        // The red maximum of 15 is shown before any bar is moved.
        assertEquals("15", ((TextView) activity.findViewById(R.id.red_max)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.red_bar)).setProgress(12);
        ((SeekBar) activity.findViewById(R.id.blue_bar)).setProgress(3);
        assertEquals("12", ((TextView) activity.findViewById(R.id.r_value)).getText().toString());
        assertEquals("12", read("red"));
        // Green was never moved and its file was created empty, yet it reads "0", so the activity
        // has written green as well.
        assertEquals("0", read("green"));
        assertEquals("3", read("blue"));

        // Destroying the activity switches the LEDs off, which is checked on the two colours that
        // had been raised.
        controller.destroy();
        assertEquals("0", read("red"));
        assertEquals("0", read("blue"));
    }
}
