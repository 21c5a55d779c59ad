/*
 * Shows live battery readings and passes the test once a plausible charge level has been reported
 * and the required chargers have been seen plugged in. A battery-changed receiver is registered in
 * onResume and removed in onPause; it fills the text views from each broadcast and updates the
 * plug flags, which only ever become true. A separate one-second handler loop refreshes the uptime
 * view. Passing needs a level in 0–100 and USB seen, plus AC seen when TestUtils.isTb610n() is
 * true, and the prompt line is rewritten on each plug event to say what to connect next.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

public class BatteryTest extends ProductTest {
    /**
     * The only message code the tick handler acts on; any other what value is ignored.
     */
    private static final int EVENT_TICK = 1;

    private TextView mStatus;
    private TextView mPower;
    private TextView mLevel;
    private TextView mScale;
    private TextView mHealth;
    private TextView mTechnology;
    private TextView mVoltage;
    private TextView mTemperature;
    private TextView mUptime;

    private TextView mTestInfo;
    private TextView title;

    /**
     * Formats a value given in tenths as one decimal place, e.g. 253 gives tens 25 and remainder
     * 3, so "25.3"; used for the temperature extra.
     */
    private final String tenthsToFixedString(int x) {
        int tens = x / 10;
        return new StringBuilder().append(Integer.toString(tens))
                .append(".").append((x - 10 * tens)).toString();
    }

    private IntentFilter mIntentFilter;

    /**
     * Built once at construction from getTimeout(), which returns 20 here, so every prompt begins
     * with the 20-second time limit.
     */
    String mTimeInfo = "请在 " + getTimeout() +" 秒内完成测试";

    /**
     * Self-rescheduling loop: each EVENT_TICK refreshes the uptime and queues the next tick one
     * second later, so it runs until onPause removes pending ticks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_TICK:
                updateBatteryStats();
                sendEmptyMessageDelayed(EVENT_TICK, 1000);
                break;
            }
        };
    };

    /**
     * Plug flags are only ever set to true, so a charger counts as seen even after it is
     * unplugged; isLevelPass is recomputed on every broadcast.
     */
    boolean isLevelPass = false;
    boolean isUsbPlugin = false;
    boolean isAcPlugin = false;
    boolean isTestFinish;

    String mLevelText;
    String mTestDetail;

    /**
     * Pass and fail buttons are hidden, so the outcome can only come from the receiver calling
     * testPass or from the base class.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.battery_info);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
        // battery state at once without waiting for a change.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		title = (TextView) findViewById(R.id.title_b);
        title.setText(R.string.battery_title);

        ((Button) findViewById(R.id.pass_button)).setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.fail_button)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up on every resume, before the receiver is registered, because
        // onReceive writes to them straight away.
        mStatus = (TextView)findViewById(R.id.status);
        mStatus.setTextColor(Color.BLUE);
        mStatus.setTextSize(20);

        mPower = (TextView)findViewById(R.id.power);
        mPower.setTextColor(Color.BLUE);
        mPower.setTextSize(20);

        mLevel = (TextView)findViewById(R.id.level);
        mLevel.setTextColor(Color.BLUE);
        mLevel.setTextSize(20);

        mScale = (TextView)findViewById(R.id.scale);
        mHealth = (TextView)findViewById(R.id.health);
        mTechnology = (TextView)findViewById(R.id.technology);
        mVoltage = (TextView)findViewById(R.id.voltage);
        mTemperature = (TextView)findViewById(R.id.temperature);
        mUptime = (TextView)findViewById(R.id.uptime);

        mTestInfo = (TextView)findViewById(R.id.test_info);
        mTestInfo.setText(mTimeInfo + " \n" + "请先插入USB");
        // Starts the uptime loop; onPause must remove these messages or the handler keeps posting
        // to a paused activity.
        mHandler.sendEmptyMessageDelayed(EVENT_TICK, 1000);
        registerReceiver(mIntentReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registerReceiver in onResume; both must stay in the same
        // lifecycle pair or the second call throws.
        mHandler.removeMessages(EVENT_TICK);
        unregisterReceiver(mIntentReceiver);
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                // The values are read directly from the intent; see
                // BatteryManager for a description of the fields.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // Missing extras default to 0, so an absent level reads as 0 and still lands in
                // the 0–100 range checked below.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

                StringBuffer sb = new StringBuffer();
                Resources res = context.getResources();

                // Plug type is a bit set; AC is 1 and USB is 2, so both connected at once arrives
                // as 3 and has its own case below.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                // The level display uses -1 as its default, unlike the local level, so a missing
                // extra shows as -1 here while the pass check sees 0.
                mLevel.setText(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "");
                mScale.setText(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0) + "");
                mVoltage.setText(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
                        + " "
                        + getString(R.string.battery_info_voltage_units));
                mTemperature.setText(tenthsToFixedString(intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE, 0))
                        + getString(R.string.battery_info_temperature_units));
                mTechnology.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) + "");

                // Range check only; any reported level from 0 to 100 satisfies it, so an empty
                // battery still passes this part.
                isLevelPass = level >= 0 && level <= 100;

                String strStatus;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    strStatus = getString(R.string.battery_info_status_charging);
                    // Any nonzero plug type other than AC gets the USB label, e.g. combined value
                    // 3 shows as charging over USB.
                    if (plugType > 0) {
                        strStatus = strStatus
                                + " "
                                + getString(plugType == BatteryManager.BATTERY_PLUGGED_AC
                                        ? R.string.battery_info_status_charging_ac
                                        : R.string.battery_info_status_charging_usb);
                    }
                } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                    strStatus = getString(R.string.battery_info_status_discharging);
                } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                    strStatus = getString(R.string.battery_info_status_not_charging);
                } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                    strStatus = getString(R.string.battery_info_status_full);
                } else {
                    strStatus = getString(R.string.battery_info_status_unknown);
                }
                mStatus.setText(strStatus);

                String usbLog = null;
                String acLog  = null;

                // Each case updates the plug flags, the power view and the operator prompt;
                // unknown bit combinations only change the power view.
                switch (plugType) {
                case 0:

                    // On the isTb610n device the prompt changes on unplug only after USB has been
                    // seen and AC has not, asking for the AC cable; otherwise the earlier prompt
                    // stays.
                    if(TestUtils.isTb610n()) {
                        if(isUsbPlugin) {
                            if(isUsbPlugin) {
                                if(!isUsbPlugin && isAcPlugin) {
                                    mTestInfo.setText(mTimeInfo + " \n" + "请先拔掉AC电源线，再插入USB");
                                }
                                if(!isUsbPlugin && !isAcPlugin) {
                                    mTestInfo.setText(mTimeInfo + " \n" + "请插入USB");
                                }
                                if (isUsbPlugin && !isAcPlugin) {
                                    mTestInfo.setText(mTimeInfo + " \n" + "插入AC电源线");
                                }
                            }
                        }
                    } else {
                        // Other devices only need USB, so any unplug just asks for USB again.
                        mTestInfo.setText(mTimeInfo + " \n" + "请插入USB");
                    }
                    mPower.setText(getString(R.string.battery_info_power_unplugged));
                    sb.append("PlugType:" + getString(R.string.battery_info_power_unplugged) + "\n");
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    // Recording AC here lets the pass check below succeed in this same broadcast
                    // once USB has also been seen.
                    isAcPlugin = true;
                    acLog = "AC cable plugin is ok.";
                    if(!isUsbPlugin) {
                        mTestInfo.setText(mTimeInfo + " \n" + "请插入USB");
                    }
                    mPower.setText(getString(R.string.battery_info_power_ac));
                    sb.append("PlugType:" + getString(R.string.battery_info_power_ac) + "\n");
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    isUsbPlugin = true;
                    usbLog = "USB plugin is ok";
                    // On the isTb610n device the operator is told to pull USB and move to AC,
                    // since that device needs both seen before passing.
                    if(TestUtils.isTb610n()) {
                        mTestInfo.setText(mTimeInfo + " \n" +"先把USB线拔出，再插入AC电源线");
                    }
                    mPower.setText(getString(R.string.battery_info_power_usb));
                    sb.append("PlugType:" + getString(R.string.battery_info_power_usb) + "\n");
                    break;
                // Both at once marks both flags, which meets the pass requirement on either device
                // type in one step.
                case BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB:
                    isAcPlugin  = true;
                    isUsbPlugin = true;
                    mPower.setText(getString(R.string.battery_info_power_ac_usb));
                    sb.append("PlugType:" + getString(R.string.battery_info_power_ac_usb) + "\n");
                    break;
                default:
                    mPower.setText(getString(R.string.battery_info_power_unknown));
                    sb.append("PlugType:" + getString(R.string.battery_info_power_unknown) + "\n");
                    break;
                }

                String healthString;
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

                // Any health value not listed here, including ones added by later platform
                // versions, falls to the unknown label.
                if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                    healthString = getString(R.string.battery_info_health_good);
                } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                    healthString = getString(R.string.battery_info_health_overheat);
                } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                    healthString = getString(R.string.battery_info_health_dead);
                } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                    healthString = getString(R.string.battery_info_health_over_voltage);
                } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                    healthString = getString(R.string.battery_info_health_unspecified_failure);
                } else {
                    healthString = getString(R.string.battery_info_health_unknown);
                }
                mHealth.setText(healthString);

                // Only the first failing check is recorded: a level under 10 hides any scale or
                // voltage problem, and a scale under 90 hides a voltage problem.
                if(level < 10) {
                    sb.append(res.getString(R.string.battery_level_too_low) + level + "%" + "\n");
                } else if (scale < 90) {
                    sb.append(res.getString(R.string.battery_scale_unnormal) + scale + "%" + "\n");
                } else if(!Utils.whetherIn(voltage, 3300.0, 4500.0)) {
                    sb.append(res.getString(R.string.battery_voltage_unnormal) + voltage + "mV" + "\n");
                }

                // Example: a non-isTb610n device with level 57 passes as soon as USB has been
                // seen; an isTb610n device also needs isAcPlugin, so USB alone waits for a later
                // AC broadcast.
                if (isLevelPass && (isUsbPlugin && (!TestUtils.isTb610n() || isAcPlugin))) {
                    testPass("Battery leve :" + level + "\n" +
                            "USB plugin is ok" + (TestUtils.isTb610n()?"\n" + "AC cable plugin is ok.":"") );
                }

            }
        }
    };

    /**
     * Uptime counts from boot, including deep sleep, in whole seconds, shown as e.g. "1:02:05".
     */
    private void updateBatteryStats() {
        long uptime = SystemClock.elapsedRealtime();
        mUptime.setText(DateUtils.formatElapsedTime(uptime / 1000));
    }

    @Override
    public int getTimeout() {
        return 20;
    }

    @Override
    public String getName() {
        return "BatteryTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
