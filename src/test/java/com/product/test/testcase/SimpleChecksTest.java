/*
 * Covers three checks whose verdict depends only on what the system reports: the HDCP key
 * property, the device year and the hardware watchdog version. Each test launches the activity
 * through HwTests, reads the result code and detail from the shadow, and looks for the Pass or
 * Fail line in the stored result file. The watchdog case then runs its follow-up activity under
 * the same result name.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.HardwareWatchdogManager;

import com.product.test.TestCommon;
import com.product.test.shadows.ShadowHwWatchdogContextImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** HDCP key, clock and watchdog: checks decided from what the system reports. */
@RunWith(RobolectricTestRunner.class)
public class SimpleChecksTest {

    @After
    public void tearDown() {
        // Removes any config a test wrote so the next test starts without one.
        HwTests.deleteConfig();
    }

    @Test
    public void checkHdcpKeyPassesOnlyWhenTheKeyPropertyIsOne() throws Exception {
        Activity test = Robolectric.buildActivity(CheckHDCPKey.class, HwTests.launch(CheckHDCPKey.class, "CheckHDCPKey")).setup().get();
        // With the property unset, the check cancels.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());

        ShadowSystemProperties.override("ro.qbic.hdcp_key", "1");
        test = Robolectric.buildActivity(CheckHDCPKey.class, HwTests.launch(CheckHDCPKey.class, "CheckHDCPKey")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("CheckHDCPKey : Test Passed!", shadowOf(test).getResultIntent().getStringExtra("detail"));
        assertTrue(HwTests.result("CheckHDCPKey").contains("Result:Pass"));
    }

    @Test
    public void checkSyncTimePassesOnASyncedYear() throws Exception {
        Activity test = Robolectric.buildActivity(CheckSyncTime.class, HwTests.launch(CheckSyncTime.class, "CheckSyncTime")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        // Only the leading "20" of the year is checked, so the test holds for any year from 2000
        // to 2099.
        assertTrue(shadowOf(test).getResultIntent().getStringExtra("detail").startsWith("device date of year  is 20"));
        assertTrue(HwTests.result("CheckSyncTime").contains("Result:Pass"));
    }

    @Test
    public void watchDogTestPassesOnTheConfiguredVersionAndTheFollowUpFailsWithoutAReboot() throws Exception {
        // The shadow watchdog reports the same version string as the config, which is the match
        // the check needs.
        ShadowHwWatchdogContextImpl.setHardwareWatchdog(new HardwareWatchdogManager("WD-2.1"));
        HwTests.writeConfig("<watchdog><wd_version>WD-2.1</wd_version></watchdog>");
        Activity test = Robolectric.buildActivity(WatchDogTest.class, HwTests.launch(WatchDogTest.class, "WatchDogTest")).setup().get();
        // Two seconds of main-looper time let the posted check run before the result is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("Watch Dog test is passed!", shadowOf(test).getResultIntent().getStringExtra("detail"));
        assertTrue(HwTests.result("WatchDogTest").contains("Result:Pass"));

        // ManufacturingFragment starts the follow-up on that detail; it fails when no reboot came.
        Activity followUp = Robolectric.buildActivity(WatchDogSetFailTest.class,
                HwTests.launch(WatchDogSetFailTest.class, "WatchDogTest")).setup().get();
        // Three seconds run the follow-up's wait. No reboot happens in a test, so it cancels and
        // writes its Fail line into the same production result file.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(followUp).getResultCode());
        // The path is built by hand to read the file the follow-up wrote.
        File file = new File(Environment.getExternalStorageDirectory() + "/ProductTestResult/WatchDogTest", "PRODUCTION_WatchDogTest.txt");
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("Result:Fail"));
    }

}
