/*
 * Static helpers with no state of their own. The preference methods open the named
 * SharedPreferences on each call and write with commit, which saves before it returns. The power
 * methods call PowerManager directly. The two capacity methods share nominalSize, which rounds a
 * byte count up to a power-of-two size label.
 */
package com.product.test.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;

import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;

/** Helpers of the "Other Test" tools: preferences, charging, power and sizes. */
public class Util {

    public static boolean isBlank(String str) {
        return Utils.isBlank(str);
    }

    /** true lets the battery charge, false stops charging; nothing is written without a node. */
    public static void writeChargingStatus(boolean charging) {
        String path = TestUtils.getChargingStatusPath();
        // Without a charging node from TestUtils the call does nothing.
        if (path != null) {
            Utils.writeToFile(path, TestUtils.getChargingStatusFlag(charging));
        }
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanFromPreference(Context context, String name, int mode, String key, boolean def) {
        return context.getSharedPreferences(name, mode).getBoolean(key, def);
    }

    public static void putBooleanIntoPreference(Context context, String name, int mode, String key, boolean value) {
        // commit writes before returning; its success result is ignored here and in the other put
        // methods.
        context.getSharedPreferences(name, mode).edit().putBoolean(key, value).commit();
    }

    public static int getIntFromPreference(Context context, String name, int mode, String key, int def) {
        return context.getSharedPreferences(name, mode).getInt(key, def);
    }

    public static void putIntIntoPreference(Context context, String name, int mode, String key, int value) {
        context.getSharedPreferences(name, mode).edit().putInt(key, value).commit();
    }

    public static void cleanPreference(Context context, String name, int mode) {
        context.getSharedPreferences(name, mode).edit().clear().commit();
    }

    public static void rebootDevice(Context context) {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(null);
    }

    public static void gotoSleep(Context context) {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).goToSleep(SystemClock.uptimeMillis());
    }

    public static void awakeDevice(Context context) {
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).wakeUp(SystemClock.uptimeMillis());
    }

    /** Cancels the reboot loop, so the device sleeps as usual again. */
    public static void setSleep(Context context) {
        // Any code that reads "reboot_enable" from "test_preference" sees false after this call.
        putBooleanIntoPreference(context, "test_preference", Context.MODE_PRIVATE, "reboot_enable", false);
    }

    public static String createFilePath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /** The nominal RAM size, e.g. 1.9 GiB of memory gives "2GB". */
    public static String getRamCapacity(long bytes) {
        return nominalSize(bytes);
    }

    /** The nominal storage size, e.g. 14.6 GiB of /data gives "16GB". */
    public static String getEmmcCapacity(long bytes) {
        return nominalSize(bytes);
    }

    private static String nominalSize(long bytes) {
        // Integer division drops partial MiB, so 1.9 GiB becomes 1945.
        long mb = bytes / 1024 / 1024;
        if (mb < 1024) {
            // Below 1 GiB the size doubles from 128 until it reaches mb: 900 goes 128, 256, 512,
            // 1024 and gives "1024MB", and anything up to 128 gives "128MB".
            long size = 128;
            while (size < mb) {
                size *= 2;
            }
            return size + "MB";
        }
        long gb = 1;
        // Doubles whole GiB until gb * 1024 reaches mb: 1945 goes 1, 2 and gives "2GB"; exactly
        // 1024 gives "1GB"; 14950 reaches "16GB".
        while (gb * 1024 < mb) {
            gb *= 2;
        }
        return gb + "GB";
    }
}
