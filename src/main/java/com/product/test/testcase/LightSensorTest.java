/*
 * Passes the light-sensor test automatically from lux readings, while the operator can only fail
 * it. On nabi2_xd and N1010 devices it first scans the sensor ID file and fails on flagged
 * entries. The intent, or a later change_luminace broadcast, picks one of three modes: change
 * detection, one target with a tolerance, or a two-step test needing a bright then a dim reading.
 * setTestResult writes the log, reports the outcome and finishes, and isFinished makes
 * onSensorChanged ignore later events.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.LOG;
import com.product.test.R;
import com.product.test.TestUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 光传感器测试
 * 部分机型先读取 /sys/devices/platform/elan-epl6814/elan_ls_device_id 检测光感IC，
 * 之后通过光感值的变化或指定的光感区间判断是否合格
 */
public class LightSensorTest extends ProductTest implements SensorEventListener {
	
	/**
	 * detal is the single tolerance (default LUMINACE_VALUE, 30), detals gives separate low and
	 * high tolerances, and range gives either one target or a low/high pair.
	 */
	private static final String EXTRA_DETAL = "detal" ;
	private static final String EXTRA_RANGE = "range";
	private static final String EXTRA_DETALS = "detals";
	private static final String LOG_FILE_PATH = TestResult.RESULT_FOLDER + "/light_sensor_log.txt";
	/**
	 * Broadcast action handled by mrReceiver to change tolerance and range while the test is
	 * running.
	 */
	private static final String ACTION_CHANGE_LUMINACE = "change_luminace" ;
	private static final int LUMINACE_VALUE = 30 ;
	private String mLogFilePath ;
	private static final String LIGHT_SENSOR_DEVICE = "/sys/devices/platform/elan-epl6814/elan_ls_device_id" ;
	/** 当光线变化时，两次返回光感的值的差值超过此值时，即为合格**/
	private int mDetal ;
	/**
	 * With two or more entries, index 0 is the dim-step tolerance and index 1 the bright-step
	 * tolerance in the range test.
	 */
	private int [] mDetals ;
	private int [] mRange ;
	/**
	 * Range-test progress: the bright step must pass first, and the dim step is only checked after
	 * it.
	 */
	private boolean isHighLightPass ;
	private boolean isLowLightPass ;
	/**
	 * 是否是XD机型
	 */
	boolean isXD = false ;
	boolean isRangeTest = false ;
	
