/*
 * Steps the screen activity through its full-screen sequence by tapping the image, then passes the
 * test and checks the recorded verdict. The image is visible and red right after start, stays
 * visible through six taps, and is hidden by the seventh tap, which also shows the finish text.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTestTest {

    @Test
    public void tapsStepThroughTheColoursAndPatternsThenTheOperatorJudges() throws Exception {
        ScreenTest test = Robolectric.buildActivity(ScreenTest.class,
                HwVerdict.plan(ScreenTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        View image = test.findViewById(R.id.image);
        // The start button reveals the image; before it is pressed nothing is shown.
        test.findViewById(R.id.start_btn).performClick();
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) image.getBackground()).getColor());
        for (int i = 1; i < 7; i++) {
            // Each tap is a single ACTION_DOWN at (10, 10) with zero times and no ACTION_UP, so
            // the activity advances on the down event alone.
            image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        // The seventh tap ends the sequence: the image is hidden and the finish text is shown.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(test.getString(R.string.screen_test_finish), ((TextView) test.findViewById(R.id.content)).getText().toString());
        test.findViewById(R.id.pass_button).performClick();
        HwVerdict.assertVerdict(test, true, "screen test pass", HwVerdict.resultFile("ScreenTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
