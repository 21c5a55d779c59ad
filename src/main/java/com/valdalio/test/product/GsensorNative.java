/*
 * Connects a native accelerometer calibration library to Java through a singleton with a private
 * constructor. open() runs the native calibration and returns its code, and getvalue() returns the
 * native calibration result. getGsensorValue() has the native side fill a fresh Gsensor object.
 * The library load has no catch.
 */
package com.valdalio.test.product;

import android.util.Log;

import com.product.test.testcase.Gsensor;

public class GsensorNative {

	private static final String TAG = "GsensorNative";
	static {
		System.loadLibrary("gsensor_cal_jni");
	}
private GsensorNative() {
		
	}
	private static GsensorNative mInstance = null;
	public static GsensorNative getInstance(){
		if (null == mInstance) {
			mInstance = new GsensorNative();
		}
		return mInstance;
	}
	/* native open */
	native public static int native_gsensor_calibration();
	public int open() {
		int  ret = 0;
		ret = native_gsensor_calibration();
		 Log.d(TAG,"native open!" + ret);
		 return ret;
	}
	/* native getvalue */
	native public static int native_get_calibration(int value);
	public int  getvalue() {
		int value = 0;
		int ret = 0;
		// The int is passed by value and is always 0, so the result comes only from the return
		// value.
		ret = native_get_calibration(value);
		Log.d(TAG,"devuser getvalue()");
		Log.d(TAG,"ret=" + ret);
		return ret;
	}
	 /* fills the given Gsensor with the current x, y and z values */
	 native public static void GetX(Gsensor gsensor);
	 public Gsensor getGsensorValue(){
		 // Zeros remain in any field the native side does not set.
		 Gsensor gsensor = new Gsensor(0, 0, 0);
		 GetX(gsensor);
		 Log.d("GsensorNative", "jni back Gs.x=" + 	gsensor.getX());
		 Log.d("GsensorNative", "jni back Gs.y=" + 	gsensor.getY());
		 Log.d("GsensorNative", "jni back Gs.z=" + 	gsensor.getZ());
		 return gsensor;
	 }
}
