/*
 * Builds the ordered test lineup for a device plan: four top-level fragments, a PCBA list and a
 * product list of ProductTest objects, each list freshly allocated per call. Optional GPS, light,
 * NFC, gyroscope and magnetometer tests are added only when the matching Features check on the
 * inherited mContext passes. The assembly method returns null instead of a list, and the fragment
 * list contains no AssembleProductFragment.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Sensor;

import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.testcase.AutoTouchTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CameraTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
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

public class NabiJuniorTestPlan extends TestPlan  {

    public  NabiJuniorTestPlan(Context context) {
        super(context);
    }

    /**
     * Four fragments in fixed order with MasterClearConfirm last; there is no assembly fragment
     * among them.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> testFragments = new ArrayList<TestFragment>();
        TestFragment test_1 = new PcbaFragment();
        testFragments.add(test_1);
        TestFragment test_2 = new ProductFragment();
        testFragments.add(test_2);
        TestFragment test_3 = new BurninTestFragment();
        testFragments.add(test_3);
        TestFragment test_4 = new MasterClearConfirm();
        testFragments.add(test_4);
        return testFragments;
    }

    /**
     * PCBA stage: ten fixed tests and five feature-gated ones, so 10 to 15 entries. For example, a
     * device whose only optional features are GPS and a gyroscope gets 12. Neither stage of this
     * plan has an HDMI test.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_1 = new SDCardTest();
        productTests.add(test_1);
        // UsbHostTest is added here with no TestUtils check, unlike the PCBA list of the Alogic
        // plan.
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
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            ProductTest test_11 = new CompassFigureTest();
            productTests.add(test_11);
        }
        ProductTest test_16 = new BackLightTest();
        productTests.add(test_16);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);
        ProductTest test_20 = new EarphoneMicTest();
        productTests.add(test_20);
        // A single CameraTest covers the camera, with no camera-count check.
        ProductTest test_22 = new CameraTest();
        productTests.add(test_22);
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);
        return productTests;
    }

    /**
     * Product stage: 13 fixed tests plus the same five gated ones, giving 13 to 18 entries.
     * Relative to PCBA, it adds AutoTouchTest, VolumeKeyTest, ScreenTest and RecordingTest and
     * drops EarphoneMicTest.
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
        // AutoTouchTest is added unconditionally; this plan probes no touch controller file.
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
        ProductTest test_15 = new VolumeKeyTest();
        productTests.add(test_15);
        ProductTest test_16 = new BackLightTest();
        productTests.add(test_16);
        ProductTest test_19 = new ScreenTest();
        productTests.add(test_19);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_7 = new RecordingTest();
        productTests.add(test_7);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);
        ProductTest test_22 = new CameraTest();
        productTests.add(test_22);

        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);

        return productTests;
    }

    /**
     * Returns null, not an empty list, so any caller must check for null before reading a size or
     * iterating.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        return null;
    }
}
