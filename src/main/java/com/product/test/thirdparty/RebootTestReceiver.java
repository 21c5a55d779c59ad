/*
 * Drives the reboot test from the settings RebootSettingActivity stores. On each broadcast it asks
 * stopTest whether to go on, and if so it calls Util.gotoSleep and keeps the broadcast open with
 * goAsync. After reboot_delay seconds it wakes the device, increments the reboot_time counter and
 * reboots. setupAlarm can start or cancel a repeating alarm that broadcasts mAction.
 */
package com.product.test.thirdparty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

public class RebootTestReceiver extends BroadcastReceiver {

	Handler mHandler = new Handler();
	private AlarmManager mAm;
	private final static String mAction = "com.keenhi.action.test.alarm";
	/**
	 * This field is static, so an alarm set through one receiver instance can be cancelled through
	 * a later one in the same process; a new process starts with it null.
	 */
	private static PendingIntent mPi;
	Context mContext;
	private PendingResult mPendingResult;
	/**
	 * The runnable must call finish on mPendingResult to close the broadcast that awakeDevice
	 * opened with goAsync.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			Util.awakeDevice(mContext);
			reboot(mContext);
			mPendingResult.finish();
		}
	};
	
	private void reboot(Context context) {
		int reBootTime = Util.getIntFromPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_time", 0);
		// The counter is stored before the reboot so the next boot sees the new value. For example
		// 2 becomes 3, and stopTest then compares 3 with reboot_total_time.
		Util.putIntIntoPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_time", ++reBootTime);
		int totalTime = Util.getIntFromPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_total_time", -1);
		Toast.makeText(context, "Reboot total : " + totalTime + " ,now is :" + reBootTime, Toast.LENGTH_LONG).show();
		Log.e("RebootTestReceiver", "Reboot total : " + totalTime + " ,now is :" + reBootTime);
		Util.rebootDevice(context);
	}
	
	
	
	
	/**
	 * When close is false and no alarm is held, this registers an RTC_WAKEUP alarm that first
	 * fires one second from now and then every 20 seconds. Otherwise, if an alarm is held, it is
	 * cancelled, so a second call with close false also cancels.
	 */
	void setupAlarm(Context context,boolean close) {
		mAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (mPi == null && !close) {
			Intent i = new Intent(mAction);
			mPi = PendingIntent.getBroadcast(context.getApplicationContext(), 1, i, 0);
			mAm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1*1000),  (20*1000) , mPi);
		} else if (mPi != null) {
			mAm.cancel(mPi);
			mPi = null;
		}
	}
	

	@Override
	public void onReceive(Context context, Intent arg1) {
		mContext = context;
		if ( !stopTest(context)) {
			Util.gotoSleep(context);
			awakeDevice(context);
		}
	
	}
	
	private void awakeDevice(Context context) {
		int alarmTimeOut = Util.getIntFromPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_delay", 0);
		// The delay is in seconds; for example 30 becomes 30000 ms. The broadcast stays open until
		// mRunnable has run, so the process is kept alive for it.
		mPendingResult = goAsync();
		mHandler.postDelayed(mRunnable, alarmTimeOut * 1000);
	}
	
	private boolean stopTest(Context context) {
		int totalInt = Util.getIntFromPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_total_time", 0);
		int rebootTime = Util.getIntFromPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_time", 0);
	  boolean isEnable = Util.getBooleanFromPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_enable", false);
	  	Log.e("=========+++=========", String.valueOf(isEnable));
	  	
		// The test stops when it is disabled, when the total is 0 or not stored, or once the
		// counter passes the total. For example, with a total of 3 it stops when reboot_time
		// reaches 4, not 3.
		return !isEnable ||  totalInt == 0 || totalInt < rebootTime;
	}
}
