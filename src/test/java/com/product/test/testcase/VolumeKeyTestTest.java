/*
 * Checks the volume key activity with down and up key events dispatched straight to it. In a
 * production run each key must be pressed three times, and the verdict comes on the third
 * volume-down press. In a PCBA run with the volume_down extra, only that key counts and a single
 * press of it passes. Both runs write to a result file named VolumeKey, not after the class.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeyTestTest {

    /**
     * Sends a down and then an up for the key, the pair one physical press produces.
     */
    static void press(Activity test, int keyCode) {
        test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        test.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void passesAfterThreePressesOfEachKey() throws Exception {
        VolumeKeyTest test = Robolectric.buildActivity(VolumeKeyTest.class,
                HwVerdict.plan(VolumeKeyTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        for (int i = 0; i < 3; i++) {
            press(test, KeyEvent.KEYCODE_VOLUME_UP);
        }
        press(test, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(test, KeyEvent.KEYCODE_VOLUME_DOWN);
        // After three up presses and two down presses the activity is still waiting, so it is the
        // third down press that ends it.
        assertTrue(!test.isFinishing());
        press(test, KeyEvent.KEYCODE_VOLUME_DOWN);
        HwVerdict.assertVerdict(test, true, "Volume key(up , down ) press 3 time is ok",
                HwVerdict.resultFile("VolumeKey", TestCommon.TEST_TYPE.PRODUCTION));
    }

    @Test
    public void aNamedKeyPassesOnOnePress() throws Exception {
        VolumeKeyTest test = Robolectric.buildActivity(VolumeKeyTest.class,
                HwVerdict.plan(VolumeKeyTest.class, TestCommon.TEST_TYPE.PCBA).putExtra("volume_down", true)).setup().get();
        // When volume_down is the named key, a volume-up press does not finish the activity; it
        // stays open until the named key arrives.
        press(test, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(!test.isFinishing());
        press(test, KeyEvent.KEYCODE_VOLUME_DOWN);
        HwVerdict.assertVerdict(test, true, "Volume Down key is ok", HwVerdict.resultFile("VolumeKey", TestCommon.TEST_TYPE.PCBA));
    }
}
