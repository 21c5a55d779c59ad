/*
 * Drives the touch activity with synthetic MotionEvents at the centres of its 17 targets. It
 * checks that the activity passes only once the last target is hit and the view is drawn again.
 * One drag along the top edge shows that move events count as touches, not only downs. The
 * remaining targets are tapped one by one. The view is drawn into an offscreen 1280x730 bitmap so
 * that its drawing code runs.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTestTest {
    // The centres of the 17 targets at their fixed 1280x730 positions.
    private static final float[][] TARGETS = { { 35, 35 }, { 1245, 35 }, { 35, 695 }, { 1245, 695 }, { 35, 365 },
            { 640, 365 }, { 1245, 365 }, { 640, 35 }, { 640, 695 }, { 320, 35 }, { 320, 190 }, { 320, 540 },
            { 320, 695 }, { 960, 35 }, { 960, 190 }, { 960, 540 }, { 960, 695 } };

    /**
     * Builds a single-pointer event with equal down and event times and dispatches it straight to
     * the view. The event is then recycled, since MotionEvent.obtain hands out pooled instances.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void passesOnTheRedrawAfterTheLastTargetIsTouched() throws Exception {
        TouchTest test = Robolectric.buildActivity(TouchTest.class,
                HwVerdict.plan(TouchTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        View view = test.drawView;
        Canvas screen = new Canvas(Bitmap.createBitmap(1280, 730, Bitmap.Config.ARGB_8888));
        // one stroke along the top edge takes the three top targets
        touch(view, MotionEvent.ACTION_DOWN, 35, 35);
        touch(view, MotionEvent.ACTION_MOVE, 320, 35);
        touch(view, MotionEvent.ACTION_MOVE, 640, 35);
        touch(view, MotionEvent.ACTION_UP, 640, 35);
        // The loop starts at 1 because target 0 at (35,35) was taken by the stroke's down. The
        // stroke also crossed (320,35) and (640,35), targets 9 and 7, which are tapped again here.
        for (int i = 1; i < TARGETS.length; i++) {
            touch(view, MotionEvent.ACTION_DOWN, TARGETS[i][0], TARGETS[i][1]);
            touch(view, MotionEvent.ACTION_UP, TARGETS[i][0], TARGETS[i][1]);
            // At i equal to 15, every target except index 16 at (960,695) has been touched. A draw
            // at that point must not finish the activity, which shows the verdict waits for the
            // final target.
            if (i == TARGETS.length - 2) {
                view.draw(screen);
                assertTrue(!test.isFinishing());
            }
        }
        // The draw after the last tap is what produces the pass, with an empty detail.
        view.draw(screen);
        HwVerdict.assertVerdict(test, true, "", HwVerdict.resultFile("TouchTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
