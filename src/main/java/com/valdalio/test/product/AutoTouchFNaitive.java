/*
 * Singleton forwarder to the f_auto_tp_test native library for touch-panel tests: open, close, raw
 * reads, voltage change and version. This load has no catch, so a missing library raises an error
 * when the class is first initialized.
 */
package com.valdalio.test.product;

public class AutoTouchFNaitive {
    static native int Open();

    static native int Close();

    static native int fts_read_raw(int rxCnt, int txCnt, int[] data);

    static native int fts_modify_vol(int flag);

    static native int fts_get_version();

    private static AutoTouchFNaitive instance;

    static {
        System.loadLibrary("f_auto_tp_test");
    }

    public static AutoTouchFNaitive getInstance() {
        if (instance == null) {
            instance = new AutoTouchFNaitive();
        }
        return instance;
    }

    public int open() {
        return Open();
    }


    public int close() {
        return Close();
    }

    /**
     * Arguments pass through by position, so txCnt fills the native rxCnt slot.
     */
    public int readRaw(int txCnt, int rxCnt, int[] data) {
        return fts_read_raw(txCnt, rxCnt, data);
    }

    public int modifyVol(int flag) {
        return fts_modify_vol(flag);
    }

    public int getVersion() {
        return fts_get_version();
    }
}
