package com.product.test;

import android.util.Log;

/** Thin wrapper over android.util.Log used across the app. */
public class LOG {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
