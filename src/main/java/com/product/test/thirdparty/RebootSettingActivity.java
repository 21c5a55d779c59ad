/*
 * Settings screen for a repeated reboot test that works with RebootTestReceiver through the
 * "test_preference" shared preferences. The switch writes reboot_enable as soon as it changes.
 * Start, when the switch is on, cleans the preferences, stores the run count and the delay, and
 * reboots through Util. Cancel calls Util.setSleep.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.product.test.R;

public class RebootSettingActivity extends Activity {

	EditText rebootTotal;
	EditText alarmTime;
	Button startBtn;
	Button cancleBtn;
	Switch mSwitch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reboot_setting);
		rebootTotal = (EditText) findViewById(R.id.reboot_time);
		alarmTime = (EditText) findViewById(R.id.alarm_time);
		mSwitch = (Switch) findViewById(R.id.reboot_switch);
		// The switch starts from the stored reboot_enable value, or false when none is stored, so
		// it shows the last saved setting.
		mSwitch.setChecked(Util.getBooleanFromPreference(getBaseContext(), "test_preference", Context.MODE_PRIVATE, "reboot_enable", false));
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("===============", String.valueOf(isChecked));
				Util.putBooleanIntoPreference(getBaseContext(), "test_preference", Context.MODE_PRIVATE, "reboot_enable", isChecked);
			}
		});
		 cancleBtn = (Button) findViewById(R.id.cancel_btn);
		 cancleBtn.setText(R.string.cancel);
		 cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Util.setSleep(getBaseContext());
			}
		});
		 startBtn = (Button) findViewById(R.id.ok_btn);
		 startBtn.setText(R.string.start);
		 startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// With the switch off, Start does nothing and shows no message.
				if ( mSwitch.isChecked()) {
					String totalString = rebootTotal.getText().toString();
					String alarmTimeString = alarmTime.getText().toString();
					// Only empty input is rejected here. Non-numeric text fails in Integer.valueOf
					// below, and that exception is reported to the user.
					if ( "".equals(totalString) || "".equals(alarmTimeString)) {
						Toast.makeText(RebootSettingActivity.this, "input is null,please input a number", Toast.LENGTH_SHORT).show();
					} else {
						try {
							int totalInt = Integer.valueOf(totalString);
							int alarmInt = Integer.valueOf(alarmTimeString);
							// The numbers are parsed before cleanPreference runs. A
							// NumberFormatException therefore skips the writes and the reboot
							// and leaves the preferences untouched.
							Util.cleanPreference(RebootSettingActivity.this, "test_preference", Context.MODE_PRIVATE);
							// The clean also drops the switch state, which the receiver needs after the reboot.
							Util.putBooleanIntoPreference(RebootSettingActivity.this, "test_preference", Context.MODE_PRIVATE, "reboot_enable", true);
							// RebootTestReceiver stops the test once its reboot_time counter
							// exceeds reboot_total_time. It reads reboot_delay in seconds, so 30
							// becomes a 30000 ms wait before each reboot.
							Util.putIntIntoPreference(RebootSettingActivity.this, "test_preference", Context.MODE_PRIVATE, "reboot_total_time", totalInt);
							Util.putIntIntoPreference(RebootSettingActivity.this, "test_preference", Context.MODE_PRIVATE, "reboot_delay", alarmInt);
							Util.rebootDevice(RebootSettingActivity.this);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Toast.makeText(RebootSettingActivity.this, "input is not a number,please input a number", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				}
			
			}
		});
	}
}
