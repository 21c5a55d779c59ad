/*
 * Screen for a logged temperature history: a toggle starts or stops FloatService, a result button
 * fills a table of maximum, minimum and average readings for the CPU, board and battery columns of
 * the provider's temperature table plus the number of CPU readings, and a clean button clears the
 * text and deletes every row. The toggle's initial state comes from isServiceWorked, so reopening
 * the screen reflects a service left running. Each figure is a separate aggregate query through
 * the content resolver.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.product.test.KHTestProvider;
import com.product.test.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class TempMonitor extends Activity {

	private static final String TAG = "TempMonitor";
	WindowManager wm = null;
	WindowManager.LayoutParams layoutParams = null;
	FloatTextView tempTextView;
	ToggleButton toggleButton;
	Handler handler = new Handler();
	TextView resultTextView;
	Button resultButton;
	Button cleanbButton;
	private static final String CPU_TEMPERATURE = "cpu_temp";
	private static final String MOTHERBOARD_TEMPERATURE = "motherboard_temp";
	private static final String TEMP_PATH = "/sys/bus/platform/devices/tegra-tsensor/tsensor_temperature";
	private static final String KAI_TEMP_PATH = "/sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/ext_temperature";
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.temp_monitor);
		setupViews();
	}
	

	
	private void setupViews(){
		boolean isFloatServiceRunning = isServiceWorked(this,FloatService.class.getName());
		toggleButton = (ToggleButton) findViewById(R.id.toggle);
		// The checked state is set before the listener is attached, so restoring it does not start
		// or stop the service.
		toggleButton.setChecked(isFloatServiceRunning);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					startService(new Intent(TempMonitor.this,FloatService.class));
				}else{
					stopService(new Intent(TempMonitor.this,FloatService.class));
				}
			}
		});
		
        final Resources res = getResources();
		resultTextView = (TextView) findViewById(R.id.result);
		resultButton = (Button) findViewById(R.id.result_btn);
		resultButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Columns are aligned only with tabs; every temperature goes through formatDouble,
				// so averages already rounded to two places are shown with one, e.g. 41.24 as
				// "41.2".
				resultTextView.setText("\t\t\t\t\t\t\t"+ "CPU\t\t\tBoard\t\t\tBattery"+"\n"+res.getString(R.string.max_temp) + formatDouble(getMaxTemp(CPU_TEMPERATURE)) + "\t\t\t\t" + formatDouble(getMaxTemp(MOTHERBOARD_TEMPERATURE)) + "\t\t\t\t" + formatDouble(getMaxTemp("battery_temp")) + "\n"
				                     + res.getString(R.string.min_temp) + formatDouble(getMinTemp(CPU_TEMPERATURE)) + "\t\t\t\t" + formatDouble(getMinTemp(MOTHERBOARD_TEMPERATURE)) + "\t\t\t\t" + formatDouble(getMinTemp("battery_temp")) + "\n"
									   + res.getString(R.string.avg_temp) + formatDouble(getAvgTemp(CPU_TEMPERATURE)) + "\t\t\t\t" + formatDouble(getAvgTemp(MOTHERBOARD_TEMPERATURE)) + "\t\t\t\t" + formatDouble(getAvgTemp("battery_temp")) + "\n\n"
									   + res.getString(R.string.test_time) + getCount(CPU_TEMPERATURE));
			}
		});
		
		cleanbButton = (Button) findViewById(R.id.clean_result_btn);
		cleanbButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resultTextView.setText("");
				// A null selection deletes all logged rows, so later statistics start from an
				// empty table.
				getContentResolver().delete(KHTestProvider.TemperatureColumns.CONTENT_URI, null, null);
			}
		});
	}
	
	
	/**
	 * Runs one aggregate query whose single row holds the maximum of the named column, and returns
	 * 0.0 when the cursor has no rows. The column name is spliced into the projection text, so
	 * callers must pass a real column name.
	 */
	private double getMaxTemp(String tmpObj) {
		String[] projections = { "max(" + tmpObj + ") as temp" };
		Cursor cursor = getContentResolver().query(KHTestProvider.TemperatureColumns.CONTENT_URI, projections, null, null, null);
		double maxTmp = 0.0;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			maxTmp = cursor.getDouble(0);
		}
		cursor.close();
		return maxTmp;
	}

	private String formatDouble(double dou) {

		// The "0.0" pattern always shows exactly one decimal place, e.g. 3 becomes "3.0".
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(dou);

	}

	private double getMinTemp(String tmpObj) {
		String[] projections = { "min(" + tmpObj + ") as temp" };
		Cursor cursor = getContentResolver().query(KHTestProvider.TemperatureColumns.CONTENT_URI, projections, null, null, null);
		double minTmp = 0.0;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			minTmp = cursor.getDouble(0);
		}
		cursor.close();
		return minTmp;

	}
	
	private long getCount(String tmpObj) {
		// SQL COUNT over a column counts only non-null values, so with cpu_temp this is the number
		// of rows that carry a CPU reading.
		String[] projections = { "COUNT(" + tmpObj + ") as temp" };
		Cursor cursor = getContentResolver().query(KHTestProvider.TemperatureColumns.CONTENT_URI, projections, null, null, null);
		long count = 0;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			count = cursor.getLong(0);
		}
		cursor.close();
		return count;

	}

	private double getAvgTemp(String tmpObj) {
		String[] projections = { "AVG(" + tmpObj + ") as temp" };
		Cursor cursor = getContentResolver().query(KHTestProvider.TemperatureColumns.CONTENT_URI, projections, null, null, null);
		double avgTmp = 0.0;
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			avgTmp = cursor.getDouble(0);
		}
		// Rounded to two decimals, half up, before returning, e.g. an average of 41.2371 becomes
		// 41.24.
		BigDecimal bigDecimal = new BigDecimal(avgTmp).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		cursor.close();
		return bigDecimal.doubleValue();

	}
	
	/**
	 * 判断服务是否还开启
	 * @param mContext
	 * @param serviceName
	 *            服务的全名称（包名+服务名）。
	 * @return 服务正在运行时为 true
	 */
	public static boolean isServiceWorked(Context mContext, String serviceName) {
		// getRunningServices(30) returns at most 30 services, so a running service outside that
		// list is reported as not running; the match compares full class names.
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

}
