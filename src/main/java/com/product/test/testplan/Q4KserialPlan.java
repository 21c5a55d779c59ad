/*
 * Builds the fixed test setup for one board model: three screens (PCBA, product and master-clear
 * confirmation) and the test lists for the PCBA, product and assemble stages. Every call creates
 * new lists and new test objects, so callers get fresh instances and the methods share no state.
 * The PCBA and product lists hold the same tests in the same order, except that the product list
 * also has the HDCP key check. Only the assemble list depends on the device, through a GPS check
 * on the inherited context.
 */
package com.product.test.testplan;

import android.content.Context;

import com.product.test.Features;
import com.product.test.MasterClearConfirm;
import com.product.test.TestFragment;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.CheckBluetoothMacTest;
import com.product.test.testcase.CheckEthernetMacTest;
import com.product.test.testcase.CheckHDCPKey;
import com.product.test.testcase.CheckWifiMacTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.EthernetPingTest;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.HdmiInTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.LedTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.PcbaFragment;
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
import com.product.test.testcase.WatchDogTest;
import com.product.test.testcase.WifiTest;

import java.util.ArrayList;
import java.util.List;

public class Q4KserialPlan extends TestPlan {

    /**
     * The context goes to the base class and is read back as mContext for the feature check in the
     * assemble list.
     */
    public Q4KserialPlan(Context context) {
        super(context);
    }

    /**
     * The returned list keeps the order of the adds: PCBA first, product second, master-clear
     * confirmation last.
     */
    @Override
    public List<TestFragment> testFragments() {
        List<TestFragment> fragments = new ArrayList<TestFragment>();

        TestFragment pcbaFragment = new PcbaFragment();
        fragments.add(pcbaFragment);

        TestFragment productFragment = new ProductFragment();
        fragments.add(productFragment);

        TestFragment clearFragment = new MasterClearConfirm();
        fragments.add(clearFragment);

        return fragments;
    }

    /**
     * Twenty tests with no condition on any of them, so every device gets the same count; the
     * three MAC address checks run before the Bluetooth, Wi-Fi and Ethernet tests.
     */
    @Override
    public List<ProductTest> testPcbaActivities() {

        List<ProductTest> tests = new ArrayList<ProductTest>();
        tests.add(new ScreenTest());
        tests.add(new EmmcTest());
        tests.add(new RamTest());
        tests.add(new SDCardTest());
        tests.add(new UsbHostTest());
        tests.add(new CheckWifiMacTest());
        tests.add(new CheckBluetoothMacTest());
        tests.add(new CheckEthernetMacTest());
        tests.add(new BluetoothTest());
        tests.add(new WifiTest());
        tests.add(new EthernetPingTest());
        tests.add(new ResetKeyTest());
        tests.add(new RecoveryKeyTest());
        tests.add(new LoudspeakerTest());
        tests.add(new HdmiTest());
        tests.add(new SPDIFOutTest());
        tests.add(new LedTest());
        tests.add(new SerialPortTest());
        tests.add(new HdmiInTest());
        tests.add(new WatchDogTest());
        return tests;
    }

    /**
     * Twenty-one tests with no conditions: the PCBA list plus one extra check.
     */
    @Override
    public List<ProductTest> testProductActivities() {
        List<ProductTest> tests = new ArrayList<ProductTest>();

        tests.add(new ScreenTest());
        tests.add(new EmmcTest());
        tests.add(new RamTest());
        tests.add(new SDCardTest());
        tests.add(new UsbHostTest());
        // Only the product list has this check, so each later product test sits one position
        // further along than its PCBA counterpart.
        tests.add(new CheckHDCPKey());
        tests.add(new CheckWifiMacTest());
        tests.add(new CheckBluetoothMacTest());
        tests.add(new CheckEthernetMacTest());
        tests.add(new BluetoothTest());
        tests.add(new WifiTest());
        tests.add(new EthernetPingTest());
        tests.add(new ResetKeyTest());
        tests.add(new RecoveryKeyTest());
        tests.add(new LoudspeakerTest());
        tests.add(new HdmiTest());
        tests.add(new SPDIFOutTest());
        tests.add(new LedTest());
        tests.add(new SerialPortTest());
        tests.add(new HdmiInTest());
        tests.add(new WatchDogTest());
        return tests;
    }

    /**
     * Three tests always, plus GPS when Features reports support, giving three or four entries.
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
