/*
 * Checks TestActivity's start screen under Robolectric, with system properties overridden before
 * the activity is built. It covers the header texts, the Sysinfo.txt the activity writes and the
 * bootloader warning dialog. It also covers the battery line after a broadcast, the delayed tap on
 * the header and the title list with its fragments. Each test starts a fresh activity, and
 * Sysinfo.txt and the result folder are removed afterwards.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.TestResult;
import com.product.test.thirdparty.SystemInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * The activity writes this file on start; its folder comes from TestResult.
     */
    private final File sysinfo = new File(TestResult.RESULT_FOLDER, "Sysinfo.txt");

    @After
    public void removeSysinfo() {
        sysinfo.delete();
        new File(TestResult.RESULT_FOLDER).delete(); // only if empty
    }

    @Test
    public void startShowsHeaderWritesSysinfoAndWarnsOfAnOldBootloader() throws Exception {
        // The board id is given in lower case and expected in upper case, both in the header and
        // in Sysinfo.txt.
        ShadowSystemProperties.override("ro.keenhi.boardid", "b7");
        ShadowSystemProperties.override("ro.bootloader", "1.0");
        ShadowSystemProperties.override("ro.sys.request.min_bootloader", "2.0");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        assertEquals("BoardId:B7", text(activity, R.id.system_info_mbsn));
        TextView boot = activity.findViewById(R.id.system_info_bootloader_version);
        assertEquals("Bootload Ver : 1.0", boot.getText().toString());
        // 1.0 is below the required 2.0, so the bootloader line is expected to get a red
        // background.
        assertEquals(Color.RED, ((ColorDrawable) boot.getBackground()).getColor());
        assertEquals("Device : " + android.os.Build.DEVICE, text(activity, R.id.system_info_customer_pn));
        String info = Utils.readFromFile(sysinfo);
        // The keys are matched exactly as the file holds them, and the board id line must come
        // first.
        assertTrue(info, info.startsWith("BoardID = B7\n") && info.contains("BootlaoderVersion = 1.0\n"));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.bootloader_version_dialog_notice, "1.0", "2.0"),
                shadowOf(dialog).getMessage().toString());
        // The clock is advanced one second first. The presses below then happen on a stopped
        // clock, so all three fall inside the same instant.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // It comes back until OK is pressed three times within 500 ms.
        for (int press = 1; press <= 3; press++) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Presses 1 and 2 must bring up a new dialog instance. Press 3 must leave the same
            // dialog as the latest, meaning none was shown again.
            assertEquals(press < 3, dialog != ShadowAlertDialog.getLatestDialog());
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }

        // Level 50 arrives without a scale extra, and the line is expected to read 50% in green.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        ShadowLooper.idleMainLooper();
        TextView battery = activity.findViewById(R.id.system_info_battery_capcity);
        assertEquals("Battery Capacity:50%", battery.getText().toString());
        assertEquals(Color.GREEN, battery.getCurrentTextColor());
    }

    @Test
    public void aNewerBootloaderWithATwoDigitPartIsGreenWithoutAWarning() {
        // The parts are expected to be compared as numbers: 10 > 9 makes 2.10 newer than 2.9. A
        // plain string comparison would put "2.10" before "2.9".
        ShadowSystemProperties.override("ro.bootloader", "2.10");
        ShadowSystemProperties.override("ro.sys.request.min_bootloader", "2.9");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView boot = activity.findViewById(R.id.system_info_bootloader_version);
        assertEquals(Color.GREEN, ((ColorDrawable) boot.getBackground()).getColor());
        // No warning dialog is expected when the bootloader meets the minimum.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void tappingTheHeaderOpensSystemInfoOnceTheFirstSecondIsOver() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        View header = activity.findViewById(R.id.system_info_layout);
        // A tap within the first second after start is expected to be ignored.
        tap(activity, header);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After one second of clock time, the same tap is expected to open SystemInfoActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tap(activity, header);
        assertEquals(SystemInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titleListShowsThePlanAndChoosingOneShowsItsFragment() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < titles.getCount(); i++) {
            names.add((String) titles.getItemAtPosition(i));
        }
        // Under Robolectric the plan lists these seven titles in this order, with Factory Reset
        // last.
        assertEquals(Arrays.asList("PCBA Test", "Product Test", "Assemble Product Test", "Burn-in Test", "Secure Status",
                "Other Test", "Factory Reset"), names);
        shadowOf(titles).performItemClick(1);
        activity.getFragmentManager().executePendingTransactions();
        // Title 1 is Product Test, and choosing it puts a ProductFragment into the details pane.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.details) instanceof ProductFragment);
    }

    private static void tap(TestActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch lands at the view's centre in window coordinates; getLocationInWindow gives
        // only the top-left corner.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN followed 50 ms later by an UP on the same point makes a click. Idling then runs
        // the click handling the view posts.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(TestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
