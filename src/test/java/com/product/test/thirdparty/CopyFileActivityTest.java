/*
 * Drives CopyFileActivity on a device named mm3201 and on the YBMK01 model. Each test writes
 * fixture files under /storage/sdcard1 and a FileSize.conf that lists sizes and relative paths,
 * clicks the copy button, then polls the scroll view's background until it turns green or red. The
 * first test also opens the "Check Copy Status" row and expects red once one copied file is
 * removed. The fields hold the root folders and whether the test created them, so tearDown removes
 * only what the test added.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemProperties;
import android.view.View;

import com.product.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CopyFileActivityTest {

    private final File sdcard = new File("/storage/sdcard1");
    private final File data = new File("/data");
    private final File system = new File("/system");
    /**
     * Each made flag is true only when the matching mkdir or mkdirs call created that directory.
     */
    private boolean madeSdcard;
    private boolean madeData;
    private boolean madeSystem;

    @After
    public void tearDown() {
        // Removes the copied trees and the config files first, so each root is empty by the time
        // its own delete is tried.
        delete(new File(sdcard, "books"));
        delete(new File(data, "megabooks"));
        delete(new File(data, "ybmk01"));
        new File(sdcard, "FileSize.conf").delete();
        new File("/system/etc/FileSize.conf").delete();
        if (madeSdcard) {
            sdcard.delete();
        }
        if (madeData) {
            data.delete();
        }
        // /system/etc is created by write only as the parent of FileSize.conf, so it must be
        // removed before /system.
        if (madeSystem) {
            new File(system, "etc").delete();
            system.delete();
        }
    }

    /**
     * Removes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. listFiles returns null for a plain file or a missing path, and that
     * case falls through to a single delete. It is package-private so CopyLargeFileActivityTest
     * can reuse it.
     */
    static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    private static void write(File file, String text) throws Exception {
        // Creates any missing parents before FileWriter opens the file, e.g. books/sub for b.txt.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * The copy finishes off the main thread, so each round runs pending main-looper tasks, then
     * sleeps 20 ms; 500 rounds gives about ten seconds. Green or red ends the wait. Returning
     * white means neither color came in time, so the caller's color assertion fails.
     */
    private static int waitForResult(Activity activity) throws InterruptedException {
        View scroll = activity.findViewById(R.id.scroll_view);
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            int color = ((ColorDrawable) scroll.getBackground()).getColor();
            if (color == Color.GREEN || color == Color.RED) {
                return color;
            }
            Thread.sleep(20);
        }
        return Color.WHITE;
    }

    @Test
    public void copiesTheListedFilesFromTheSdcardAndChecksThem() throws Exception {
        ShadowBuild.setDevice("mm3201");
        madeSdcard = sdcard.mkdirs();
        madeData = data.mkdir();
        madeSystem = system.mkdir();
        write(new File(sdcard, "books/a.txt"), "alpha");
        write(new File(sdcard, "books/sub/b.txt"), "bravo!");
        write(new File(sdcard, "books/unlisted.txt"), "not copied");
        // Each line is a byte count, a tab and a path relative to the sdcard: "alpha" is 5 bytes
        // and "bravo!" is 6. unlisted.txt has no line, so it must not be copied.
        write(new File("/system/etc/FileSize.conf"), "5\t./books/a.txt\n6\t./books/sub/b.txt\n");

        Activity copy = Robolectric.buildActivity(CopyFileActivity.class, ThirdPartyTestTest.open("Copy File")).setup().get();
        copy.findViewById(R.id.copy_btn).performClick();
        assertEquals(Color.GREEN, waitForResult(copy));
        assertEquals("alpha", new String(Files.readAllBytes(new File("/data/megabooks/books/a.txt").toPath())));
        assertEquals("bravo!", new String(Files.readAllBytes(new File("/data/megabooks/books/sub/b.txt").toPath())));
        assertTrue(!new File("/data/megabooks/books/unlisted.txt").exists());
        // The test expects a successful copy to set this system property to "true".
        assertEquals("true", SystemProperties.get("sys.keenhi.copy.permission"));

        // With one listed copy removed, a check run on a fresh activity should report red and
        // leave the copy button disabled.
        new File("/data/megabooks/books/sub/b.txt").delete();
        Activity check = Robolectric.buildActivity(CopyFileActivity.class,
                ThirdPartyTestTest.open("Check Copy Status")).setup().get();
        assertEquals(Color.RED, waitForResult(check));
        assertTrue(!check.findViewById(R.id.copy_btn).isEnabled());
    }

    @Test
    public void onYbmk01TheSdcardsConfigIsCopiedAsAFileAndListsTheCopy() throws Exception {
        ShadowBuild.setModel("YBMK01");
        madeSdcard = sdcard.mkdirs();
        madeData = data.mkdir();
        write(new File(sdcard, "books/a.txt"), "alpha");
        // On YBMK01 the config is read from the sdcard, not /system/etc. The test expects it to be
        // copied as a file to /data/ybmk01 as soon as the activity is built, before any click.
        write(new File(sdcard, "FileSize.conf"), "5\t./books/a.txt\n");

        Activity copy = Robolectric.buildActivity(CopyFileActivity.class, ThirdPartyTestTest.open("Copy File")).setup().get();
        assertTrue(new File("/data/ybmk01/FileSize.conf").isFile());
        copy.findViewById(R.id.copy_btn).performClick();
        assertEquals(Color.GREEN, waitForResult(copy));
        assertEquals("alpha", new String(Files.readAllBytes(new File("/data/ybmk01/books/a.txt").toPath())));
    }
}
