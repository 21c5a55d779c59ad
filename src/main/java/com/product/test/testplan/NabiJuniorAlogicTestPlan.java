/*
 * Supplies the test lineup for a device plan as one ordered fragment list and three ordered
 * ProductTest lists for the PCBA, product and assembly stages, each rebuilt with new objects on
 * every call. Optional tests depend on Features checks against the inherited mContext and on
 * TestUtils.isNabiJuniorAlogic(). In the product stage they also depend on whether the file
 * proc/NVTflash exists. Every stage uses the single CameraTest rather than separate front and back
 * camera tests, so no camera count is read here.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Sensor;

import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.TestUtils;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.testcase.AssembleProductFragment;
import com.product.test.testcase.AutoTouchTest;
import com.product.test.testcase.AutotouchEdtAlogic;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CameraTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NabiJuniorAlogicTestPlan extends TestPlan  {
    public  NabiJuniorAlogicTestPlan(Context context) {
        super(context);
    }

    /**
     * Five fragments in fixed order with MasterClearConfirm last; this plan has no
     * CheckSecureStatus or ThirdPartyTest fragment.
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
        TestFragment test_5 = new MasterClearConfirm();
        testFragments.add(test_5);
        return testFragments;
    }

    /**
     * PCBA stage: ten tests are always added and six are conditional (USB host, GPS, light, NFC,
     * gyroscope, magnetometer), so the list holds 10 to 16 entries.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_1 = new SDCardTest();
        productTests.add(test_1);
        // USB host is skipped when TestUtils.isNabiJuniorAlogic() returns true. The product stage
        // below adds UsbHostTest with no such check, so the two stages can differ on the same
        // device.
        if(!TestUtils.isNabiJuniorAlogic()){
            ProductTest test_2 = new UsbHostTest();
            productTests.add(test_2);
        }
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
        // Both stages of this plan use CompassFigureTest for a magnetic field sensor, not
        // CompassTest.
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            ProductTest test_11 = new CompassFigureTest();
            productTests.add(test_11);
        }
        // In this list HdmiTest comes before BackLightTest, the reverse of the other plans' PCBA
        // order.
        ProductTest test_16 = new HdmiTest();
        productTests.add(test_16);
        ProductTest test_15 = new BackLightTest();
        productTests.add(test_15);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);
        ProductTest test_20 = new EarphoneMicTest();
        productTests.add(test_20);
        // CameraTest is added unconditionally, with no check on how many cameras exist.
        ProductTest test_22 = new CameraTest();
        productTests.add(test_22);
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);
        return productTests;
    }

    /**
     * Product stage: 14 fixed tests plus up to five optional GPS, sensor and NFC tests, so 14 to
     * 19 entries. The fixed count includes exactly one of the two touch tests.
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
        // choose the auto touch test by which touch controller node is present
        File nvt = new java.io.File("proc/NVTflash");
        if (nvt.exists()) {
            ProductTest test_6 = new AutoTouchTest();
            productTests.add(test_6);
        }else{
            ProductTest test_14 = new AutotouchEdtAlogic();
            productTests.add(test_14);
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
            GyroscopeSensorTest test_13 = new GyroscopeSensorTest();
            productTests.add(test_13);
        }

        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            CompassFigureTest test_11 = new CompassFigureTest();
            productTests.add(test_11);
        }
        ProductTest test_19 = new HdmiTest();
        productTests.add(test_19);
        // VolumeKeyTest, ScreenTest and RecordingTest appear only in the product stage.
        // EarphoneMicTest from PCBA is left out here.
        ProductTest test_15 = new VolumeKeyTest();
        productTests.add(test_15);
        ProductTest test_16 = new BackLightTest();
        productTests.add(test_16);
        ProductTest test_3_1  = new ScreenTest();
        productTests.add(test_3_1);
        ProductTest test_17 = new LoudspeakerTest();
        productTests.add(test_17);
        ProductTest test_7 = new RecordingTest();
        productTests.add(test_7);
        ProductTest test_18 = new EarphoneTest();
        productTests.add(test_18);

        ProductTest test_22 = new CameraTest();
        productTests.add(test_22);

        // GSensorTest closes the product list, as it closes the PCBA list.
        ProductTest test_12 = new GSensorTest();
        productTests.add(test_12);

        return productTests;
    }

    /**
     * Assembly stage: SD card, Bluetooth, Wi-Fi, loudspeaker and CameraTest, plus GPS when
     * supported, giving five or six entries; USB host is not tested here.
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
        ProductTest test_9 = new CameraTest();
        productTests.add(test_9);
        return productTests;
    }
}
