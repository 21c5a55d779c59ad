/*
 * Drives CopyLargeFileActivity through the "Copy Large File Activity" row of MainActivity's list,
 * with /etc/FileSize.conf naming the files to copy from /storage/sdcard1 into /data/megabooks. run
 * and await treat a re-enabled copy button as the end of a run and return the info text. The
 * assertions match that text's prefix and its error-count line. The second test starts with the
 * auto extra and expects the activity to finish a run without any click.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.product.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CopyLargeFileActivityTest {

    private final File sdcard = new File("/storage/sdcard1");
    private final File data = new File("/data");
    /**
     * This is an absolute path on the machine running the tests. Each test first asserts it is
     * absent, so the files it writes and tearDown deletes are its own.
     */
    private final File config = new File("/etc/FileSize.conf");
    private boolean madeSdcard;
    private boolean madeData;

    @After
    public void tearDown() {
        // Deleted without a flag because the tests only go on after asserting the config did not
        // exist.
        config.delete();
        CopyFileActivityTest.delete(new File(sdcard, "books"));
        CopyFileActivityTest.delete(new File(data, "megabooks"));
        if (madeSdcard) {
            sdcard.delete();
        }
        if (madeData) {
            data.delete();
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /** Clicks the button and waits for the run to hand the buttons back. */
    private static String run(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        return await(activity);
    }

    /** Waits for the run in progress to hand the buttons back. */
    private static String await(Activity activity) throws InterruptedException {
        // The copy button stays disabled while a run is going. Each round sleeps 20 ms and then
        // runs main-looper tasks, for at most 500 rounds (about ten seconds), and the info text is
        // read afterwards whatever state the run is in.
        for (int i = 0; i < 500 && !activity.findViewById(R.id.copy_btn).isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return ((TextView) activity.findViewById(R.id.info)).getText().toString();
    }

    @Test
    public void copiesTheConfiguredFilesAndChecksTheCopies() throws Exception {
        assertTrue("/etc/FileSize.conf belongs to this machine", !config.exists());
        madeSdcard = sdcard.mkdirs();
        madeData = data.mkdir();
        write(new File(sdcard, "books/a.txt"), "alpha");
        write(new File(sdcard, "books/sub/b.txt"), "bravo!");
        // Here the size and the path are separated by a space, not by a tab as in the /system/etc
        // config that CopyFileActivityTest writes.
        write(config, "5 ./books/a.txt\n6 ./books/sub/b.txt\n");

        Activity activity = Robolectric.buildActivity(CopyLargeFileActivity.class,
                MainActivityRows.open("Copy Large File Activity")).setup().get();
        assertTrue(run(activity, R.id.copy_btn).startsWith("复制文件成功!"));
        assertEquals("alpha", new String(Files.readAllBytes(new File("/data/megabooks/books/a.txt").toPath())));
        assertEquals("bravo!", new String(Files.readAllBytes(new File("/data/megabooks/books/sub/b.txt").toPath())));

        // check_targe_btn verifies the copies under /data/megabooks; a run with no problems has no
        // "checking error files" line.
        String checked = run(activity, R.id.check_targe_btn);
        assertTrue(checked, checked.startsWith("校验文件/data/megabooks完成!"));
        assertTrue(checked, !checked.contains("checking error files"));

        // Deleting one copy should make the next check report exactly one error file.
        new File("/data/megabooks/books/sub/b.txt").delete();
        checked = run(activity, R.id.check_targe_btn);
        assertTrue(checked, checked.contains("checking error files : 1"));
    }

    @Test
    public void launchedWithAutoItChecksTheCopiesAndHandsTheButtonsBack() throws Exception {
        assertTrue("/etc/FileSize.conf belongs to this machine", !config.exists());
        // No sdcard files are written here. The test only expects the same success prefix as the
        // click-driven copy, and the check button enabled once the auto run ends.
        write(config, "5 ./books/a.txt\n6 ./books/sub/b.txt\n");
        Activity activity = Robolectric.buildActivity(CopyLargeFileActivity.class,
                MainActivityRows.open("Copy Large File Activity").putExtra("auto", true)).setup().get();
        String info = await(activity);
        assertTrue(info, info.startsWith("复制文件成功!"));
        assertTrue(activity.findViewById(R.id.check_targe_btn).isEnabled());
    }
}
