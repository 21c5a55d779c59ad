/*
 * Shows CPU, board and battery temperatures and refreshes them about once a second through a
 * Handler message loop that onResume starts and onPause stops. Expected values and a shared
 * tolerance come from the "temp" object of a JSON config file. CPU and board readings come from a
 * sysfs temperature file, tried at two paths, and the battery reading comes from TestUtils scaled
 * by a tenth. After more than five refreshes, the test passes if all three readings are within the
 * tolerance of their expected values and fails otherwise. Pass and fail buttons also let the
 * operator decide directly.
 */
package com.product.test.testcase;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureTest extends ProductTest {

	private final static String TAG = TemperatureTest.class.getSimpleName();

	private static final int DEFAUL_TEMP_DELTA = 15;
	private static final String TEMP_DELTA = "temp_delta";
	private static final String TEMP_CPU = "temp_cpu";
	private static final String TEMP_BOARD = "temp_board";
	private static final String TEMP_BATTERY = "temp_battery";
	private static final String TEMP_PATH = "/sys/bus/i2c/devices/4-004c/temperature";
	private static final String TEMP_PATH_T40 = "/sys/devices/platform/tegra11-i2c.0/i2c-0/0-004c/temperature";
	/**
	 * Expected temperature used for any of the three readings when the config does not supply one.
	 */
	private static final int DEFAULT_TEMP = 45;
	private int tempCpu = DEFAULT_TEMP;
	private int tempBoard = DEFAULT_TEMP;
	private int tempBattery = DEFAULT_TEMP;
	private int mDelta = DEFAUL_TEMP_DELTA;

	TextView mCpuTemTextView;
	TextView mBoradTemTextView;
	TextView mBatteryTemTextView;
	
	/**
	 * Counts refresh ticks and is never reset, so after a later resume the verdict comes on the
	 * first tick.
	 */
	int count = 0;
	
	/**
	 * Fields are read in order and any exception stops the rest, so a config missing only
	 * temp_delta keeps the three temperatures it read and leaves the tolerance at 15.
	 */
	private void readConfig(){
		try {
			File jsonFile = TestUtils.getJsonConfigFile();
			String jsonTxt = Utils.readFromFile(jsonFile);
			JSONObject jsonObject = new JSONObject(jsonTxt);
			JSONObject jsonTemp = jsonObject.getJSONObject("temp");
			tempCpu = jsonTemp.getInt(TEMP_CPU);
			tempBoard = jsonTemp.getInt(TEMP_BOARD);
			tempBattery = jsonTemp.getInt(TEMP_BATTERY);
			mDelta = jsonTemp.getInt(TEMP_DELTA);
			String msg = jsonTemp.toString() + " # cpu:"+tempCpu+" , board:"+tempBoard+" , battery:"+tempBattery+" , delta:"+mDelta;
			Log.i(TAG, msg);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Message 1 is the only message handled; each handled message schedules the next one.
			if(msg.what == 1){
				
				String strTemp = null;
                double battery = 0;
				try {
					strTemp = readeTemp();
					if (strTemp == null) {
						// With no sensor file, both CPU and board read as 0.
						strTemp = "0 0";
					}
                    // The battery value is in tenths of a degree, so "325" shows as 32.5; on any
                    // failure the reading stays 0.
                    battery = Double.valueOf(TestUtils.getBattreyTemp())/10.0;
				} catch (Exception e) {
					e.printStackTrace();
				}
                mBatteryTemTextView.setText(""+battery);
				
				// The first token is the board reading and the second is the CPU reading, so "45
				// 52" gives board 45 and CPU 52. If the second token is missing, both stay 0
				// because the CPU value is parsed first.
				String[] dateArr = strTemp.split("\\s+");
				double cpu_temp = 0;
				double motherboard_temp = 0;
				try {
					cpu_temp = Double.valueOf(dateArr[1]);
					motherboard_temp = Double.valueOf(dateArr[0]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				// values reported in millidegrees
				if (cpu_temp > 1000) {
					cpu_temp /= 1000;
					motherboard_temp /= 1000;
				}
				mCpuTemTextView.setText(""+cpu_temp);
				mBoradTemTextView.setText(""+motherboard_temp);
				
				// The next tick is queued before the verdict, so the loop keeps running until
				// onPause removes pending messages.
				Message message = obtainMessage(1);
				sendMessageDelayed(message, 1000L);
				
				count++;

				// The first verdict comes on the sixth tick, about five seconds after the first
				// refresh.
				if(count > 5){

					StringBuffer sbfError = new StringBuffer();
					StringBuffer sbfCorrect = new StringBuffer();
					
					// Each range is inclusive: with an expected value of 45 and a delta of 15, the
					// range is 30 to 60, so 60.0 passes and 60.1 fails.
					if(Math.abs(cpu_temp - tempCpu) > mDelta){
						sbfError.append("CPU Temperature is "+cpu_temp+" ,NOT in the range :["+(tempCpu - mDelta)+","+(tempCpu + mDelta)+"]");					
					}else{
						sbfCorrect.append("CPU Temperature is "+cpu_temp+" ,in the range :["+(tempCpu - mDelta)+","+(tempCpu + mDelta)+"]");
					}
					
					if(Math.abs(motherboard_temp - tempBoard) > mDelta){
						sbfError.append(" , Board Temperature is "+motherboard_temp+" ,NOT in the range :["+(tempBoard - mDelta)+","+(tempBoard + mDelta)+"]");					
					}else{
						sbfCorrect.append(" , Board Temperature is "+motherboard_temp+" ,in the range :["+(tempBoard - mDelta)+","+(tempBoard + mDelta)+"]");
					}
					
					if(Math.abs(battery - tempBattery) > mDelta){
						sbfError.append(" , Battery Temperature is "+battery+" ,NOT in the range :["+(tempBattery - mDelta)+","+(tempBattery + mDelta)+"]");					
					}else{
						sbfCorrect.append(" , Battery Temperature is "+battery+" ,in the range :["+(tempBattery - mDelta)+","+(tempBattery + mDelta)+"]");
					}
					
					if(sbfError.length() == 0){
						testPass(sbfCorrect.toString());
					}else{
						// The failure message lists the readings in range first, then the ones out
						// of range.
						testFail((sbfCorrect != null?sbfCorrect.toString():"") + sbfError.toString());
					}
					
				}
			}
		}
	};
	
	@SuppressWarnings("null")
	public static String readeTemp(String mPath) {
		StringBuffer sb = new StringBuffer();
		File file = new File(mPath);
		if (!file.exists()) {
			Log.w(TAG, "file :" + mPath + "  not exit.");
			return null;
		}
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(file));
			String res;
			while ((res = input.readLine()) != null)
				sb.append(res + "\n");
		} catch (IOException e) {
			Log.w("", "Exception opening temp file " + file.getAbsolutePath(), e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("null")
	public static String readeTemp() {
		StringBuffer sb = new StringBuffer();
		File file = new File(TEMP_PATH);
		if (!file.exists()) {
			Log.w(TAG, "file :" + file.getAbsolutePath() + "  not exit.");
			// Falls back to the second sensor path; null is returned only when neither file
			// exists.
			file = new File(TEMP_PATH_T40);
		}
		
		if (!file.exists()) {
			Log.w(TAG, "file :" + file.getAbsolutePath() + "  not exit.");
			return null;
		}
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(file));
			String res;
			while ((res = input.readLine()) != null)
				sb.append(res + "\n");
		} catch (IOException e) {
			Log.w("", "Exception opening TCP statistics file " + file.getAbsolutePath(), e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_info);
		
		LinearLayout layoutInfo = (LinearLayout) this.findViewById(R.id.root_view);
		findViewById(R.id.exit_button).setVisibility(View.GONE);
		inflateSystemInfo(layoutInfo);
		
		readConfig();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Stops the refresh loop while paused; onResume restarts it.
			mHandler.removeMessages(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds three label-and-value rows in the fixed order CPU, board, battery, binding the value
	 * views the handler updates. A weighted spacer follows, then the pass and fail buttons.
	 */
	private void inflateSystemInfo(LinearLayout layoutInfo) {

		View _temp_layout = null;
		int count = 3;
		for(int i = 0 ;i < count ;i++){
			
			_temp_layout = LinearLayout.inflate(getBaseContext(), R.layout.info_layout, null);
			TextView _label = (TextView) _temp_layout.findViewById(R.id.info_label);
			
			switch (i) {
			case 0:
				mCpuTemTextView = (TextView) _temp_layout.findViewById(R.id.info_detail);
				_label.setText("CPU TEM : ");
				layoutInfo.addView(_temp_layout);
				break;
			case 1:
				mBoradTemTextView = (TextView) _temp_layout.findViewById(R.id.info_detail);
				_label.setText("Borad TEM : ");
				layoutInfo.addView(_temp_layout);
				break;
			case 2:
				mBatteryTemTextView = (TextView) _temp_layout.findViewById(R.id.info_detail);
				_label.setText("Battery TEM : ");
				layoutInfo.addView(_temp_layout);
				break;

			default:
				break;
			}
		}
		
		View v_space = new View(getBaseContext());
		// Height 200 with weight 1, so the spacer takes the leftover vertical space and pushes the
		// buttons toward the bottom.
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,200,1);
		layoutInfo.addView(v_space, params);

		View _btn_layout = LinearLayout.inflate(getBaseContext(), R.layout.pass_fail_buttons, null);
		Button btnOk = (Button) _btn_layout.findViewById(R.id.pass_button); 
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testPass("Templeature test ok.");
			}
		});
		Button btnFail = (Button) _btn_layout.findViewById(R.id.fail_button);
		btnFail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testFail("Templeature test not ok.");
			}
		});
		layoutInfo.addView(_btn_layout);
		
	}


	@Override
	public int getTimeout() {
		return 20;
	}


	@Override
	public String getName() {
		return "TemperatureTest";
	}


	@Override
	public String getCode() {
		return null;
	}
}
