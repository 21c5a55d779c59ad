/*
 * Dock test: shows a prompt with the timeout, lists the USB devices attached at launch, and passes
 * when a non-virtual full keyboard with a name is present. updateInputDevice runs once from
 * onCreate and again on every input device add, change or remove while the activity is resumed, so
 * a keyboard plugged in later also passes. The USB broadcast receiver only reports attach and
 * detach events in the text view and has no effect on the result. mIm is obtained in onCreate
 * before onResume registers the listener, and onPause unregisters both the listener and the
 * receiver.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.hardware.input.InputManager.InputDeviceListener;
import android.hardware.input.KeyboardLayout;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class UsbDetect extends ProductTest {
    private static final String TAG = UsbDetect.class.getSimpleName();
    
    TextView mTextView;
    private UsbManager mUsbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTextView = new TextView(getBaseContext());
        mTextView.setText("请在 " + getTimeout() + " 秒内插入Dock来完成测试");
        mTextView.setTextSize(40);
        mTextView.setTextColor(Color.BLUE);
        setContentView(mTextView);

        mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
        // The map is keyed by device name; each entry is appended to the text view with no
        // separator between entries.
        HashMap<String, UsbDevice> mlist = mUsbManager.getDeviceList();

        Set<String> sets = mlist.keySet();
        Iterator<String> iterator = sets.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            UsbDevice value = mlist.get(key);
            mTextView.append(key + " : " + value.toString());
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
    
    /**
     * Every matching keyboard replaces the text and reports a pass, so a single scan can call
     * testPass more than once; a keyboard with an empty name still updates the text but doesn't
     * pass.
     */
    protected void updateInputDevice() {
        int[] devices = InputDevice.getDeviceIds();
        for (int i = 0; i < devices.length; i++) {
            InputDevice d = InputDevice.getDevice(devices[i]);
            if (d != null && !d.isVirtual() && d.isFullKeyboard()) {
                String layoutDesc = d.getDescriptor();
                // The layout lookup only feeds the text shown; a null descriptor just skips the
                // layout line.
                String keyboardLayoutDescriptor = mIm.getCurrentKeyboardLayoutForInputDevice(d.getIdentifier());
                KeyboardLayout keyboardLayout = null;
                if (keyboardLayoutDescriptor != null) {
                    keyboardLayout = mIm
                            .getKeyboardLayout(keyboardLayoutDescriptor);
                }
                String keyboardName = d.getName();
                mTextView.setText(keyboardName + " has found!");
                if(!TextUtils.isEmpty(keyboardName)){
                    testPass(keyboardName + " has found!");
                }
                Log.e(TAG, d.getName());
                if (keyboardLayout != null) {
                    mTextView.append("\n" + keyboardLayout.toString());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null handler delivers the callbacks on the calling thread's looper, here the main
        // thread, so updateInputDevice can update mTextView directly.
        mIm.registerInputDeviceListener(mInputDeviceListener, null);
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mrReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIm.unregisterInputDeviceListener(mInputDeviceListener);
        unregisterReceiver(mrReceiver);
    }

    @Override
    public int getTimeout() {
        return 20;
    }
    
    @Override
    public String getName() {
        return "DockTest";
    }
    
    @Override
    public String getCode() {
        return null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    BroadcastReceiver mrReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                    || UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.e(TAG, "device : " + intent.getExtra(UsbManager.EXTRA_DEVICE));
                // setText replaces whatever the input-device scan wrote, so the text shows only
                // the latest attach or detach event.
                mTextView.setText(action + " " + intent.getExtra(UsbManager.EXTRA_DEVICE).toString());
            }
        }
        
    };
}
