/*
 * Checks GPS in one of two modes chosen in onCreate. When TestUtils.isTb610n() is true or the
 * native test library file is absent, a background HandlerThread flips the GPS provider through
 * secure settings TEST_COUNT times and confirms each new state. Otherwise testGpsEnable polls the
 * native get_gps_chip_state, which works only after the static block has loaded that library.
 * Progress text reaches the screen through setInfo. Every path ends in testPass or testFail, and
 * the native path also writes a result file under TestResult.RESULT_FOLDER.
 */
package com.product.test.testcase;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;

/**
 * GPS enable & open/close test case
 *
 */
public class GpsEnableTest extends ProductTest {

    private final static String TAG = GpsEnableTest.class.getSimpleName();

    /**
     * Each toggle flips whatever state it finds, so an even count of four leaves GPS as it was at
     * the start.
     */
    private final int TEST_COUNT = 4;
    /**
     * Pause after each successful toggle. With the 1000 ms settle wait, four toggles take about 12
     * seconds.
     */
    private final int INTERVAL_DELAY_MS = 2000;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    TextView mTestTitleView;
    TextView mTestInfoView;

    LocationManager locationManager;
    File file = new File("/system/lib/libbrcmgpstest.so");

    static {
        // Runs once at class load, before onCreate. The library is loaded only if its file exists,
        // so get_gps_chip_state is usable only on that branch.
        try {
            File file = new File("/system/lib/libbrcmgpstest.so");
            if (file.exists()) {
                Log.i(TAG, "load library libbrcmgpstest.so");
                System.loadLibrary("brcmgpstest");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Native entry point from the brcmgpstest library. testGpsEnable treats 0 as pass and any
     * other value as a failure worth retrying.
     */
    native int get_gps_chip_state();

    private int test = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TestUtils.isTb610n() || !file.exists()) {
            // The toggle loop sleeps between steps, so it runs on its own looper thread instead of
            // the UI thread.
            mHandlerThread = new HandlerThread("GpsEnableTest");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            setContentView(R.layout.open_close_test);
            mTestTitleView = (TextView) findViewById(R.id.open_close_test_title);
            mTestInfoView = (TextView) findViewById(R.id.open_close_test_info_text);
            mTestTitleView.setText("gps Ope&Close test, total time : " + TEST_COUNT);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    testGpsOpenClose();
                }
            });
        } else {
            // Runs synchronously on the UI thread inside onCreate, including its retry sleeps.
            testGpsEnable();
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    /**
     * Each pass reads the provider state, writes the opposite, waits 1000 ms and reads it again.
     * Example: with GPS on at the start, the four passes turn it off, on, off, on. The first pass
     * whose re-read disagrees ends the test with testFail; if all four agree, the test passes.
     */
    private void testGpsOpenClose() {

        for (int i = 0; i < TEST_COUNT; i++) {
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNext;
            boolean isSuccess;
            int action;

            if (isGpsEnable) {
                action = 0;
                setInfo("\n" + "time: " + (i + 1) + "  GPS state : open, " + "Turning GPS " + "off" + "...");
                isSuccess = false;
                isNext = false;
                Log.w(TAG, "Turning GPS " + "off" + "...");
                // Writing secure settings needs a system-level permission such as
                // WRITE_SECURE_SETTINGS.
                Settings.Secure.setLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER, false);
                Utils.sleep(1000);
                isSuccess = !(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                if (isSuccess) {
                    Log.w(TAG, "Turning GPS " + "off" + " success.");
                    setInfo("\n\t" + "Turning GPS " + "off" + " success.");
                    isNext = true;
                } else {
                    Log.w(TAG, "Turning GPS " + "off" + " failed.");
                    setInfo("\n\t" + "Turning GPS " + "off" + " failed.");
                    isNext = false;
                }
            } else {
                action = 1;
                isSuccess = false;
                isNext = true;
                Log.w(TAG, "Turning GPS " + "on" + "...");
                setInfo("\n" + "time: " + (i + 1) + "  GPS state : close, " + "Turning GPS " + "ON" + "...");

                Settings.Secure.setLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER, true);
                Utils.sleep(1000);
                isSuccess = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                if (isSuccess) {
                    Log.w(TAG, "Turning GPS " + "on" + " success.");
                    setInfo("\n\t" + "Turning GPS " + "ON" + " success.");
                    isNext = true;
                } else {
                    Log.w(TAG, "Turning GPS " + "on" + " failed.");
                    setInfo("\n\t" + "Turning GPS " + "ON" + " failed.");
                    isNext = false;
                }
            }
            if (!isNext) {
                // Reports the zero-based loop index, while the screen shows i + 1. A failure on
                // the second toggle is shown as time 2 but reported as time : 1.
                testFail("open&close GPS fail in time : " + i + " , action : " + (action == 1 ? " open " : " close "));
                return;
            }
            Utils.sleep(INTERVAL_DELAY_MS);
        }
        testPass("GPS open&close test pass.");
    }

    /**
     * Calls the native check up to five times, 500 ms apart, and passes on the first 0. Example:
     * five non-zero results mean five calls and about 2.5 seconds of sleep before the failure
     * record is written.
     */
    private void testGpsEnable() {
        if (new File("/system/lib/libbrcmgpstest.so").exists()) {
            int i = 0;
            int ret = -1;
            while (ret != 0 && i < 5) {
                i++;
                ret = get_gps_chip_state();
                if (ret == 0) {
                    writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt", "CPUID:" + TestUtils.getCpuId() + "\nResult:Pass\nDetail:GPS enable test is OK.", false);
                    testPass("GPS enable test is OK.");
                    return;
                }
                Log.e(TAG, "get_gps_chip_state = " + ret);
                Utils.sleep(500);
            }
            test++;
            writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt", "CPUID:" + TestUtils.getCpuId() + "\nResult:Fail\nDetail:GPS enable test is not ok", false);
            testFail("GPS enable test is not ok");
        } else {
            // Reached only when the library file is missing at this point. It writes a failure
            // record without calling the native method.
            writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt", "CPUID:" + TestUtils.getCpuId() + "\nResult:Fail\nDetail:test library /system/lib/libbrcmgpstest.so not exit!", false);
            testFail("test library /system/lib/libbrcmgpstest.so not exit!");
        }
    }

    @Override
    public int getTimeout() {
        return 30;
    }

    @Override
    public String getName() {
        return "GpsEnableTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with the back key counts as a failed test.
        testFail("back key press during testing");
    }

    /**
     * Callers run on the handler thread, so the append is posted to the UI thread. Text
     * accumulates and is never replaced.
     */
    void setInfo(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTestInfoView.append(info);
            }
        });
    }

}
