/*
 * Checks the recovery key by watching a numeric value read from a sysfs node. onCreate picks the
 * node for the platform, reads and shows a baseline code, then starts mReadNodeThread. The thread
 * re-reads the node every 500 ms and passes once a reading moves more than 40 from the baseline.
 * The stop flag is set by a pass or by onDestroy and ends the loop. getTimeout's 10 s fails the
 * run if nothing changes, unless the intent sets another timeout.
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

public class RecoveryKeyTest extends ProductTest {

    private static final String RESET_KEY_NODE_4K = "/sys/bus/platform/drivers/rk-keypad/key.30/get_adc_value"; // key code on the 4k platform
    private String RESET_KEY_NODE = "/sys/bus/platform/devices/rk29-keypad/get_adc_value";
    protected boolean stop = false;

    private TextView mTestInfo;
    private TextView mStatusTx;
    private String mKeyStatus;
    private int mKeyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // testFail finishes the activity, but onCreate keeps going and the rest of the setup still
        // runs.
        if (!TestUtils.isProductionMode()) {
            testFail("Device is not in the Producttion Mode, press the reset key will reboot!");
        }
        setContentView(R.layout.activity_reset_key);
        mTestInfo = (TextView) findViewById(R.id.reset_key_test_info);
        mTestInfo.setText(R.string.recovery_key_info);
        mStatusTx = (TextView) findViewById(R.id.reset_key_status);
        // The 4K node replaces the default path, and on that platform getResetKeyStatus also skips
        // its parsing.
        if (TestUtils.is4Kserial()) {
            RESET_KEY_NODE = RESET_KEY_NODE_4K;
        }
        try {
            mKeyStatus = getResetKeyStatus(RESET_KEY_NODE);
            mKeyCode = Integer.valueOf(mKeyStatus);
            Log.e("--------------", "CODE = " + mKeyCode);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            testFail("Recovery key node " + RESET_KEY_NODE + " not found!");
        } catch (IOException e) {
            e.printStackTrace();
            testFail("Read Recovery Key node error. " + e.getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            testFail("Recovery Key Code is NaN. " + e.getMessage());
        }
        
        mStatusTx.setText(mKeyStatus);
        mReadNodeThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop = true;
    }

    /**
     * Created along with the activity and started once in onCreate; a Thread cannot be started a
     * second time.
     */
    Thread mReadNodeThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!stop) {
                try {
                    final String status = getResetKeyStatus(RESET_KEY_NODE);
                    int code = Integer.valueOf(status);
                    Log.e("==============", "CODE = " + code);
                    // The threshold tolerates small drift. With baseline 1023, a reading of 990
                    // (33 away) keeps polling, while 980 (43 away) passes.
                    if (Math.abs(code - mKeyCode) > 40) {
                        // Views may only be changed on the UI thread, so the new code is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStatusTx.setText("" + code);
                            }
                        });
                        testPass("Recovery Key is Ok.");
                        stop = true;
                    }
                    // A read or parse error throws before this sleep, so that round is logged and
                    // the loop reads again at once.
                    Utils.sleep(500);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    private String getResetKeyStatus(String fileName) throws Resources.NotFoundException, IOException {
        String code = Utils.readFromFile(fileName);
        if (!TestUtils.is4Kserial()) {
            // On other platforms the node holds text with a colon, and only the trimmed field
            // after the first colon is kept; for example "key: 1023" gives "1023".
            code = code.split(":")[1].trim();
        }
        return code;
    }

    @Override
    public int getTimeout() {
        return 10;
    }

    @Override
    public String getName() {
        return RecoveryKeyTest.class.getSimpleName();
    }

    @Override
    public String getCode() {
        return null;
    }

}
