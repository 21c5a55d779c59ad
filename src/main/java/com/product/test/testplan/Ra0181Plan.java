/*
 * Declares the test plan for another board: two screens (product and master-clear confirmation)
 * and three stage test lists. The PCBA and product lists are identical: eighteen fixed tests in
 * the same order, with no hardware checks. Only the assemble list reads the inherited context,
 * adding GPS when Features reports it. Each call returns newly built lists and test objects.
 */
package com.product.test.testplan;

import android.content.Context;

import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CheckBluetoothMacTest;
import com.product.test.testcase.CheckEthernetMacTest;
import com.product.test.testcase.CheckWifiMacTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.EthernetPingTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LedTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.ProductFragment;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecoveryKeyTest;
import com.product.test.testcase.ResetKeyTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.SPDIFOutTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.SerialPortTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.WifiTest;

import java.util.ArrayList;
import java.util.List;

public class Ra0181Plan extends TestPlan {

    /**
     * The context goes to the base class, where the assemble list reads it as mContext.
     */
    public Ra0181Plan(Context context) {
        super(context);
    }

    /**
     * Only two screens: product, then master-clear confirmation; no PCBA or burn-in screen is
     * added.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();

        TestFragment productFragment = new ProductFragment();
        fragments.add(productFragment);
        TestFragment clearFragment = new MasterClearConfirm();
        fragments.add(clearFragment);

        return fragments;
    }

    /**
     * Eighteen tests, the same on every device because none of them is conditional.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {

        List<ProductTest> tests = new ArrayList<ProductTest>();
        tests.add(new ScreenTest());//屏幕颜色测试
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
        tests.add(new ResetKeyTest());//Rset 键测试
        tests.add(new RecoveryKeyTest());//识别“恢复键”功能选项测试
        tests.add(new LoudspeakerTest());//LINE-OUT安装测试
        tests.add(new HdmiTest());//HDMI测试
        tests.add(new SPDIFOutTest());//SPDIF输出测试
        tests.add(new LedTest());//指示灯测试
        tests.add(new SerialPortTest());//串口测试

        return tests;
    }

    /**
     * Matches the PCBA list test for test, so if both stages should keep running the same checks,
     * a change to one list must be copied to the other.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();

        tests.add(new ScreenTest());//屏幕颜色测试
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
        tests.add(new ResetKeyTest());//Rset 键测试
        tests.add(new RecoveryKeyTest());//识别“恢复键”功能选项测试
        tests.add(new LoudspeakerTest());//LINE-OUT安装测试
        tests.add(new HdmiTest());//HDMI测试
        tests.add(new SPDIFOutTest());//SPDIF输出测试
        tests.add(new LedTest());//指示灯测试
        tests.add(new SerialPortTest());//串口测试

        return tests;
    }

    /**
     * Three fixed tests plus GPS when supported, so three or four entries; this stage has none of
     * the Ethernet or MAC checks.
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

        return tests;
    }

}
