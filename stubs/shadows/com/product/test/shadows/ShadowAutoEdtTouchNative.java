package com.product.test.shadows;

import com.valdalio.test.product.AutoEdtTouchNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libauto_tp_test (libhycon_tp on mt799), the EDT touch-panel driver behind
 * AutoEdtTouchNative: each raw read after a voltage change reports the next frame a test sets.
 */
@Implements(AutoEdtTouchNative.class)
public class ShadowAutoEdtTouchNative {
    public static RawFrames frames = new RawFrames();

    @Resetter
    public static void reset() {
        frames = new RawFrames();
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
    protected static int fts_read_raw(int rxCnt, int txCnt, int[] data) {
        return frames.read(data);
    }

    @Implementation
    protected static int fts_modify_vol(int flag) {
        return 0;
    }
}
