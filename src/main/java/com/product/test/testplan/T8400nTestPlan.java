/*
 * Builds the test lists for one device model: testFragments returns seven fixed top-level
 * fragments, and the three ProductTest methods return the PCBA, product and assemble checklists.
 * Every method creates a new ArrayList and fresh test objects per call, so the returned lists
 * share no instances. EmmcTest leads all three checklists, and PenDrawLineTest appears in each of
 * them. Optional hardware is probed at call time through Features and Camera. Entries for missing
 * hardware are simply absent, and later entries move up.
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
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LedTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.NfcReadCardTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.PenButtonTest;
import com.product.test.testcase.PenDrawLineTest;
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

public class T8400nTestPlan extends TestPlan {

    /**
     * mContext, which the Features probes below read, is not declared in this class, so it comes
     * from the TestPlan hierarchy that receives the context here.
     */
    public T8400nTestPlan(Context context) {
        super(context);
    }

    /**
     * No probes are made here, so all devices get the same seven fragments, from PcbaFragment at
     * index 0 to MasterClearConfirm at index 6.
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
     * This list has no NFC test, since NFC is checked only in the assemble list. It is the only
     * list in the class with LedTest. Fifteen entries are fixed, and GPS, light, gyroscope,
     * magnetic sensor and a second camera can add one each, for at most 20.
     */
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> testList = new ArrayList<ProductTest>();
        ProductTest testActivity = new EmmcTest();
        testList.add(testActivity);
        testActivity = new SDCardTest();
        testList.add(testActivity);
        testActivity = new UsbHostTest();
        testList.add(testActivity);
        testActivity = new BluetoothTest();
        testList.add(testActivity);
        testActivity = new WifiTest();
        testList.add(testActivity);
        // A false probe appends nothing, so every following test shifts one index earlier.
        if (Features.isGpsSupport(mContext)) {
            testActivity = new GPSTest();
            testList.add(testActivity);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivity = new LightSensorTest();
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
        // PenDrawLineTest, BackLightTest, LedTest and HdmiTest run unconditionally between the
        // compass slot and VolumeKeyTest, with no Features check for the pen or HDMI.
        testActivity = new PenDrawLineTest();
        testList.add(testActivity);
        testActivity = new BackLightTest();
        testList.add(testActivity);
        testActivity = new LedTest();
        testList.add(testActivity);
        testActivity = new HdmiTest();
        testList.add(testActivity);
        testActivity = new VolumeKeyTest();
        testList.add(testActivity);
        testActivity = new LoudspeakerTest();
        testList.add(testActivity);
        testActivity = new EarphoneTest();
        testList.add(testActivity);
        testActivity = new EarphoneMicTest();
        testList.add(testActivity);
        // At least two reported cameras are needed for FrontCameraTest. BackCameraTest is added
        // whatever getNumberOfCameras returns.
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
     * This list starts with EmmcTest and puts CompassFigureTest in place of CompassTest. It adds
     * ScreenTest, PenButtonTest, RecordingTest and FlashTest unconditionally. It has no NFC, LED
     * or earphone-mic test. Eighteen entries are fixed, so GPS, all three probed sensors and two
     * cameras bring it to 23.
     */
    public List<ProductTest> testProductActivities() {
        List<ProductTest> testList = new ArrayList<ProductTest>();
        ProductTest testActivity = new EmmcTest();
        testList.add(testActivity);
        testActivity = new SDCardTest();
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
        // AutotouchTa630nTest is unconditional, so it is sixth when GPS is present and fifth when
        // it is not.
        testActivity = new AutotouchTa630nTest();
        testList.add(testActivity);
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            testActivity = new LightSensorTest();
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
        testActivity = new BackLightTest();
        testList.add(testActivity);
        // The screen test and both pen tests always sit together between BackLightTest and
        // HdmiTest, since none of them is gated.
        testActivity = new ScreenTest();
        testList.add(testActivity);
        testActivity= new PenButtonTest();
        testList.add(testActivity);
        testActivity = new PenDrawLineTest();
        testList.add(testActivity);

        testActivity = new HdmiTest();
        testList.add(testActivity);
        testActivity = new VolumeKeyTest();
        testList.add(testActivity);
        testActivity = new LoudspeakerTest();
        testList.add(testActivity);
        testActivity = new RecordingTest();
        testList.add(testActivity);
        testActivity = new EarphoneTest();
        testList.add(testActivity);

        if (Camera.getNumberOfCameras() > 1){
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
     * Unlike the other two lists, this one probes NFC, through NfcReadCardTest, and adds
     * CoverTestActivity after the pen button and draw-line tests. Ten entries are fixed, so GPS,
     * NFC and a second camera can bring it to 13.
     */
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> testList = new ArrayList<ProductTest>();
        ProductTest testActivity = new EmmcTest();
        testList.add(testActivity);
        testActivity = new SDCardTest();
        testList.add(testActivity);
        testActivity = new BluetoothTest();
        testList.add(testActivity);
        testActivity = new WifiTest();
        testList.add(testActivity);
        if (Features.isGpsSupport(mContext)) {
            testActivity = new GPSTest();
            testList.add(testActivity);
        }
        // Only this method gates an NFC test on Features.isNfcSupport. The PCBA and product lists
        // never call that probe.
        if (Features.isNfcSupport(mContext)) {
            testActivity = new NfcReadCardTest();
            testList.add(testActivity);
        }
       testActivity = new LoudspeakerTest();
       testList.add(testActivity);
       testActivity= new PenButtonTest();
       testList.add(testActivity);
       testActivity= new PenDrawLineTest();
       testList.add(testActivity);
       testActivity= new CoverTestActivity();
       testList.add(testActivity);
        // As in the other lists, a single-camera device gets only the back-camera and flash tests
        // here.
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
