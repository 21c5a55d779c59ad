/*
 * Defines a hard-coded plan for another model, with seven fragments and three station lists.
 * Unlike Tb610n, its PCBA and product lists add the GPS, light-sensor and compass tests without
 * asking Features, and they also add NfcTest and HdmiTest. Only the assembly list checks GPS
 * support. The front camera test depends on the camera count, and the add order is the order
 * testCodes reports. The class defines no RF list.
 */
package com.product.test.testplan;

import android.content.Context;

import com.product.test.CheckSecureStatus;
import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.testcase.AssembleProductFragment;
import com.product.test.testcase.AutoTouchW1011aTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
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
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

public class W1011aPlan extends TestPlan {

    public W1011aPlan(Context context) {
        super(context);
    }

    /**
     * Returns seven fragments in a fixed order: the three station fragments first, then burn-in,
     * secure-status check, third-party test and master-clear confirmation. testItem reports their
     * names in this order.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();
        TestFragment tf = new PcbaFragment();
        fragments.add(tf);
        tf = new ProductFragment();
        fragments.add(tf);
        tf = new AssembleProductFragment();
        fragments.add(tf);
        tf = new BurninTestFragment();
        fragments.add(tf);
        tf = new CheckSecureStatus();
        fragments.add(tf);
        tf = new ThirdPartyTest();
        fragments.add(tf);
        tf = new MasterClearConfirm();
        fragments.add(tf);
        return fragments;
    }

    /**
     * The PCBA list has fifteen entries when more than one camera is reported and fourteen
     * otherwise. It starts with SDCardTest and has no eMMC or touch test.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = null;

        tb = new SDCardTest();
        activities.add(tb);

        tb = new BluetoothTest();
        activities.add(tb);

        tb = new WifiTest();
        activities.add(tb);

        // The GPS, light and compass tests are added with no Features check, so they stay in the
        // list whatever the device reports.
        tb = new GPSTest();
        activities.add(tb);

        tb = new LightSensorTest();
        activities.add(tb);

        tb = new NfcTest();
        activities.add(tb);

        tb = new CompassFigureTest();
        activities.add(tb);

        tb = new BackLightTest();
        activities.add(tb);

        tb = new HdmiTest();
        activities.add(tb);

        tb = new LoudspeakerTest();
        activities.add(tb);

        tb = new EarphoneTest();
        activities.add(tb);

        tb = new EarphoneMicTest();
        activities.add(tb);

        // With one camera, 1 > 1 is false, so the front test is skipped and BackCameraTest still
        // follows.
        if (android.hardware.Camera.getNumberOfCameras() > 1) {
            tb = new FrontCameraTest();
            activities.add(tb);
        }

        tb = new BackCameraTest();
        activities.add(tb);

        tb = new GSensorTest();
        activities.add(tb);

        return activities;
    }

    /**
     * The product list starts with AutoTouchW1011aTest and adds VolumeKeyTest, RecordingTest and
     * ScreenTest to the PCBA set, but has no EarphoneMicTest. It holds eighteen entries when two
     * cameras are reported.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = null;
        tb = new AutoTouchW1011aTest();
        activities.add(tb);

        tb = new SDCardTest();
        activities.add(tb);

        tb = new BluetoothTest();
        activities.add(tb);

        tb = new WifiTest();
        activities.add(tb);

        tb = new GPSTest();
        activities.add(tb);

        tb = new LightSensorTest();
        activities.add(tb);

        tb = new NfcTest();
        activities.add(tb);

        tb = new CompassFigureTest();
        activities.add(tb);

        tb = new BackLightTest();
        activities.add(tb);

        tb = new HdmiTest();
        activities.add(tb);

        tb = new VolumeKeyTest();
        activities.add(tb);

        tb = new LoudspeakerTest();
        activities.add(tb);

        tb = new RecordingTest();
        activities.add(tb);

        tb = new EarphoneTest();
        activities.add(tb);

        tb = new ScreenTest();
        activities.add(tb);

        if (android.hardware.Camera.getNumberOfCameras() > 1) {
            tb = new FrontCameraTest();
            activities.add(tb);
        }

        tb = new BackCameraTest();
        activities.add(tb);

        tb = new GSensorTest();
        activities.add(tb);

        return activities;
    }

    /**
     * The assembly list is the shortest, with storage, radio, loudspeaker and camera tests and no
     * GSensorTest. It has five to seven entries: a device with GPS and one camera gets SD,
     * Bluetooth, WiFi, GPS, loudspeaker and back camera, which makes six.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = null;

        tb = new SDCardTest();
        activities.add(tb);

        tb = new BluetoothTest();
        activities.add(tb);

        tb = new WifiTest();
        activities.add(tb);

        // GPS is gated by Features.isGpsSupport only in this list within this plan, as in Tb610n's
        // lists.
        if (Features.isGpsSupport(mContext)) {
            tb = new GPSTest();
            activities.add(tb);
        }

        tb = new LoudspeakerTest();
        activities.add(tb);

        if (android.hardware.Camera.getNumberOfCameras() > 1) {
            tb = new FrontCameraTest();
            activities.add(tb);
        }

        tb = new BackCameraTest();
        activities.add(tb);
        return activities;
    }
}
