/*
 * Checks that the file integrity activity reads check_file_list.xml from internal storage,
 * computes the MD5 of each listed file under the given path, and reports each one. When every file
 * matches, it turns the root layout green. The activity's work completes asynchronously, so the
 * test polls the text lines in the adding layout until "check file finish" appears.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CheckFileIntegrityActivityTest {

    /**
     * Both paths are fields so that tearDown can delete the config, both files and then the
     * now-empty apks directory.
     */
    private final File config = new File(TestUtils.getInternalStoregaPath(), "check_file_list.xml");
    private final File apks = new File(TestUtils.getInternalStoregaPath(), "apks");

    @After
    public void tearDown() {
        config.delete();
        new File(apks, "a.apk").delete();
        new File(apks, "b.apk").delete();
        apks.delete();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @Test
    public void checksTheListedFilesAgainstTheirMd5() throws Exception {
        write(new File(apks, "a.apk"), "alpha");
        write(new File(apks, "b.apk"), "bravo");
        // The XML gives the directory, the digest type and, for each file name, the expected
        // digest.
        write(config, "<files><path value=\"" + apks.getPath() + "\"/><type value=\"md5\"/>"
                + "<file name=\"a.apk\" value=\"2c1743a391305fbf367df8e4f069f9f9\"/>"
                + "<file name=\"b.apk\" value=\"FD9AB41E47A9EF4F6477A8A000BF404F\"/></files>");

        Activity activity = Robolectric.buildActivity(CheckFileIntegrityActivity.class,
                MainActivityRows.open("Check File Integrity Activity")).setup().get();
        LinearLayout lines = (LinearLayout) activity.findViewById(R.id.adding_layout);
        StringBuilder text = new StringBuilder();
        // The test polls up to 500 rounds of a 20 ms real sleep plus a drain of the main looper,
        // about ten seconds at most. The text is rebuilt from every TextView child each round, so
        // lines added later are picked up.
        for (int i = 0; i < 500 && !text.toString().contains("check file finish"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            text.setLength(0);
            for (int j = 0; j < lines.getChildCount(); j++) {
                text.append(((TextView) lines.getChildAt(j)).getText()).append('\n');
            }
        }
        // Each line holds the file's full path followed by "  -- is ok".
        assertTrue(text.toString(), text.toString().contains(new File(apks, "a.apk").getPath() + "  -- is ok"));
        assertTrue(text.toString(), text.toString().contains(new File(apks, "b.apk").getPath() + "  -- is ok"));
        Drawable background = activity.findViewById(R.id.root_layout).getBackground();
        assertEquals(Color.GREEN, ((ColorDrawable) background).getColor());
    }
}
