/*
 * Checks the reboot loop of RebootSettingActivity with the switch on, a count of 3 and a delay of
 * 5 seconds. OK reboots at once, and each later boot-completed broadcast should reboot again after
 * the delay and store the count in the "test_preference" store. Cancel stops the loop, so a later
 * broadcast causes no reboot. Reboots are counted by Robolectric's PowerManager shadow.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.Switch;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RebootSettingActivityTest {

    @Test
    public void rebootsAgainAfterEachBootUntilCancelled() {
        Activity activity = Robolectric.buildActivity(RebootSettingActivity.class,
                MainActivityRows.open("Reboot Setting Activity")).setup().get();
        ((Switch) activity.findViewById(R.id.reboot_switch)).setChecked(true);
        ((EditText) activity.findViewById(R.id.reboot_time)).setText("3");
        ((EditText) activity.findViewById(R.id.alarm_time)).setText("5");
        activity.findViewById(R.id.ok_btn).performClick();
        ShadowPowerManager power = shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE));
        // OK triggers the first reboot immediately, before any boot broadcast.
        assertEquals(1, power.getTimesRebooted());

        // After the boot the receiver waits the delay, then counts and reboots again.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        // Four seconds falls short of the 5-second delay, so no second reboot has happened yet;
        // two more seconds carry it past the delay.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, power.getTimesRebooted());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(2, power.getTimesRebooted());
        SharedPreferences prefs = activity.getSharedPreferences("test_preference", Context.MODE_PRIVATE);
        // After one broadcast the stored reboot_time is 1.
        assertEquals(1, prefs.getInt("reboot_time", 0));

        activity.findViewById(R.id.cancel_btn).performClick();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        // Six seconds is longer than the delay, so an unchanged count shows that the cancel held.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, power.getTimesRebooted());
    }
}