	TextView luminanceTextView ;
	Button failButton ; 
	TextView mTestLabel ;
	Sensor mSensor ;
	ArrayList<LightSensorInfo> mList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogFilePath = LOG_FILE_PATH;
		isXD = Build.DEVICE.equalsIgnoreCase("nabi2_xd") ;
		boolean isN1010 = Build.DEVICE.equalsIgnoreCase("N1010") ;
		// The ID check runs before the layout is set; a flagged IC ends the test through
		// setTestResult.
		if(isXD || isN1010) {
			testLightSensor() ;
		}
		setContentView(R.layout.light_sensor_test);
		mTestLabel = (TextView) findViewById(R.id.light_sensor_test_label);
		mTestLabel.setTextSize(40.0F);
		luminanceTextView = (TextView)findViewById(R.id.luminance);
		luminanceTextView.setText("Luminance = ????");
		failButton = (Button)findViewById(R.id.fail_button);
		failButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setTestResult(false, "Light sensor test fail");			
			}
		});
		Intent intent = getIntent() ;
		if(intent.hasExtra(EXTRA_DETAL)) {
			mDetal = intent.getIntExtra(EXTRA_DETAL, LUMINACE_VALUE) ;
		} else {
			mDetal = LUMINACE_VALUE ;
		}
		if(intent.hasExtra(EXTRA_DETALS)) {
			mDetals = intent.getIntArrayExtra(EXTRA_DETALS) ;
			// A one-element detals array overrides detal; longer arrays are used only by the range
			// test.
			if(mDetals.length==1) {
				mDetal = mDetals[0] ;
			}
		}
		if(intent.hasExtra(EXTRA_RANGE)) {
			mRange = intent.getIntArrayExtra(EXTRA_RANGE) ;
			if(mRange != null) {
				// One value means target mode; for example, range {200} with detal 30 passes on
				// any reading from 171 to 229. Two values start the range test with the bright
				// target mRange[1].
				if(mRange.length == 1) {
					mTestLabel.setText("光测试 : " + mRange[0] + " luminace " + "\u00B1" + " " + mDetal);
					setOutputFileName("lightsensor_"+mRange[0]+"_"+mDetal+".txt");
				} else {
					isRangeTest = true ;
					mTestLabel.setText("强光测试 : " + mRange[1]);
				}
			}
		}
		//在测试没完成前，不能pass
		findViewById(R.id.pass_button).setEnabled(false);
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
	    if(mSensor == null) {
	    	setTestResult(false, "get light sensor is null");
	    }
	    File file = new File(mOutputFileName) ;
	    if(file.exists()) {
	    	// Remove the result left by a previous run.
	    	file.delete() ;
	    }

	}

	@Override
	protected void onResume() {
	    super.onResume();
	    //注册光传感器监听
	    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
	    registerReceiver(mrReceiver, new IntentFilter(ACTION_CHANGE_LUMINACE));
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    //结束监听光传感器
	    mSensorManager.unregisterListener(this);
	    unregisterReceiver(mrReceiver);
	}	
	private void setTestResult(boolean isPass, String msg) {
		// Set first so any sensor event delivered while the result is being reported is ignored.
		isFinished = true;
		String result = isPass ? "Pass" : "Fail";
		writeTestLog(mLogFilePath, "CPUID:"+TestUtils.getCpuId()+"\nResult:"+result+"\nDetail:"+msg, false);;
		if(isPass) {			
			testPass(msg) ;
		} else {
			testFail(msg) ;
		}
		finish();
	}

	private BroadcastReceiver mrReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without detal resets the tolerance to 30 rather than keeping the current
			// one; detals is not touched here.
			if(intent.hasExtra(EXTRA_DETAL)) {
				mDetal = intent.getIntExtra(EXTRA_DETAL, LUMINACE_VALUE) ;
			} else {
				mDetal = LUMINACE_VALUE ;
			}
			if(intent.hasExtra(EXTRA_RANGE)) {
				mRange = intent.getIntArrayExtra(EXTRA_RANGE) ;
				if(mRange != null) {					
					// In target mode the log moves to a per-test folder named after the target and
					// tolerance, and range mode is left. A broadcast without range keeps the
					// current mode.
					if(mRange.length == 1) {
						mTestLabel.setText("光测试 : " + mRange[0] + " luminace " + "\u00B1" + " " + mDetal);
						mLogFilePath = new StringBuilder(TestResult.RESULT_FOLDER).append("/").append(getName()).append("/lightsensr_").append(mRange[0]).append("_").append(mDetal).append(".txt").toString();
						isRangeTest = false ;
					} else {
						isRangeTest = true ;
						mTestLabel.setText("强光测试 : " + mRange[1]);
					}
				}
			}
		}
	};
	/**
	 * 上一次的光感值
	 */
	float mLuminance ;
	boolean isFinished = false ;

	/**
	 * 光感管理对象
	 */
	SensorManager mSensorManager;
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Once a result is reported, every later reading is dropped.
		if(isFinished) return ;
		float luminance = event.values[0] ;
		luminanceTextView.setText("old Luminance = " + mLuminance+"\nnew luminance = " + luminance);
		LOG.e(TEST_TAG, "L=" + luminance) ;
		if(!isRangeTest) {
			//NS15at10 机型使用较小的差值
			int detal = TestUtils.isNS15at10() ? 3 : mDetal;
			// With one target the reading must fall strictly within the tolerance. With no target
			// or two, the change from the previous reading must exceed it; for example, 100 then
			// 140 with tolerance 30 passes. mLuminance starts at 0, so the first reading, or any
			// after a real 0, is not compared.
			if(mRange != null && mRange.length == 1 && Math.abs(mRange[0] - luminance) < detal) {
				setTestResult(true, "light sensor liminace is " + luminance + " , in the range of " +mRange[0] + " +/- " + detal) ;
			} else if((mRange == null || mRange.length !=1) && mLuminance != 0 && Math.abs(mLuminance - luminance) > detal) {
				setTestResult(true, "old Luminance = " + mLuminance + " & new luminance = " + luminance) ;
			}
			// Stored after the check so the next event compares against this reading.
			mLuminance = luminance ;
		} else {
			// Example with range {50, 500} and detals {20, 40}: a reading from 460 to 540 passes
			// the bright step, then one from 30 to 70 passes the dim step and ends the test.
			if(!isHighLightPass) {
				int detal = 0 ;
				if(mDetals != null && mDetals.length > 1) {
					detal = mDetals[1] ;
				} else {					
					detal = mDetal ;
				}
				if(Math.abs(luminance - mRange[1]) <= detal) {
					isHighLightPass = true;
					mTestLabel.setText("弱光测试 :" + mRange[0]) ;
				}
			}
			// Runs in the same event as the bright step, so one reading satisfies both only if the
			// two windows overlap.
			if(isHighLightPass && !isLowLightPass) {
				int detal = 0 ;
				if(mDetals != null && mDetals.length > 1) {
					detal = mDetals[0] ;
				} else {
					detal = mDetal ;
				}
				if(Math.abs(luminance - mRange[0]) <= detal) {
					isLowLightPass = true;
					mTestLabel.setText("测试 : " + "Pass") ;
					setTestResult(true, "强弱光测试 : " + "Pass") ;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	/***
	 * 检测光感IC，值为 ffffff87 的项视为异常
	 */
	void testLightSensor() {
		
		// Each line is read as id:value, and entries carrying the marker value are collected and
		// listed in the failure message. A missing ID file skips the check.
		File file = new File(LIGHT_SENSOR_DEVICE) ;
		if(file.exists()) {
			LightSensorInfo lightSensorInfo ;
			BufferedReader in = null;
			String line = null ;
			try {
				in = new BufferedReader(new FileReader(file));				
				while( (line = in.readLine())!= null) {
					String [] infos = line.split(":") ;
					String id = infos[0] ;
					if(infos[1].equals("ffffff87")) {
						mList.add(handleInfo(line)) ;
					}
					
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return ;
			} catch (IOException e) {
				setTestResult(false, e.getMessage()+": test fail!") ;
				e.printStackTrace();
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			StringBuffer stringBuffer = new StringBuffer() ; 
			if(mList.size()!=0) {
				for(int i = 0 ; i < mList.size() ; i ++) {
					lightSensorInfo = mList.get(i) ;
					stringBuffer.append(lightSensorInfo.getId() + " : " + lightSensorInfo.getValue() + "\n") ;
				}			
				setTestResult(false, stringBuffer.toString()) ;
			} else {
				Log.i("LightSensor", "Light sensor IC is ok!");
			} 
		}

	}
	
	/**
	 * Splits a matched line at the colons and keeps the first two fields as id and value.
	 */
	LightSensorInfo handleInfo(String info) {
		String [] infos = info.split(":") ;
		String id = infos[0] ;
		String value = infos[1] ;
		LightSensorInfo lsi = new LightSensorInfo(id, value) ;
		return lsi ;
	}
	
	/**
	 * Holds one flagged id/value pair from the ID file for the failure message.
	 */
	private class LightSensorInfo {
		private String id ;
		private String value ;
		
		public LightSensorInfo(String id, String value) {
			this.id = id ;
			this.value = value ;			
		}
		
		public String getId() {
			return id;
		}
	
		public void setId(String id) {
			this.id = id;
		}
	
		public String getValue() {
			return value;
		}
	
		public void setValue(String value) {
			this.value = value;
		}
		
	}

	@Override
	public int getTimeout() {
		return 20;
	}

	@Override
	public String getName() {
		return "LightSensorTest";
	}

	@Override
	public String getCode() {
		return null; // 没有通过输入的测试
	}
}
