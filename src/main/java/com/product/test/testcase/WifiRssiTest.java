/*
 * Shows live Wi-Fi scan results as a sorted list and keeps scanning while the activity is resumed.
 * onCreate starts the first scan, or turns Wi-Fi on so that the enabled-state broadcast starts it.
 * The receiver, registered in onResume and removed in onPause, passes both broadcast types to
 * handleIntent. Each set of scan results is rebuilt into mScanArrayList, sorted by mComparator,
 * and passed to a ResultAdapter that is created once. A new scan then starts, so results keep
 * arriving in a loop.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.product.test.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans continuously and lists the access points found with their RSSI, strongest first, one row
 * per access point. It shows values only: it never passes or fails.
 */
public class WifiRssiTest extends ProductTest {
    private final static String TAG = WifiRssiTest.class.getSimpleName();

    private ListView mListView;
    private ResultAdapter mAdapter;

    WifiManager mWifiManager;

    /**
     * Each row is {SSID, BSSID, level as a decimal string}; mComparator parses index 2, and this
     * same list object is what the adapter is given.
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

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // With no manager no scan is started, so the list stays empty.
        if (mWifiManager == null) {
            Log.e(TAG, "get wifi manager return null");
            return;
        }

        // When Wi-Fi is off the first scan starts on the enabled state broadcast.
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.startScan();
        } else {
            mWifiManager.setWifiEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Only the enabled state starts a scan; a broadcast missing the extra reads as
        // WIFI_STATE_UNKNOWN and is ignored.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
            mWifiManager.startScan();
        }

        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // Each scan replaces the rows with what the scan saw.
            List<ScanResult> results = mWifiManager.getScanResults();
            // Cleared even when getScanResults returns null, so an empty result leaves an empty
            // list.
            mScanArrayList.clear();
            if (results != null) {
                for (ScanResult result : results) {
                    mScanArrayList.add(new String[] {
                            result.SSID, result.BSSID, String.valueOf(result.level)
                    });
                }
            }
            // Sorts the shared list in place before the adapter is given it.
            Collections.sort(mScanArrayList, mComparator);
            // The adapter is built on the first results; later scans reuse it and only call
            // setList.
            if (mAdapter == null) {
                mAdapter = new ResultAdapter(getBaseContext(), mScanArrayList);
                mListView.setAdapter(mAdapter);
            }
            mAdapter.setList(mScanArrayList);

            // scan end, scan again
            mWifiManager.startScan();
        }
    }

    /**
     * Strongest signal first.
     */
    private Comparator<String[]> mComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            // Subtracting the levels puts higher values first, for example lhs -40 and rhs -70
            // give -70 - (-40) = -30, so -40 sorts ahead.
            return Integer.parseInt(rhs[2]) - Integer.parseInt(lhs[2]);
        }
    };

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "WifiRssiTest";
    }

    @Override
    public String getCode() {
        return null;
    }

}
