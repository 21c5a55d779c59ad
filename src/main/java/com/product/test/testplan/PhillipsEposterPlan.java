/*
 * Declares a mostly fixed test lineup for a device plan. It has three fragments, plus PCBA and
 * product lists with no feature or sensor checks. The assembly list's only condition is the camera
 * count. Every call allocates a new list and new test objects. The PCBA stage uses open/close
 * variants of the Wi-Fi and Bluetooth tests and checks keys, RAM and eMMC. The product stage
 * switches to the full WifiTest and BluetoothTest.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Camera;

import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.testcase.AutoTouchRalmetroTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothOpenCloseTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.BreathingLightTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.EthernetPingTest;
import com.product.test.testcase.FrontCameraOpenTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.MenuKeyTest;
import com.product.test.testcase.PcbaFragment;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecoveryKeyTest;
import com.product.test.testcase.ResetKeyTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WifiOpenCloseTest;
import com.product.test.testcase.WifiTest;

import java.util.ArrayList;
import java.util.List;

public class PhillipsEposterPlan extends TestPlan  {
    public  PhillipsEposterPlan(Context context) {
        super(context);
    }

    /**
     * Only three fragments: no burn-in or assembly fragment is listed, although
     * testAssembleActivities still builds a list.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> testFragments = new ArrayList<TestFragment>();
        TestFragment test_1 = new PcbaFragment();
        testFragments.add(test_1);
        TestFragment test_2 = new ProductFragment();
        testFragments.add(test_2);
        TestFragment test_3 = new MasterClearConfirm();
        testFragments.add(test_3);
        return testFragments;
    }

    /**
     * PCBA stage: fourteen tests, none conditional, so the list size never varies by device;
     * EmmcTest comes first, before RamTest.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_15 = new EmmcTest();
        productTests.add(test_15);
        ProductTest test_1 = new RamTest();
        productTests.add(test_1);
        ProductTest test_2 = new SDCardTest();
        productTests.add(test_2);
        // The open/close variants of Wi-Fi and Bluetooth are used here; the product and assembly
        // stages use WifiTest and BluetoothTest.
        ProductTest test_3 = new WifiOpenCloseTest();
        productTests.add(test_3);
        ProductTest test_4 = new BluetoothOpenCloseTest();
        productTests.add(test_4);
        ProductTest test_5 = new GSensorTest();
        productTests.add(test_5);
        // FrontCameraOpenTest is added with no camera count check, unlike the front camera test in
        // the assembly stage.
        ProductTest test_6 = new FrontCameraOpenTest();
        productTests.add(test_6);
        ProductTest test_7 = new UsbHostTest();
        productTests.add(test_7);
        ProductTest test_8 = new ResetKeyTest();
        productTests.add(test_8);
        ProductTest test_9 = new RecoveryKeyTest();
        productTests.add(test_9);
        // Of the four key tests in this stage, only VolumeKeyTest reappears in the product stage.
        ProductTest test_10 = new VolumeKeyTest();
        productTests.add(test_10);
        ProductTest test_11 = new MenuKeyTest();
        productTests.add(test_11);
        ProductTest test_12 = new LoudspeakerTest();
        productTests.add(test_12);
        ProductTest test_13 = new EarphoneTest();
        productTests.add(test_13);
        return productTests;
    }

    /**
     * Product stage. It opens with AutoTouchRalmetroTest and adds Ethernet, breathing light and HDMI
     * tests. FrontCameraTest is added without a camera count check, and there is no back camera
     * test.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        // Seventeen fixed entries, so the list size is the same on every device; RamTest precedes
        // EmmcTest here, the reverse of the PCBA order.
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_20 = new AutoTouchRalmetroTest();
        productTests.add(test_20);
        ProductTest test_1 = new RamTest();
        productTests.add(test_1);
        ProductTest test_15 = new EmmcTest();
        productTests.add(test_15);
        ProductTest test_2 = new GSensorTest();
        productTests.add(test_2);
        ProductTest test_3 = new SDCardTest();
        productTests.add(test_3);
        ProductTest test_4 = new UsbHostTest();
        productTests.add(test_4);
        ProductTest test_5 = new BluetoothTest();
        productTests.add(test_5);
        ProductTest test_6 = new WifiTest();
        productTests.add(test_6);
        // EthernetPingTest appears in no other stage of this plan.
        ProductTest test_7 = new EthernetPingTest();
        productTests.add(test_7);
        ProductTest test_8 = new VolumeKeyTest();
        productTests.add(test_8);
        ProductTest test_9 = new BackLightTest();
        productTests.add(test_9);
        ProductTest test_10 = new BreathingLightTest();
        productTests.add(test_10);
        ProductTest test_11 = new ScreenTest();
        productTests.add(test_11);
        ProductTest test_12 = new FrontCameraTest();
        productTests.add(test_12);
        ProductTest test_13 = new HdmiTest();
        productTests.add(test_13);
        ProductTest test_14 = new LoudspeakerTest();
        productTests.add(test_14);
        ProductTest test_16 = new EarphoneTest();
        productTests.add(test_16);
        return productTests;
    }

    /**
     * Assembly stage: five or six entries. A device reporting more than one camera gets
     * FrontCameraTest before BackCameraTest; otherwise only BackCameraTest is added. This is the
     * only device-dependent branch in the file.
     */
    @Override
    public List<ProductTest> testAssembleActivities() {
        List<ProductTest> productTests = new ArrayList<ProductTest>();
        ProductTest test_2 = new SDCardTest();
        productTests.add(test_2);
        ProductTest test_3 = new BluetoothTest();
        productTests.add(test_3);
        ProductTest test_4 = new WifiTest();
        productTests.add(test_4);
        ProductTest test_7 = new LoudspeakerTest();
        productTests.add(test_7);
        if (Camera.getNumberOfCameras() > 1) {
            ProductTest test_9 = new FrontCameraTest();
            productTests.add(test_9);
        }
        ProductTest test_10 = new BackCameraTest();
        productTests.add(test_10);
        return productTests;
    }
}
