/*
 * Screen that starts and stops ChargingControlService with a minimum battery level typed into an
 * EditText, through a switch, a Start button and a Stop button. Whether the service runs is read
 * each time from ActivityManager's running-service list instead of being stored, and onResume
 * locks or unlocks the inputs to match. The switch state and the last accepted level are kept as
 * strings in the "burnin_pref" preferences, and the level field is refilled from them in onCreate.
 * getBatteryStatus is a static helper that builds a readable status from a battery-changed intent.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.Utils;

import java.util.List;

public class ChargingControlActivity extends Activity{
	
	/**
	 * Preference key holding the switch state as "true" or "false".
	 */
	public static final String KEY_IS_ENABLE_TEST = "enable_test";
	private TextView infoTextView;
	private EditText minLevelEditText;
	private Button startButton;
	private Button stopButton;
	private Switch mSwitch;
	private boolean isContol = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charging_control);
		mSwitch = (Switch)findViewById(R.id.charging_switch);
		// Set before the listener is attached, so it doesn't fire onCheckedChanged; it follows the
		// service, not the saved preference.
		mSwitch.setChecked(isServiceRunning(getBaseContext(), ChargingControlService.class.getName()));
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved before validation, so a turn-on with a blank field first writes "true";
				// errorInput then unchecks the switch, which calls back and writes "false".
				commit(KEY_IS_ENABLE_TEST, String.valueOf(isChecked));
				Context context = getBaseContext();
				// This follows isChecked; the service's real state only decides whether to act.
				if (!isChecked) {
					if (isServiceRunning(context, ChargingControlService.class.getName())) {
						stopControl(context);
					}
					minLevelEditText.setEnabled(true);
					startButton.setEnabled(true);
				} else {
					if (!errorInput()) {
						if (!isServiceRunning(context, ChargingControlService.class.getName())) {
							// The level goes along as from the Start button; errorInput also keeps it.
							startService(new Intent(context, ChargingControlService.class)
									.putExtra("min_level", Integer.parseInt(minLevelEditText.getText().toString())));
						}
						minLevelEditText.setEnabled(false);
						startButton.setEnabled(false);
						infoTextView.setText("Charging Control is ON");
					}
				}
			}
		});
		// Assigned after the switch listener is registered, which is fine because the listener
		// reads it only when the switch changes.
		minLevelEditText = (EditText)findViewById(R.id.min_level_edit_text);
		minLevelEditText.setText(getValue("min_level"));
		// The watcher is added after the saved text is restored, so that restored value is not
		// range-checked.
		minLevelEditText.addTextChangedListener(watcher);
		infoTextView = (TextView)findViewById(R.id.info_text);
		infoTextView.setText(R.string.charging_info);
		startButton = (Button)findViewById(R.id.start_btn);
		// Start stays disabled while the service is running.
		startButton.setEnabled(!isChargingContorl());
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!errorInput()) {
					minLevelEditText.setEnabled(false);
					Intent intent = new Intent(getBaseContext(), ChargingControlService.class);
					String min = minLevelEditText.getText().toString();
					// errorInput has just saved this same text under "min_level".
					intent.putExtra("min_level", Integer.parseInt(min));
					startService(intent);
					startButton.setEnabled(false);
					infoTextView.setText("Charging Control is ON");
				}
			}
		});
		stopButton = (Button)findViewById(R.id.stop_btn);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the service shows as running; unchecking the switch below fires
				// its listener, which calls stopControl again only if the service still shows as
				// running.
				if (isChargingContorl()) {
					minLevelEditText.setEnabled(true);
					stopControl(getBaseContext());
					mSwitch.setChecked(false);
					startButton.setEnabled(true);
				}
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
 
	private void stopControl(Context context) {
		Intent intent = new Intent(context, ChargingControlService.class);
		Util.writeChargingStatus(true);
		stopService(intent);
		infoTextView.setText("Charging Control is OFF");
	}
	
	private boolean isChargingContorl() {
		return isServiceRunning(getBaseContext(), ChargingControlService.class.getName());
	}
 
	private boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 30 running services and compares class names; one past the first 30 would
		// read as not running.
		List<ActivityManager.RunningServiceInfo> list= manager.getRunningServices(30);
		if (list.size() > 0) {
			boolean isRun = false;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).service.getClassName().equals(className)) {
					isRun = true;
					break;
				}
			}
			return isRun;
		}else{
			return false;
		}
	} 
 
	/**
	 * Returns true and unchecks the switch when Util.isBlank reports the text blank; otherwise
	 * stores the text under "min_level" for the next onCreate.
	 */
	private boolean errorInput() {
		boolean isError = false;
		String text = minLevelEditText.getText().toString();
		if(Util.isBlank(text) ){
			Toast.makeText(getBaseContext(), "input must not null", Toast.LENGTH_SHORT).show();
			mSwitch.setChecked(false);
			isError = true;
		} else {
			commit("min_level", text);
		}
		return isError;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Locks the level field and Start while the service runs, unlocks them otherwise, so the
		// screen matches after returning to it.
		if(isChargingContorl()){
			minLevelEditText.setEnabled(false);
			startButton.setEnabled(false);
		}else{
			startButton.setEnabled(true);
			minLevelEditText.setEnabled(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private SharedPreferences getPreferences(){
		return getSharedPreferences("burnin_pref", Context.MODE_PRIVATE);
	}
	private void commit(String key, String value){
		// commit writes synchronously, so the value is stored before the caller goes on.
		getPreferences().edit().putString(key, value).commit();
	}
	private String getValue(String key){
		return getPreferences().getString(key, null);
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if (Utils.isNotBlank(s.toString())) {
				int a = Integer.parseInt(s.toString());
				// Out of range drops the last character, so "101" becomes "10"; deleting calls
				// afterTextChanged again, and the shorter text is checked the same way.
				if (a < 0 || a > 100) {
					Toast.makeText(getBaseContext(), "please input the number in 0 ~ 100", Toast.LENGTH_LONG).show();
					s.delete(s.length() - 1, s.length());
				}
			}
		}
		
	};
	
	public static String getBatteryStatus(Resources res, Intent batteryChangedIntent) {
        final Intent batteryIntent = batteryChangedIntent;

        final int plugType = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        final int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);

        // Stays unknown for any status other than the four handled below.
        String statusString = res.getString(R.string.battery_info_status_unknown);

        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            statusString = res.getString(R.string.battery_info_status_charging);
            // Plug type AC adds the AC label; any other positive plug type adds the USB label, and
            // zero adds none.
            if (plugType > 0) {
                statusString = statusString + " " + res.getString(
                        (plugType == BatteryManager.BATTERY_PLUGGED_AC)
                        ? R.string.battery_info_status_charging_ac
                        : R.string.battery_info_status_charging_usb);
            }

        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
	     statusString = res.getString(R.string.battery_info_status_discharging);
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            statusString = res.getString(R.string.battery_info_status_not_charging);
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            statusString = res.getString(R.string.battery_info_status_full);
        }
        return statusString;
    }
}
