/*
 * Same shape as the other fts wrappers, but bound to the auto_edt_tp_test_alogic native library:
 * open, close, paired raw reads, voltage change, version and sensor line. The two-argument Open
 * overload is not wrapped. A load failure is only printed, so the class still initializes.
 */
package com.valdalio.test.product;

public class AutotouchEdtAlogicNative {

    static native int Open();
    static native int Open(int number, String name);
    static native int Close();
    static native int fts_get_rawdata(int row, int col, int[] rawdata, int[] rawdata2);
    static native int fts_modify_vol(int voltage);
    static native int fts_get_version();
    static native int fts_get_sensorline();

    private static AutotouchEdtAlogicNative instance;


    static{
        try{
            System.loadLibrary("auto_edt_tp_test_alogic");
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
	
	}

    public static AutotouchEdtAlogicNative getInstance(){
        if (instance == null){
            instance = new AutotouchEdtAlogicNative();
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
     * Both arrays are supplied by the caller and filled by the native side in one call.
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
