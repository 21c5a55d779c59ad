package com.product.test.shadows;

import com.valdalio.test.product.AutotouchEdtAlogicNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libauto_edt_tp_test_alogic, the FocalTech touch-panel driver behind AutotouchEdtAlogicNative: each
 * raw read reports the next two frames a test sets, and the sensor line gives the panel's size.
 */
@Implements(AutotouchEdtAlogicNative.class)
public class ShadowAutotouchEdtAlogicNative {
    public static RawFrames frames = new RawFrames();
    private static int sensorLine;

    /** The panel: rows in the high bits of the sensor line, columns in the low byte. */
    public static void setPanel(int columns, int rows) {
        sensorLine = (rows << 8) | columns;
    }

    @Resetter
    public static void reset() {
        frames = new RawFrames();
        sensorLine = 0;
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
    protected static int fts_get_sensorline() {
        return sensorLine;
    }

    @Implementation
    protected static int fts_get_rawdata(int row, int col, int[] rawdata, int[] rawdata2) {
        frames.read(rawdata);
        return frames.read(rawdata2);
    }
}
