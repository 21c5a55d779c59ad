package com.product.test.testplan;

import android.content.Context;

import com.product.test.CheckSecureStatus;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.testcase.AutoTouchTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.FrontCameraTestActivity;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.MainCameraTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecordingTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.TouchTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Birch project's test plan
 */
public class BirchTestPlan extends TestPlan {

    /**
     * Builds the Birch plan. Every list method below creates new test objects on each call, so no
     * test instance is shared between two calls.
     */
    public BirchTestPlan(Context context) {
        super(context);
    }

    /**
     * Fragment list for Birch. It has no AssembleProductFragment, which fits
     * testAssembleActivities returning null.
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

        TestFragment checkSecureStatusTest = new CheckSecureStatus();
        testFragments.add(checkSecureStatusTest);

        TestFragment otherTestFragment = new ThirdPartyTest();
        testFragments.add(otherTestFragment);

        // When user finish the test, it will ask for master clear
        TestFragment masterClearConfirm = new MasterClearConfirm();
        // MasterClearConfirm is added last. New fragments go before it so the master clear prompt
        // stays at the end of the list.
        testFragments.add(masterClearConfirm);
        return testFragments;
    }

    /**
     * PCBA tests in list order. Nothing here depends on device features. GPS, touch, screen and
     * volume key tests are left to the product list. Both camera tests are always added, whatever
     * the camera count.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * PCBA Factory test package
         */

        // Add USB test
        testActivities.add(new UsbHostTest());
        // Add EMMC test
        testActivities.add(new EmmcTest());
        // Add RAM test
        testActivities.add(new RamTest());
        // Add sd test
        testActivities.add(new SDCardTest());
        // Add Bluetooth test
        testActivities.add(new BluetoothTest());
        // Add WiFi test
        testActivities.add(new WifiTest());
        // Add Compass test
        testActivities.add(new CompassFigureTest());
        // Add LCD backlight test
        testActivities.add(new BackLightTest());
        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());
        // Add audio recording test
        testActivities.add(new RecordingTest());
        // Add earphone test
        testActivities.add(new EarphoneTest());

        /**
         * Add front camera test item
         */
        testActivities.add(new FrontCameraTestActivity());
        /**
         * Add main camera test item
         */
        testActivities.add(new MainCameraTest());

        /**
         * Add GSensor test item
         */
        testActivities.add(new GSensorTest());
        return testActivities;
    }


    /**
     * Product tests. This list holds every PCBA item plus auto touch, GPS, touch, screen and
     * volume key tests. Every item is added unconditionally.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * Product test package
         */

        // Add USB test
        testActivities.add(new UsbHostTest());
        // Add EMMC test
        testActivities.add(new EmmcTest());
        // Add RAM test
        testActivities.add(new RamTest());
        // Add sd test
        testActivities.add(new SDCardTest());

        //Add AutoTouchTest test
        testActivities.add(new AutoTouchTest());
        // Add Bluetooth test
        testActivities.add(new BluetoothTest());
        // Add WiFi test
        testActivities.add(new WifiTest());
        // Add GPS test
        testActivities.add(new GPSTest());
        // Add Compass test
        testActivities.add(new CompassFigureTest());
        // Add touch panel test
        testActivities.add(new TouchTest());
        // Add LCD backlight test
        testActivities.add(new BackLightTest());
        // Add screen test
        testActivities.add(new ScreenTest());

        // Add volume key test
        testActivities.add(new VolumeKeyTest());
        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());
        // Add audio recording test
        testActivities.add(new RecordingTest());
        // Add earphone test
        testActivities.add(new EarphoneTest());

        /**
         * Add front camera test item
         */
        testActivities.add(new FrontCameraTestActivity());
        /**
         * Add main camera test item
         */
        testActivities.add(new MainCameraTest());

        /**
         * Add GSensor test item
         */
        testActivities.add(new GSensorTest());
        return testActivities;
    }

    /**
     * Returns null, not an empty list, because Birch defines no assemble tests. Any caller must
     * check for null before iterating.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        return null;
    }
}
