package com.product.test.shadows;

import android.os.HardwareWatchdogManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stands in for the device's registration of the "hwwatchdog" system service: every context
 * returns the watchdog manager of the device, one that reports no firmware version unless a test
 * puts in the manager of the device it plays. All other services are Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowHwWatchdogContextImpl extends ShadowContextImpl {

    public static final String HW_WATCHDOG_SERVICE = "hwwatchdog";

    private static HardwareWatchdogManager sWatchdog = new HardwareWatchdogManager(null);

    public static void setHardwareWatchdog(HardwareWatchdogManager watchdog) {
        sWatchdog = watchdog;
    }

    @Resetter
    public static void resetWatchdog() {
        sWatchdog = new HardwareWatchdogManager(null);
    }

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if (HW_WATCHDOG_SERVICE.equals(name)) {
            return sWatchdog;
        }
        return super.getSystemService(name);
    }
}
