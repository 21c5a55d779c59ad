/*
 * Builds the test lists for one device model: testFragments gives seven fixed top-level fragments,
 * and the three ProductTest methods give the PCBA, product and assemble checklists. Each call
 * allocates a new ArrayList and new test objects, so no instances are shared across calls. Besides
 * hardware probes through Features and Camera, the PCBA and product lists ask TestUtils.isDreamtab
 * whether to include HdmiTest, and the product list asks TestUtils.isTa630n whether to include
 * VibratorTest. The lists therefore vary with those checks as well as with hardware. Skipped tests
 * leave no gap.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;

import com.product.test.CheckSecureStatus;
import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.TestUtils;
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
import com.product.test.testcase.FlashTest;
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
import com.product.test.testcase.VibratorTest;
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

public class Ta630nTestPlan extends TestPlan {

    /**
     * mContext, which the Features probes read, is not declared in this class, so it comes from
     * the TestPlan hierarchy that receives the context here.
     */
    public Ta630nTestPlan(Context context) {
        super(context);
    }

    /**
     * There are no conditions here, so every device gets the same seven fragments in this order,
     * PcbaFragment first and MasterClearConfirm last.
     */
    public List<TestFragment> testFragments() {
        List<TestFragment> fragmentList = new ArrayList<TestFragment>();
        TestFragment testFragment = new PcbaFragment();
        fragmentList.add(testFragment);
        testFragment = new ProductFragment();
        fragmentList.add(testFragment);
        testFragment = new AssembleProductFragment();
        fragmentList.add(testFragment);
        testFragment = new BurninTestFragment();
        fragmentList.add(testFragment);
        testFragment = new CheckSecureStatus();
        fragmentList.add(testFragment);
        testFragment = new ThirdPartyTest();
        fragmentList.add(testFragment);
        testFragment = new MasterClearConfirm();
        fragmentList.add(testFragment);
        return fragmentList;
    }

    /**
     * Eleven entries are unconditional. GPS, light, NFC, gyroscope, magnetic sensor, the
     * isDreamtab check and a second camera can each add one more, so the list ranges from 11 to 18
     * tests.
     */
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> testList = new ArrayList<ProductTest>();
        ProductTest testActivity = new SDCardTest();
        testList.add(testActivity);
        testActivity = new UsbHostTest();
        testList.add(testActivity);
        testActivity = new BluetoothTest();
        testList.add(testActivity);
        testActivity = new WifiTest();
        testList.add(testActivity);
        // A false probe appends nothing, so each skipped test moves every later entry up one
        // index.
        if (Features.isGpsSupport(mContext)) {
            testActivity = new GPSTest();
            testList.add(testActivity);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivity = new LightSensorTest();
            testList.add(testActivity);
        }
        if (Features.isNfcSupport(mContext)) {
            testActivity = new NfcTest();
            testList.add(testActivity);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            testActivity = new GyroscopeSensorTest();
            testList.add(testActivity);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            testActivity = new CompassTest();
            testList.add(testActivity);
        }
        testActivity = new BackLightTest();
        testList.add(testActivity);
        // HdmiTest depends only on TestUtils.isDreamtab, not on a Features probe. When that
        // returns false, VolumeKeyTest follows BackLightTest directly.
        if(TestUtils.isDreamtab()) {
            testActivity = new HdmiTest();
            testList.add(testActivity);
        }
        testActivity = new VolumeKeyTest();
        testList.add(testActivity);
        testActivity = new LoudspeakerTest();
        testList.add(testActivity);
        testActivity = new EarphoneTest();
        testList.add(testActivity);
        testActivity = new EarphoneMicTest();
        testList.add(testActivity);
        // FrontCameraTest needs at least two reported cameras, while BackCameraTest is added
        // whatever the count.
        if (Camera.getNumberOfCameras() > 1) {
            testActivity = new FrontCameraTest();
            testList.add(testActivity);
        }
        testActivity = new BackCameraTest();
        testList.add(testActivity);
        testActivity = new GSensorTest();
        testList.add(testActivity);
        return testList;
    }

    /**
     * Compared with the PCBA list, this one adds AutotouchTa630nTest, ScreenTest, RecordingTest
     * and FlashTest unconditionally, swaps CompassTest for CompassFigureTest and drops
     * EarphoneMicTest. It has 14 fixed entries plus up to 8 gated ones (GPS, light, NFC,
     * gyroscope, compass, vibrator, HDMI, front camera), for at most 22.
     */
    public List<ProductTest> testProductActivities() {
        List<ProductTest> testList = new ArrayList<ProductTest>();
        ProductTest testActivity = new SDCardTest();
        testList.add(testActivity);
        testActivity = new UsbHostTest();
        testList.add(testActivity);
        testActivity = new BluetoothTest();
        testList.add(testActivity);
        testActivity = new WifiTest();
        testList.add(testActivity);
        if (Features.isGpsSupport(mContext)) {
            testActivity = new GPSTest();
            testList.add(testActivity);
        }
        // AutotouchTa630nTest is unconditional, so it is fifth with GPS and fourth without.
        testActivity = new AutotouchTa630nTest();
        testList.add(testActivity);
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivity = new LightSensorTest();
            testList.add(testActivity);
        }
        if (Features.isNfcSupport(mContext)) {
            testActivity = new NfcTest();
            testList.add(testActivity);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            testActivity = new GyroscopeSensorTest();
            testList.add(testActivity);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            testActivity = new CompassFigureTest();
            testList.add(testActivity);
        }
        // This is the only place in the class that calls TestUtils.isTa630n, and the only list
        // that can contain VibratorTest.
        if(TestUtils.isTa630n()){
            testActivity= new VibratorTest();
            testList.add(testActivity);
        }
        testActivity = new BackLightTest();
        testList.add(testActivity);

        testActivity = new ScreenTest();
        testList.add(testActivity);

        // This uses the same isDreamtab gate as the PCBA list, so both lists gain or lose HdmiTest
        // together.
        if(TestUtils.isDreamtab()){
            testActivity = new HdmiTest();
            testList.add(testActivity);
        }
        testActivity = new VolumeKeyTest();
        testList.add(testActivity);
        testActivity = new LoudspeakerTest();
        testList.add(testActivity);

        testActivity = new RecordingTest();
        testList.add(testActivity);

        testActivity = new EarphoneTest();
        testList.add(testActivity);
        if (Camera.getNumberOfCameras() > 1) {
            testActivity = new FrontCameraTest();
            testList.add(testActivity);
        }
        testActivity = new BackCameraTest();
        testList.add(testActivity);
        testActivity = new FlashTest();
        testList.add(testActivity);
        testActivity = new GSensorTest();
        testList.add(testActivity);
        return testList;
    }

    /**
     * This is the shortest list: storage, Bluetooth, Wi-Fi, loudspeaker and cameras with flash,
     * and no USB host, sensor, NFC, key or TestUtils checks. It has six fixed entries and 8 at
     * most with GPS and two cameras.
     */
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> testList = new ArrayList<ProductTest>();
        ProductTest testActivity = new SDCardTest();
        testList.add(testActivity);
        testActivity = new BluetoothTest();
        testList.add(testActivity);
        testActivity = new WifiTest();
        testList.add(testActivity);
        if (Features.isGpsSupport(mContext)) {
            testActivity = new GPSTest();
            testList.add(testActivity);
        }
       testActivity = new LoudspeakerTest();
       testList.add(testActivity);

        if (Camera.getNumberOfCameras() > 1) {
            testActivity = new FrontCameraTest();
            testList.add(testActivity);
        }
        testActivity = new BackCameraTest();
        testList.add(testActivity);
        testActivity = new FlashTest();
        testList.add(testActivity);
        return testList;
    }


}
