/*
 * Builds the test lineup for one device plan: an ordered list of top-level fragments, plus three
 * ordered lists of ProductTest objects for the PCBA, product and assembly stages. Each method
 * creates a new ArrayList and new test instances on every call and returns them in insertion
 * order. Optional hardware tests are added by asking Features about the inherited mContext, or by
 * counting cameras with Camera.getNumberOfCameras(). The length of each stage list therefore
 * depends on the device it runs on. The class keeps no state beyond what TestPlan holds.
 */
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
import com.product.test.testcase.AutoTouchTest;
import com.product.test.testcase.BackCameraPreviewTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.CompassTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.FrontCameraPreviewTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.NfcTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RecordingTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields of its own; every list is rebuilt per call, so each caller that keeps a
 * returned list holds its own set of test objects.
 */
public class Mt799TestPlan extends TestPlan {
    /**
     * Hands the context to TestPlan; the stage methods below read it back as mContext for every
     * Features check.
     */
    public  Mt799TestPlan(Context context) {
        super(context);
    }

    /**
     * Seven fragments with no conditions, unlike the stage lists. CheckSecureStatus and
     * ThirdPartyTest sit between burn-in and MasterClearConfirm, so MasterClearConfirm stays last.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> testFragments = new ArrayList<TestFragment>();
        TestFragment test_1 = new PcbaFragment();
        testFragments.add(test_1);
        TestFragment test_2 = new ProductFragment();
        testFragments.add(test_2);
        TestFragment test_3 = new AssembleProductFragment();
        testFragments.add(test_3);
        TestFragment test_4 = new BurninTestFragment();
        testFragments.add(test_4);
        TestFragment test_5 = new CheckSecureStatus();
        testFragments.add(test_5);
        TestFragment test_6 = new ThirdPartyTest();
        testFragments.add(test_6);
        TestFragment test_7 = new MasterClearConfirm();
        testFragments.add(test_7);
        return testFragments;
    }

    /**
     * PCBA stage: 11 tests are added unconditionally and six more depend on the device, so the
     * list holds 11 to 17 entries. For example, a board with GPS and a light sensor, but no NFC,
     * gyroscope or magnetometer and a single camera, gets 13.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_1 = new SDCardTest();
        productTests.add(test_1);
        ProductTest test_2 = new UsbHostTest();
        productTests.add(test_2);
        ProductTest test_3 = new BluetoothTest();
        productTests.add(test_3);
        ProductTest test_4 = new WifiTest();
        productTests.add(test_4);
        // When the Features check is false, the GPS test is simply not put in the list, so nothing
        // about it reaches the caller.
        if (Features.isGpsSupport(mContext)) {
            ProductTest test_5 = new GPSTest();
            productTests.add(test_5);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            ProductTest test_8 = new LightSensorTest();
            productTests.add(test_8);
        }
        if (Features.isNfcSupport(mContext)) {
            ProductTest test_10 = new NfcTest();
            productTests.add(test_10);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            ProductTest test_13 = new GyroscopeSensorTest();
            productTests.add(test_13);
        }
        // A magnetic field sensor brings in CompassTest here, while the product stage uses
        // CompassFigureTest for the same sensor.
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            ProductTest test_11 = new CompassTest();
            productTests.add(test_11);
        }
        ProductTest test_15 = new BackLightTest();
        productTests.add(test_15);
        ProductTest test_16 = new HdmiTest();
        productTests.add(test_16);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);
        // EarphoneMicTest appears only in this stage; the product and assembly lists of this plan
        // leave it out.
        ProductTest test_20 = new EarphoneMicTest();
        productTests.add(test_20);
        // The front camera test is gated on the camera count alone. With exactly one camera the
        // count is 1, the check fails, and only the back camera preview test is added.
        if (Camera.getNumberOfCameras() > 1) {
            ProductTest test_21 = new FrontCameraPreviewTest();
            productTests.add(test_21);
        }
        ProductTest test_22 = new BackCameraPreviewTest();
        productTests.add(test_22);
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);
        return productTests;
    }

    /**
     * Product stage: 13 fixed tests plus the same six optional ones, giving 13 to 19 entries.
     * Compared with PCBA, it adds AutoTouchTest, ScreenTest and RecordingTest, swaps CompassTest
     * for CompassFigureTest and drops EarphoneMicTest.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_1 = new SDCardTest();
        productTests.add(test_1);
        ProductTest test_2 = new UsbHostTest();
        productTests.add(test_2);
        ProductTest test_3 = new BluetoothTest();
        productTests.add(test_3);
        ProductTest test_4 = new WifiTest();
        productTests.add(test_4);
        if (Features.isGpsSupport(mContext)) {
            ProductTest test_5 = new GPSTest();
            productTests.add(test_5);
        }
        // AutoTouchTest is added without any feature check, directly after the optional GPS test.
        ProductTest test_6 = new AutoTouchTest();
        productTests.add(test_6);
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            ProductTest test_8 = new LightSensorTest();
            productTests.add(test_8);
        }
        if (Features.isNfcSupport(mContext)) {
            ProductTest test_10 = new NfcTest();
            productTests.add(test_10);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            GyroscopeSensorTest test_13 = new GyroscopeSensorTest();
            productTests.add(test_13);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            CompassFigureTest test_11 = new CompassFigureTest();
            productTests.add(test_11);
        }
        ProductTest test_15 = new BackLightTest();
        productTests.add(test_15);
        ProductTest test_19 = new ScreenTest();
        productTests.add(test_19);
        ProductTest test_16 = new HdmiTest();
        productTests.add(test_16);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_7 = new RecordingTest();
        productTests.add(test_7);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);
        if (Camera.getNumberOfCameras() > 1) {
            ProductTest test_21 = new FrontCameraPreviewTest();
            productTests.add(test_21);
        }
        ProductTest test_22 = new BackCameraPreviewTest();
        productTests.add(test_22);

        // GSensorTest is the last entry of both the PCBA and product lists.
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);

        return productTests;
    }

    /**
     * Assembly stage: SD card, Bluetooth, Wi-Fi, loudspeaker and back camera preview are fixed,
     * while GPS and front camera preview are optional, so 5 to 7 entries. USB host and all sensor
     * tests are absent.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_1 = new SDCardTest();
        productTests.add(test_1);
        ProductTest test_3 = new BluetoothTest();
        productTests.add(test_3);
        ProductTest test_4 = new WifiTest();
        productTests.add(test_4);
        if (Features.isGpsSupport(mContext)) {
            ProductTest test_5 = new GPSTest();
            productTests.add(test_5);
        }
        ProductTest test_7 = new LoudspeakerTest();
        productTests.add(test_7);
        // Same count gate as the other stages. A two-camera device with GPS yields SD, Bluetooth,
        // Wi-Fi, GPS, loudspeaker, front preview and back preview, seven entries.
        if (Camera.getNumberOfCameras() > 1) {
            ProductTest test_21 = new FrontCameraPreviewTest();
            productTests.add(test_21);
        }
        ProductTest test_22 = new BackCameraPreviewTest();
        productTests.add(test_22);

        return productTests;
    }
}
