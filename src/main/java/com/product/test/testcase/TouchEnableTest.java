/*
 * Checks whether the touch controller reports itself enabled by reading a kernel state node as
 * soon as the activity is created, and passes only when that node holds "1". touchEnable picks the
 * node from the board type and falls back to a proc node when that path is missing. Its result
 * goes straight to testPass or testFail. updateInputDevice is a separate scan of real input
 * devices that passes when the named touchscreen is present; it uses mIm, which must be set before
 * the call.
 */
package com.product.test.testcase;

import android.hardware.input.InputManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;

import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;

public class TouchEnableTest extends ProductTest {
    private static final String HIMAX_TOUCHSCREEN_NAME = "himax-touchscreen";
    private static final String PATH_DMTAB_TOUCH = "/sys/devices/platform/tegra11-i2c.1/i2c-1/1-0001/touch_test";
    private static final String PATH_TB610_TOUCH = "/sys/bus/i2c/devices/1-0048/touch_test";
    private static final String PATH_RALMETRO_TOUCH = "/proc/touch_state";
    private String TAG = TouchEnableTest.class.getSimpleName();
    InputManager mIm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        touchEnable();
    }
    
    /**
     * A read error is reported through testFail and leaves state null, so the comparison below
     * also lands in the failure branch.
     */
    private void touchEnable(){
        String state = null;
        File touch_file = null;
        if (TestUtils.isTb610n()) {
            touch_file = new File(PATH_TB610_TOUCH);
        } else {
            touch_file = new File(PATH_DMTAB_TOUCH);
        }
        // Fall back to the Ralmetro state node when the board-specific node is missing
        if (!touch_file.exists()) {
            touch_file = new File(PATH_RALMETRO_TOUCH);
        }
        try {
            state = Utils.readFromFile(touch_file);
            Log.e("------------", touch_file.getAbsolutePath() + " state = " + state);
        } catch (Exception e) {
            e.printStackTrace();
            testFail(e.getMessage());
        }
        // Only the exact string "1" passes; "0", an empty string or null all fail, and the value
        // read is echoed in either message.
        if("1".equals(state)){
            testPass("get the touch status is " + state);
        }else{
            testFail("get the touch status is " + state);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Walks every input device ID and returns on the first non-virtual device named
     * himax-touchscreen, which can only match when TestUtils.isTb610n() is true; if the loop
     * finishes without a match the test fails.
     */
    protected void updateInputDevice() {
        int[] devices = InputDevice.getDeviceIds();
        for (int i = 0; i < devices.length; i++) {
            InputDevice d = InputDevice.getDevice(devices[i]);
            // Null lookups and virtual devices are skipped.
            if (d != null && !d.isVirtual()) {
                String layoutDesc = d.getDescriptor();
                String keyboardLayoutDescriptor = mIm
                        .getCurrentKeyboardLayoutForInputDevice(d.getIdentifier());
                if (keyboardLayoutDescriptor != null) {
                    mIm.getKeyboardLayout(keyboardLayoutDescriptor);
                }
                String touchName = d.getName();
                Log.e(TAG, d.getName());
                if (TestUtils.isTb610n() && HIMAX_TOUCHSCREEN_NAME.equals(touchName)) {
                    testPass(touchName + " has found!");
                    return;
                }
                if (TextUtils.isEmpty(touchName)) {
                    continue;
                }
            }
        }
        testFail("touch device not found!");
    }
    
    @Override
    public int getTimeout() {
        return 10;
    }
    
    @Override
    public String getName() {
        return "TouchEnableTest";
    }
    
    @Override
    public String getCode() {
        return null;
    }
}
