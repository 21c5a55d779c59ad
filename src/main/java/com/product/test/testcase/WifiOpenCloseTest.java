/*
 * Runs the toggling on a worker HandlerThread so the loop and its pauses never block the UI
 * thread. onCreate starts that thread and looks up WifiManager, failing the test at once if it is
 * missing. onResume then posts testTurnOnOff to the thread. Each round reads the current state,
 * asks for the opposite one and reports progress through setInfo. onDestroy quits the thread.
 */
package com.product.test.testcase;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.Utils;

/**
 * Toggles Wi-Fi TEST_COUNT times, flipping whatever the current state is, and passes if every
 * request is accepted.
 */
public class WifiOpenCloseTest extends ProductTest {

    private static final String TAG = WifiOpenCloseTest.class.getSimpleName();

    /**
     * Starting with Wi-Fi on, two rounds turn it off and then on again, so the device ends in the
     * state it started in.
     */
    private final int TEST_COUNT = 2;

    /**
     * Each accepted request is followed by this pause, so two rounds take at least 4 seconds of
     * the 20-second limit from getTimeout.
     */
    private final int INTERVAL_DELAY_MS = 2000;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private WifiManager mWifiManager;

    TextView mTestInfoView, mTestTitleView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        mHandlerThread = new HandlerThread("WifiOpenCloseTest");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        setContentView(R.layout.open_close_test);

        mTestTitleView = (TextView) findViewById(R.id.open_close_test_title);
        mTestInfoView = (TextView) findViewById(R.id.open_close_test_info_text);

        // show total test time
        mTestTitleView.setText("wifi Ope&Close test, total time : " + TEST_COUNT);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager == null) {
            testFail("wifi manager is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The failure was already reported in onCreate, and testTurnOnOff would throw on the null
        // manager if it were posted.
        if (mWifiManager == null) {
            return;
        }
        // start the test
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                testTurnOnOff();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any posted run that has not yet started.
        mHandlerThread.quit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back counts as a failure, not as a skipped test.
        testFail("back key press during testing");
    }

    @Override
    public int getTimeout() {
        return 20;
    }

    @Override
    public String getName() {
        return "WifiOpenCloseTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    public void testTurnOnOff() {
        for (int i = 0; i < TEST_COUNT; i++) {

            // get current state
            boolean isEnable = mWifiManager.isWifiEnabled();

            String action = isEnable ? "off" : "on";
            setInfo("\ntime: " + (i + 1) + "  wifi state : " + (isEnable ? "open" : "close")
                    + ", Turning wifi " + action + "...");
            Log.w(TAG, "Turning wifi " + action + "...");
            if (mWifiManager.setWifiEnabled(!isEnable)) {
                Log.w(TAG, "Turning wifi " + action + " success.");
                setInfo("\n\tTurning wifi " + action + " success.");
            } else {
                Log.w(TAG, "Turning wifi " + action + " failed.");
                setInfo("\n\tTurning wifi " + action + " failed.");
                // The action word comes from the state read before the request, so "close" means
                // Wi-Fi was on.
                testFail("open&close wifi fail in time : " + (i + 1) + " , action : "
                        + (isEnable ? " close " : " open "));
                return;
            }

            // setWifiEnabled returns once the change has started, so the pause gives the driver
            // time to settle before the state is read again.
            Utils.sleep(INTERVAL_DELAY_MS);
        }
        testPass("wifi open&close test pass.");
    }

    void setInfo(final String info) {
        // setInfo is called from the worker thread, and views may only be changed on the UI
        // thread. Appending keeps the lines of earlier rounds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTestInfoView.append(info);
            }
        });
    }
}
