package com.product.test.testplan;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;

import com.product.test.CheckSecureStatus;
import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.testcase.AssembleProductFragment;
import com.product.test.testcase.AutoTouchRalmetroTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CheckMacAddressTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.CompassTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HdmiInTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.NfcTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecordingTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.WatchDogTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Common project's test plan
 */
public class CommonTestPlan extends TestPlan {

    /**
     * The Features checks in the list methods read mContext, which reaches TestPlan through this
     * constructor. The lists are rebuilt on every call, so optional tests follow what the device
     * reports at that moment.
     */
    public CommonTestPlan(Context context) {
        super(context);
    }

    /**
     * Includes AssembleProductFragment, which goes with the non-null testAssembleActivities list
     * below.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> testFragments = new ArrayList<>();

        TestFragment pcbaFragment = new PcbaFragment();
        testFragments.add(pcbaFragment);

        TestFragment productFragment = new ProductFragment();
        testFragments.add(productFragment);

        TestFragment assembleFragment = new AssembleProductFragment();
        testFragments.add(assembleFragment);

        // Add burnin test
        TestFragment burnInFragment = new BurninTestFragment();
        testFragments.add(burnInFragment);

        TestFragment checkSecureStatusTest = new CheckSecureStatus();
        testFragments.add(checkSecureStatusTest);

        TestFragment otherTestFragment = new ThirdPartyTest();
       testFragments.add(otherTestFragment);

        // When user finish the test, it will ask for master clear
        TestFragment masterClearConfirm = new MasterClearConfirm();
        // Kept last so the master clear prompt follows every other fragment in the list.
        testFragments.add(masterClearConfirm);
        return testFragments;
    }

    /**
     * PCBA tests in list order. Optional hardware is probed on each call. GPS and NFC are checked
     * through Features, light, gyroscope and magnetic sensors by sensor type, and the front camera
     * by camera count. The two CheckMacAddressTest entries differ only in their string argument.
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

        //Add check wifi Mac address test
        testActivities.add(new CheckMacAddressTest("wifi"));

        //Add check Bluetooth Mac address test
        testActivities.add(new CheckMacAddressTest("bluetooth"));

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add GPS test
        if (Features.isGpsSupport(mContext)) {
            testActivities.add(new GPSTest());
        }

        // Add LightSensor test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivities.add(new LightSensorTest());
        }

        // Add nfc card test
        if (Features.isNfcSupport(mContext)) {
            testActivities.add(new NfcTest());
        }

        // Add GyroscopeSensor test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            testActivities.add(new GyroscopeSensorTest());
        }

        // Add Compass test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
                // At the PCBA stage the magnetic sensor gets CompassTest, while the product stage
                // uses CompassFigureTest for the same sensor.
                testActivities.add(new CompassTest());
        }

        // Add LCD backlight test
        testActivities.add(new BackLightTest());

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        // Add earphone test
        testActivities.add(new EarphoneTest());

        // Add earphone mic test
        testActivities.add(new EarphoneMicTest());

        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            // The front camera test needs more than one camera. For example, a device reporting 1
            // camera gets only BackCameraTest, which is added even when 0 cameras are reported.
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        testActivities.add(new BackCameraTest());

        /*Add GSensor test item*/
        testActivities.add(new GSensorTest());

        // Add HdmiIn test
        testActivities.add(new HdmiInTest());

        // Add WatchDog test
        testActivities.add(new WatchDogTest());

        return testActivities;
    }

    /**
     * Product tests start at the SD card, so EMMC and RAM run only at PCBA in this plan. This
     * stage adds Ralmetro auto touch, screen and recording tests. It drops the MAC checks and the
     * earphone mic test.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * Product test package
         */
        // Add sd test
        testActivities.add(new SDCardTest());

        // Add USB test
        testActivities.add(new UsbHostTest());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add GPS test
        if (Features.isGpsSupport(mContext)) {
            testActivities.add(new GPSTest());
        }

        // Add AutoTouch test
        testActivities.add(new AutoTouchRalmetroTest());

        // Add LightSensor test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivities.add(new LightSensorTest());
        }

        // Add nfc card test
        if (Features.isNfcSupport(mContext)) {
            testActivities.add(new NfcTest());
        }

        // Add Gyroscope test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            testActivities.add(new GyroscopeSensorTest());
        }

        // Add Compass test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            testActivities.add(new CompassFigureTest());
        }

        // Add LCD backlight test
        testActivities.add(new BackLightTest());

        // Add screen test
        testActivities.add(new ScreenTest());

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        // Add audio recording test
        testActivities.add(new RecordingTest());

        // Add earphone test
        testActivities.add(new EarphoneTest());

        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        testActivities.add(new BackCameraTest());

        /**
         * Add GSensor test item
         */
        testActivities.add(new GSensorTest());

        // Add HdmiIn test
        testActivities.add(new HdmiInTest());

        // Add WatchDog test
        testActivities.add(new WatchDogTest());
        return testActivities;
    }

    /**
     * Assemble tests are a short subset of the product list. GPS is the only Features-gated item,
     * and the sensor and NFC tests are left out.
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

        // Add GPS test
        if (Features.isGpsSupport(mContext)) {
            testActivities.add(new GPSTest());
        }

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            // Same rule as the other stages: more than one camera is needed before the front test
            // is added.
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        testActivities.add(new BackCameraTest());

        // Add HdmiIn test
        testActivities.add(new HdmiInTest());

        // Add WatchDog test
        testActivities.add(new WatchDogTest());

        return testActivities;
    }
}
