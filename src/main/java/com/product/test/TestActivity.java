/*
 * Runs the factory test screen. On creation it reads device identity values from TestUtils, shows
 * them in a header, records them in Sysinfo.txt, and loads a TestPlan chosen by Build.MODEL. The
 * plan's test names and fragments are kept here for TitleFragment, which reads them back through
 * getTestItem and getFragments and pairs them by index. Touch input is dropped for one second
 * after every onResume. A battery receiver registered between onResume and onPause recolours the
 * battery row as the level changes, and a bootloader older than the required minimum raises a
 * blocking dialog.
 */
package com.product.test;

import static com.product.test.TestCommon.CURRENT_CHOICE;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_BATTERY_CAPACITY;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_BLUETOOTH_MAC;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_BOARD_ID;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_BOOTLOADER_VERSION;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_ETHERNET_MAC;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_PRODUCTION_NAME;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_PRODUCTION_VERSION;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_PRODUCTON_ID;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_SERIAL_NUMBER;
import static com.product.test.TestCommon.KEY_SYSTEM_INFO_WIFI_MAC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.testcase.ProductTest;
import com.product.test.testcase.TestResult;
import com.product.test.testplan.Tb610n;
import com.product.test.testplan.TestPlan;
import com.product.test.thirdparty.AsyncGetMac;
import com.product.test.thirdparty.SystemInfoActivity;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class TestActivity extends Activity {

    private static final String TAG = TestActivity.class.getSimpleName();
    /**
     * Test pages and their display names. getTestItem and TitleFragment.showDetails pair them by
     * position, so entry i of each list belongs to the same test.
     */
    private List<TestFragment> mTestFragments;
    private List<String> mTestItemNames;
    private List<ProductTest> mProductActivities;
    private List<ProductTest> mPcbaActivities;
    private List<ProductTest> mAssembleActivities;
    private List<ProductTest> mRfTestActivities;

    View systemInfoView;
    TextView mMbsnTextView;
    TextView mWifiMacTextView;
    TextView mBluetoothMacTextView;
    TextView mEthernetMacTextView;
    TextView mVersionTextView;
    TextView mProductIdTextView;
    TextView mSerialNoTextView;
    TextView mCustomerPnTextView;
    TextView mBatteryCapcityTextView;
    TextView mBootloaderVersionTextView;

    TestPlan mPlan;

    /**
     * Cleared on each onResume and set by mTouchRunnable one second later; while it is false,
     * dispatchTouchEvent consumes every touch.
     */
    boolean mEnableTouch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        // The header views exist only after setContentView, so getSystemInfo has to run after it.
        systemInfoView = findViewById(R.id.system_info_layout);
        getSystemInfo(systemInfoView);
        systemInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), SystemInfoActivity.class);
                startActivity(intent);
            }
        });
        // The plan is picked from the device model, and its lists are kept in fields here once and
        // returned unchanged by the getters at the end of the class.
        mPlan = TestPlanFactory.getTestPlan(getBaseContext(), Build.MODEL);
        mTestFragments = mPlan.testFragments();
        mTestItemNames = mPlan.testItem();

        mProductActivities = mPlan.testProductActivities();
        mPcbaActivities = mPlan.testPcbaActivities();
        mAssembleActivities = mPlan.testAssembleActivities();
        // Only the Tb610n plan has RF tests (a config file gives TestPlanFromConfig even on a
        // Tb610n). Otherwise mRfTestActivities stays null, so getRfTestActivitys returns null.
        if (mPlan instanceof Tb610n) {
            mRfTestActivities = ((Tb610n) mPlan).testRfActivities();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so no view in the window receives it.
        if (!mEnableTouch)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Binds the header TextViews, reads the identity map once, and both displays and records it.
     * Unless TestUtils.isEposter() is true, any old Sysinfo.txt under TestResult.RESULT_FOLDER is
     * deleted and a new empty one is created before it is written below.
     */
    private void getSystemInfo(View infoView) {
        mMbsnTextView = (TextView) infoView.findViewById(R.id.system_info_mbsn);
        mProductIdTextView = (TextView) infoView.findViewById(R.id.system_info_product_id);
        mWifiMacTextView = (TextView) infoView.findViewById(R.id.system_info_wifi_mac);
        mBluetoothMacTextView = (TextView) infoView
                .findViewById(R.id.system_info_bluetooth_mac);
        mEthernetMacTextView = (TextView) infoView
                .findViewById(R.id.system_info_ethernet_mac);
        mVersionTextView = (TextView) infoView.findViewById(R.id.system_info_image_version);
        mBootloaderVersionTextView = (TextView) findViewById(R.id.system_info_bootloader_version);
        mBatteryCapcityTextView = (TextView) infoView
                .findViewById(R.id.system_info_battery_capcity);
        mCustomerPnTextView = (TextView) infoView.findViewById(R.id.system_info_customer_pn);
        mSerialNoTextView = (TextView) infoView.findViewById(R.id.system_info_seral);

        HashMap<String, String> infos = TestUtils.getSystemInfo(getBaseContext());
        // An empty map is only logged. Every lookup below then yields null, which appears as the
        // text "null" in the file and in labels built by concatenation.
        if (infos.size() == 0) {
            Log.e(TAG, "get system info error!");
        }
        File infoFile = null;
        if (!TestUtils.isEposter()) {
            infoFile = new File(TestResult.RESULT_FOLDER, "Sysinfo.txt");
            if (infoFile.exists()) {
                infoFile.delete();
            }
            try {
                infoFile.getParentFile().mkdirs();
                infoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Create Sysinfo.txt Error!" + e.getMessage());
            }
        }
        String boardId = infos.get(KEY_SYSTEM_INFO_BOARD_ID);
        String productionId = infos.get(KEY_SYSTEM_INFO_PRODUCTON_ID);
        String wifiMac = infos.get(KEY_SYSTEM_INFO_WIFI_MAC);
        String bluetoothMac = infos.get(KEY_SYSTEM_INFO_BLUETOOTH_MAC);
        String ethernet = infos.get(KEY_SYSTEM_INFO_ETHERNET_MAC);
        String productVersion = infos.get(KEY_SYSTEM_INFO_PRODUCTION_VERSION);
        String batteryCapacity = infos.get(KEY_SYSTEM_INFO_BATTERY_CAPACITY);
        String productionName = infos.get(KEY_SYSTEM_INFO_PRODUCTION_NAME);
        String serialNumber = infos.get(KEY_SYSTEM_INFO_SERIAL_NUMBER);
        String bootlaoderVersion = infos.get(KEY_SYSTEM_INFO_BOOTLOADER_VERSION);
        // The required minimum comes from a system property and defaults to "unknown" when unset,
        // which turns off the comparison below.
        String requestBootlaoderVersionString = SystemProperties.get(
                "ro.sys.request.min_bootloader", "unknown");
        StringBuilder sb = new StringBuilder();

        // Birch devices write "Set KEY=value" lines and hide the bootloader row. Other devices
        // write "Key = value" lines, and their last line has no trailing newline.
        if (!TestUtils.isBirch()) {

            if (TextUtils.isEmpty(boardId)) {
                mMbsnTextView.setVisibility(View.GONE);
            } else {
                mMbsnTextView.setVisibility(View.VISIBLE);
                mMbsnTextView.setText("BoardId:" + boardId);
            }
            // Hidden on non-Birch devices, though its text is still set further down.
            mProductIdTextView.setVisibility(View.GONE);
            // A missing or "unknown" bootloader version hides the row and skips the comparison.
            if (bootlaoderVersion == null || "unknown".equals(bootlaoderVersion)) {
                mBootloaderVersionTextView.setVisibility(View.GONE);
            } else {
                if (!"unknown".equals(requestBootlaoderVersionString)) {
                    // Dot-separated parts compare numerically when both are digits, so "2.10"
                    // is above "2.9".
                    if (compareVersions(bootlaoderVersion, requestBootlaoderVersionString) >= 0) {
                        mBootloaderVersionTextView.setBackgroundColor(Color.GREEN);
                    } else {
                        mBootloaderVersionTextView.setBackgroundColor(Color.RED);
                        // The dialog cannot be cancelled, and the OK handler shows it again unless
                        // OK was pressed three times within 500 ms. Starting from mHits = {0,0,0},
                        // the first two taps leave 0 in mHits[0], which is older than now minus
                        // 500, so the dialog reappears. On the third tap mHits[0] holds the first
                        // tap's time, and the dialog stays closed only if that time is within 500
                        // ms of now.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.bootloader_version_dialog_notice,
                                bootlaoderVersion, requestBootlaoderVersionString));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                                if (mHits[0] < SystemClock.uptimeMillis() - 500) {
                                    builder.show();
                                }
                                return;
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }

                // The text is set whether or not the colour check ran; the background keeps its
                // default when the required minimum is "unknown".
                mBootloaderVersionTextView.setText("Bootload Ver : " + bootlaoderVersion);
            }
            sb.append("BoardID = " + boardId + "\n");
            sb.append("ProductionID = " + productionId + "\n");
            sb.append("ProductionName = " + productionName + "\n");
            sb.append("SerialNumber = " + serialNumber + "\n");
            sb.append("ProductionVersion = " + productVersion + "\n");
            sb.append("BootlaoderVersion = " + bootlaoderVersion + "\n");
            sb.append("WifiMac = " + wifiMac + "\n");
            sb.append("BluetoothMac = " + bluetoothMac + "\n");
            sb.append("BatteryCapacity = " + batteryCapacity);
        } else {
            mBootloaderVersionTextView.setVisibility(View.GONE);
            sb.append("Set MBSN=" + boardId + "\n");
            sb.append("Set ProducID=" + productionId + "\n");
            sb.append("Set WIFIMAC=" + wifiMac + "\n");
            sb.append("Set BTMAC=" + bluetoothMac + "\n");
            sb.append("Set ETHMAC=" + ethernet + "\n");
            sb.append("Set ImageVersion=" + productVersion + "\n");
            sb.append("Set BatteryCapacity=" + batteryCapacity + "\n");
            sb.append("Set CustomerPN=" + productionName + "\n");
            sb.append("Set CustomerSN=" + serialNumber + "\n");
        }
        // infoFile is null in the eposter case, so the write is guarded by the same test that
        // created the file.
        if (!TestUtils.isEposter())
            Utils.writeToFile(infoFile, sb.toString());

        mProductIdTextView.setText("ProductID : " + productionId);
        // With no Wi-Fi MAC in the map, it is fetched through AsyncGetMac, whose getText here
        // retries while the result is null: one call plus up to ten retries, eleven in all, after
        // which null is returned. The label prefix on this path ("WIFIMAC : ") differs from the
        // map path ("WifiMAC : ").
        if (TextUtils.isEmpty(wifiMac)) {
            AsyncGetMac wifiMacTask = new AsyncGetMac(mWifiMacTextView, "WIFIMAC : ") {
                @Override
                public String getText() {
                    String mac = TestUtils.getWifiMac(getBaseContext());
                    int count = 0;
                    while (mac == null && count < 10) {
                        mac = TestUtils.getWifiMac(getBaseContext());
                        count++;
                    }
                    return mac;
                }
            };
            wifiMacTask.execute();
        } else {
            mWifiMacTextView.setText("WifiMAC : " + wifiMac);
        }

        // Uses the same retry scheme as the Wi-Fi MAC, with TestUtils.getBluetoothMac and up to
        // eleven calls.
        if (TextUtils.isEmpty(bluetoothMac)) {
            AsyncGetMac bluetoothMacTask = new AsyncGetMac(
                    mBluetoothMacTextView, "BTMAC : ") {
                @Override
                public String getText() {
                    String mac = TestUtils.getBluetoothMac();
                    int count = 0;
                    while (mac == null && count < 10) {
                        mac = TestUtils.getBluetoothMac();
                        count++;
                    }
                    return mac;
                }
            };
            bluetoothMacTask.execute();
        } else {
            mBluetoothMacTextView.setText("BTMAC : " + bluetoothMac);
        }
        // The Ethernet row is shown only when TestUtils.hasEthernet(), and its value comes from
        // the map with no fallback lookup.
        if (TestUtils.hasEthernet()) {
            mEthernetMacTextView.setVisibility(View.VISIBLE);
            mEthernetMacTextView.setText("EthMac : " + ethernet);
        } else {
            mEthernetMacTextView.setVisibility(View.GONE);
        }
        // Joins productVersion and Utils.getSumdata with " # " only when the latter is not blank.
        // For example, "1.0" and "ab" give "Version : 1.0 # ab", while a blank sumdata gives
        // "Version : 1.0".
        String sumdata = Utils.getSumdata();
        String ver = productVersion
                + (Utils.isBlank(sumdata) ? "" : " # " + sumdata);
        mVersionTextView.setText("Version : " + ver);
        // This first text is overwritten by mBatteryReceiver once a battery broadcast arrives.
        if (!TestUtils.hasBattery()) {
            mBatteryCapcityTextView.setVisibility(View.GONE);
        } else {
            mBatteryCapcityTextView.setText("Battery Capacity : " + batteryCapacity + "%");
        }
        mCustomerPnTextView.setText((TestUtils.isBirch() ? "PN : " : "Device : ")
                + productionName);
        mSerialNoTextView.setText("SN : " + serialNumber);
    }

    /**
     * Posted from onResume with a one-second delay to lift the touch block.
     */
    Runnable mTouchRunnable = new Runnable() {

        @Override
        public void run() {
            mEnableTouch = true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mEnableTouch = false;
        // The no-argument Handler binds to the looper of the thread calling onResume, so run
        // executes on the main thread.
        new Handler().postDelayed(mTouchRunnable, 1000);
        // Registered here and unregistered in onPause, so the receiver only runs while the
        // activity is in the foreground and each register has one matching unregister.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mBatteryReceiver);
    }

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The raw "level" extra is used with a default of 0 and is not scaled by "scale".
                // Levels 45 through 60 inclusive are green, so 50 is green, while 44, 61 or a
                // missing extra (0) are red.
                int level = intent.getIntExtra("level", 0);
                if (level >= 45 && level <= 60) {
                    mBatteryCapcityTextView.setTextColor(Color.GREEN);
                } else {
                    mBatteryCapcityTextView.setTextColor(Color.RED);
                }
                mBatteryCapcityTextView.setText("Battery Capacity:" + level + "%");
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    int count = 0;
    /**
     * Uptimes of the last three OK taps on the bootloader dialog, oldest first. The array is
     * shared across every re-show and never reset.
     */
    long[] mHits = new long[3];

    /**
     * Test item list with one row per name from getTestItem and the selected row in grey. Picking
     * a row puts the TestFragment at the same index into R.id.details.
     */
    public static class TitleFragment extends ListFragment {
        /**
         * Index of the selected row. It is -1 until the first selection, so the first showDetails
         * call always passes its change check.
         */
        int mCurCheckIndex = -1;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);
            setListAdapter(new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, ((TestActivity) getActivity())
                            .getTestItem()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    row.setBackgroundColor(position == mCurCheckIndex ? Color.GRAY
                            : Color.TRANSPARENT);
                    return row;
                }
            });
            // A saved index of -1 (nothing selected before saving) and a fresh start both become
            // 0, so the first item opens by default.
            int index = -1;
            if (savedInstanceState != null) {
                index = savedInstanceState.getInt(CURRENT_CHOICE, 0);
            }
            if (index == -1) {
                index = 0;
            }
            getListView().setItemsCanFocus(true);
            // The row view here is newly built by the adapter, not a laid-out list child, so its
            // grey background may not appear in the list.
            // A config that yields no stage leaves the list empty, with nothing to show.
            if (!getListAdapter().isEmpty()) {
                showDetails(getListView(), getListAdapter().getView(index, null, null), index);
            }
            // The list divider is replaced with a bitmap decoded from the platform
            // divider_horizontal_bright drawable.
            Resources res = getActivity().getResources();
            Bitmap bmp = BitmapFactory.decodeResource(res,
                    android.R.drawable.divider_horizontal_bright);

            BitmapDrawable bd = new BitmapDrawable(res, bmp);
            getListView().setDivider(bd);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved under CURRENT_CHOICE and read back in onActivityCreated when the fragment is
            // recreated.
            outState.putInt(CURRENT_CHOICE, mCurCheckIndex);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            showDetails(l, v, position);
        }

        public int getSelecrIndex() {
            return mCurCheckIndex;
        }

        /**
         * Helper function to show the details of a selected item by
         * displaying its fragment in-place in the current UI.
         */
        private void showDetails(ListView listView, View view, int index) {
            // Nothing happens when index is already selected. Otherwise the previous row loses its
            // grey, the new row is greyed and checked, and R.id.details gets the fragment at the
            // same index from getFragments.
            if (mCurCheckIndex != index) {
                // getChildAt takes a position relative to the first visible row and returns null
                // for rows off screen or for the starting -1, hence the null check.
                View v1 = listView.getChildAt(mCurCheckIndex - listView.getFirstVisiblePosition());
                if (v1 != null) {
                    v1.setBackgroundColor(Color.TRANSPARENT);
                }
                if (view != null)
                    view.setBackgroundColor(Color.GRAY);

                mCurCheckIndex = index;
                listView.setItemChecked(index, true);
                TestFragment fragment = ((TestActivity) getActivity()).getFragments()
                        .get(index);
                // commit() schedules the transaction on the FragmentManager, so the swap takes
                // effect after this method returns.
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        }
    }

    /**
     * Compares dot-separated versions part by part. Parts that are both all digits compare as
     * BigInteger, so long numbers cannot overflow, and any other pair compares as strings by
     * character code. When the shared parts are equal, the version with more parts is larger:
     * "1.2.0" against "1.2" gives 1, and "1.b" against "1.a" gives a positive value. Callers
     * should use only the sign.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c = (pa[i].matches("\\d+") && pb[i].matches("\\d+"))
                    ? new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]))
                    : pa[i].compareTo(pb[i]);
            if (c != 0) {
                return c;
            }
        }
        return pa.length - pb.length;
    }

    public String[] getTestItem() {
        // The array is sized by the fragment count rather than the name count, so the two lists
        // are expected to be the same length.
        return mTestItemNames.toArray(new String[mTestFragments.size()]);
    }

    public List<TestFragment> getFragments() {
        return mTestFragments;
    }

    public List<ProductTest> getProductActivitys() {
        return mProductActivities;
    }

    public List<ProductTest> getAssembleActivities() {
        return mAssembleActivities;
    }

    public List<ProductTest> getPcbaActivitys() {
        return mPcbaActivities;
    }

    /**
     * Returns null unless the plan is a Tb610n, so callers must handle null.
     */
    public List<ProductTest> getRfTestActivitys() {
        return mRfTestActivities;
    }
}
