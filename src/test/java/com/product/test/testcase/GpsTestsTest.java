/*
 * Tests GPSTest and GpsEnableTest against Robolectric's location service, with the GPS provider
 * enabled before each test. GPSTest reads its limits from a config written through HwTests or from
 * intent extras, and report() feeds it a first-fix time, a status of three satellites and one
 * location. Each GPSTest run idles the main looper past the configured fix time before reading the
 * verdict. GpsEnableTest is run both from the tb610n product list, with its result saved to the
 * provider, and on its own with location switched off. tearDown removes the config and
 * Sysinfo.txt.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.KHTestProvider;
import com.product.test.R;
import com.product.test.TestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** GPS fix and provider switching, as the location service reports them. */
@RunWith(RobolectricTestRunner.class)
public class GpsTestsTest {

    /**
     * Used to enable the provider, to inject GNSS events through its shadow, and to check the
     * provider state after GpsEnableTest.
     */
    private LocationManager location;

    @Before
    public void setUp() {
        location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // The config and Sysinfo.txt are removed after every test so that no run reads another
        // run's files.
        HwTests.deleteConfig();
        new File(TestResult.RESULT_FOLDER, "Sysinfo.txt").delete();
    }

    private void report(double lat, double lng) {
        ShadowLocationManager gps = shadowOf(location);
        // The first-fix value of 12000 is the time GPSTest reports, as "GPS location time is 12000
        // ms.".
        gps.simulateGnssStatusFirstFix(12000);
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int prn = 1; prn <= 3; prn++) {
            // Adds satellites 1 to 3, each at 40 dB-Hz with elevation 45 and azimuth 90, all
            // marked as used in the fix. That gives three satellites above an SNR limit of 30,
            // where the limit asks for two.
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, prn, 40, 45, 90, true, true, true, false, 0, false, 0);
        }
        // The satellite status is sent before the location, so the satellite count and signal are
        // known when the fix arrives.
        gps.simulateGnssStatus(status.build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        gps.simulateLocation(fix);
    }

    @Test
    public void gpsTestPassesOnAQuickFixNearThePresetWithEnoughStrongSatellites() throws Exception {
        // The preset is lat 22.5 and lng 113.9 with delta 0.1, and the fix time limit is 60 s.
        HwTests.writeConfig("<gps><snr>30</snr><satellie_number>2</satellie_number><fix_time>60</fix_time>"
                + "<location><lat>22.5</lat><lng>113.9</lng><delta>0.1</delta></location></gps>");
        Activity test = Robolectric.buildActivity(GPSTest.class, HwTests.launch(GPSTest.class, "GPSTest")).setup().get();
        // The fix is 0.02 from the preset in latitude and 0.03 in longitude, both inside the 0.1
        // delta.
        report(22.52, 113.93);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        // The detail has to begin with the reported fix time, followed directly by the pass
        // marker.
        assertTrue(HwTests.detail(test), HwTests.detail(test).startsWith("GPS location time is 12000 ms.\n####Pass####"));
        assertTrue(HwTests.result("GPSTest").contains("Result:Pass"));
    }

    @Test
    public void gpsTestWithNoPresetPositionPassesOnAnyFix() throws Exception {
        // A preset of lat 0, lng 0 with delta 0 is the no-preset case, so the location is not
        // compared.
        HwTests.writeConfig("<gps><snr>30</snr><satellie_number>2</satellie_number><fix_time>20</fix_time>"
                + "<location><lat>0</lat><lng>0</lng><delta>0</delta></location></gps>");
        Activity test = Robolectric.buildActivity(GPSTest.class, HwTests.launch(GPSTest.class, "GPSTest")).setup().get();
        report(22.52, 113.93);
        // The looper idles 30 s, past the 20 s fix time, and the result is still a pass.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.result("GPSTest").contains("Result:Pass"));
    }

    @Test
    public void gpsTestTakesThePresetPositionFromTheExtras() throws Exception {
        // Extras give the fix time, SNR, satellite count, position and delta directly instead of a
        // config file.
        Intent intent = HwTests.launch(GPSTest.class, "GPSTest").putExtra("fix_time", 5).putExtra("snr", 30)
                .putExtra("num", 2).putExtra("lat", 22.5).putExtra("lng", 113.9).putExtra("delta", 0.1);
        Activity test = Robolectric.buildActivity(GPSTest.class, intent).setup().get();
        // The latitude 23.5 is 1.0 away from the preset 22.5, which is beyond the 0.1 delta, so
        // the test cancels.
        report(23.5, 113.9);
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        // The message gives longitude before latitude for both the preset and the fix.
        assertTrue(HwTests.detail(test), HwTests.detail(test).contains(
                "####Fail####Preset longitude and latitude is [ 113.9,22.5],location is [ 113.9,23.5]."));
    }

    @Test
    public void gpsEnableTestFromTheTb610nProductRowPassesAfterItsFlips() throws Exception {
        // The model name selects which product list TestActivity shows, and that list has
        // GpsEnableTest as row 5.
        ShadowBuild.setModel("tb610n");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The label check on row 5 comes before the click, so a change in list order fails here
        // and not later.
        ListView rows = ManufacturingFragmentTest.choose(activity, 1).getView().findViewById(R.id.test_list);
        assertEquals("GpsEnableTest", ((TextView) rows.getAdapter().getView(5, null, rows).findViewById(R.id.test_item)).getText().toString());
        shadowOf(rows).performItemClick(5);
        // The row click starts GpsEnableTest for a result; that started intent is what builds the
        // activity under test.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity test = Robolectric.buildActivity(GpsEnableTest.class, started).setup().get();
        HwTests.awaitFinish(test, 20000);
        assertEquals("GPS open&close test pass.", HwTests.detail(test));
        // Passing the result back to TestActivity is what stores it, which the provider query
        // below then reads.
        shadowOf(activity).receiveResult(started, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        Cursor c = activity.getContentResolver().query(KHTestProvider.TestColumns.CONTENT_URI, null, "item=?",
                new String[] { "GpsEnableTest" }, null);
        assertTrue(c.moveToFirst());
        // The stored result for item GpsEnableTest has to be "Pass".
        assertEquals("Pass", c.getString(c.getColumnIndex("result")));
        c.close();
        // After its open and close flips, the test leaves the GPS provider enabled.
        assertTrue(location.isProviderEnabled(LocationManager.GPS_PROVIDER));
        // This run writes its result file under the PRODUCTION name, and tearDown does not remove
        // that file.
        new File(TestResult.RESULT_FOLDER, "GpsEnableTest/PRODUCTION_GpsEnableTest.txt").delete();
    }

    @Test
    public void gpsEnableTestFailsWhenTheProviderDoesNotFollowTheSetting() throws Exception {
        // With location off, the provider stays off whatever the setting says.
        shadowOf(location).setLocationEnabled(false);
        // The activity is launched directly, not from a list, so its result goes only to its own
        // result file.
        Activity test = Robolectric.buildActivity(GpsEnableTest.class, HwTests.launch(GpsEnableTest.class, "GpsEnableTest")).setup().get();
        HwTests.awaitFinish(test, 5000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        // The test fails at the first open attempt, with time 0, because the provider never
        // follows the setting.
        assertEquals("open&close GPS fail in time : 0 , action :  open ", HwTests.detail(test));
        assertTrue(HwTests.result("GpsEnableTest").contains("Result:Fail"));
    }
}
