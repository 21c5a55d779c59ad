/*
 * Drives the menu-key production test with key presses and expects a pass after three menu
 * presses.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuKeyTestTest {

    @Test
    public void passesAfterThreeMenuPresses() throws Exception {
        MenuKeyTest test = Robolectric.buildActivity(MenuKeyTest.class,
                HwVerdict.plan(MenuKeyTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        VolumeKeyTestTest.press(test, KeyEvent.KEYCODE_MENU);
        // A volume key press between menu presses is not counted, so the count stays at one.
        VolumeKeyTestTest.press(test, KeyEvent.KEYCODE_VOLUME_UP);
        VolumeKeyTestTest.press(test, KeyEvent.KEYCODE_MENU);
        assertTrue(!test.isFinishing());
        // This third menu press is the one that should end the test with a pass.
        VolumeKeyTestTest.press(test, KeyEvent.KEYCODE_MENU);
        HwVerdict.assertVerdict(test, true, "Menu key(up , down ) press 3 time is ok",
                HwVerdict.resultFile("MenuKey", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
