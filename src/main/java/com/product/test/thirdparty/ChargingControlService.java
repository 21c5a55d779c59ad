/*
 * Holds the battery near a minimum level by switching charging on and off. Each start reads
 * "min_level" from the intent and registers a receiver for battery-change broadcasts. On every
 * broadcast the receiver writes a charging flag file: on below the level, off at or above it.
 * onDestroy unregisters the receiver and writes the enabled state.
 */
package com.product.test.thirdparty;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.product.test.TestUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChargingControlService extends Service {

    private static final String TAG = ChargingControlService.class.getSimpleName();

    /**
     * Defaults to 0. With 0, any level of 0 or more switches charging off on every broadcast.
     */
    private int minLevel = 0;
    private boolean isEnableTest;

    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays 0 when the intent is null, so that start registers no receiver.
        int ret = 0;
        if (null != intent) {
            minLevel = intent.getIntExtra("min_level", 0);
            Log.e(TAG, "contorl level = " + minLevel);
            // The battery-changed broadcast is sticky, so the receiver fires at once with the
            // current level and then again on each change.
            registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // After its process is killed the system restarts the service with this same intent,
            // so the level and the receiver come back while charging may be off.
            ret = START_REDELIVER_INTENT;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
        Log.e(TAG, "stop charging control");
        // Passes true, the value the receiver uses to enable charging. This runs after
        // unregistering, so no later broadcast can switch charging back off.
        Util.writeChargingStatus(true);
        super.onDestroy();
    }

    private void getSettingLevel(Context context) {
        SharedPreferences preferences = Util.getSharedPreferences(context, "test_preference");
        minLevel = Integer.valueOf(preferences.getString("min_level", "0"));
        isEnableTest = Boolean.valueOf(preferences.getString("enable_test", "false"));
    }

    boolean enableCharging = true;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final int level = getBatteryLevle(intent);
            // The raw EXTRA_LEVEL is compared without scaling. With minLevel 60, level 59 enables
            // charging and level 60 disables it.
            if (level < minLevel) {
                enableCharging = true;
                enableCharging(enableCharging);
            } else {
                enableCharging = false;
                enableCharging(enableCharging);
            }
        }
    };

    private int getBatteryLevle(Intent intent) {
        // A broadcast without the extra yields 0, which enables charging whenever minLevel is
        // above 0.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        return level;
    }

    private void enableCharging(boolean yes) {
        Log.e(TAG, "charging : " + yes);
        writeChargingStatus(yes);
    }

    /**
     * Each call reopens the file without append, so the flag string from TestUtils replaces what
     * was there before. A missing file prints a stack trace; other write errors are dropped.
     */
    private void writeChargingStatus(boolean NORMAL) {
        String status = TestUtils.getChargingStatusFlag(NORMAL);
        File file = new File(TestUtils.getChargingStatusPath());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(status.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
