package com.product.test.shadows;

import com.valdalio.test.product.AutoTouchNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libRalmetroTool, the Ralmetro touch-panel driver behind AutoTouchNative: it reports
 * the panel's sensor lines, touch type, raw frames and min/max check result that a test sets.
 */
@Implements(AutoTouchNative.class)
public class ShadowAutoTouchNative {
    public static RawFrames frames = new RawFrames();
    private static int sensorLine;
    private static int touchType = -1;
    private static int minMax = Integer.MIN_VALUE;

    /** The panel: columns in the high bits of the sensor line, rows in the low byte. */
    public static void setPanel(int columns, int rows, int type) {
        sensorLine = (columns << 8) | rows;
        touchType = type;
    }

    /** What detectMinMax reports: 0 in range, 1 over the maximum, 2 under the minimum. */
    public static void setMinMax(int result) {
        minMax = result;
    }

    @Resetter
    public static void reset() {
        frames = new RawFrames();
        sensorLine = 0;
        touchType = -1;
        minMax = Integer.MIN_VALUE;
    }

    @Implementation
    protected static int Open() {
        return 0;
    }

    @Implementation
    protected static int Close() {
        return 0;
    }

    @Implementation
    protected static int flashreadsensorline() {
        return sensorLine;
    }

    @Implementation
    protected static int flashreadtouchtype() {
        return touchType;
    }

    @Implementation
    protected static int readrawdata(int group, int rows, int[] values, int size) {
        return frames.read(values);
    }

    @Implementation
    protected static int detectMinMax() {
        return minMax;
    }

    @Implementation
    protected static int flashreset() {
        return 0;
    }
}
