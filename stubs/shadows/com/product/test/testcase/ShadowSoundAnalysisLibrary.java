package com.product.test.testcase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's JNI library libswitchstate, which SoundAnalysisTest loads when the
 * class initializes: here the load is skipped, so the class loads (TestUtils.getTestcaseMapping
 * builds one). Named in @Config(shadows = ...) by the host tests that build a plan from a config.
 */
@Implements(SoundAnalysisTest.class)
public class ShadowSoundAnalysisLibrary {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
