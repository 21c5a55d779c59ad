/*
 * Turns Bluetooth on or off TEST_COUNT times, flipping whatever state it reads at the start of
 * each round, and fails as soon as an enable() or disable() request is rejected. The loop runs on
 * a dedicated HandlerThread because it sleeps two seconds between rounds. Progress text is sent
 * back to the UI thread through setInfo. The thread is started in onCreate, a run is posted in
 * onResume, and the thread is quit in onDestroy.
 */
package com.product.test.testcase;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.Utils;

public class BluetoothOpenCloseTest extends ProductTest {

    private static final String TAG = BluetoothOpenCloseTest.class.getSimpleName();

    /**
     * Two rounds, e.g. starting from on: round one disables, round two reads the state again and
     * acts on that.
     */
    private final int TEST_COUNT = 2;

    private final int INTERVAL_DELAY_MS = 2000;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private BluetoothAdapter mBluetoothAdapter;

    TextView mTestInfoView, mTestTitleView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // The background looper is what lets testTurnOnOff block in Utils.sleep without stalling
        // the UI.
        mHandlerThread = new HandlerThread("BluetoothOpenCloseTest");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        setContentView(R.layout.open_close_test);

        mTestTitleView = (TextView) findViewById(R.id.open_close_test_title);
        mTestInfoView = (TextView) findViewById(R.id.open_close_test_info_text);

        // show total test time
        mTestTitleView.setText("wifi Ope&Close test, total time : " + TEST_COUNT);

        // get Bluetooth Adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(mBluetoothAdapter == null) {
            testFail("bluetooth adapter is null");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Quitting the looper drops any queued run; a run already executing continues until it
        // returns.
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back counts as a failure, reported after the base class handles the key.
        testFail("back key press during testing");
    }

    @Override
    public int getTimeout() {
        return 20;
    }

    @Override
    public String getName() {
        return "BluetoothOpenCloseTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    /**
     * Success in a round means only that the adapter accepted the request; the real state change
     * happens later, and the two-second sleep gives it time before the next round reads
     * isEnabled().
     */
    public void testTurnOnOff() {
        boolean result = false;
        boolean isEnable = false;
        boolean isableSuccess;
        boolean action = false;

        for (int i = 0; i < TEST_COUNT; i++) {

            // get current state
            isEnable = mBluetoothAdapter.isEnabled();

            result = false;

            // disable test
            if (isEnable) {
                action = false;
                setInfo("\ntime: " + (i + 1) + "  bluetooth state : open, Turning bluetooth off...");
                Log.w(TAG, "Turning bluetooth off...");
                isableSuccess = mBluetoothAdapter.disable();
                if (isableSuccess) {
                    result = true;
                    Log.w(TAG, "Turning bluetooth off success.");
                    setInfo("\n\tTurning bluetooth off success.");
                } else {
                    Log.w(TAG, "Turning bluetooth off failed.");
                    setInfo("\n\tTurning bluetooth off failed.");
                }
            }
            // enable test
            else {
                action = true;
                Log.w(TAG, "Turning bluetooth on...");
                isableSuccess = mBluetoothAdapter.enable();
                setInfo("\ntime: " + (i + 1) + "  bluetooth state : close, Turning bluetooth on...");
                if (isableSuccess) {
                    result = true;
                    Log.w(TAG, "Turning bluetooth on success.");
                    setInfo("\n\tTurning bluetooth on success.");
                } else {
                    Log.w(TAG, "Turning bluetooth on failed.");
                    setInfo("\n\tTurning bluetooth on failed.");
                }
            }

            if (!result) {
                // The round index here is zero-based while the progress text is one-based, e.g. a
                // failure in the second displayed round reports time 1; action is true for an
                // enable attempt.
                testFail("open&close bluetooth fail in time : " + i + " , action : "
                        + (action ? " open " : " close "));
                return;
            }

            Utils.sleep(INTERVAL_DELAY_MS);
        }
        testPass("bluetooth open&close test pass.");
    }

    /**
     * Appends instead of replacing, so the view keeps the whole log; the text view may only be
     * touched on the UI thread, hence runOnUiThread.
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
