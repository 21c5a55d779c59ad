/*
 * Runs EarphoneMicTest in Robolectric under the PRODUCTION type. Start and pass stay disabled
 * until a headset-plug broadcast with state 1 enables start. A start click records, the first idle
 * moves to playback of one source, and a second idle reaches the finished message. The pass click
 * must leave an OK verdict of "headset mic is ok.". The @After hook clears the EarphoneMicTest
 * results so runs stay independent.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.HwTests.broadcast;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EarphoneMicTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("EarphoneMicTest");
    }

    @Test
    public void recordsFromThePluggedHeadsetPlaysItBackThenOperatorPasses() throws Exception {
        // The returned list is the one the test checks later, when exactly one entry is expected
        // once playback has begun.
        List<DataSource> played = MediaTestSupport.playersPlayAnything();
        EarphoneMicTest test = Robolectric.buildActivity(EarphoneMicTest.class,
                launch(new EarphoneMicTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertFalse(test.startBtn.isEnabled());
        assertFalse(test.passButton.isEnabled());

        // State 1 is the plug value that enables start; before this broadcast, both buttons are
        // asserted disabled.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(test.startBtn.isEnabled());
        test.startBtn.performClick();
        assertEquals(test.getString(R.string.recording), text(test, R.id.content_m));

        // The first 5000 idle has to end recording and begin playback, shown by the playing_record
        // text and one played source.
        idle(5000);
        assertEquals(test.getString(R.string.playing_record), text(test, R.id.content_m));
        assertEquals(1, played.size());
        // The second 5000 idle has to let playback end, which puts play_record_finish on screen
        // before the operator passes.
        idle(5000);
        assertEquals(test.getString(R.string.play_record_finish), text(test, R.id.content_m));

        test.passButton.performClick();
        assertVerdict(test, Activity.RESULT_OK, "headset mic is ok.", "EarphoneMicTest", TestCommon.TEST_TYPE.PRODUCTION);
    }

    /**
     * Reads the current text of the view with this id. A view that is not a TextView throws
     * ClassCastException, and an id missing from the layout gives a null view and so a
     * NullPointerException. Other tests in the package import this helper.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
