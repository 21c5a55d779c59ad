/*
 * Defines the test plan for another board: six screens and three stage lists that depend heavily
 * on the detected hardware. Before adding the matching tests, the PCBA and product lists each
 * check GPS, light sensor, NFC, gyroscope and magnetic field support, and the camera count, so the
 * list length varies from device to device. The two lists differ. The product stage adds automatic
 * touch, screen and recording tests and uses the figure-based compass test, while the PCBA stage
 * has the volume key and earphone microphone tests instead. The assemble list checks only GPS and
 * the camera count.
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
import com.product.test.testcase.AutoTouchTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.CompassTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.FrontCameraTestActivity;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.MainCameraTest;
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
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

public class Qc750for42TestPlan extends TestPlan {

    public Qc750for42TestPlan(Context context) {
        super(context);
    }

    /**
     * Six screens in fixed order; the secure-status check comes after burn-in and before the
     * third-party and master-clear screens.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();

        TestFragment pcbaFragment = new PcbaFragment();
        fragments.add(pcbaFragment);

        TestFragment productFragment = new ProductFragment();
        fragments.add(productFragment);

        TestFragment burninFragment = new BurninTestFragment();
        fragments.add(burninFragment);

        TestFragment secureStatusFragment = new CheckSecureStatus();
        fragments.add(secureStatusFragment);

        TestFragment otherFragment = new ThirdPartyTest();
        fragments.add(otherFragment);

        TestFragment clearFragment = new MasterClearConfirm();
        fragments.add(clearFragment);

        return fragments;
    }

    /**
     * Twelve tests always; GPS, light sensor, NFC, gyroscope, compass and front camera are each
     * optional, so the list holds twelve to eighteen entries.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();
        tests.add(new SDCardTest());
        tests.add(new UsbHostTest());
        tests.add(new BluetoothTest());
        tests.add(new WifiTest());
        if (Features.isGpsSupport(mContext)) {
            tests.add(new GPSTest());
        }
        // Each sensor test is gated on the matching Sensor type constant, so a device without, for
        // example, a gyroscope gets no GyroscopeSensorTest entry at all.
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            tests.add(new LightSensorTest());
        }
        if (Features.isNfcSupport(mContext)) {
            tests.add(new NfcTest());
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            tests.add(new GyroscopeSensorTest());
        }
        // Here the magnetic field sensor gates CompassTest; the product list uses
        // CompassFigureTest for the same condition.
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            tests.add(new CompassTest());
        }
        tests.add(new BackLightTest());
        tests.add(new HdmiTest());
        tests.add(new VolumeKeyTest());
        tests.add(new LoudspeakerTest());
        tests.add(new EarphoneTest());
        tests.add(new EarphoneMicTest());

        // With more than one camera, this list uses the activity-based front camera test rather
        // than the FrontCameraTest used by the assemble list.
        if (Camera.getNumberOfCameras() > 1) {
            tests.add(new FrontCameraTestActivity());
        }
        tests.add(new MainCameraTest());

        tests.add(new GSensorTest());

        return tests;
    }

    /**
     * Thirteen tests always, plus the same six optional ones as the PCBA list, giving thirteen to
     * nineteen entries; AutoTouchTest comes right after the GPS check.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();

        tests.add(new SDCardTest());
        tests.add(new UsbHostTest());
        tests.add(new BluetoothTest());
        tests.add(new WifiTest());
        if (Features.isGpsSupport(mContext)) {
            tests.add(new GPSTest());
        }
        tests.add(new AutoTouchTest());
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            tests.add(new LightSensorTest());
        }
        if (Features.isNfcSupport(mContext)) {
            tests.add(new NfcTest());
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            tests.add(new GyroscopeSensorTest());
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            tests.add(new CompassFigureTest());
        }
        tests.add(new BackLightTest());
        tests.add(new ScreenTest());
        tests.add(new HdmiTest());
        tests.add(new LoudspeakerTest());
        tests.add(new RecordingTest());
        tests.add(new EarphoneTest());

        if (Camera.getNumberOfCameras() > 1) {
            tests.add(new FrontCameraTestActivity());
        }
        tests.add(new MainCameraTest());

        tests.add(new GSensorTest());

        return tests;
    }

    /**
     * Five fixed tests plus optional GPS and front camera, so five to seven entries; the camera
     * check uses the same more-than-one rule as the other lists.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();

        tests.add(new SDCardTest());
        tests.add(new BluetoothTest());
        tests.add(new WifiTest());

        if (Features.isGpsSupport(mContext)) {
            tests.add(new GPSTest());
        }

        tests.add(new LoudspeakerTest());

        if (Camera.getNumberOfCameras() > 1) {
            tests.add(new FrontCameraTest());
        }

        tests.add(new BackCameraTest());

        return tests;
    }

}
