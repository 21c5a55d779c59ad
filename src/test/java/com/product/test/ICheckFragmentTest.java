/*
 * Robolectric tests of the ICheckFragment reached from the fifth title of TestActivity. The first
 * sets a model, a CPU ID and a serial, adds a mounted removable volume at the sdcard path, and
 * expects red backgrounds for both the SD card check and the system check, with both IDs shown. It
 * then swaps in an unmounted volume, sends ACTION_MEDIA_UNMOUNTED, and expects the SD card check
 * to turn green. The second leaves the CPU ID unset and expects a green system check with an empty
 * CPU ID.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.testcase.TestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ICheckFragmentTest {

    @After
    public void removeSysinfo() {
        new File(TestResult.RESULT_FOLDER, "Sysinfo.txt").delete();
    }

    @Test
    public void checksTheSdcardAndTheSerialAndRechecksOnUnmount() {
        // Set before the activity is built, so the fragment reads this model.
        ShadowBuild.setModel("tb610n");
        ShadowSystemProperties.override("ro.cpuid", "ABCDE12345");
        // Both property overrides are in place before the fragment reads them.
        ShadowSystemProperties.override("ro.serialno", "12345");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        StorageManager storage = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        File sdcard = new File(TestUtils.getSdcardPath());
        // Added after setup but before the click, so the fragment, created at the click, sees the
        // mounted volume.
        shadowOf(storage).addStorageVolume(volume(sdcard, Environment.MEDIA_MOUNTED));
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        shadowOf(titles).performItemClick(4);
        activity.getFragmentManager().executePendingTransactions();
        ICheckFragment check = (ICheckFragment) activity.getFragmentManager().findFragmentById(R.id.details);

        TextView sd = check.getView().findViewById(R.id.sdcard_insert_check_text);
        TextView system = check.getView().findViewById(R.id.system_check_text);
        // A mounted card gives red here, the opposite of the green expected after unmount below.
        assertEquals(Color.RED, ((ColorDrawable) sd.getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) system.getBackground()).getColor()); // SN is the cpuid's tail
        assertTrue(system.getText().toString().contains("CPU ID : ABCDE12345\nSN : 12345\n"));

        // Clears the list so the unmounted volume added next is the only one.
        shadowOf(storage).resetStorageVolumeList();
        shadowOf(storage).addStorageVolume(volume(sdcard, Environment.MEDIA_UNMOUNTED));
        // The Uri points at the same sdcard path the volume uses.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sdcard)));
        // Delivers the broadcast to the fragment's receiver before the colour is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Color.GREEN, ((ColorDrawable) sd.getBackground()).getColor());
    }

    @Test
    public void anUnsetCpuidShowsTheCheckText() {
        // No ro.cpuid override here, so the CPU ID reads as empty.
        ShadowBuild.setModel("tb610n");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView titles = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.titles)).getListView();
        shadowOf(titles).performItemClick(4);
        activity.getFragmentManager().executePendingTransactions();
        ICheckFragment check = (ICheckFragment) activity.getFragmentManager().findFragmentById(R.id.details);

        TextView system = check.getView().findViewById(R.id.system_check_text);
        assertEquals(Color.GREEN, ((ColorDrawable) system.getBackground()).getColor());
        assertTrue(system.getText().toString().contains("CPU ID : \n"));
    }

    private static android.os.storage.StorageVolume volume(File path, String state) {
        // Every volume is removable, on the sdcard path given, with UserHandle.CURRENT as owner;
        // only the state differs between calls.
        return new StorageVolumeBuilder("sdcard", path, "SD card", UserHandle.CURRENT, state).setIsRemovable(true).build();
    }
}
