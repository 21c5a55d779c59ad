/*
 * Robolectric test that opens TestActivity, clicks the fifth title in the list fragment, and
 * checks the CheckSecureStatus fragment that appears in the details pane. It expects the status to
 * read "Secure Mode OFF" on red and the result file on external storage to contain "Set Secure=0".
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.testcase.TestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckSecureStatusTest {

    @After
    public void removeSysinfo() {
        // Runs after each test so a Sysinfo.txt from one run does not stay in the result folder.
        new File(TestResult.RESULT_FOLDER, "Sysinfo.txt").delete();
    }

    @Test
    public void withoutTheProductionFuseItShowsOffAndWritesZero() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        shadowOf(titles).performItemClick(4);
        // Runs the fragment transaction the click queued, so the details fragment exists when it
        // is looked up.
        activity.getFragmentManager().executePendingTransactions();
        CheckSecureStatus secure = (CheckSecureStatus) activity.getFragmentManager().findFragmentById(R.id.details);

        TextView status = secure.getView().findViewById(R.id.secure_status);
        assertEquals("Secure Mode OFF", status.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) status.getBackground()).getColor());
        // Reads back the file the fragment wrote, so this checks what was written as well as what
        // is shown.
        assertEquals("Set Secure=0", Utils.readFromFile(new File(Environment.getExternalStorageDirectory(), "Secure-Result.txt")));
    }
}
