package com.product.test.shadows;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;

/**
 * Stands in for the platform this app targets (22), where Settings.Secure.setLocationProviderEnabled
 * switches that provider in the LocationManager; on SDK 35 the platform's method does nothing.
 * Everything else is Robolectric's.
 */
@Implements(Settings.Secure.class)
public class ShadowLocationProviderSecure extends ShadowSettings.ShadowSecure {

    @Implementation
    protected static void setLocationProviderEnabled(ContentResolver cr, String provider, boolean enabled) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadow.<ShadowLocationManager>extract(locationManager).setProviderEnabled(provider, enabled);
    }
}
