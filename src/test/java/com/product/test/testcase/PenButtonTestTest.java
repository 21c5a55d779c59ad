/*
 * Sends stylus-source hover events to the pen-button test and expects it to pass on the third
 * release of a stylus button. A mouse's button does not count, and a pressed state sent twice
 * before its release counts once. The third press uses the stylus's secondary button, so that
 * button counts as well.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PenButtonTestTest {

    /**
     * Builds one hover-move pointer at (200, 300) from a stylus source, carrying the given tool
     * type and button state. The tool type decides whether the button counts. The event is
     * recycled after dispatch.
     */
    private static void hover(PenButtonTest test, int toolType, int buttonState) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 200;
        coords.y = 300;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1,
                new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
                0, buttonState, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0);
        test.dispatchGenericMotionEvent(event);
        event.recycle();
    }

    @Test
    public void passesOnTheThirdReleaseOfThePenButton() throws Exception {
        PenButtonTest test = Robolectric.buildActivity(PenButtonTest.class,
                HwVerdict.plan(PenButtonTest.class, TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // a mouse's secondary button is no pen button
        hover(test, MotionEvent.TOOL_TYPE_MOUSE, MotionEvent.BUTTON_SECONDARY);
        hover(test, MotionEvent.TOOL_TYPE_MOUSE, 0);
        // Each round sends the pressed state twice and then releases it. After two rounds the test
        // must still be running, so the repeated press was not counted again.
        for (int i = 0; i < 2; i++) {
            hover(test, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_STYLUS_PRIMARY);
            hover(test, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_STYLUS_PRIMARY);
            hover(test, MotionEvent.TOOL_TYPE_STYLUS, 0);
        }
        // After two counted releases, the info line shows the step string formatted with 3 and 2.
        assertEquals(test.getString(R.string.pen_test_step, 3, 2), ((TextView) test.findViewById(R.id.Menu_info)).getText().toString());
        assertTrue(!test.isFinishing());
        // A stylus's secondary button counts, unlike the mouse's secondary button earlier. Its
        // release is the third and passes the test.
        hover(test, MotionEvent.TOOL_TYPE_STYLUS, MotionEvent.BUTTON_SECONDARY);
        hover(test, MotionEvent.TOOL_TYPE_STYLUS, 0);
        HwVerdict.assertVerdict(test, true, "Pen button press 3 time is ok",
                HwVerdict.resultFile("PenButtonTest", TestCommon.TEST_TYPE.PRODUCTION));
    }
}
