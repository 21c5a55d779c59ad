/*
 * OTG mouse test: shows a prompt, lists the USB devices attached at launch, and passes once a
 * non-virtual input device whose sources are exactly mouse has a non-empty name. The scan runs
 * from onCreate and again on every input device add, change or remove between onResume and
 * onPause. Those two methods register and unregister the listener on the mIm obtained in onCreate.
 */
package com.product.test.testcase;

import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.hardware.input.InputManager.InputDeviceListener;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.widget.TextView;

import com.product.test.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class UsbDetectMouseTest extends ProductTest {
    private static final String TAG = UsbDetectMouseTest.class.getSimpleName();

    TextView mTextView;
    private UsbManager mUsbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextView = new TextView(getBaseContext());
        mTextView.setText("请在 " + getTimeout() + " 秒内插入USB MOUSE来完成测试");
        mTextView.setTextSize(40);
        mTextView.setTextColor(Color.BLUE);
        setContentView(mTextView);

        mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> mlist = mUsbManager.getDeviceList();

        Set<String> sets = mlist.keySet();
        Iterator<String> iterator = sets.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            UsbDevice value = mlist.get(key);
            mTextView.append("\n" + key + " : " + value.toString());
        }
        mIm = (InputManager) getSystemService(INPUT_SERVICE);
        updateInputDevice();
    }

    InputManager mIm;

    InputDeviceListener mInputDeviceListener = new InputDeviceListener() {

        @Override
        public void onInputDeviceRemoved(int arg0) {
            updateInputDevice();
        }

        @Override
        public void onInputDeviceChanged(int arg0) {
            updateInputDevice();
        }

        @Override
        public void onInputDeviceAdded(int arg0) {
            updateInputDevice();
        }
    };

    protected void updateInputDevice() {
        int[] devices = InputDevice.getDeviceIds();
        for (int i = 0; i < devices.length; i++) {
            InputDevice d = InputDevice.getDevice(devices[i]);
            // Every device, including null lookups, is logged before filtering.
            Log.i(TAG, String.valueOf(d));
            // getSources is a bitmask compared for equality, so only a device reporting mouse
            // alone matches; one reporting SOURCE_MOUSE together with SOURCE_KEYBOARD has a
            // different value and is skipped.
            if (d != null && !d.isVirtual()
                    && d.getSources() == InputDevice.SOURCE_MOUSE) {
                String keyboardName = d.getName();
                if (!TextUtils.isEmpty(keyboardName)) {
                    mTextView.setText(keyboardName + " has found!" + "\n" + d.toString());
                    // The found message is set first, then Utils.sleep(2000) runs before testPass
                    // on whichever thread called this method, the main thread for both onCreate
                    // and the listener callbacks.
                    Utils.sleep(2000);
                    testPass(keyboardName + " has found!");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIm.registerInputDeviceListener(mInputDeviceListener, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIm.unregisterInputDeviceListener(mInputDeviceListener);
    }

    @Override
    public int getTimeout() {
        return 20;
    }

    @Override
    public String getName() {
        return "OTG_MOUSE";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
