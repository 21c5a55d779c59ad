/*
 * Loads the novtel_tp native library and declares its touch-panel calls as public statics. The
 * singleton has no wrapper methods, so callers use the natives on the class directly. A load
 * failure is only printed.
 */
package com.valdalio.test.product;

public class AutotouchTa630nNative {
	private static AutotouchTa630nNative mInstance = null;
	static {
		try {
			System.loadLibrary("novtel_tp");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	public static native int  Open();
	public static native int  Close();
	public static native int flashreadrawstatus();
	public static native int flashreset();
	public static native int flashreadsensorline();
	/**
	 * Takes the same group, rows, values and size arguments as readrawdata below.
	 */
	public static native int saverawdata(int group,int rows,int[] values, int size);
	public static native int readrawdata(int group,int rows,int[] values, int size);
	public static native int  flashreadtouchtype();
	public static native int Verify(int val);
	public static native int ChangeMode(int md);
	public static native int GetInfo(String[] str);
	
	 public static AutotouchTa630nNative getInstance(){
	        if (mInstance == null){
	            mInstance= new AutotouchTa630nNative();
	        }
	        return mInstance;
	    }
	
}
