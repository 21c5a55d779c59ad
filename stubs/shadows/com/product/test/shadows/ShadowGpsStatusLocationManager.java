/*
 * Wraps each GpsStatus listener in a GnssStatus callback registered on the calling thread's
 * looper; the callback records the latest satellite status and time to first fix, which
 * getGpsStatus reads back.
 */
package com.product.test.shadows;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the platform's GpsStatus support, which serves apps that target R or older (this
 * app targets 22): each GpsStatus listener hears the GNSS status that the location service reports,
 * and getGpsStatus gives the last satellites and time to first fix. Robolectric refuses GpsStatus
 * on every SDK above R; for apps that target above R this still refuses, as the platform does.
 * Everything else is Robolectric's.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    @RealObject
    private LocationManager mLocationManager;

    private final Map<GpsStatus.Listener, GnssStatus.Callback> mGpsCallbacks = new HashMap<GpsStatus.Listener, GnssStatus.Callback>();
    private volatile GnssStatus mLastStatus;
    private volatile int mTimeToFirstFix;

    private static boolean isGpsStatusBlocked() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R;
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (isGpsStatusBlocked()) {
            return super.addGpsStatusListener(listener);
        }
        synchronized (mGpsCallbacks) {
            if (mGpsCallbacks.containsKey(listener)) {
                return true;
            }
            GnssStatus.Callback callback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
                }

                @Override
                public void onStopped() {
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    mTimeToFirstFix = ttffMillis;
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    mLastStatus = status;
                    listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
                }
            };
            mGpsCallbacks.put(listener, callback);
            return mLocationManager.registerGnssStatusCallback(callback, new Handler(Looper.myLooper()));
        }
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (isGpsStatusBlocked()) {
            super.removeGpsStatusListener(listener);
            return;
        }
        synchronized (mGpsCallbacks) {
            GnssStatus.Callback callback = mGpsCallbacks.remove(listener);
            if (callback != null) {
                mLocationManager.unregisterGnssStatusCallback(callback);
            }
        }
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        if (isGpsStatusBlocked()) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
        GnssStatus last = mLastStatus;
        // This stub ignores the passed status and always returns a new GpsStatus, unlike the
        // platform, which fills in and returns a non-null argument.
        return GpsStatus.create(last != null ? last : new GnssStatus.Builder().build(), mTimeToFirstFix);
    }
}
