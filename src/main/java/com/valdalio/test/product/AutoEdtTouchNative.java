/*
 * Singleton wrapper over a native touch-panel test library, exposing open, close, raw data read,
 * voltage change and version query. The static block picks the library from Build.DEVICE: one name
 * for "mt799" and another for every other device. A load failure is only printed, so the class
 * still initializes.
 */
package com.valdalio.test.product;

import android.os.Build;
import android.util.Log;

public class AutoEdtTouchNative {
    static native int Open();
    static native int Close();
    /**
     * readRaw forwards its arguments in the same positions, so its txCnt lands in this rxCnt
     * parameter.
     */
    static native int fts_read_raw(int rxCnt, int txCnt, int[] data);
    static native int fts_modify_vol(int flag);
    static native int fts_get_version();

    private static AutoEdtTouchNative instance;


    static {
        try {
			if ("mt799".equals(Build.DEVICE)) {
                System.loadLibrary("hycon_tp");
				Log.i("AutoEdtTouchNative", "load libhycon_tp.so");
            } else {
                System.loadLibrary("auto_tp_test");
				Log.i("AutoEdtTouchNative", "load libauto_tp_test.so");
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * The instance holds no state of its own; every method just forwards to a static native.
     */
    public static AutoEdtTouchNative getInstance() {
        if (instance == null) {
            instance = new AutoEdtTouchNative();
        }
        return instance;
    }

    public int open(){
        return Open();
    }


    public int close(){
        return Close();
    }
    public int readRaw(int txCnt, int rxCnt, int[] data){

        return fts_read_raw(txCnt, rxCnt, data);
    }

    public int modifyVol(int flag){
        return fts_modify_vol(flag);
    }

    public int getVersion(){
        return fts_get_version();
    }

}
