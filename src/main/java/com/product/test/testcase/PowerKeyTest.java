/*
 * Checks the power key by watching a sysfs status file for a change. onCreate reads the file once
 * into mStatus as a baseline, shows a prompt chosen from that value, then starts mThread on
 * mRunnable. The runnable re-reads the file in a loop until a read differs from the baseline, then
 * passes the test. The volatile isFinished flag is shared by the UI thread and the poller, and it
 * ends the loop when it is set by a pass, by a failed baseline read or by onDestroy.
 */
package com.product.test.testcase;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.product.test.Utils;

import java.io.IOException;

public class PowerKeyTest extends ProductTest {

    private static final String POWER_KEY_STATUS_PATH = "/sys/devices/platform/tegra11-i2c.4/i2c-4/4-0058/power_status_control";
    private static final String STATUS_UP = "1";
    private static final String STATUS_DOWN = "0";
    private TextView mTextView;
    volatile boolean isFinished;
    private String mStatus;
    Runnable mRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Polls with no delay between reads, and a read that throws leaves status null, so it
            // just leads to another read.
            while (!isFinished) {
                String status = null;
                try {
                    status = Utils.readFromFile(POWER_KEY_STATUS_PATH);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Any value different from the baseline counts, so either a press or a release
                // passes.
                if (status != null && !mStatus.equals(status)) {
                    testPass("Power key is ok");
                    isFinished = true;
                }
            }
        }
    };
    Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(getBaseContext());
        mTextView.setTextSize(40);
        mTextView.setTextColor(Color.BLACK);
        setContentView(mTextView);
        try {
            mStatus = Utils.readFromFile(POWER_KEY_STATUS_PATH);
        } catch (IOException e) {
            e.printStackTrace();
            testFail("read power key status error" + e.getMessage());
            // Setting the flag before the thread starts makes the poller's loop exit at once,
            // since there is no baseline to compare against.
            isFinished = true;
        }
        // A null baseline after a failed read falls to the release prompt, because
        // STATUS_UP.equals(null) is false.
        if (STATUS_UP.equals(mStatus)) {
            mTextView.setText("Press Power key to test");
        } else {
            mTextView.setText("Release Power key to test");
        }
        
        mThread = new Thread(mRunnable);
        mThread.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mThread != null) {
            try {
                mThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The loop never checks for interruption, so setting isFinished is what ends it.
            isFinished = true;
        }
    }

    @Override
    public int getTimeout() {
        // Seconds, used by ProductTest.onResume when the launching intent gives no timeout extra.
        return 10;
    }

    @Override
    public String getName() {
        return "PowerKey";
    }

    @Override
    public String getCode() {
        return null;
    }

}
