/*
 * Binds the RalmetroTool native library and exposes touch-panel flash and raw-data calls through a
 * lazily created singleton. A load failure is only logged, so the class still initializes. The
 * instance methods just rename static natives. saverawdata and detectMinMax have no wrapper and
 * are reachable only through the class itself.
 */
package com.valdalio.test.product;

import android.util.Log;

/**
 * Ralmetro touch panel
 */
public class AutoTouchNative {
	static {
		try {
			Log.i("AutoTouchNative", "load libRalmetroTool.so");
			System.loadLibrary("RalmetroTool");
		} catch (UnsatisfiedLinkError e) {
			Log.e("AutoTouchNative", "Can't find file of so. " + e.toString());
		}
	}

	/**
	 * Holds no state; getInstance creates it on first use and returns the same object after that.
	 */
	private static AutoTouchNative mInstance = null;

	public static native int Open();

	public static native int Close();

	public static native int flashreadrawstatus();

	public static native int flashreadsensorline();

	public static native int readrawdata(int group, int rows, int[] values,
			int size);

	public static native int saverawdata();

	public static native int flashreadversion();

	public static native int flashreadtouchtype();

	public static native int flashreadchecksum();

	public static native int detectMinMax();

	public static native int flashreset();

	public static AutoTouchNative getInstance() {
		if (mInstance == null) {
			mInstance = new AutoTouchNative();
		}
		return mInstance;
	}

	public int getRawStatus() {
		return flashreadrawstatus();
	}

	public int getSensorLine() {
		return flashreadsensorline();
	}

	/**
	 * All four arguments pass through unchanged; the caller owns values and supplies its size.
	 */
	public int getRawData(int group, int rows, int[] values, int size) {
		return readrawdata(group, rows, values, size);
	}

	public int getTouchType() {
		return flashreadtouchtype();
	}

	public int getCheckSum() {
		return flashreadchecksum();
	}

	public int open() {
		return Open();
	}

	public int close() {
		return Close();
	}

	public int getVersion() {
		return flashreadversion();
	}

	public int reset() {
		return flashreset();
	}
}
