/*
 * Checks that the touch-enable activity fails as soon as it is set up when no touch-state node can
 * be read: it finishes with RESULT_CANCELED and writes its reason into its result file.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.product.test.TestCommon;
import com.product.test.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TouchEnableTestTest {

    @Test
    public void failsWhenNoTouchStateNodeCanBeRead() throws Exception {
        // Neither the board's touch_test node nor /proc/touch_state exists here.
        TouchEnableTest test = Robolectric.buildActivity(TouchEnableTest.class,
                HwVerdict.plan(TouchEnableTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        File result = HwVerdict.resultFile("TouchEnableTest", TestCommon.TEST_TYPE.PRODUCTION);
        // The result file is split on newlines, and index 2, the third line, holds the detail
        // text.
        assertEquals("Detail:get the touch status is null", Utils.readFromFile(result).split("\n")[2]);
        // The file goes first and then its parent directory, because a directory delete only
        // succeeds once the directory is empty.
        result.delete();
        result.getParentFile().delete();
    }
}
