/*
 * Checks under Robolectric that the battery test activity waits while no charger is reported, then
 * reaches a passing verdict once the expected plug types arrive. Each case sets the battery state
 * through LedTestTest.battery before and after launching the activity from HwVerdict.plan. The
 * second case shows that the device name changes which plugs are required.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BatteryTestTest {

    @Test
    public void passesOnceUsbIsSeenWithALevelInRange() throws Exception {
        // Level 55, a discharging status and plug type 0: the activity starts with no charger, so
        // the power line shows the unplugged text.
        LedTestTest.battery(55, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        BatteryTest test = Robolectric.buildActivity(BatteryTest.class,
                HwVerdict.plan(BatteryTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertEquals(test.getString(R.string.battery_info_power_unplugged), ((TextView) test.findViewById(R.id.power)).getText().toString());
        assertTrue(!test.isFinishing());
        // Only the later report counts: the detail carries level 56, not the 55 seen at launch.
        LedTestTest.battery(56, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        HwVerdict.assertVerdict(test, true, "Battery leve :56\nUSB plugin is ok",
                HwVerdict.resultFile("BatteryTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void tb610nAlsoNeedsAc() throws Exception {
        // With this device name USB alone is not enough. The test keeps running until an AC report
        // follows, and the detail gains a third line.
        ShadowBuild.setDevice("tb610n");
        LedTestTest.battery(70, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        BatteryTest test = Robolectric.buildActivity(BatteryTest.class,
                HwVerdict.plan(BatteryTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        assertTrue(!test.isFinishing());
        LedTestTest.battery(70, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        HwVerdict.assertVerdict(test, true, "Battery leve :70\nUSB plugin is ok\nAC cable plugin is ok.",
                HwVerdict.resultFile("BatteryTest", TestCommon.TEST_TYPE.PCBA));
    }
}
