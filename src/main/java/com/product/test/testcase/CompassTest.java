/*
 * Reads only the magnetometer and passes after three logged samples in which every axis changed.
 * onResume looks up the sensor and registers the listener, or fails the test if there is no
 * sensor; onPause unregisters it. onSensorChanged displays each reading, records qualifying
 * samples and passes with the recorded text.
 */
package com.product.test.testcase;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.product.test.R;

public class CompassTest extends ProductTest implements SensorEventListener {

	protected static String TAG = "Compass";

	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * xml文件中的TextView
	 */
	private TextView sensorValue;

	private StringBuilder result = new StringBuilder();

	private int count = 0;
	private int i = 0;
	/**
	 * -999 marks that no reading has arrived yet.
	 */
	private float x = -999;  
	private float y = -999;  
	private float z = -999;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass_test);

		sensorValue = (TextView) findViewById(R.id.compass_test_info);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mSensorManager is first assigned in onResume, which the activity lifecycle runs before
		// onPause.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			testFail("could not get sensor");
		}
	}

	@Override
	public int getTimeout() {
		return 5;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float lastX = x;
		float lastY = y;
		float lastZ = z;
		x = event.values[0]; // 单位面积上X轴磁通量
		y = event.values[1]; // 单位面积上Y轴磁通量
		z = event.values[2]; // 单位面积上Z轴磁通量

		sensorValue.setText("X : " + x + "μT\n" + "Y : " + y + "μT\n" + "Z : " + z + "μT");

		// 三轴数值都发生变化时才记录
		if (lastZ != -999 && lastX != x && lastY != y && lastZ != z) {
			// i++ runs for every qualifying change, so changes 0, 3 and 6 are recorded. The next
			// qualifying change, number 7, misses the first branch and calls testPass, making the
			// 8th qualifying change the one that passes.
			if (i++ % 3 == 0 && count < 3) {
				count++;
				result.append("X" + count + " : " + x + "μT\n" + "Y" + count + " : "
						+ y + "μT\n" + "Z" + count + " : " + z + "μT");
				result.append("\n--------------------------\n");
			} else if (count >= 3) {
				testPass(result.toString());
			}
		}
	}

	@Override
	public String getName() {
		return "CompassTest";
	}

	@Override
	public String getCode() {
		return null;
	}
}
