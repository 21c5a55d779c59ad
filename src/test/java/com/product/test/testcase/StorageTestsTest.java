/*
 * Checks the storage and memory activities against sizes faked through ShadowStatFs and the shadow
 * StorageManager. The cases are eMMC from the data directory with and without a capacity argument,
 * RAM against a config, and an SD card and a USB drive through mounted volumes. Each test asserts
 * the result code, the exact detail text and the Pass line in the result file.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.product.test.TestCommon;
import com.product.test.TestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** eMMC, RAM, SD card and USB drive sizes as the device reports them. */
@RunWith(RobolectricTestRunner.class)
public class StorageTestsTest {

    /**
     * Blocks of 4096 bytes in one GiB: 1073741824 / 4096 = 262144, and the int product does not
     * overflow.
     */
    private static final long GIB_BLOCKS = 1024 * 1024 * 1024 / 4096;

    @After
    public void tearDown() {
        HwTests.deleteConfig();
        // Deletes only the last directory of the USB path, the one the USB test created.
        new File(TestUtils.USB_DRIVE_PATH_KITKAT).delete();
    }

    /**
     * Registers a mounted volume at path and gives it 4 GiB of blocks (4 × 262144 = 1048576) with
     * none free, which the activities report as 4.00 GB.
     */
    private static void mount(String path) {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("volume", new File(path), "volume",
                UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
        ShadowStatFs.registerStats(path, (int) (4 * GIB_BLOCKS), 0, 0);
    }

    @Test
    public void emmcTestFromTheTb610nPlanBucketsTheDataSizeAgainstItsCapacityArgument() throws Exception {
        // 30 GiB of data blocks is reported in the 32 GB bucket, matching the capacity argument.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (30 * GIB_BLOCKS), 0, 0);
        // The EmmcTest built with 32 and 500 supplies its own extras, which are merged into the
        // launch intent.
        Intent intent = HwTests.launch(EmmcTest.class, "EmmcTest").putExtras(new EmmcTest(32, 500).getIntent());
        Activity test = Robolectric.buildActivity(EmmcTest.class, intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        String detail = shadowOf(test).getResultIntent().getStringExtra("detail");
        assertTrue(detail, detail.startsWith("Expect Capacity : 32 GB\nDetect Capacity : 32 GB"));
        assertTrue(HwTests.result("EmmcTest").contains("Result:Pass"));
    }

    @Test
    public void emmcTestOnBirchWithoutConfigComparesTheDataSizeWithTheDefault6000Mb() throws Exception {
        ShadowBuild.setDevice("birch");
        // 6000 × 262144 / 1024 = 1536000 blocks, exactly 6000 MiB, which matches the default used
        // when no config is present.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (6000 * GIB_BLOCKS / 1024), 0, 0);
        Activity test = Robolectric.buildActivity(EmmcTest.class, HwTests.launch(EmmcTest.class, "EmmcTest")).setup().get();
        // Read first so every assertion below can print it on failure.
        String detail = HwTests.detail(test);
        assertEquals(detail, Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(detail, detail.endsWith("\nstandar : 6000 MB\ndetal : 500 MB"));
        assertTrue(HwTests.result("EmmcTest").contains("Result:Pass"));
    }

    @Test
    public void ramTestComparesTotalRamWithTheConfiguredCapacity() throws Exception {
        // Converted to the MB figure that the detail prints.
        long mb = TestUtils.getTotalRam() / 1024;
        // The capacity is set 50 MB above the real total with a 100 MB tolerance, so the check
        // passes and the detail shows both numbers.
        HwTests.writeConfig("<ram><capacity>" + (mb + 50) + "</capacity><delta>100</delta></ram>");
        Activity test = Robolectric.buildActivity(RamTest.class, HwTests.launch(RamTest.class, "RamTest")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("Ram total size is " + mb + " MB, expect size is " + (mb + 50) + " MB -/+ 100 MB",
                shadowOf(test).getResultIntent().getStringExtra("detail"));
        assertTrue(HwTests.result("RamTest").contains("Result:Pass"));
    }

    @Test
    public void sdCardTestPassesOnAMountedCardAndFailsWithoutOne() throws Exception {
        Activity test = Robolectric.buildActivity(SDCardTest.class, HwTests.launch(SDCardTest.class, "SDCardTest")).setup().get();
        // Nothing is mounted yet, so the first launch cancels with "not found".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertTrue(shadowOf(test).getResultIntent().getStringExtra("detail").startsWith("volume " + TestUtils.getSdcardPath() + " not found."));

        // A freshly built activity reads the volume list again and now finds the mounted card.
        mount(TestUtils.getSdcardPath());
        test = Robolectric.buildActivity(SDCardTest.class, HwTests.launch(SDCardTest.class, "SDCardTest")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("Sdcard Size : 4.00 GB\nSdcard test ok", shadowOf(test).getResultIntent().getStringExtra("detail"));
        assertTrue(HwTests.result("SDCardTest").contains("Result:Pass"));
    }

    @Test
    public void usbHostTestMeasuresTheMountedUsbDrive() throws Exception {
        // The directory must exist before mounting; tearDown removes it afterwards.
        new File(TestUtils.USB_DRIVE_PATH_KITKAT).mkdirs();
        mount(TestUtils.USB_DRIVE_PATH_KITKAT);
        // The result is stored under OtgUsbdriverTest, not under the class name.
        Activity test = Robolectric.buildActivity(UsbHostTest.class, HwTests.launch(UsbHostTest.class, "OtgUsbdriverTest")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("Usb Drive size:4.00 GB.\nOtg-USB driver is ok", shadowOf(test).getResultIntent().getStringExtra("detail"));
        assertTrue(HwTests.result("OtgUsbdriverTest").contains("Result:Pass"));
    }
}
