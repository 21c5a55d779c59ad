package com.product.test.shadows;

import com.product.test.testcase.Gsensor;
import com.valdalio.test.product.GsensorNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libgsensor_cal_jni, the g-sensor calibration driver behind GsensorNative: it
 * reports the driver's calibration status and the raw axes that a test sets as the device's.
 */
@Implements(GsensorNative.class)
public class ShadowGsensorNative {
    private static int calibrationStatus;
    private static int[] raw = new int[3];

    /** What the driver reports: its calibration status (1 = done) and the raw x, y, z. */
    public static void setDevice(int status, int x, int y, int z) {
        calibrationStatus = status;
        raw = new int[] { x, y, z };
    }

    @Resetter
    public static void reset() {
        calibrationStatus = 0;
        raw = new int[3];
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int native_gsensor_calibration() {
        return calibrationStatus;
    }

    @Implementation
    protected static void GetX(Gsensor gsensor) {
        gsensor.x = raw[0];
        gsensor.y = raw[1];
        gsensor.z = raw[2];
    }
}
