/*
 * Sets up the test plan for another board: five screens and the test lists for the PCBA, product
 * and assemble stages. The PCBA and product methods add the same tests in the same order. Both add
 * the NFC card test only when the "nfc" feature is present, and they always add two
 * breathing-light tests. The assemble list also adapts to the device, adding tests based on GPS
 * support and the number of cameras. Every call builds new objects, and the inherited mContext is
 * the only state the methods read.
 */
package com.product.test.testplan;

import android.content.Context;
import android.hardware.Camera;

import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.burnin.BurninTestFragment;
import com.product.test.burnin.StabilityBurninTestFragment;
import com.product.test.testcase.AutoTouchRalmetroTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.BreathingLightAw9106bTest;
import com.product.test.testcase.BreathingLightCenterTest;
import com.product.test.testcase.CheckBluetoothMacTest;
import com.product.test.testcase.CheckEthernetMacTest;
import com.product.test.testcase.CheckWifiMacTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.EthernetPingTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.NfcReadCardTest;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecoveryKeyTest;
import com.product.test.testcase.ResetKeyTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.WifiTest;
import com.product.test.thirdparty.ThirdPartyTest;

import java.util.ArrayList;
import java.util.List;

public class QbicTestPlan extends TestPlan {

    /**
     * Stores the context in the base class; the feature checks below read it back through
     * mContext.
     */
    public QbicTestPlan(Context context) {
        super(context);
    }

    /**
     * Five screens in fixed order: product, burn-in, stability burn-in, third-party tests, then
     * master-clear confirmation; this plan adds no PCBA screen.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();

        TestFragment productFragment = new ProductFragment();
        fragments.add(productFragment);

        TestFragment burninFragment = new BurninTestFragment();
        fragments.add(burninFragment);

        TestFragment StabiliityFragment = new StabilityBurninTestFragment();
        fragments.add(StabiliityFragment);

        TestFragment otherFragment = new ThirdPartyTest();
        fragments.add(otherFragment);

        TestFragment clearFragment = new MasterClearConfirm();
        fragments.add(clearFragment);

        return fragments;
    }

    /**
     * Twenty-two tests when the "nfc" feature is present and twenty-one without it; the NFC test
     * sits between the Ethernet test and the breathing-light tests, so every later position moves
     * by one when it is left out.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();
        tests.add(new AutoTouchRalmetroTest());//自动触摸测试
        tests.add(new ScreenTest());//屏幕颜色测试
        tests.add(new BackLightTest());//背光测试
        tests.add(new EmmcTest());//eMMC 测试
        tests.add(new RamTest());//内存测试
        tests.add(new SDCardTest());//SD卡测试
        tests.add(new UsbHostTest());//USB接口测试
        tests.add(new CheckWifiMacTest());// 查询WiFi MAC 地址
        tests.add(new CheckBluetoothMacTest());//查询蓝牙MAC 地址
        tests.add(new CheckEthernetMacTest());//查询以太网卡MAC 地址
        tests.add(new BluetoothTest());//蓝牙测试
        tests.add(new WifiTest());//Wifi 测试
        tests.add(new EthernetPingTest());//以太网络测试

        // The feature is looked up by the plain string "nfc", so the NFC card test appears only on
        // devices that report that feature name.
        if (Features.isFeatureSupport(mContext, "nfc")) {
            tests.add(new NfcReadCardTest());//NFC读卡测试
        }

        tests.add(new BreathingLightCenterTest());//呼吸灯测试
        tests.add(new BreathingLightAw9106bTest());//呼吸灯测试
        tests.add(new ResetKeyTest());//Rset 键测试
        tests.add(new RecoveryKeyTest());//识别“恢复键”功能选项测试
        tests.add(new LoudspeakerTest());//外置喇叭测试
        tests.add(new EarphoneTest());//耳机测试
        tests.add(new GSensorTest());//加速度计器件测试
        tests.add(new BackCameraTest());//后置摄像头测试

        return tests;
    }

    /**
     * The same tests in the same order as the PCBA stage: 22 with NFC and 21 without. Changing one
     * list without the other makes the two stages differ.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();

        tests.add(new AutoTouchRalmetroTest());//自动触摸测试
        tests.add(new ScreenTest());//屏幕颜色测试
        tests.add(new BackLightTest());//背光测试
        tests.add(new EmmcTest());//eMMC 测试
        tests.add(new RamTest());//内存测试
        tests.add(new SDCardTest());//SD卡测试
        tests.add(new UsbHostTest());//USB接口测试
        tests.add(new CheckWifiMacTest());// 查询WiFi MAC 地址
        tests.add(new CheckBluetoothMacTest());//查询蓝牙MAC 地址
        tests.add(new CheckEthernetMacTest());//查询以太网卡MAC 地址
        tests.add(new BluetoothTest());//蓝牙测试
        tests.add(new WifiTest());//Wifi 测试
        tests.add(new EthernetPingTest());//以太网络测试

        if (Features.isFeatureSupport(mContext, "nfc")) {
            tests.add(new NfcReadCardTest());//NFC读卡测试
        }

        tests.add(new BreathingLightCenterTest());//呼吸灯测试
        tests.add(new BreathingLightAw9106bTest());//呼吸灯测试
        tests.add(new ResetKeyTest());//Rset 键测试
        tests.add(new RecoveryKeyTest());//识别“恢复键”功能选项测试
        tests.add(new LoudspeakerTest());//外置喇叭测试
        tests.add(new EarphoneTest());//耳机测试
        tests.add(new GSensorTest());//加速度计器件测试
        tests.add(new BackCameraTest());//后置摄像头测试

        return tests;
    }

    /**
     * SD card, Bluetooth, Wi-Fi, loudspeaker and back camera are always present; GPS and front
     * camera are added when available, giving five to seven tests.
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

        // getNumberOfCameras counts every camera the device exposes, so the front camera test is
        // added only when there is a second camera; a single-camera device gets just the back
        // camera test.
        if (Camera.getNumberOfCameras() > 1) {
            tests.add(new FrontCameraTest());
        }

        tests.add(new BackCameraTest());

        return tests;
    }

}
