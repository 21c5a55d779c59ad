/*
 * Drives ManufacturingFragment inside TestActivity. choose() picks a stage from the titles list,
 * rows are clicked, and each started test's result is faked with receiveResult. The tests check
 * what the fragment does with those results: provider rows, row colours and counters, the total,
 * all-pass and export files, and clearing. They also cover the Start button running every row in
 * order, and the WatchDogSetFailTest launched after a passed WatchDogTest. click() and confirm()
 * accept the confirm dialog that these buttons open. The @After hook deletes the stage files the
 * fragment writes.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.KHTestProvider;
import com.product.test.R;
import com.product.test.TestActivity;
import com.product.test.TestCommon;
import com.product.test.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ManufacturingFragmentTest {
    /**
     * The files the fragment writes into RESULT_FOLDER that these tests can leave behind.
     */
    private static final String[] FILES = { "Sysinfo.txt", "PCBA_total.txt", "PCBA_all_pass.txt", "PCBA_export.txt" };

    @After
    public void removeResultFiles() {
        for (String name : FILES) {
            new File(TestResult.RESULT_FOLDER, name).delete();
        }
    }

    @Test
    public void tappingARowStartsItsTestAndStoresAndShowsTheResult() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // A plan's constructor argument travels in the plan instance's intent.
        activity.getProductActivitys().get(0).setIntent(new Intent().putExtra("timeout", 5));
        // Title 1 is the stage whose rows start with SDCardTest and whose tests launch with
        // TEST_TYPE.PRODUCTION.
        ManufacturingFragment stage = choose(activity, 1);
        ListView rows = rows(stage);
        assertEquals("SDCardTest", row(rows, 0, R.id.test_item).getText().toString());

        shadowOf(rows).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SDCardTest.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(TestCommon.TEST_TYPE.PRODUCTION, started.intent.getSerializableExtra("test_type"));
        // The timeout set on the plan instance's intent must reach the started test's intent
        // unchanged.
        assertEquals(5, started.intent.getIntExtra("timeout", 0));
        // A cancelled result with detail and time extras must be stored as Fail with "no sdcard"
        // and 3 in the provider.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("detail", "no sdcard").putExtra("time", 3));

        Cursor c = activity.getContentResolver().query(KHTestProvider.TestColumns.CONTENT_URI, null, "item=?",
                new String[] { "SDCardTest" }, null);
        assertTrue(c.moveToFirst());
        assertEquals("Fail", c.getString(c.getColumnIndex("result")));
        assertEquals("no sdcard", c.getString(c.getColumnIndex("detail")));
        assertEquals(3, c.getInt(c.getColumnIndex("time")));
        c.close();
        TextView result = row(rows, 0, R.id.test_result);
        assertEquals("Fail", result.getText().toString());
        // A failed row is shown in red, and the fail counter label ends in 1 after this single
        // failure.
        assertEquals(Color.RED, result.getCurrentTextColor());
        assertEquals(activity.getString(R.string.test_item_fail_text) + 1, text(stage, R.id.test_item_fail));
        assertEquals(activity.getString(R.string.test_item_total_text) + rows.getCount(), text(stage, R.id.test_item_total));

        // A fresh view of row 0 shows the detail control once a detail is stored; clicking it
        // opens a dialog with that text.
        View detail = rows.getAdapter().getView(0, null, rows).findViewById(R.id.test_detail);
        assertEquals(View.VISIBLE, detail.getVisibility());
        detail.performClick();
        assertEquals("no sdcard", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void startRunsEveryRowInTurnAndWritesTheTotals() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Title 0 is the PCBA stage; its last row is WatchDogTest, and before any run every row
        // counts as not tested.
        ManufacturingFragment stage = choose(activity, 0);
        int count = rows(stage).getCount();
        assertEquals(activity.getString(R.string.test_item_no_test_text) + count, text(stage, R.id.test_item_no_test));

        // fail_button starts the run after the dialog is confirmed, and each row is launched only
        // after the previous result arrives.
        click(stage, R.id.fail_button);
        for (int i = 0; i < count; i++) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Only the low 16 bits of the request code are compared; they must equal the row
            // index, so the run goes top to bottom.
            assertEquals(i, started.requestCode & 0xffff);
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("detail", "ok"));
        }
        // No further test starts after the last row has reported.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.test_item_pass_text) + count, text(stage, R.id.test_item_pass));
        assertEquals(Color.GREEN, row(rows(stage), count - 1, R.id.test_result).getCurrentTextColor());
        String total = Utils.readFromFile(new File(TestResult.RESULT_FOLDER, "PCBA_total.txt"));
        assertTrue(total, total.contains("\nEmmcTest : Pass\n"));
        File allPass = new File(TestResult.RESULT_FOLDER, "PCBA_all_pass.txt");
        // With every row passing, the all-pass file holds exactly the pass line and the case
        // count.
        assertEquals("Test All Pass!\nTest Cases = " + count, Utils.readFromFile(allPass));

        // One failure later takes the all-pass file away.
        shadowOf(rows(stage)).performItemClick(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, new Intent());
        // A single later failure must delete the all-pass file that the full run wrote.
        assertFalse(allPass.exists());
    }

    @Test
    public void clearLongPressAndExport() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ManufacturingFragment stage = choose(activity, 0);
        ListView rows = rows(stage);
        // Rows 0 and 1 pass with details "row 0" and "row 1" and no time extra.
        for (int i = 0; i < 2; i++) {
            shadowOf(rows).performItemClick(i);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("detail", "row " + i));
        }

        Button export = stage.getView().findViewById(R.id.info_button);
        assertEquals(View.VISIBLE, export.getVisibility());
        click(stage, R.id.info_button);
        String exported = Utils.readFromFile(new File(TestResult.RESULT_FOLDER, "PCBA_export.txt"));
        // The export lines read "item : result : detail : time", and the time is 0 because no time
        // extra was sent.
        assertTrue(exported, exported.contains("EmmcTest : Pass : row 0 : 0\nRamTest : Pass : row 1 : 0\n"));

        // A long press plus confirm clears only the pressed row to "--"; row 1 keeps its Pass.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        confirm();
        assertEquals("--", row(rows, 0, R.id.test_result).getText().toString());
        assertEquals("Pass", row(rows, 1, R.id.test_result).getText().toString());

        // pass_button with confirm clears every row, so the pass counter drops to 0.
        click(stage, R.id.pass_button);
        assertEquals("--", row(rows, 1, R.id.test_result).getText().toString());
        assertEquals(activity.getString(R.string.test_item_pass_text) + 0, text(stage, R.id.test_item_pass));
    }

    @Test
    public void aPassedWatchDogTestIsFollowedBySettingItToFail() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ManufacturingFragment stage = choose(activity, 0);
        ListView rows = rows(stage);
        int last = rows.getCount() - 1;
        assertEquals("WatchDogTest", row(rows, last, R.id.test_item).getText().toString());

        // A passed WatchDogTest must be followed at once by WatchDogSetFailTest.
        shadowOf(rows).performItemClick(last);
        ShadowActivity.IntentForResult watchdog = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(watchdog.intent, Activity.RESULT_OK,
                new Intent().putExtra("detail", "Watch Dog test is passed!"));

        ShadowActivity.IntentForResult setFail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WatchDogSetFailTest.class.getName(), setFail.intent.getComponent().getClassName());
        assertEquals(TestCommon.TEST_TYPE.PCBA, setFail.intent.getSerializableExtra("test_type"));
        // The follow-up reuses the watchdog's request code, so its result lands on the same row;
        // here that result turns the row to Fail.
        assertEquals(watchdog.requestCode, setFail.requestCode);
        shadowOf(activity).receiveResult(setFail.intent, Activity.RESULT_CANCELED, new Intent().putExtra("detail", "no reboot"));
        assertEquals("Fail", row(rows, last, R.id.test_result).getText().toString());
    }

    @Test
    public void startFollowsAPassedWatchDogTestInTheLastRowBySettingItToFail() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ManufacturingFragment stage = choose(activity, 0);
        int last = rows(stage).getCount() - 1;
        assertEquals("WatchDogTest", row(rows(stage), last, R.id.test_item).getText().toString());
        click(stage, R.id.fail_button);
        // Every row before the watchdog passes with a plain "ok"; the watchdog row gets the pass
        // detail that triggers the follow-up.
        for (int i = 0; i < last; i++) {
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("detail", "ok"));
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("detail", "Watch Dog test is passed!"));
        ShadowActivity.IntentForResult setFail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WatchDogSetFailTest.class.getName(), setFail.intent.getComponent().getClassName());
    }

    @Test
    public void aStageWithoutAPlanListListsTheInstalledTestsOneRowPerFunction() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The common plan has no RF list, so an RF stage falls back to the installed test activities.
        RFTestFragment rf = new RFTestFragment();
        // executePendingTransactions makes the RF fragment's list view exist before rows() reads
        // it.
        activity.getFragmentManager().beginTransaction().replace(R.id.details, rf).commit();
        activity.getFragmentManager().executePendingTransactions();
        ListView rows = rows(rf);
        int value = -1;
        // Finds the "GSensor Test#Value" row; a -1 left here would make the lookups below fail.
        for (int i = 0; i < rows.getCount(); i++) {
            if ("GSensor Test#Value".equals(row(rows, i, R.id.test_item).getText().toString())) {
                value = i;
            }
        }
        // Each function of the GSensor test is its own row, calibration just before value. Each
        // row launches with its own "action" extra.
        assertEquals("GSensor Test#Calibration", row(rows, value - 1, R.id.test_item).getText().toString());
        shadowOf(rows).performItemClick(value - 1);
        assertEquals("calibration", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("action"));
        shadowOf(rows).performItemClick(value);
        assertEquals("value", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("action"));
    }

    /**
     * Clicks the title at the given index and returns the fragment that then fills R.id.details.
     * The pending transaction is run first so that fragment is attached.
     */
    static ManufacturingFragment choose(TestActivity activity, int title) {
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        shadowOf(titles).performItemClick(title);
        activity.getFragmentManager().executePendingTransactions();
        return (ManufacturingFragment) activity.getFragmentManager().findFragmentById(R.id.details);
    }

    private static ListView rows(ManufacturingFragment stage) {
        return stage.getView().findViewById(R.id.test_list);
    }

    /**
     * Builds a fresh view from the adapter with no recycled view, so it reflects the adapter's
     * current data rather than what is drawn on screen.
     */
    private static TextView row(ListView rows, int position, int id) {
        return rows.getAdapter().getView(position, null, rows).findViewById(id);
    }

    private static String text(ManufacturingFragment stage, int id) {
        return ((TextView) stage.getView().findViewById(id)).getText().toString();
    }

    /**
     * Each button used with this helper opens a confirm dialog; nothing happens until its positive
     * button is clicked.
     */
    private static void click(ManufacturingFragment stage, int button) {
        stage.getView().findViewById(button).performClick();
        confirm();
    }

    /**
     * Clicks the positive button of the most recent dialog, then idles the main looper so work
     * posted by that click finishes before the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
