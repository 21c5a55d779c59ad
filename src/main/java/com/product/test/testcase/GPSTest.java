/*
 * Runs a GPS factory check as an Android activity: it turns on the GPS provider, wipes stored
 * aiding data, then listens for satellite status and location fixes while a one-second handler
 * tick judges the outcome. Limits for fix time, per-satellite SNR, satellite count and an expected
 * position come from intent extras or else from TestConfig, and a zero limit waives the matching
 * check. The status listener records time to first fix and refills a shared satellite list, the
 * list adapter keeps the peak SNR per PRN, and the tick calls compare() until all checks pass or
 * the tick count reaches mTimeout. With the test_enable extra, onCreate also polls a native chip
 * state and writes a pass or fail entry to the enable log.
 */
package com.product.test.testcase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestConfig;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GPSTest extends ProductTest {
    protected static final String TAG = "TestGPS";
    private static final String EXTRA_FIX_TIME = "fix_time";
    private static final String EXTRA_SNR_LEVEL = "snr";
    private static final String EXTRA_SATELLITES_NUMBER = "num";
    private static final String EXTRA_LONGITUDE = "lng";
    private static final String EXTRA_LATITUDE = "lat";
    private static final String EXTRA_DELTA = "delta";

    /**
     * Static counter raised each time a chip-state poll gives up after five tries; being static,
     * it persists across activity instances in the same process.
     */
    static int test = 0;

    Location location;
    /**
     * Expected position from the intent or config; when both are 0 and mDelta is 0 the position
     * check is waived.
     */
    double latitude;
    double longitude;
    /**
     * Latest fix as reported by the location listener, compared against the expected position.
     */
    double mLatitude;
    double mLongitude;
    /**
     * Time to first fix in milliseconds, taken from GpsStatus when the first fix event arrives.
     */
    protected int costTime;
    ListView mListView;
    SatelliteAdapter mAdapter;
    TextView timeTextView;
    TextView textView;
    LinearLayout mLayout;
    GpsSatelliteCharView mCharView;
    GpsStatus gpsStatus;
    Iterable<GpsSatellite> gpsSatellites;
    StringBuffer values = new StringBuffer();
    /**
     * Filled in place by updateGpsStatus and shared by reference with SatelliteAdapter, so the
     * adapter only needs notifyDataSetChanged after a refill.
     */
    ArrayList<GpsSatellite> gpsSatellitesList = new ArrayList<GpsSatellite>();
    Handler mHandler = new Handler();

    /**
     * Counted in handler ticks of about one second each; the runnable fails the test once its tick
     * count reaches this.
     */
    private int mTimeout = 60;// GPS 测试时间

    private int locationTime = 60;// 定位时间

    private int satelliteNumber = 4; // 卫星个数

    /**
     * Number of satellites in the latest status report; compare() keeps the larger of this and the
     * list size.
     */
    private int satelliteCount = 0;

    /**
     * A satellite counts as strong only when its SNR is strictly above this value; it also sets
     * the chart threshold and row colour.
     */
    private int passSnr = 38;

    LocationManager locationManager;

    /**
     * When true, the tick skips compare(), so the SNR and satellite checks are never evaluated.
     */
    boolean isConstantMode = false;

    boolean isTestEnableMode = false;

    /**
     * Set once the first fix arrives within locationTime seconds, or up front when locationTime is
     * 0.
     */
    private boolean timePass = false;

    private Map<Integer, Float> gpsMap = new HashMap<Integer, Float>();
    /**
     * Peak SNR seen per PRN, updated by SatelliteAdapter.getView as rows are drawn.
     */
    private Map<Integer, Float> passMap = new HashMap<Integer, Float>();
    /**
     * Allowed distance, in the same degree units as latitude and longitude, between the fix and
     * the expected position.
     */
    double mDelta = 1;

    /**
     * Text appended to the result message; stays at its default until the first location update
     * arrives.
     */
    String lnglatDetail = "not location!";

    private Resources res;
    PowerManager.WakeLock mLock;
    TestCommon.TEST_TYPE mType;

    private final LocationListener listener = new LocationListener() {

        public void onLocationChanged(Location location) {
            mLongitude = location.getLongitude();
            mLatitude = location.getLatitude();
            // The check passes when the preset is fully zeroed or the fix lies within mDelta; for
            // example a preset of (120.0, 30.0) and a fix of (120.003, 30.004) give a distance of
            // 0.005, which passes for mDelta 1.
            isLonLatPass = (latitude == 0 && longitude == 0 && mDelta == 0)
                    || comparaLngLat(mLongitude, mLatitude, longitude, latitude, mDelta);
            lnglatDetail = (isLonLatPass ? "####Pass####" : "####Fail####")
                    + "Preset longitude and latitude is [ " + longitude + ","
                    + latitude + "],location is [ " + mLongitude + "," + mLatitude
                    + "].";
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    boolean isInjudge = false;

    /**
     * Same five-try chip-state poll as testGpsEnable, written as a Runnable so it can run off the
     * calling thread.
     */
    Runnable judgeEnableRunnable = new Runnable() {

        @Override
        public void run() {
            int chipState = -1;
            int testLoop = 0;

            // Polls at most five times, 500 ms apart, stopping at the first 0 reading, which
            // counts as a ready chip.
            while ((testLoop < 5) && (chipState != 0)) {

                testLoop++;

                chipState = get_gps_chip_state();

                if (chipState == 0) {
                    writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt",
                            "CPUID:"
                                    + TestUtils.getCpuId()
                                    + "\n" + "Result:Pass\n"
                                    + "Detail:GPS enable test is OK.", false);
                    testPass("GPS enable test is OK.");

                    return;

                }

                Log.e(TAG, "get_gps_chip_state = " + chipState);
                Utils.sleep(500);
            }
            test++;
            writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt",
                    "CPUID:" + TestUtils.getCpuId() + "\n"
                            + "Result:Fail\n"
                            + "Detail:GPS enable test is not ok", false);
            testFail("GPS enable test is not ok");

            return;
        }
    };

    /**
     * Drives the time check on first fix and refreshes the satellite list on each satellite status
     * event.
     */
    private GpsStatus.Listener statusListener = new GpsStatus.Listener() {

        @Override
        public void onGpsStatusChanged(int event) {
            // Reads a fresh GpsStatus on every event so that the time-to-first-fix value and the
            // satellite iteration both see current data.
            gpsStatus = locationManager.getGpsStatus(null);
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.v(TAG, "GPS is usable");
                    costTime = gpsStatus.getTimeToFirstFix();
                    Log.i(TAG, "GPS \ufffd\ufffd\u04bb\ufffd\u03bf\ufffd\ufffd\ufffd  " + costTime);
                    // For example a first fix after 25300 ms with locationTime 60 passes, since
                    // 25300 is below 60000, and stores "25 s" because the integer division drops
                    // the fraction.
                    if (costTime < locationTime * 1000) {
                        timeTextView.setBackgroundColor(android.graphics.Color.GREEN);
                        timePass = true;
                        storegTestTime(costTime / 1000 + " s");
                    } else {
                        timeTextView.setBackgroundColor(android.graphics.Color.RED);
                        storegTestTime("timeout");
                    }

                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    updateGpsStatus();
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "GPS_EVENT_STARTED");
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:

                    Log.i(TAG, "GPS_EVENT_STOPPED");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sets up the provider, wake lock, limits and views; the order matters because limits from
     * extras suppress the config read and zero limits are waived only after that read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Intent intent = this.getIntent();
        if (intent.hasExtra("test_enable")) {
            isTestEnableMode = intent.getBooleanExtra("test_enable", false);
        }
        PowerManager manager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A full, non-reference-counted wake lock keeps the screen and CPU on during the test; a
        // single release in onDestroy frees it however often it was acquired.
        mLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "GPSTest");
        mLock.setReferenceCounted(false);
        mLock.acquire();
        if (locationManager == null) {
            if (isTestEnableMode)
                writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt",
                        "CPUID:" + TestUtils.getCpuId() + "\n"
                                + "Result:Fail\n"
                                + "Detail:get LocationManager fail!", false);

            this.testFail("get LocationManager fail!");
        }
        // In enable mode the chip poll runs synchronously here, blocking onCreate for up to about
        // 2.5 seconds when the chip never reports ready.
        if (isTestEnableMode) {
            isInjudge = true;
            testGpsEnable();
        }

        // Tries up to five times, 500 ms apart, to switch on assisted GPS and the GPS provider
        // through secure settings, rechecking the provider after each try.
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        int tryEnableCount = 0;
        while ((tryEnableCount < 5) && !gpsEnable) {
            Toast.makeText(this, "GPS is not open,Please open it!",
                    Toast.LENGTH_SHORT).show();
            try {
                Settings.Secure.putInt(getContentResolver(), Settings.Global.ASSISTED_GPS_ENABLED,
                        1);
                Settings.Secure.getInt(getContentResolver(),
                        Settings.Global.ASSISTED_GPS_ENABLED);
                Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                        LocationManager.GPS_PROVIDER, true);
                Thread.sleep(500);
                tryEnableCount++;
                Settings.Secure.getInt(getContentResolver(),
                        Settings.Global.ASSISTED_GPS_ENABLED);
                gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.e(TAG, "enable try : " + tryEnableCount + "  open success : "
                        + gpsEnable);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Fails only when all five tries ran and the provider is still off; the enable log gets a
        // matching entry in enable mode.
        if (tryEnableCount >= 5 && !gpsEnable) {
            if (isTestEnableMode)
                writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt",
                        "CPUID:" + TestUtils.getCpuId() + "\n"
                                + "Result:Fail\n"
                                + "Detail:open GPS fail!", false);
            testFail("open GPS fail");
        }

        locationManager.addGpsStatusListener(statusListener);

        if (intent.hasExtra("test_type")) {
            mType = (TestCommon.TEST_TYPE) intent
                    .getExtra("test_type", TestCommon.TEST_TYPE.NONE);
        }

        res = this.getResources();
        // Config is read only outside enable mode and only when no limit extra is present; any
        // single extra keeps the defaults for all the limits it does not set.
        boolean readConfig = !isTestEnableMode;
        if (intent.hasExtra(EXTRA_FIX_TIME)) {
            locationTime = intent.getIntExtra(EXTRA_FIX_TIME, locationTime);
            // With an explicit fix time the overall timeout is one tick longer, so a fix_time of
            // 30 fails the run at tick 31.
            mTimeout = locationTime + 1;
            readConfig = false;
        }
        if (intent.hasExtra(EXTRA_SNR_LEVEL)) {
            passSnr = intent.getIntExtra(EXTRA_SNR_LEVEL, passSnr);
            readConfig = false;
        }
        if (intent.hasExtra(EXTRA_SATELLITES_NUMBER)) {
            satelliteNumber = intent.getIntExtra(EXTRA_SATELLITES_NUMBER, 0);
            readConfig = false;
        }
        if (intent.hasExtra(EXTRA_LONGITUDE)) {
            longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, longitude);
            readConfig = false;
        }
        if (intent.hasExtra(EXTRA_LATITUDE)) {
            latitude = intent.getDoubleExtra(EXTRA_LATITUDE, latitude);
            readConfig = false;
        }
        if (intent.hasExtra(EXTRA_DELTA)) {
            mDelta = intent.getDoubleExtra(EXTRA_DELTA, mDelta);
            readConfig = false;
        }

        setContentView(R.layout.gps_test_layout);
        timeTextView = (TextView) this.findViewById(R.id.time);

        mListView = (ListView) this.findViewById(R.id.satelite_info_list);
        mLayout = (LinearLayout) this.findViewById(R.id.add_view);
        mCharView = new GpsSatelliteCharView(this);
        mLayout.addView(mCharView);
        // The chart threshold is taken from passSnr as it stands here, before readConfig may
        // change it.
        mCharView.setThreshold(passSnr);
        if (readConfig)
            this.readConfig();
        // Zero limits waive their checks: no satellite count is required, no fix time is enforced,
        // and an all-zero position with zero delta always passes.
        if (satelliteNumber == 0)
            satelliteCountPass = true;
        if (locationTime == 0)
            timePass = true;
        if (latitude == 0 && longitude == 0 && mDelta == 0)
            isLonLatPass = true;
        locationManager.addGpsStatusListener(statusListener);
    }

    /**
     * Polls the native chip state up to five times, writing a pass or fail line with the CPU id to
     * the enable log and reporting the result through testPass or testFail.
     */
    private void testGpsEnable() {
        int chipState = -1;
        int testLoop = 0;

        while ((testLoop < 5) && (chipState != 0)) {

            testLoop++;

            chipState = get_gps_chip_state();

            if (chipState == 0) {
                writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt",
                        "CPUID:"
                                + TestUtils.getCpuId()
                                + "\n" + "Result:Pass\n"
                                + "Detail:GPS enable test is OK.", false);
                testPass("GPS enable test is OK.");

                return;

            }

            Log.e(TAG, "get_gps_chip_state = " + chipState);
            Utils.sleep(500);
        }
        test++;
        writeTestLog(TestResult.RESULT_FOLDER + "/gps_enable_test.txt", "CPUID:"
                + TestUtils.getCpuId() + "\n" + "Result:Fail\n"
                + "Detail:GPS enable test is not ok", false);
        testFail("GPS enable test is not ok");

        return;

    }

    /**
     * Stores the satellite PRN:SNR string under a key chosen by test type; with no test type
     * nothing is stored.
     */
    private void storegTestVlue(String value) {
        if (mType != null) {
            String key = null;
            switch (mType) {
                case PCBA:
                    key = "pcaba_gps_value";
                    break;
                case PRODUCTION:
                    key = "product_gps_value";
                default:
                    break;
            }
            ProductUtils.putStringIntoPreference(this.getBaseContext(), key, value);
        }
    }

    /**
     * Stores the fix time or "timeout" under a key chosen by test type; with no test type nothing
     * is stored.
     */
    private void storegTestTime(String value) {
        String key = null;
        if (mType == null) {
            return;
        }
        switch (mType) {
            case PCBA:
                key = "pcaba_gps_time";
                break;
            case PRODUCTION:
                key = "product_gps_time";
            default:
                break;
        }
        ProductUtils.putStringIntoPreference(this.getBaseContext(), key, value);
    }

    /**
     * Location updates are requested with zero interval and distance so every fix reaches the
     * listener; aiding data is wiped before the first tick is posted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                listener);
        cleanGpsData();
        mHandler.post(runnable);
    }

    /**
     * Stopping updates and the tick here pauses the run; the tick count is not reset, so a resumed
     * run keeps counting toward mTimeout.
     */
    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(listener);
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Removes the status listener, wipes aiding data again, and releases the wake lock only if it
     * is still held.
     */
    @Override
    protected void onDestroy() {
        locationManager.removeGpsStatusListener(statusListener);
        cleanGpsData();
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
        }
        super.onDestroy();
    }

    /**
     * Clears stored GPS data so the next fix starts without prior help, either by starting the
     * gps_file service on isW1011a devices or by deleting every file in the GPS data directory.
     */
    private void cleanGpsData() {
        if (TestUtils.isW1011a()) {
            try {
                Process process = Runtime.getRuntime().exec(
                        "setprop ctl.start gps_file");
                process.waitFor();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File dir = new File(TestUtils.getGpsDataPath());
                File files[] = dir.listFiles();
                Log.i(TAG, "delete GPS data files in :" + dir.getAbsolutePath());
                if (dir.exists() && files.length > 0) {

                    for (File f : files) {
                        Log.i(TAG, "*******" + f.getName() + " delete :"
                                + f.delete());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Asks the GPS provider through delete_aiding_data to drop ephemeris, position, time,
        // almanac, ionosphere and satellite direction data; a failure is only logged.
        Bundle extra = new Bundle();
        extra.putBoolean("ephemeris", true);
        extra.putBoolean("position", true);
        extra.putBoolean("time", true);
        extra.putBoolean("almanac", true);
        extra.putBoolean("iono", true);
        extra.putBoolean("svdir", true);
        try {
            locationManager.sendExtraCommand("gps", "delete_aiding_data", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the limits from the GPS config map; a missing file or config error is logged and
     * the current limits stay in place.
     */
    private void readConfig() {

        try {
            HashMap<String, Object> map = TestConfig.getGpsConfig();
            passSnr = (Integer) map.get("snr");
            satelliteNumber = (Integer) map.get("satellie_number");
            latitude = (Float) map.get("location.lat");
            longitude = (Float) map.get("location.lng");
            mDelta = (Float) map.get("location.delta");
            locationTime = (Integer) map.get("fix_time");
            // With a nonzero fix time, the overall timeout is set five ticks beyond the fix time.
            if (locationTime != 0)
                mTimeout = locationTime + 5;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }

    }

    /**
     * Orders satellites by ascending PRN so the list rows keep a stable order between updates.
     */
    Comparator<GpsSatellite> mComparator = new Comparator<GpsSatellite>() {

        @Override
        public int compare(GpsSatellite lhs, GpsSatellite rhs) {
            return lhs.getPrn() - rhs.getPrn();
        }
    };

    /**
     * Rebuilds the shared satellite list from the latest status, hands it to the chart, then sorts
     * it and creates or refreshes the list adapter.
     */
    protected void updateGpsStatus() {

        gpsSatellites = gpsStatus.getSatellites();
        Iterator<GpsSatellite> satellites = gpsSatellites.iterator();
        int count = 0;
        if (gpsSatellitesList != null)
            gpsSatellitesList.clear();

        while (satellites.hasNext()) {
            GpsSatellite satellite = satellites.next();
            gpsSatellitesList.add(satellite);
            count++;
        }
        mCharView.setData(gpsSatellitesList);
        satelliteCount = count;
        Collections.sort(gpsSatellitesList, mComparator);
        // The adapter is created on the first update only; later updates reuse it because it holds
        // the same list object.
        if (mAdapter == null) {
            mAdapter = new SatelliteAdapter(this, gpsSatellitesList);
            mListView.setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();

    }

    /**
     * Tick counter shared by the timer runnable; it rises by one per tick and is compared against
     * mTimeout.
     */
    int count = 0;

    /**
     * Runs about once a second from onResume until a result is set, checking the signal limits and
     * deciding pass, timeout or another tick.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Signal checks run only while testFail is still true, so once compare() clears it the
            // SNR result is kept.
            if (!isConstantMode && testFail) {
                compare();
            }
            // Passing needs all three flags at once: fix time, position and signal strength.
            if (timePass && isLonLatPass && !testFail) {
                mHandler.removeCallbacks(this);
                setTestResult("GPS location time is " + costTime + " ms.\n"
                        + lnglatDetail + "\n", true);
                return;
            } else if (count >= mTimeout) {
                mHandler.removeCallbacks(this);
                String resultMsg = timePass ? lnglatDetail + "\n"
                        : "Location time out! Location time is " + locationTime
                                + "s.\n" + lnglatDetail + "\n" + salelliteDetail
                                + "\n" + snrDetail;
                setTestResult(resultMsg, false);
                return;
            }

            if (timePass) {
                timeTextView.setText("GPS location time " + costTime / 1000
                        + " s\t\t\t\tTime " + count++ + " s");
            } else {
                timeTextView.setText("Time " + count++ + "s");
            }

            // Reposts itself one second later; removeCallbacks in onPause or a final result stops
            // the chain.
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Starts true so the tick keeps calling compare() until the signal limits are met.
     */
    boolean testFail = true;

    boolean satelliteCountPass = false;
    boolean isLonLatPass;
    String snrDetail = null;
    String salelliteDetail = null;

    /**
     * Builds a report line for each PRN in gpsMap, comparing its required SNR with the peak SNR
     * recorded in passMap.
     */
    String compareMap() {
        Iterator iterator = gpsMap.entrySet().iterator();
        StringBuffer buffer = new StringBuffer();
        testFail = true;
        while (iterator.hasNext()) {
            Map.Entry<Integer, Float> entry = (Map.Entry<Integer, Float>) iterator
                    .next();
            int key = entry.getKey();
            float value = entry.getValue();
            if (passMap.containsKey(key)) {
                float val = passMap.get(key);
                buffer.append("Prn:" + key + "    Snr:" + val + "dBm\n");

                if (val < value) {
                    testFail = true;
                    buffer.append(String.format(res.getString(R.string.signal_too_low),
                            key, val, value)
                            + "\n");
                } else {
                    buffer.append(String.format(res.getString(R.string.signal_highter),
                            key, val, value)
                            + "\n");
                }

            } else {
                testFail = false;
                buffer.append("Prn:" + key + " counldn't find!" + "\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Checks satellite count and strong-signal count against the limits and fills the detail
     * strings used in the timeout message.
     */
    void compare() {
        int size = gpsSatellitesList.size();
        // Keeping the maximum means a later report with fewer satellites does not undo a count
        // already reached.
        satelliteCount = Math.max(satelliteCount, size);
        if (satelliteCount >= satelliteNumber)
            satelliteCountPass = true;
        Log.i(TAG, "====satelliteCount = " + satelliteCount + "  satelliteNumber= "
                + satelliteNumber);

        int count = 0;
        values.setLength(0);
        for (int i = 0; i < size; i++) {
            int prn = gpsSatellitesList.get(i).getPrn();
            float snr = gpsSatellitesList.get(i).getSnr();
            // values is cleared each tick, so the stored string holds only the current satellite
            // list.
            values.append(prn + ":" + snr + "#");
            // A satellite is strong only when its SNR is strictly above passSnr; one exactly at
            // the limit does not count.
            if (snr > passSnr) {
                count++;
            }
        }
        storegTestVlue(values.toString());

        Log.i(TAG, "====snr level pass Count = " + count);
        // The strong count must exceed satelliteNumber: with satelliteNumber 4, five satellites
        // above passSnr pass, while exactly four do not.
        if (count > satelliteNumber && satelliteCountPass)
            testFail = false;
        snrDetail = "" + count + " satellite snr more than given snr :" + passSnr
                + "\n";
        // Empty when enough satellites are in view; otherwise it names the received and required
        // counts.
        salelliteDetail = size < satelliteNumber ? "receive satellite " + size
                + ", less than given number :" + satelliteNumber + "\n" : "";

    }

    /**
     * Returns true when the straight-line distance between the two points is at most delta; for
     * example points 0.003 and 0.004 apart give 0.005, inside a delta of 0.01 but outside 0.001.
     */
    boolean comparaLngLat(double lnga, double lata, double lngb, double latb,
            double delta) {
        boolean result = false;
        double a = Math.sqrt((lnga - lngb) * (lnga - lngb) + (lata - latb)
                * (lata - latb));
        result = (a > delta);
        return !result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * List adapter over the shared satellite list that shows PRN, azimuth, elevation and SNR per
     * row and records each PRN's peak SNR as a side effect of drawing.
     */
    private class SatelliteAdapter extends BaseAdapter {

        ArrayList<GpsSatellite> gpsSatellites;

        Context mContext;

        public SatelliteAdapter(Context context, ArrayList<GpsSatellite> gpss) {
            gpsSatellites = gpss;
            mContext = context;
        }

        @Override
        public int getCount() {
            return gpsSatellites.size();
        }

        @Override
        public Object getItem(int position) {
            return gpsSatellites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one and inflates a new row only when none is
            // given.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.satellite_info, null);
            }
            View mView = convertView.findViewById(R.id.info);

            TextView prn = (TextView) convertView.findViewById(R.id.prn);
            TextView azimuth = (TextView) convertView.findViewById(R.id.azimuth);
            TextView elevation = (TextView) convertView.findViewById(R.id.elevation);
            TextView snr = (TextView) convertView.findViewById(R.id.snr);

            GpsSatellite satellite = this.gpsSatellites.get(position);
            int prnValue = satellite.getPrn();
            float azimuthValue = satellite.getAzimuth();
            float elevationValue = satellite.getElevation();
            float snrValue = satellite.getSnr();
            prn.setText("Prn:" + prnValue);
            azimuth.setText("Azimuth:" + azimuthValue);
            elevation.setText("Elevation:" + elevationValue);
            snr.setText("Snr:" + snrValue);
            // Keeps the highest SNR seen for each PRN, so a later weaker reading never lowers the
            // stored value.
            if (!passMap.containsKey(prnValue)) {
                passMap.put(prnValue, snrValue);
            } else {
                passMap.put(prnValue,
                        Math.max(snrValue, passMap.get(prnValue)));
            }
            // Rows above passSnr turn green, matching the strong-signal rule in compare().
            if (snrValue > passSnr) {
                mView.setBackgroundColor(Color.GREEN);
            } else
                mView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

    }

    /**
     * Routes a final message to testPass or testFail depending on success.
     */
    private void setTestResult(String result, boolean success) {
        if (success) {

            testPass(result);
        } else {

            testFail(result);
        }
    }

    /**
     * Returns 0; this activity enforces its own limit through mTimeout and the one-second tick.
     */
    @Override
    public int getTimeout() {

        return 0;
    }

    @Override
    public String getName() {

        return "GPSTest";
    }

    /**
     * Returns null, as this test supplies no code.
     */
    @Override
    public String getCode() {
        return null;
    }

    /**
     * Implemented in native code; both polls treat 0 as a ready chip and any other value as not
     * ready.
     */
    native int get_gps_chip_state();

}
