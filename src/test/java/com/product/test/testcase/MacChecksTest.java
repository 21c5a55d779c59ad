/*
 * Checks the three MAC checks against one start/end range written into the model's config under a
 * bluetooth, wifi or ethernet element. Each fake source is set up before launch: the Bluetooth
 * adapter's address, the Wi-Fi connection info, or an eth0 address file. The result code, the
 * detail and the result file are then checked. The Bluetooth and Wi-Fi checks write their file
 * under external storage, while the Ethernet check writes the PCBA result file that HwTests reads.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** MAC addresses as the Bluetooth stack, the Wi-Fi driver and the eth0 node report them. */
@RunWith(RobolectricTestRunner.class)
public class MacChecksTest {

    /**
     * The range runs from ...:00 to ...:7F, 128 addresses. :55 lies inside, :80 is one past the
     * end and must fail, and the lowercase :7f at the end must pass.
     */
    private static final String RANGE = "<start_mac>00:11:22:33:44:00</start_mac><end_mac>00:11:22:33:44:7F</end_mac>";
    /** The eth0 node as the code names it, relative to the working directory. */
    private static final File ETH0 = new File("sys/class/net/eth0/address");

    @After
    public void tearDown() throws Exception {
        HwTests.deleteConfig();
        // Deletes the address file, then each parent folder up to "sys"; getParentFile() of the
        // relative "sys" is null, which ends the loop. A folder that is not empty stays, because
        // delete() just returns false.
        for (File f = ETH0; f != null; f = f.getParentFile()) {
            f.delete();
        }
    }

    private static String externalResult(String name) throws Exception {
        // These checks write to external storage under ProductTestResult/<name>/<name>.txt, with
        // no type prefix.
        File file = new File(Environment.getExternalStorageDirectory() + "/ProductTestResult/" + name, name + ".txt");
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void bluetoothMacCheckFromTheCommonPlanChecksTheBluetoothAddress() throws Exception {
        HwTests.writeConfig("<bluetooth>" + RANGE + "</bluetooth>");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        // "BlutoothMacCheckTest" is the row name as spelled in the plan. The extras come from a
        // CheckMacAddressTest("bluetooth") instance's intent, which carries the plan's constructor
        // argument into the launch.
        Intent intent = HwTests.launch(CheckMacAddressTest.class, "BlutoothMacCheckTest")
                .putExtras(new CheckMacAddressTest("bluetooth").getIntent());
        Activity test = Robolectric.buildActivity(CheckMacAddressTest.class, intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("bluetooth mac: 00:11:22:33:44:55 , contain in the rang [00:11:22:33:44:00 , 00:11:22:33:44:7F]",
                HwTests.detail(test));
        assertTrue(externalResult("BlutoothMacCheckTest").contains("Result:Pass"));
    }

    @Test
    public void wifiMacCheckFailsOutsideTheRange() throws Exception {
        HwTests.writeConfig("<wifi>" + RANGE + "</wifi>");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled, and the connection info with the chosen MAC is set on the shadow
        // before launch, so the activity reads that address.
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress("00:11:22:33:44:80");
        shadowOf(wifi).setConnectionInfo(info);
        Intent intent = HwTests.launch(CheckWifiMacTest.class, "CheckWifiMacTest").putExtras(new CheckWifiMacTest().getIntent());
        Activity test = Robolectric.buildActivity(CheckWifiMacTest.class, intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("wifi mac: 00:11:22:33:44:80 , not contain in the rang [00:11:22:33:44:00 , 00:11:22:33:44:7F]",
                HwTests.detail(test));
        assertTrue(externalResult("CheckWifiMacTest").contains("Result:Fail"));
    }

    @Test
    public void ethernetMacCheckReadsTheEth0Node() throws Exception {
        HwTests.writeConfig("<ethernet>" + RANGE + "</ethernet>");
        ETH0.getParentFile().mkdirs();
        // A trailing newline and lowercase hex as a sysfs node gives them; the check is expected
        // to pass on this, the last address of the range.
        Files.write(ETH0.toPath(), "00:11:22:33:44:7f\n".getBytes());
        Activity test = Robolectric.buildActivity(CheckEthernetMacTest.class,
                HwTests.launch(CheckEthernetMacTest.class, "CheckEthernetMacTest")).setup().get();
        // The detail is passed as the assertion message, so a failure shows why the check rejected
        // the address.
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.result("CheckEthernetMacTest").contains("Result:Pass"));
    }
}
