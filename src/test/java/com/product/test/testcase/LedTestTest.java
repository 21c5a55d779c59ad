/*
 * Runs LedTest against sticky battery broadcasts. The colour buttons stay disabled until a
 * charging, plugged-in state arrives. The verdict can come from the operator's pass click or from
 * a confirm broadcast. HwVerdict checks the result code, the detail and the typed result file.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LedTestTest {

    /**
     * The broadcast is sticky, so an activity that registers after it is sent still gets the last
     * battery state. With scale 100, level reads as a percentage.
     */
    static void battery(int level, int status, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("voltage", 3900)
                .putExtra("status", status).putExtra("plugged", plugged));
        // Idling delivers the broadcast to receivers that are already registered before the test
        // goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void colourButtonsNeedTheChargerAndTheOperatorJudges() throws Exception {
        // Discharging with plugged 0 is sent before launch, so the activity opens in its
        // cable-disconnected state.
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        LedTest test = Robolectric.buildActivity(LedTest.class,
                HwVerdict.plan(LedTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        TextView info = (TextView) test.findViewById(R.id.led_test_info);
        assertEquals("cable is disconnect,please plugin it", info.getText().toString());
        assertTrue(!test.findViewById(R.id.led_red_button).isEnabled());
        // USB charging alone is enough to enable the colour buttons and restore the normal prompt.
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertTrue(test.findViewById(R.id.led_red_button).isEnabled());
        assertEquals(test.getString(R.string.led_test_info), info.getText().toString());
        // A colour is shown before the pass click, as an operator would do.
        test.findViewById(R.id.led_green_button).performClick();
        test.findViewById(R.id.pass_button).performClick();
        HwVerdict.assertVerdict(test, true, "Led is ok", HwVerdict.resultFile("LedTest", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void aConfirmBroadcastGivesTheVerdict() throws Exception {
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        LedTest test = Robolectric.buildActivity(LedTest.class,
                HwVerdict.plan(LedTest.class, TestCommon.TEST_TYPE.PCBA)).setup().get();
        // With the charger in, a PCBA run ends on a confirm broadcast with passed=false and needs
        // no click; the verdict is "LED is not ok.".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ProductTest.ACTION_CONFIRM_RESULT).putExtra("passed", false));
        ShadowLooper.idleMainLooper();
        HwVerdict.assertVerdict(test, false, "LED is not ok.", HwVerdict.resultFile("LedTest", TestCommon.TEST_TYPE.PCBA));
    }
}
