/*
 * Singleton wrapper over the ft5606_auto_tp_test native library for touch-panel tests: open,
 * close, paired raw-data reads, voltage change, version and sensor line queries. The two-argument
 * Open overload has no wrapper here. A load failure is only printed.
 */
package com.valdalio.test.product;

public class AutoTouchT7440nNative {
	   static native int Open();
	    static native int Open(int number, String name);
	    static native int Close();
	    static native int fts_get_rawdata(int row, int col, int[] rawdata, int[] rawdata2);
	    static native int fts_modify_vol(int voltage);
	    static native int fts_get_version();
	    static native int fts_get_sensorline();

	    private static AutoTouchT7440nNative instance;


	    static{
	        try{
	            System.loadLibrary("ft5606_auto_tp_test");
	        }catch (UnsatisfiedLinkError e){
	            e.printStackTrace();
	        }
	
		}

	    public static AutoTouchT7440nNative getInstance(){
	        if (instance == null){
	            instance = new AutoTouchT7440nNative();
	        }
	        return instance;
	    }

	    public int open(){
	        return Open();
	    }

	    public int close(){
	        return Close();
	    }

	    /**
	     * One native call fills two caller-supplied arrays; row and col are passed through
	     * unchanged.
	     */
	    public int readRaw(int row, int col,int[] rawdata, int[] rawdata2){
	        return fts_get_rawdata(row, col,  rawdata,rawdata2);
	    }

	    public int modifyVol(int voltage){
	        return fts_modify_vol(voltage);
	    }

	    public int getVersion(){
	        return fts_get_version();
	    }
	    public int getSensorLine(){
	        return fts_get_sensorline();
	    }
}
