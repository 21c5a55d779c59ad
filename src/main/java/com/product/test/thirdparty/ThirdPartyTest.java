/*
 * Builds a list screen of device tests and launches the activity behind the tapped entry. The
 * titles in mTestList and the intents in mIntents are paired by index into mMap when the view is
 * created. Entries are then dropped according to TestUtils device checks, and the remaining map
 * keys become the list rows. A tap takes the intent at the same position in the map's values,
 * relying on an unchanged HashMap giving keySet and values in the same order.
 */
package com.product.test.thirdparty;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.product.test.R;
import com.product.test.TestFragment;
import com.product.test.TestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThirdPartyTest extends TestFragment {
    private static final String CHARGING_CONTORL = "Charging Contorl";
    private static final String IMEI = "Get Imei";
    private static final String TEM_MONITOR = "Temperature Monitor";
    private static final String COPY_FILE = "Copy File";
    private static final String CHECK_COPY_STATUS = "Check Copy Status";
    private static final String CHECK_FILE = "Check Files";
    private static final String CHECK_APK = "Check Kizipad apks";
    private static final String BREATH_LIGHT = "Breath Light";
    private static final String SYSTEM_INFO = "System Info";
    private static final String LCD_BRIGHTNESS = "LCD Brightness Burnin";

    View mContentView;
    ListView mListView;
    ArrayList< String> mTestNameList = new ArrayList< String>();

    /**
     * Must keep the same length and order as mIntents, since onCreateView pairs element i of each
     * array.
     */
    String[] mTestList = { CHARGING_CONTORL, IMEI, TEM_MONITOR,
            COPY_FILE, CHECK_COPY_STATUS, CHECK_FILE, CHECK_APK,
            BREATH_LIGHT, SYSTEM_INFO, LCD_BRIGHTNESS, };

    /**
     * Built during field initialization. COPY_FILE and CHECK_COPY_STATUS both open
     * CopyFileActivity and differ only by the auto extra.
     */
    Intent[] mIntents = { makeIntent(ChargingControlActivity.class),
            makeIntent(GetPhoneImei.class), makeIntent(TempMonitor.class),
            getCopyIntent(), getCheckCopyStatusIntent(),
            makeIntent(CheckFileIntegrityActivity.class),
            makeIntent(CheckKizipadApps.class),
            makeIntent(BreathLight.class),
            makeIntent(SystemInfoActivity.class),
            makeIntent(LcdBrightnessTest.class), };

    Map<String, Intent> mMap = new HashMap<String, Intent>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across calls, so returning to this fragment reuses it instead
        // of inflating it again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.third_party_test, null);
        }
        // Running this again on a later onCreateView is harmless: put overwrites the same keys,
        // and the removals below are applied again.
        for (int i = 0; i < mTestList.length; i++) {
            mMap.put(mTestList[i], mIntents[i]);
        }
        if (!TestUtils.hasChargingContrl()) {
            mMap.remove(CHARGING_CONTORL);
        }
        if (TestUtils.isWifiOnly(getActivity())) {
            mMap.remove(IMEI);
        }
        if (!TestUtils.hasTemMonitor()) {
            mMap.remove(TEM_MONITOR);
        }
        if (!TestUtils.isShowCopyFile()) {
            mMap.remove(COPY_FILE);
            mMap.remove(CHECK_COPY_STATUS);
        } 
            mMap.remove(CHECK_FILE);
        if (!TestUtils.isKziPad()) {
            mMap.remove(CHECK_APK);
        }
        if (!TestUtils.hasBreathLight()) {
            mMap.remove(BREATH_LIGHT);
        }
        mListView = (ListView) mContentView.findViewById(R.id.list);
        // Rows appear in the HashMap's iteration order, not in mTestList order. Row positions
        // match intents only because getData and startThirdPartyTest read the same unchanged map.
        mListView.setAdapter(new ArrayAdapter(getActivity(),
                android.R.layout.simple_expandable_list_item_1, getData()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                    View view, int position, long id) {
                startThirdPartyTest(position);

            }
        });
        return mContentView;
    }

    private String[] getData() {
        // When every entry has been removed, the array and therefore the list are empty.
        String[] titelStrings = mMap.keySet().toArray(
                new String[mMap.size()]);
        return titelStrings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void startThirdPartyTest(int position) {
        // Indexes the values in the same iteration order as getData's keys, so the third row's
        // title and intents[2] come from the same map entry.
        Intent[] intents = mMap.values().toArray(new Intent[mMap.size()]);
        try {
            // Launch failures, such as a missing activity, are caught and ignored, and the list
            // stays on screen.
            startActivity(intents[position]);
        } catch (Exception e) {

        }
    }

    private Intent makeIntent(String component) {
        Intent intent = new Intent();
        intent.setComponent(parseCmp(component));
        return intent;
    }

    private Intent makeIntent(Class<?> cls) {
        Intent intent = new Intent();
        // An explicit component in the com.product.test package, so only a class in that package
        // resolves.
        intent.setClassName("com.product.test", cls.getName());

        return intent;
    }

    private Intent getCheckCopyStatusIntent() {
        Intent intent = new Intent();
        intent.putExtra("auto", true);
        // The auto extra is the only difference from getCopyIntent; both target CopyFileActivity.
        intent.setClassName("com.product.test", CopyFileActivity.class.getName());
        return intent;
    }

    private Intent getCopyIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.product.test", CopyFileActivity.class.getName());
        return intent;
    }

    private ComponentName parseCmp(String componment) {
        // For "com.a/.Main", pkg becomes "com.a" and cls becomes "com.a.Main", because removing
        // the slash joins the package to the relative class name.
        String pkg = componment.split("/")[0];
        String cls = componment.replace("/", "");
        ComponentName component = new ComponentName(pkg, cls);
        return component;
    }

    @Override
    public String getName() {
        // Title this fragment reports through TestFragment.
        return "Other Test";
    }
}
