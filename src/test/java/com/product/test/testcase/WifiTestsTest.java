/*
 * Tests the Wi-Fi activities against the WifiManager shadow. start() turns Wi-Fi on before the
 * activity is created and keeps the manager in a field. scan() then loads three fixed access
 * points and feeds scan-result broadcasts through the main looper until the activity finishes or a
 * task budget runs out. WifiTest is configured by an XML file that HwTests writes and tearDown
 * deletes, or by intent extras.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Wi-Fi scans and switching, as the Wi-Fi driver reports them. */
@RunWith(RobolectricTestRunner.class)
public class WifiTestsTest {

    /**
     * Set by start() and used by scan() and the assertions, so start() must run before scan() in
     * each test.
     */
    private WifiManager wifi;

    /** Builds the test with its Wi-Fi on and nothing in range yet. */
    private <T extends Activity> T start(Class<T> cls, String name) {
        // Wi-Fi is enabled through the controller's activity before setup, so the activity finds
        // it already on when it is created.
        ActivityController<T> controller = Robolectric.buildActivity(cls, HwTests.launch(cls, name));
        wifi = (WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        return controller.setup().get();
    }

    /**
     * The access points come into range and the scans run: each scan the test asks for answers with
     * a results broadcast, which the main looper delivers one task at a time, since the scans never
     * stop by themselves.
     */
    private void scan(Activity test, int tasks) {
        // Three results go in: LabAP twice, at -60 and -75 on different BSSIDs, and Guest at -85.
        // LabAP's strongest level is therefore -60.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("LabAP", "00:11:22:33:44:01", -60),
                scan("Guest", "00:11:22:33:44:02", -85), scan("LabAP", "00:11:22:33:44:03", -75)));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A broadcast is sent only when the looper has nothing queued, so each scan's results
        // arrive one at a time. The loop stops early once the activity finishes, and the task
        // count bounds it when the activity never does.
        for (int i = 0; i < tasks && !test.isFinishing(); i++) {
            if (looper.isIdle()) {
                test.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            looper.runOneTask();
        }
    }

    @After
    public void tearDown() {
        HwTests.deleteConfig();
    }

    /**
     * Overloads scan with a builder for one ScanResult in which only SSID, BSSID and level are
     * set.
     */
    private static ScanResult scan(String ssid, String bssid, int rssi) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = rssi;
        return result;
    }

    @Test
    public void wifiTestJudgesEachConfiguredRouterByItsStrongestLevelAfterFourScans() throws Exception {
        // The thresholds are LabAP -65 and Guest -80. LabAP's best level of -60 clears -65 and
        // passes, but Guest's -85 falls below -80, so the whole run fails with RESULT_CANCELED.
        HwTests.writeConfig("<wifi><router name=\"LabAP\">-65</router><router name=\"Guest\">-80</router></wifi>");
        Activity test = start(WifiTest.class, "WifiTest");
        scan(test, 100);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        String detail = HwTests.detail(test);
        assertTrue(detail, detail.contains("LabAP router is Passed! The rssi is -60 more than given -65\n"));
        assertTrue(detail, detail.contains("Guest: signal -85 is below the given -80\n"));
        assertTrue(HwTests.result("WifiTest").contains("Result:Fail"));
        // The levels found are also stored in the app's shared preferences under pcba_wifi_rssi as
        // name:level# entries.
        String stored = test.getSharedPreferences(test.getPackageName(), Context.MODE_PRIVATE).getString("pcba_wifi_rssi", null);
        assertTrue(stored, stored.contains("LabAP:-60#") && stored.contains("Guest:-85#"));
    }

    @Test
    public void wifiTestGivenRoutersWithoutLevelsFailsSayingSo() throws Exception {
        // A router named by extra without a matching level extra makes the activity fail at setup
        // with "extra input level is null", before any scan.
        Intent intent = HwTests.launch(WifiTest.class, "WifiTest").putExtra("router", "LabAP");
        Activity test = Robolectric.buildActivity(WifiTest.class, intent).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("extra input level is null", HwTests.detail(test));
        assertTrue(HwTests.result("WifiTest").contains("Result:Fail"));
    }

    @Test
    public void wifiOpenCloseTestFlipsWifiTwice() throws Exception {
        // The activity switches Wi-Fi off and on, and must leave it enabled when it passes within
        // ten seconds.
        Activity test = start(WifiOpenCloseTest.class, "WifiOpenCloseTest");
        HwTests.awaitFinish(test, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("wifi open&close test pass.", HwTests.detail(test));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(HwTests.result("WifiOpenCloseTest").contains("Result:Pass"));
    }

    @Test
    public void wifiRssiTestListsEveryAccessPointStrongestFirst() {
        Activity test = start(WifiRssiTest.class, "WifiRssiTest");
        // Two looper tasks are enough for one results broadcast to fill the list. This activity
        // keeps running and never finishes on its own.
        scan(test, 2);
        ListView list = (ListView) test.findViewById(com.product.test.R.id.list_view);
        assertEquals(3, list.getCount());
        // Each row is a String array with the BSSID at index 1 and the level at index 2. Rows are
        // ordered strongest first: -60, then -75, then -85.
        assertEquals("00:11:22:33:44:01", ((String[]) list.getItemAtPosition(0))[1]);
        assertEquals("00:11:22:33:44:03", ((String[]) list.getItemAtPosition(1))[1]);
        assertEquals("-85", ((String[]) list.getItemAtPosition(2))[2]);
        assertFalse(test.isFinishing());
    }
}
