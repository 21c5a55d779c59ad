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
import com.product.test.testcase.AutotouchTa630nTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.CompassTest;
import com.product.test.testcase.CoverTestActivity;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.FlashTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LedTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.NfcReadCardTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RecordingTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Dmtab8ia project's test plan
 */
public class Dmtab8ia extends TestPlan {

    /**
     * Lists are rebuilt per call. The sensor, NFC and camera checks read the device state at that
     * time through mContext.
     */
    public Dmtab8ia(Context context) {
        super(context);
    }

    /**
     * Same fragment set as the common plan, including the assemble stage backed by
     * testAssembleActivities.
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
        // Kept last; add new fragments before it so the master clear prompt stays at the end.
        testFragments.add(masterClearConfirm);
        return testFragments;
    }

    /**
     * PCBA tests. This plan has no RAM test at any stage. This stage adds LED, HDMI and volume key
     * tests. Light, gyroscope and compass tests depend on sensor type, and there is no NFC entry
     * here.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * PCBA Factory test package
         */

        // Add EMMC test
        testActivities.add(new EmmcTest());

        // Add sd test
        testActivities.add(new SDCardTest());

        // Add USB test
        testActivities.add(new UsbHostTest());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add LightSensor test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivities.add(new LightSensorTest());
        }

        // Add Gyroscope test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            testActivities.add(new GyroscopeSensorTest());
        }

        // Add Compass test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            // PCBA uses CompassTest, while the product stage uses CompassFigureTest for the same
            // magnetic sensor.
            testActivities.add(new CompassTest());
        }

        // Add LCD backlight test
        testActivities.add(new BackLightTest());

        // Add Led test
        testActivities.add(new LedTest());

        // Add HDMI test
        testActivities.add(new HdmiTest());

        // Add volume key test
        testActivities.add(new VolumeKeyTest());

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        // Add earphone test
        testActivities.add(new EarphoneTest());

        // Add earphone mic test
        testActivities.add(new EarphoneMicTest());

        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            // Added only when more than one camera is reported. BackCameraTest below is
            // unconditional, so a device with one camera runs only the back test.
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        testActivities.add(new BackCameraTest());

        /*Add GSensor test item*/
        testActivities.add(new GSensorTest());

        return testActivities;
    }

    /**
     * Product tests use AutotouchTa630nTest for auto touch. This stage adds screen, recording and
     * flash tests. The LED and earphone mic tests run only at PCBA.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * Product test package
         */

        // Add EMMC test
        testActivities.add(new EmmcTest());

        // Add sd test
        testActivities.add(new SDCardTest());

        // Add USB test
        testActivities.add(new UsbHostTest());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add AutoTouch test
        testActivities.add(new AutotouchTa630nTest());

        // Add LightSensor test
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivities.add(new LightSensorTest());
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

        // Add HDMI test
        testActivities.add(new HdmiTest());

        // Add volume key test
        testActivities.add(new VolumeKeyTest());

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

        /*Add flash test item*/
        testActivities.add(new FlashTest());

        /**
         * Add GSensor test item
         */
        testActivities.add(new GSensorTest());

        return testActivities;
    }

    /**
     * Assemble tests. This is the only stage with an NFC entry, NfcReadCardTest gated on
     * Features.isNfcSupport. It is also the only stage with CoverTestActivity. FlashTest is added
     * regardless of camera count.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> testActivities = new ArrayList<>();
        /**
         * Assemble test package
         */

        // Add EMMC test
        testActivities.add(new EmmcTest());

        // Add sd test
        testActivities.add(new SDCardTest());

        // Add Bluetooth test
        testActivities.add(new BluetoothTest());

        // Add WiFi test
        testActivities.add(new WifiTest());

        // Add nfc card test
        if (Features.isNfcSupport(mContext)) {
            testActivities.add(new NfcReadCardTest());
        }

        // Add loudspeaker test
        testActivities.add(new LoudspeakerTest());

        // Add Phone Cover test
        testActivities.add(new CoverTestActivity());

        /*Add front camera test item*/
        if (Camera.getNumberOfCameras() > 1) {
            testActivities.add(new FrontCameraTest());
        }

        /*Add main camera test item*/
        testActivities.add(new BackCameraTest());

        /*Add flash test item*/
        testActivities.add(new FlashTest());

        return testActivities;
    }
}
