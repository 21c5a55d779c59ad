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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** GPS fix and provider switching, as the location service reports them. */
@RunWith(RobolectricTestRunner.class)
public class GpsTestsTest {

    private LocationManager location;

    @Before
    public void setUp() {
        location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        HwTests.deleteConfig();
    }

    private void report(double lat, double lng) {
        ShadowLocationManager gps = shadowOf(location);
        gps.simulateGnssStatusFirstFix(12000);
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int prn = 1; prn <= 3; prn++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, prn, 40, 45, 90, true, true, true, false, 0, false, 0);
        }
        gps.simulateGnssStatus(status.build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        gps.simulateLocation(fix);
    }

    @Test
    public void gpsTestPassesOnAQuickFixNearThePresetWithEnoughStrongSatellites() throws Exception {
        HwTests.writeConfig("<gps><snr>30</snr><satellie_number>2</satellie_number><fix_time>60</fix_time>"
                + "<location><lat>22.5</lat><lng>113.9</lng><delta>0.1</delta></location></gps>");
        Activity test = Robolectric.buildActivity(GPSTest.class, HwTests.launch(GPSTest.class, "GPSTest")).setup().get();
        report(22.52, 113.93);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test), HwTests.detail(test).startsWith("GPS location time is 12000 ms.\n####Pass####"));
        assertTrue(HwTests.result("GPSTest").contains("Result:Pass"));
    }

    @Test
    public void gpsTestTakesThePresetPositionFromTheExtras() throws Exception {
        Intent intent = HwTests.launch(GPSTest.class, "GPSTest").putExtra("fix_time", 5).putExtra("snr", 30)
                .putExtra("num", 2).putExtra("lat", 22.5).putExtra("lng", 113.9).putExtra("delta", 0.1);
        Activity test = Robolectric.buildActivity(GPSTest.class, intent).setup().get();
        report(23.5, 113.9);
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test), HwTests.detail(test).contains(
                "####Fail####Preset longitude and latitude is [ 113.9,22.5],location is [ 113.9,23.5]."));
    }

    @Test
    public void gpsEnableTestFailsWhenTheProviderDoesNotFollowTheSetting() throws Exception {
        // The location service of this platform leaves the provider as it is.
        Activity test = Robolectric.buildActivity(GpsEnableTest.class, HwTests.launch(GpsEnableTest.class, "GpsEnableTest")).setup().get();
        HwTests.awaitFinish(test, 5000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("open&close GPS fail in time : 0 , action :  close ", HwTests.detail(test));
        assertTrue(HwTests.result("GpsEnableTest").contains("Result:Fail"));
    }
}
