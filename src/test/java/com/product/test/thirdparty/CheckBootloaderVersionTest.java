/*
 * Checks that the bootloader version activity compares ro.bootloader with the minimum in
 * ro.sys.request.min_bootloader. It turns its root layout green or red and writes the verdict with
 * both versions to bootloader_version.txt on external storage. A version of 2.10 must pass against
 * 2.3, which a plain string comparison would not allow.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CheckBootloaderVersionTest {

    /**
     * Overrides the version property, builds a fresh activity from the intent and returns its
     * background colour. Each call rewrites the log file, so the log is read right after each
     * call.
     */
    private static int check(Intent intent, String version) {
        ShadowSystemProperties.override("ro.bootloader", version);
        Activity activity = Robolectric.buildActivity(CheckBootloaderVersion.class, intent).setup().get();
        return ((ColorDrawable) activity.findViewById(R.id.root_layout).getBackground()).getColor();
    }

    @Test
    public void passesOnlyFromTheRequiredVersionOn() throws Exception {
        ShadowSystemProperties.override("ro.sys.request.min_bootloader", "2.3");
        // MainActivityRows.open yields the intent that the main list's row of that name starts.
        Intent intent = MainActivityRows.open("Check Bootloader Version");
        File log = new File(Environment.getExternalStorageDirectory(), "bootloader_version.txt");

        assertEquals(Color.GREEN, check(intent, "2.4"));
        assertEquals("Pass\nBootloader version: 2.4\nRequired minimum: 2.3", new String(Files.readAllBytes(log.toPath())));
        // 2.2 is below the required 2.3, so the layout turns red and the log begins with Fail.
        assertEquals(Color.RED, check(intent, "2.2"));
        assertEquals("Fail\nBootloader version: 2.2\nRequired minimum: 2.3", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void aTwoDigitPartIsNewerThanAOneDigitPart() {
        ShadowSystemProperties.override("ro.sys.request.min_bootloader", "2.3");
        assertEquals(Color.GREEN, check(MainActivityRows.open("Check Bootloader Version"), "2.10"));
    }
}
