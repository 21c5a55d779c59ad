/*
 * Defines a fixed test plan for one device model. It lists the station fragments, and for each
 * station it lists the ProductTest objects to run, in order. TestPlan.testItem and testCodes read
 * names and codes in list order, so the order of the add calls here is the order those callers
 * see. Each call builds a new list of new objects and checks the hardware through mContext at call
 * time, so sensor, GPS and front-camera tests appear only when the device reports them. The RF
 * list can be reached only through this class, because TestPlan does not declare it.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Sensor;

import com.product.test.Features;
import com.product.test.ICheckFragment;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.testcase.AssembleProductFragment;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BatteryTest;
import com.product.test.testcase.BluetoothOpenCloseTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.CompassTest;
import com.product.test.testcase.CoverTestActivity;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.FrontMicTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GpsEnableTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HimaxSelftTest;
import com.product.test.testcase.LedTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RFTestFragment;
import com.product.test.testcase.RearMicTest;
import com.product.test.testcase.RecordingTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.TemperatureTest;
import com.product.test.testcase.TouchEnableTest;
import com.product.test.testcase.UsbDetect;
import com.product.test.testcase.UsbDetectMouseTest;
import com.product.test.testcase.VibratorTest;
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiOpenCloseTest;
import com.product.test.testcase.WifiTest;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan is hard-coded and reads no config file, unlike TestPlanFromConfig, so changing what
 * runs means editing these lists.
 */
public class Tb610n extends TestPlan {

    /**
     * The constructor only passes the context up; TestPlan stores it in mContext, which every
     * Features check below reads.
     */
    public Tb610n(Context context) {
        super(context);
    }

