/*
 * Checks the charging control activity through its typed minimum level, its start and stop buttons
 * and its switch. Results are read from the services the application shadow records as started and
 * stopped. The ActivityManager shadow's list of running services tells the activity whether the
 * control service is already running. Each test therefore sets that list before the action that
 * consults it.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChargingControlActivityTest {

    @Test
    public void startsAndStopsTheChargingControlAtTheTypedLevel() {
        // Listed in "Other Test" only where the board has a charging switch under /sys, which this
        // machine lacks; the intent is the one its row starts.
        Intent intent = new Intent().setClassName("com.product.test", ChargingControlActivity.class.getName());
        Activity activity = Robolectric.buildActivity(ChargingControlActivity.class, intent).setup().get();
        EditText level = (EditText) activity.findViewById(R.id.min_level_edit_text);
        // Typing 101 does not stick, and the field falls back to "10"; 80 is then accepted.
        level.setText("101");
        assertEquals("10", level.getText().toString());
        level.setText("80");
        activity.findViewById(R.id.start_btn).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService returns the oldest start the shadow recorded. This start carries
        // min_level 80 taken from the field.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChargingControlService.class.getName(), started.getComponent().getClassName());
        assertEquals(80, started.getIntExtra("min_level", 0));
        TextView info = (TextView) activity.findViewById(R.id.info_text);
        assertEquals("Charging Control is ON", info.getText().toString());
        assertFalse(activity.findViewById(R.id.start_btn).isEnabled());
        // The level is also saved, as a string, in the burnin_pref preferences.
        assertEquals("80", activity.getSharedPreferences("burnin_pref", Context.MODE_PRIVATE).getString("min_level", null));

        // Listing the control service as running gives the stop button a running service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChargingControlService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        activity.findViewById(R.id.stop_btn).performClick();
        assertEquals(ChargingControlService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Charging Control is OFF", info.getText().toString());

        // The switch starts it at the same level.
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        ((Switch) activity.findViewById(R.id.charging_switch)).setChecked(true);
        assertEquals(80, shadowOf(app).getNextStartedService().getIntExtra("min_level", 0));
    }

    @Test
    public void turningTheSwitchOnLeavesARunningControlRunning() {
        Intent intent = new Intent().setClassName("com.product.test", ChargingControlActivity.class.getName());
        Activity activity = Robolectric.buildActivity(ChargingControlActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.min_level_edit_text)).setText("80");
        activity.findViewById(R.id.start_btn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChargingControlService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        ((Switch) activity.findViewById(R.id.charging_switch)).setChecked(true);
        // With the service listed as running, turning the switch on records no stop, and the info
        // text still reads ON.
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals("Charging Control is ON", ((TextView) activity.findViewById(R.id.info_text)).getText().toString());
    }
}
