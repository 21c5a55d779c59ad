package com.product.test.testcase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the device's native libswitchstate.so, which SoundAnalysisTest loads in its static
 * block and calls through set_status(headphone, play) to route the sound to the headset or to the
 * speaker. Nothing is loaded here, and the route switch reports success (0), as the library does.
 */
@Implements(SoundAnalysisTest.class)
public class ShadowSoundAnalysisTest extends ShadowActivity {

    /** Stands for System.loadLibrary("switchstate") in the static block. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int set_status(int headphone, int play) {
        return 0;
    }
}
