/*
 * Loads the native library "openshort" when the class is first initialised and declares static
 * native entry points into it. Each method below runs inside that library, so none of them can
 * work if the load in the static block failed.
 */
package com.ralmetro.share;

import android.util.Log;

public class OpenShortCheck {
	static private String TAG = "RALMETRO";

	static{
			
		try{
			Log.i(TAG,"load library libopenshort.so");
			System.loadLibrary("openshort");	
			Log.i(TAG,"load library libopenshort.so finish");
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
    public static native int getICMsg(final byte[] buf);
    public static native int readRawDataFromFile(String str, final int rawsize, final short[] rawData);
    public static native int getMaxMinLimit(String str, final short[] BaseMaxData, final short[] BaseMinData);
    public static native int sampleRawDataProc(final int rawdatasize);
    /**
     * These setters each take a byte array together with a separate length, so the native side
     * reads that many bytes from the array.
     */
    public static native int setDataSaveDir(final byte str[], int len);
    public static native int setIniFindDir(final byte str[], int len);
    public static native int setIniFindDirBak(final byte str[], int len);
    public static native int setIniFormat(final byte str[], int len);
    public static native int opneShortTest();
    public static native int openNode();
    public static native int closeNode();
    private static native int getDrawLineTestParameters(final byte str[], int len);
}
