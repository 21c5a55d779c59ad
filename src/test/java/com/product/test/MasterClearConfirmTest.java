/*
 * Exercises the factory-reset screen, reached as the last title of TestActivity. Results stored
 * through the content provider, an optional reset.force file on the sdcard and a test_config.xml
 * that hides the export button decide the outcome. Depending on them, the reset button shows
 * either a refusal toast or the confirmation dialog. Files written during a test are tracked by
 * MadeFiles and deleted after it, together with the Sysinfo.txt that starting TestActivity leaves
 * in the result folder.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import com.product.test.testcase.TestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterClearConfirmTest {
    /**
     * Tracks the sdcard files each test writes or expects, so removeMadeFiles can delete them in
     * reverse order.
     */
    private final MadeFiles files = new MadeFiles();

    @After
    public void removeMadeFiles() {
        files.removeAll();
        new File(TestResult.RESULT_FOLDER, "Sysinfo.txt").delete();
    }

    @Test
    public void resetIsAllowedOnlyAsGatedAndBuildsTheDeviceInfoImage() throws Exception {
        // With the export button hidden, the button checks the results first. In
        // withTheExportButtonShownResetAsksAtOnce no config is written and the dialog appears at
        // once.
        files.write(new File(TestUtils.getSdcardPath(), "test_config.xml"),
                "<config><show_export><show>false</show></show_export></config>");
        // A fixed board id and Bluetooth address make the identifier text written later
        // predictable.
        ShadowSystemProperties.override("ro.keenhi.boardid", "b7");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        store(activity, "EmmcTest", "Pass");
        // One Fail among the stored results is enough for the first click to be refused.
        store(activity, "RamTest", "Fail");
        MasterClearConfirm reset = choose(activity);

        reset.getView().findViewById(R.id.execute_master_clear).performClick();
        assertEquals("Test is not All Pass", ShadowToast.getTextOfLatestToast());
        // A refused reset shows only the toast; no confirmation dialog is created.
        assertNull(ShadowAlertDialog.getLatestDialog());

        // reset.force on the sdcard overrides the results; [skip_info] lets the missing Ethernet MAC go.
        files.write(new File(TestUtils.getSdcardPath(), "reset.force"), "[skip_info]\neth_mac=true\n");
        File image = new File(TestUtils.getSdcardPath(), "icon_device_info.png");
        File codeInfo = new File(TestResult.RESULT_FOLDER, "codeInfo.txt");
        // These are registered before the click because the app writes them, not the test;
        // MadeFiles then deletes them after the test.
        files.add(image);
        files.add(codeInfo);
        reset.getView().findViewById(R.id.execute_master_clear).performClick();
        // This is the exact codeInfo.txt content expected under the overrides above.
        assertEquals("UNKNOWNB7020000000000001122334455", Utils.readFromFile(codeInfo));
        Bitmap qr = BitmapFactory.decodeFile(image.getPath());
        // The device-info image is expected to be 300 pixels wide. decodeFile returns null when
        // the file was not written, which would throw here.
        assertEquals(300, qr.getWidth());

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the button click run before the sent broadcasts are read.
        ShadowLooper.idleMainLooper();
        List<android.content.Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last sent broadcast is checked; earlier entries are ignored.
        assertEquals("android.intent.action.FACTORY_ERASE", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void allPassStillNeedsEveryIdentifier() throws Exception {
        files.write(new File(TestUtils.getSdcardPath(), "test_config.xml"),
                "<config><show_export><show>false</show></show_export></config>");
        ShadowSystemProperties.override("ro.keenhi.boardid", "b7");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        store(activity, "EmmcTest", "Pass");
        MasterClearConfirm reset = choose(activity);

        reset.getView().findViewById(R.id.execute_master_clear).performClick();
        // Every stored result passes and there is no reset.force, so the missing Ethernet MAC
        // alone blocks the reset.
        assertEquals("Ethernet Mac is null", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void withTheExportButtonShownResetAsksAtOnce() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // No test_config.xml is written here, so the click brings up the confirmation dialog
        // straight away.
        choose(activity).getView().findViewById(R.id.execute_master_clear).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.master_clear_dialog_msg), shadowOf(dialog).getMessage().toString());
    }

    private static MasterClearConfirm choose(TestActivity activity) {
        ListView titles = ((android.app.ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        // Clicks the last title, which is Factory Reset in the list TestActivityTest checks.
        // executePendingTransactions commits the fragment swap synchronously so that
        // findFragmentById sees the new details fragment.
        shadowOf(titles).performItemClick(titles.getCount() - 1);
        activity.getFragmentManager().executePendingTransactions();
        return (MasterClearConfirm) activity.getFragmentManager().findFragmentById(R.id.details);
    }

    private static void store(TestActivity activity, String item, String result) {
        ContentValues values = new ContentValues();
        values.put("item", item);
        values.put("result", result);
        // Writes one result row through the app's content provider, using the item and result
        // columns.
        activity.getContentResolver().insert(KHTestProvider.TestColumns.CONTENT_URI, values);
    }
}
