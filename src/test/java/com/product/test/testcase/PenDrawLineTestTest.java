/*
 * Runs the pen draw-line test through the overlay service it binds, drawing the screen's diagonal
 * with touch events from named input devices. The service is built from the intent the activity
 * bound with, and its draw view receives the touches. Touches from a device not named as the pen
 * do not count toward the line. The test passes only once the pen itself has covered the whole
 * diagonal. After teardown, no service connection may remain bound.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PenDrawLineTestTest {

    /**
     * A single-pointer touch at (x, y) whose input device is set explicitly. The device is what
     * separates pen input from finger input.
     */
    private static void pen(DrawLineService.DrawView view, InputDevice device, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        shadowOf(event).setDevice(device);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void passesWhenThePenHasDrawnTheWholeDiagonal() throws Exception {
        ActivityController<PenDrawLineTest> controller = Robolectric.buildActivity(PenDrawLineTest.class,
                HwVerdict.plan(PenDrawLineTest.class, TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup();
        PenDrawLineTest test = controller.get();
        // the test binds the overlay service, which the system then creates with the bind intent
        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The bound intent must name DrawLineService and carry the activity's instruction string
        // as "info".
        assertEquals(DrawLineService.class.getName(), bound.getComponent().getClassName());
        assertEquals(test.getString(R.string.pen_draw_line_test_info), bound.getStringExtra("info"));
        // The service is created with the same intent the activity bound with, so it receives the
        // same extras.
        ServiceController<DrawLineService> service = Robolectric.buildService(DrawLineService.class, bound).create().bind();

        // The pen device is named wacom-i2c and the finger device touchscreen. Only the first is
        // meant to count as the pen.
        InputDevice wacom = ShadowInputDevice.makeInputDeviceNamed("wacom-i2c");
        InputDevice finger = ShadowInputDevice.makeInputDeviceNamed("touchscreen");
        DrawLineService.DrawView view = service.get().mDrawView;
        // An off-screen canvas to draw the view into, so it renders without a real window.
        Canvas screen = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Properties unset and a portrait screen: the diagonal runs from (0, 1920) to (1200, 0).
        pen(view, wacom, MotionEvent.ACTION_DOWN, 0, 1920);
        // Points step by 4 along y = 1920 - 1.6x, which is the slope 1920/1200 of the diagonal. At
        // x = 600, y = 960, the diagonal's midpoint.
        for (int x = 4; x <= 600; x += 4) {
            pen(view, wacom, MotionEvent.ACTION_MOVE, x, 1920 - x * 1.6f);
        }
        // the finger's touches are not the pen's
        for (int x = 604; x <= 1200; x += 4) {
            pen(view, finger, MotionEvent.ACTION_MOVE, x, 1920 - x * 1.6f);
        }
        // The view is drawn and the main looper idled so that any work the drawing posts has run.
        // The test must still be open, since the upper half came only from the finger.
        view.draw(screen);
        ShadowLooper.idleMainLooper();
        assertTrue(!test.isFinishing());
        // The pen now covers the upper half itself, from x = 604 to 1200, and lifts at (1200, 0),
        // the diagonal's top end.
        for (int x = 604; x <= 1200; x += 4) {
            pen(view, wacom, MotionEvent.ACTION_MOVE, x, 1920 - x * 1.6f);
        }
        pen(view, wacom, MotionEvent.ACTION_UP, 1200, 0);
        view.draw(screen);
        // The view is drawn twice and the looper idled again before the verdict is checked.
        view.draw(screen);
        ShadowLooper.idleMainLooper();
        HwVerdict.assertVerdict(test, true, "Pen Draw Line Test is ok",
                HwVerdict.resultFile("PenDrawLineTest", TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT));
        controller.pause().stop().destroy();
        // Destroying the activity must leave no bound service connection, so the activity unbinds
        // the overlay on its way down.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
