/*
 * Provides the ordered fragment list and the PCBA, product and assembly ProductTest lists for one
 * device plan, each rebuilt with new objects on every call. Conditional entries come from Features
 * checks on the inherited mContext. In the product and assembly stages they also come from
 * Camera.getNumberOfCameras(). The PCBA stage has no camera test. The later stages use
 * FrontCameraTest and BackCameraTest rather than preview variants, and the product stage uses
 * AutotouchTa630nTest for touch.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;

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
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.FrontCameraTest;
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
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiTest;

import java.util.ArrayList;
import java.util.List;

public class Ns15at10TestPlan extends TestPlan  {
    public  Ns15at10TestPlan(Context context) {
        super(context);
    }

    /**
     * Five fragments with MasterClearConfirm last; no CheckSecureStatus or ThirdPartyTest step is
     * included.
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
        TestFragment test_6 = new MasterClearConfirm();
        testFragments.add(test_6);
        return testFragments;
    }

    /**
     * PCBA stage: eleven fixed tests and five gated ones, so 11 to 16 entries. VolumeKeyTest is
     * already part of this stage, and no camera is tested.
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
        // The magnetometer gates CompassTest here but CompassFigureTest in the product stage.
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            ProductTest test_11 = new CompassTest();
            productTests.add(test_11);
        }
        ProductTest test_16 = new BackLightTest();
        productTests.add(test_16);
        ProductTest test_19 = new HdmiTest();
        productTests.add(test_19);
        // VolumeKeyTest follows HdmiTest both here and in the product stage.
        ProductTest test_15 = new VolumeKeyTest();
        productTests.add(test_15);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);
        ProductTest test_20 = new EarphoneMicTest();
        productTests.add(test_20);
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);
        return productTests;
    }

    /**
     * Product stage: 14 fixed tests and six conditional ones, so 14 to 20 entries. A device with
     * GPS, two cameras and no NFC, light sensor, gyroscope or magnetometer gets 16.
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
            // Despite the deeper indentation, these two lines are outside the GPS block.
            // AutotouchTa630nTest is therefore always added, right after the optional GPS test.
            ProductTest test_6 = new AutotouchTa630nTest();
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
        ProductTest test_16 = new BackLightTest();
        productTests.add(test_16);
        ProductTest test_3_1  = new ScreenTest();
        productTests.add(test_3_1);
        ProductTest test_7 = new HdmiTest();
        productTests.add(test_7);
        ProductTest test_6_1 = new VolumeKeyTest();
        productTests.add(test_6_1);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_3_2 = new RecordingTest();
        productTests.add(test_3_2);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);

        // FrontCameraTest depends only on there being more than one camera; with one camera,
        // BackCameraTest is the sole camera test.
        if (Camera.getNumberOfCameras() > 1) {
            ProductTest test_21 = new FrontCameraTest();
            productTests.add(test_21);
        }
        ProductTest test_22 = new BackCameraTest();
        productTests.add(test_22);

        // GSensorTest is the last entry of both the PCBA and product lists.
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);

        return productTests;
    }

    /**
     * Assembly stage: five fixed tests plus optional GPS and front camera, so 5 to 7 entries. USB
     * host, the sensors and RecordingTest are not part of it.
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
        // Same count gate as the product stage: two or more cameras put FrontCameraTest ahead of
        // BackCameraTest.
        if (Camera.getNumberOfCameras() > 1) {
            ProductTest test_9 = new FrontCameraTest();
            productTests.add(test_9);
        }
        ProductTest test_10 = new BackCameraTest();
        productTests.add(test_10);
        return productTests;
    }
}
