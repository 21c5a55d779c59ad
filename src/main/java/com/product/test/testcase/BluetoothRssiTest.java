/*
 * Scans continuously for Bluetooth devices and lists each one found with its name, address and
 * signal strength. onCreate starts discovery, or first turns the adapter on with a bounded number
 * of retries. A receiver registered in onResume and removed in onPause feeds every broadcast to
 * handleIntent. That method updates the list on ACTION_FOUND and restarts discovery when a scan
 * finishes or the adapter turns on. Rows are keyed by device name, so a later sighting of the same
 * name replaces the earlier row.
 */
package com.product.test.testcase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.product.test.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BluetoothRssiTest extends ProductTest {
    private final static String TAG = BluetoothAdapter.class.getSimpleName();

    private final static String EXTRA_TIMEOUT = "timeout";
    private final static String EXTRA_ROUTER = "router";
    private final static String EXTRA_LEVEL = "level";

    /**
     * Caps enable attempts at five; the counter is never reset.
     */
    private static final int MAX_TRY_TO_OPEN_TIME = 5;
    private int mTryToOpenTime = 0;

    private ListView mListView;
    private ResultAdapter mAdapter;

    BluetoothAdapter mBluetoothAdapter;

    HashMap<String, Integer> mBluetoothMap = new HashMap<String, Integer>();

    /**
     * Each entry is {name, address, rssi as text}, kept in the same list object that is handed to
     * the adapter.
     */
    ArrayList<String[]> mScanArrayList = new ArrayList<String[]>();

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rssi_test_layout);

        mListView = (ListView) findViewById(R.id.list_view);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "get bluetooth adapter return null");
            return;
        }

        // startDiscovery only works with the adapter on; otherwise enabling comes first and
        // discovery starts once enable() is accepted or once the STATE_ON broadcast arrives.
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.startDiscovery();
        } else {
            enableBluetooth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    /**
     * Called again each time a discovery run ends, which keeps scanning going while the receiver
     * is registered.
     */
    private void scanDevice() {
        boolean isDiscovering = mBluetoothAdapter.isDiscovering();
        mBluetoothAdapter.startDiscovery();
    }

    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String mac = device.getAddress();
            String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
            // Short.MIN_VALUE marks a sighting whose broadcast carried no RSSI value.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

            // save rssi values
            String[] newString = new String[] {
                    name, mac, String.valueOf(rssi)
            };

            addBluetoothMap(name, rssi);

            // Matching is on name, not address, and TextUtils.equals treats two null names as
            // equal, so devices without names share one row.
            for (int i = 0; i < mScanArrayList.size(); i++) {
                String[] oldString = mScanArrayList.get(i);
                if (TextUtils.equals(oldString[0], name)) {
                    mScanArrayList.remove(oldString);
                }
            }
            mScanArrayList.add(newString);
            // update listview
            Collections.sort(mScanArrayList, mComparator);
            // The adapter is created once, on the first sighting, and later updates go through
            // setList.
            if (mAdapter == null) {
                mAdapter = new ResultAdapter(getBaseContext(), mScanArrayList);
                mListView.setAdapter(mAdapter);
            }
            mAdapter.setList(mScanArrayList);

        }

        // scan end, scan again
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            scanDevice();
        }

        // enable() is asynchronous, so discovery starts again once the adapter is on
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            scanDevice();
        }
    }

    /**
     * Returns -1 when the left row's name is the empty string and 0 otherwise; a null name gets 0.
     * Collections.sort is stable, so rows that compare 0 keep their insertion order.
     */
    private Comparator<String[]> mComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            if ("".equals(lhs[0])) {
                return (-1);
            }
            return (0);
        }
    };

    /**
     * Keeps only the latest RSSI for each name, widened to int; a null name is an allowed HashMap
     * key.
     */
    private void addBluetoothMap(String name, short rssi) {
        if (mBluetoothMap.containsKey(name)) {
            mBluetoothMap.remove(name);
            mBluetoothMap.put(name, (int) rssi);
        } else {
            mBluetoothMap.put(name, (int) rssi);
        }
    }

    /**
     * Runs on the caller's thread and sleeps one second between tries, e.g. five rejections give
     * attempts 1 to 5, about four seconds in total, then it gives up silently.
     */
    private void enableBluetooth() {
        mTryToOpenTime++;
        boolean isEnabled = mBluetoothAdapter.enable();
        if (isEnabled) {
            mBluetoothAdapter.startDiscovery();
        } else {
            if (mTryToOpenTime < MAX_TRY_TO_OPEN_TIME) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                enableBluetooth();
            }
        }
    }

    @Override
    public int getTimeout() {
        // Returns 0 to the base class, unlike the 20 used by the other tests here.
        return 0;
    }

    @Override
    public String getName() {
        return "BluetoothRssiTest";
    }

    @Override
    public String getCode() {
        return null;
    }

}
