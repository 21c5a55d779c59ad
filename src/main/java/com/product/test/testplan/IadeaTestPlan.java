package com.product.test.testplan;

import android.content.Context;
import android.hardware.Camera;

import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.burnin.StabilityBurninTestFragment;
import com.product.test.testcase.AutoTouchRalmetroTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.BreathingLightTest;
import com.product.test.testcase.CheckBluetoothMacTest;
import com.product.test.testcase.CheckEthernetMacTest;
import com.product.test.testcase.CheckSyncTime;
import com.product.test.testcase.CheckWifiMacTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.EthernetPingTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecoveryKeyTest;
import com.product.test.testcase.ResetKeyTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

/**
 * iadea project's test plan
 */
public class IadeaTestPlan extends TestPlan {

    /**
     * This plan uses no Features checks. Only the camera count decides whether a test is added.
     */
    public IadeaTestPlan(Context context) {
        super(context);
    }

    /**
     * There is no CheckSecureStatus fragment in this plan. StabilityBurninTestFragment is added
     * right after the regular burnin fragment.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> testFragments = new ArrayList<>();

        TestFragment pcbaFragment = new PcbaFragment();
        testFragments.add(pcbaFragment);

        TestFragment productFragment = new ProductFragment();
        testFragments.add(productFragment);

        // Add burnin test
        TestFragment burnInFragment = new BurninTestFragment();
        testFragments.add(burnInFragment);

        // Add Stability burnin test
        TestFragment StabilityFragment = new StabilityBurninTestFragment();
        testFragments.add(StabilityFragment);

        TestFragment otherTestFragment = new ThirdPartyTest();
        testFragments.add(otherTestFragment);

        // When user finish the test, it will ask for master clear
        TestFragment masterClearConfirm = new MasterClearConfirm();
        // Kept last so the master clear prompt follows every other fragment.
        testFragments.add(masterClearConfirm);

        return testFragments;
    }

    /**
     * PCBA tests. This stage checks WiFi, Bluetooth and Ethernet MAC addresses and tests the reset
     * and recovery keys. Every item is unconditional and there are no camera tests.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * PCBA Factory test package
         */

        // Add EMMC test
        testActivities.add(new EmmcTest());

        // Add RAM test
        testActivities.add(new RamTest());

        // Add sd test
        testActivities.add(new SDCardTest());

        // Add USB test
        testActivities.add(new UsbHostTest());

        // Check Wifi Mac address
        testActivities.add(new CheckWifiMacTest());

        // Check Bluetooth Mac address
        testActivities.add(new CheckBluetoothMacTest());

        // Check Ethernet Mac address
        testActivities.add(new CheckEthernetMacTest());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add reset key test
        testActivities.add(new ResetKeyTest());

        // Add recovery key test
        testActivities.add(new RecoveryKeyTest());

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        // Add earphone test
        testActivities.add(new EarphoneTest());

        // Add Gsensor test
        testActivities.add(new GSensorTest());

        return testActivities;
    }

    /**
     * Product tests repeat RAM, EMMC and the three MAC checks. This stage adds the sync time
     * check, Ethernet ping, breathing light and HDMI out tests.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * Product test package
         */
        // Add RAM test
        testActivities.add(new RamTest());

        // Add EMMC test
        testActivities.add(new EmmcTest());

        // Add sd test
        testActivities.add(new SDCardTest());

        // Add USB test
        testActivities.add(new UsbHostTest()); 

        // Add Verify Sync Time
        testActivities.add(new CheckSyncTime());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // The three MAC checks run after the radio tests, in the same WiFi, Bluetooth, Ethernet
        // order as at PCBA.
        testActivities.add(new CheckWifiMacTest());

        testActivities.add(new CheckBluetoothMacTest());

        testActivities.add(new CheckEthernetMacTest());

        testActivities.add(new EthernetPingTest());

        // Add AutoTouch test
        testActivities.add(new AutoTouchRalmetroTest());

        // Add backlight
        testActivities.add(new BackLightTest());

        // Add breathing light
        testActivities.add(new BreathingLightTest());

        // Add screen test
        testActivities.add(new ScreenTest());

        // Add HDMI OUT
        testActivities.add(new HdmiTest());

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        // Add earphone test
        testActivities.add(new EarphoneTest());


        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        if (Camera.getNumberOfCameras() > 0) {
            // This is the only stage where the back camera test needs at least one camera. With 0
            // cameras neither camera test is added, and with 1 only the back test is added.
            testActivities.add(new BackCameraTest());
        }

        /**
         * Add G-sensor test item
         */
        testActivities.add(new GSensorTest());

        return testActivities;
    }

    /**
     * Assemble tests. Here BackCameraTest is added without a camera count check, unlike the
     * product stage.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * Assemble test package
         */
        // Add sd test
        testActivities.add(new SDCardTest());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        testActivities.add(new BackCameraTest());

        return testActivities;
    }
}
