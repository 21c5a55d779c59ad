package com.product.test.shadows;

import com.valdalio.test.product.AutotouchTa630nNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libnovtel_tp, the Novatek touch-panel driver behind AutotouchTa630nNative: it
 * reports the panel's raw status, sensor lines, touch type and the raw frames that a test sets.
 */
@Implements(AutotouchTa630nNative.class)
public class ShadowAutotouchTa630nNative {
    public static RawFrames frames = new RawFrames();
    private static int rawStatus;
    private static int sensorLine;
    private static int touchType = -1;

    /** The panel: raw status (above 0 = ready), columns and rows, touch type. */
    public static void setPanel(int status, int columns, int rows, int type) {
        rawStatus = status;
        sensorLine = (columns << 8) | rows;
        touchType = type;
    }

    @Resetter
    public static void reset() {
        frames = new RawFrames();
        rawStatus = 0;
        sensorLine = 0;
        touchType = -1;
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
    protected static int flashreadrawstatus() {
        return rawStatus;
    }

    @Implementation
    protected static int flashreset() {
        return 0;
    }

    @Implementation
    protected static int flashreadsensorline() {
        return sensorLine;
    }

    @Implementation
    protected static int readrawdata(int group, int rows, int[] values, int size) {
        return frames.read(values);
    }

    @Implementation
    protected static int flashreadtouchtype() {
        return touchType;
    }
}