    /**
     * Returns six fragments in a fixed order: PCBA, product, assemble, RF, ICheck and burn-in.
     * testItem reports their names in this same order.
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
        tf = new RFTestFragment();
        fragments.add(tf);
        tf = new ICheckFragment();
        fragments.add(tf);
        tf = new BurninTestFragment();
        fragments.add(tf);
        return fragments;
    }

    /**
     * The PCBA list checks the radios with the full BluetoothTest, WifiTest and GPSTest, and the
     * magnetic sensor with CompassTest. The product and assembly lists use the open/close, enable
     * and figure variants instead. This list also starts with TouchEnableTest and includes
     * UsbDetect, which the other two lists leave out.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = new TouchEnableTest();
        activities.add(tb);

        // All three station lists pass the same two arguments to EmmcTest, so changing them here
        // alone makes the PCBA station differ from the other two.
        tb = new EmmcTest(32, 500);
        activities.add(tb);

        tb = new SDCardTest();
        activities.add(tb);

        tb = new UsbDetectMouseTest();
        activities.add(tb);

        tb = new BluetoothTest();
        activities.add(tb);

        tb = new WifiTest();
        activities.add(tb);

        // Features.isGpsSupport is asked each time the list is built. On a device without GPS the
        // GPS test is left out, and every later test moves up one place, both here and in
        // testCodes.
        if (Features.isGpsSupport(mContext)) {
            tb = new GPSTest();
            activities.add(tb);
        }
        // Each sensor test is added only if Features reports that sensor type for this context. A
        // missing light, gyroscope or magnetic sensor removes just that one entry.
        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            tb = new LightSensorTest();
            activities.add(tb);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            tb = new GyroscopeSensorTest();
            activities.add(tb);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            tb = new CompassTest();
            activities.add(tb);
        }

        tb = new CoverTestActivity();
        activities.add(tb);

        tb = new VolumeKeyTest();
        activities.add(tb);

        tb = new UsbDetect();
        activities.add(tb);

        tb = new BatteryTest();
        activities.add(tb);

        tb = new TemperatureTest();
        activities.add(tb);

        tb = new VibratorTest();
        activities.add(tb);

        tb = new BackLightTest();
        activities.add(tb);

        tb = new ScreenTest();
        activities.add(tb);

        tb = new LedTest();
        activities.add(tb);

        tb = new LoudspeakerTest();
        activities.add(tb);

        tb = new RearMicTest();
        activities.add(tb);

        tb = new FrontMicTest();
        activities.add(tb);

        tb = new EarphoneTest();
        activities.add(tb);

        tb = new EarphoneMicTest();
        activities.add(tb);

        // The front camera test needs more than one camera. If getNumberOfCameras() returns 1,
        // then 1 > 1 is false and only BackCameraTest below is added; if it returns 2, both are
        // added, front first.
        if (android.hardware.Camera.getNumberOfCameras() > 1) {
            tb = new FrontCameraTest();
            activities.add(tb);
        }

        // The back camera test is added with no check, so this entry is present on every device.
        tb = new BackCameraTest();
        activities.add(tb);

        // GSensorTest closes the PCBA list; in the product list it sits right after HimaxSelftTest
        // instead.
        tb = new GSensorTest();
        activities.add(tb);

        return activities;
    }

    /**
     * The product list uses BluetoothOpenCloseTest, WifiOpenCloseTest, GpsEnableTest and
     * CompassFigureTest in place of the PCBA variants. It adds HimaxSelftTest and drops
     * TouchEnableTest and UsbDetect. Apart from GSensorTest, which moves up, the tests shared with
     * PCBA keep their relative order.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = null;
        tb = new EmmcTest(32, 500);
        activities.add(tb);

        tb = new SDCardTest();
        activities.add(tb);

        tb = new UsbDetectMouseTest();
        activities.add(tb);

        tb = new BluetoothOpenCloseTest();
        activities.add(tb);

        tb = new WifiOpenCloseTest();
        activities.add(tb);

        if (Features.isGpsSupport(mContext)) {
            tb = new GpsEnableTest();
            activities.add(tb);
        }

        tb = new HimaxSelftTest();
        activities.add(tb);

        // GSensorTest comes early here, after HimaxSelftTest, while the PCBA and assembly lists
        // end with it.
        tb = new GSensorTest();
        activities.add(tb);

        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            tb = new LightSensorTest();
            activities.add(tb);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            tb = new GyroscopeSensorTest();
            activities.add(tb);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            tb = new CompassFigureTest();
            activities.add(tb);
        }

        tb = new CoverTestActivity();
        activities.add(tb);

        tb = new VolumeKeyTest();
        activities.add(tb);

        tb = new BatteryTest();
        activities.add(tb);

        tb = new TemperatureTest();
        activities.add(tb);

        tb = new VibratorTest();
        activities.add(tb);

        tb = new BackLightTest();
        activities.add(tb);

        tb = new ScreenTest();
        activities.add(tb);

        tb = new LedTest();
        activities.add(tb);

        tb = new LoudspeakerTest();
        activities.add(tb);

        tb = new RearMicTest();
        activities.add(tb);

        tb = new FrontMicTest();
        activities.add(tb);

        tb = new EarphoneTest();
        activities.add(tb);

        tb = new EarphoneMicTest();
        activities.add(tb);

        if (android.hardware.Camera.getNumberOfCameras() > 1) {
            tb = new FrontCameraTest();
            activities.add(tb);
        }

        tb = new BackCameraTest();
        activities.add(tb);

        return activities;
    }

    /**
     * The assembly list matches the product list with two changes: RecordingTest is inserted after
     * FrontMicTest, and GSensorTest moves to the end.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = null;
        tb = new EmmcTest(32, 500);
        activities.add(tb);

        tb = new SDCardTest();
        activities.add(tb);

        tb = new UsbDetectMouseTest();
        activities.add(tb);

        tb = new BluetoothOpenCloseTest();
        activities.add(tb);

        tb = new WifiOpenCloseTest();
        activities.add(tb);

        if (Features.isGpsSupport(mContext)) {
            tb = new GpsEnableTest();
            activities.add(tb);
        }

        tb = new HimaxSelftTest();
        activities.add(tb);

        if (Features.isSensorSupport(mContext, Sensor.TYPE_LIGHT)) {
            tb = new LightSensorTest();
            activities.add(tb);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_GYROSCOPE)) {
            tb = new GyroscopeSensorTest();
            activities.add(tb);
        }
        if (Features.isSensorSupport(mContext, Sensor.TYPE_MAGNETIC_FIELD)) {
            tb = new CompassFigureTest();
            activities.add(tb);
        }

        tb = new CoverTestActivity();
        activities.add(tb);

        tb = new VolumeKeyTest();
        activities.add(tb);

        tb = new BatteryTest();
        activities.add(tb);

        tb = new TemperatureTest();
        activities.add(tb);

        tb = new VibratorTest();
        activities.add(tb);

        tb = new BackLightTest();
        activities.add(tb);

        tb = new ScreenTest();
        activities.add(tb);

        tb = new LedTest();
        activities.add(tb);

        tb = new LoudspeakerTest();
        activities.add(tb);

        tb = new RearMicTest();
        activities.add(tb);

        tb = new FrontMicTest();
        activities.add(tb);

        // Within this plan, RecordingTest appears only in the assembly list.
        tb = new RecordingTest();
        activities.add(tb);

        tb = new EarphoneTest();
        activities.add(tb);

        tb = new EarphoneMicTest();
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
     * The RF list holds only the full radio tests. It is not an override: TestPlan declares no
     * such method and testCodes has no case for it, so a caller must hold a Tb610n to get this
     * list.
     */
    public List<ProductTest> testRfActivities() {
        List<ProductTest> activities = new ArrayList<ProductTest>();
        ProductTest tb = null;

        tb = new BluetoothTest();
        activities.add(tb);

        tb = new WifiTest();
        activities.add(tb);

        // As in the PCBA list, the GPS test is dropped when Features reports no GPS, leaving a
        // two-entry list of Bluetooth and WiFi.
        if (Features.isGpsSupport(mContext)) {
            tb = new GPSTest();
            activities.add(tb);
        }
        return activities;
    }
}
