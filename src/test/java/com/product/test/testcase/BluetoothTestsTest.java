/*
 * Exercises three Bluetooth test activities by feeding them the broadcasts the stack would send.
 * found builds an ACTION_FOUND intent for one device, and HwTests launches each activity, writes
 * or deletes its XML config and reads back the detail and the result file. The scan test takes its
 * device names and signal thresholds either from the config or from a "router" launch extra. The
 * main looper is idled so that its scan can run out.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Bluetooth discovery and switching, as the Bluetooth stack reports them. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTestsTest {

    /**
     * Removes any config a case wrote, so the next case starts without one.
     */
    @After
    public void tearDown() {
        HwTests.deleteConfig();
    }

    private static void found(String name, String mac, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // The RSSI goes in as a short because the platform defines EXTRA_RSSI as a short extra; an
        // int stored under that key would not be read back as one.
        HwTests.broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    @Test
    public void bluetoothTestPassesWhenEveryConfiguredDeviceIsFoundStrongEnough() throws Exception {
        // LabPhone must be seen with a signal above -80.
        HwTests.writeConfig("<bluetooth><router name=\"LabPhone\">-80</router></bluetooth>");
        Activity test = Robolectric.buildActivity(BluetoothTest.class, HwTests.launch(BluetoothTest.class, "BluetoothTest")).setup().get();
        // A device missing from the config, even a strong one, leaves no trace in the detail or in
        // the saved value.
        found("Stranger", "00:11:22:33:44:66", -40);
        found("LabPhone", "00:11:22:33:44:55", -62);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("LabPhone signal level:-62 more than given : -80\n", HwTests.detail(test));
        assertTrue(HwTests.result("BluetoothTest").contains("Result:Pass"));
        // The saved value is name, colon, RSSI, then '#': a reading of -62 gives "LabPhone:-62#".
        assertEquals("LabPhone:-62#", test.getSharedPreferences(test.getPackageName(), Context.MODE_PRIVATE)
                .getString("pcba_bt_value", null));
    }

    @Test
    public void bluetoothTestGivenRoutersWithoutLevelsStillScansForThem() throws Exception {
        // The router name comes as a launch extra with no level, and no device is ever reported,
        // so after the idle the test fails and names the missing device.
        Intent intent = HwTests.launch(BluetoothTest.class, "BluetoothTest").putExtra("router", "LabPhone");
        Activity test = Robolectric.buildActivity(BluetoothTest.class, intent).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("LabPhone could not be found\n", HwTests.detail(test));
    }

    @Test
    public void bluetoothOpenCloseTestFlipsTheAdapterTwice() throws Exception {
        Activity test = Robolectric.buildActivity(BluetoothOpenCloseTest.class,
                HwTests.launch(BluetoothOpenCloseTest.class, "BluetoothOpenCloseTest")).setup().get();
        // No broadcasts are needed here: the activity finishes on its own within 10 seconds.
        HwTests.awaitFinish(test, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("bluetooth open&close test pass.", HwTests.detail(test));
        assertTrue(HwTests.result("BluetoothOpenCloseTest").contains("Result:Pass"));
    }

    @Test
    public void bluetoothRssiTestKeepsOneRowPerDeviceName() {
        Activity test = Robolectric.buildActivity(BluetoothRssiTest.class,
                HwTests.launch(BluetoothRssiTest.class, "BluetoothRssiTest")).setup().get();
        found("LabPhone", "00:11:22:33:44:55", -70);
        found("Headset", "00:11:22:33:44:77", -50);
        // A second report for the same name updates its row instead of adding one: 2 rows remain,
        // and LabPhone shows -61 instead of -70.
        found("LabPhone", "00:11:22:33:44:55", -61);
        ListView list = (ListView) test.findViewById(com.product.test.R.id.list_view);
        assertEquals(2, list.getCount());
        // Each row is a String array with the name at index 0 and the RSSI text at index 2.
        // Headset is expected first although LabPhone was found first.
        assertEquals("Headset", ((String[]) list.getItemAtPosition(0))[0]);
        assertEquals("-61", ((String[]) list.getItemAtPosition(1))[2]);
        // The RSSI test does not finish from scan reports alone.
        assertFalse(test.isFinishing());
    }
}
