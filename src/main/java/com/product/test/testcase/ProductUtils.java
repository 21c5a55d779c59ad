package com.product.test.testcase;

import android.content.Context;

import com.product.test.TestUtils;

/** Helpers of the test activities. */
public class ProductUtils {

    /** The touch panel type that the driver reports, as a name; an unknown type shows its number. */
    public static String getTouchPanelVender(int touchType) {
        switch (touchType) {
            case -1:
                return "unknown";
            default:
                return "type " + touchType;
        }
    }

    /** Stores a test value in the app's preferences; a null key stores nothing. */
    public static void putStringIntoPreference(Context context, String key, String value) {
        if (key == null) {
            return;
        }
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String formatSize(long size) {
        return TestUtils.convertFileSize(size);
    }
}
