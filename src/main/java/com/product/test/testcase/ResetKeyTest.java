/*
 * Reset-key factory test that reads the key state from a sysfs node and passes once a press is
 * seen after the key has been released. onCreate checks production mode, picks the node, reads the
 * first state into mKeyCode and then starts a background thread that polls the same node. The
 * thread and the UI share mKeyCode and stop. A state of 0 is treated as pressed and 1 as released.
 * onDestroy sets stop to end polling.
 */
package com.product.test.testcase;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.IOException;

public class ResetKeyTest extends ProductTest {
    private static final String RESET_KEY_STATE_NODE_NEW = "/sys/bus/platform/devices/rk29-keypad/reset_key";
    private static final String RESET_KEY_STATE_NODE_4K = "/sys/bus/platform/drivers/rk-keypad/key.30/factory_key_state";
    private static final String RESET_KEY_STATE_NODE = "/sys/bus/i2c/drivers/act8846/1-005a/recovery_key_state";
    private static final String TAG = ResetKeyTest.class.getSimpleName();
    private TextView mTestInfo;
    private TextView mStatusTx;
    private String mKeyStatus;
    private int mKeyCode;
    /**
     * Set by the poller after a pass and by onDestroy; the loop ends at its next check.
     */
    protected boolean stop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TestUtils.isProductionMode()) {
            testFail("Device is not in the Producttion Mode, press the reset key will going into fatory reset!");
        }
        setContentView(R.layout.activity_reset_key);

        mTestInfo = (TextView) findViewById(R.id.reset_key_test_info);
        mTestInfo.setText(R.string.reset_key_info);
        mStatusTx = (TextView) findViewById(R.id.reset_key_status);
        try {
            // If the read or parse below fails, mKeyCode keeps its default 0, so the poller starts
            // as if the key were held down.
            mKeyStatus = getRecoveryKeyStatus(getKeyPath());
            mKeyCode = Integer.valueOf(mKeyStatus);
            // When the key is held at start, a release must be seen before a press can count.
            if (mKeyCode == 0) {
                mTestInfo.setText("The Reset key is presed now, please release the key.");
            }
            Log.e("--------------", "CODE = " + mKeyCode);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            testFail("Reset key node " + getKeyPath() + " not found!");
        } catch (IOException e) {
            e.printStackTrace();
            testFail("Read Reset Key node error. " + e.getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            testFail("Reset Key Code is NaN. " + e.getMessage());
        }

        mStatusTx.setText(mKeyStatus);

        new Thread(mReadNodeRunnable).start();
    }

    /**
     * Probes the nodes in a fixed order; the last path is returned without an existence check.
     */
    private String getKeyPath() {
        if (TestUtils.isFileExists(RESET_KEY_STATE_NODE)) {
            return RESET_KEY_STATE_NODE;
        } else if (TestUtils.isFileExists(RESET_KEY_STATE_NODE_NEW)){
            return RESET_KEY_STATE_NODE_NEW;
        } else {
            return RESET_KEY_STATE_NODE_4K;
        }
    }

    Runnable mReadNodeRunnable = new Runnable() {

        @Override
        public void run() {
            // Trace: starting pressed (mKeyCode 0), reads of 0 loop, a read of 1 records the
            // release and updates the labels, and the next read of 0 passes. Starting released
            // (mKeyCode 1), the first 0 passes. The first two branches and each caught exception
            // loop again at once; only the third branch waits 500 ms.
            while (!stop) {
                int code = 0;
                try {
                    String status = getRecoveryKeyStatus(getKeyPath());
                    code = Integer.valueOf(status);
                    if (mKeyCode == 0 && code == 0) {
                        continue;
                    } else if (mKeyCode == 0 && code == 1) {
                        mKeyCode = 1;
                        final int keyRealValue = code;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStatusTx.setText(keyRealValue + "");
                                mTestInfo.setText(R.string.reset_key_info);
                            }
                        });

                        continue;
                    } else {
                        Log.e(TAG, "Reset Key CODE Value = " + code);
                        if (code == 0)  {
                            testPass("Reset Key is Ok.");
                            stop = true;
                        }
                        Utils.sleep(500);
                    }

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop = true;
    }

    /**
     * Returns the second colon-separated field when the file has a colon, otherwise the whole
     * trimmed text; for "state: 1" this gives "1". An empty file yields an empty string, which
     * Integer.valueOf rejects with NumberFormatException.
     */
    private String getRecoveryKeyStatus(String path)
            throws Resources.NotFoundException, IOException {
        String keyStatus;
        String[] mKeyStatusInfo = Utils.readFromFile(path).split(":");
        if (mKeyStatusInfo.length > 0 && mKeyStatusInfo.length == 1) {
            keyStatus = mKeyStatusInfo[0].trim();
        } else {
            keyStatus = mKeyStatusInfo[1].trim();
        }

        return keyStatus;
    }

    @Override
    public int getTimeout() {
        return 10;
    }

    @Override
    public String getName() {
        return ResetKeyTest.class.getSimpleName();
    }

    @Override
    public String getCode() {
        return null;
    }

}
