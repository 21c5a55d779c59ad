/*
 * Walks the microphone recording activity through recording, playback of the recorded file and an
 * operator pass. It then checks the stored verdict, which is filed under the MicTest name.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
public class RecordingTestTest {

    @After
    public void removeResults() {
        // The activity files its results under MicTest rather than its class name, so that is the
        // name removed here.
        MediaTestSupport.removeResults("MicTest");
    }

    @Test
    public void recordsThenPlaysBackForTheRecordTimeThenOperatorPasses() throws Exception {
        // The returned list gathers, in order, each data source a fake player is given, so its
        // first entry shows which file playback opened.
        List<DataSource> played = MediaTestSupport.playersPlayAnything();
        RecordingTest test = Robolectric.buildActivity(RecordingTest.class,
                launch(new RecordingTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        test.startBtn.performClick();
        // The start button stays disabled while a round is running and is enabled again once the
        // round ends.
        assertFalse(test.startBtn.isEnabled());
        assertEquals(test.getString(R.string.recording), text(test, R.id.content_m));

        // 5100 ms passes the end of the recording timer with some margin; the second idle does the
        // same for playback.
        idle(5100);
        assertEquals(test.getString(R.string.playing_record), text(test, R.id.content_m));
        assertEquals(DataSource.toDataSource(RecordingTest.RECORDE_PATH), played.get(0));
        idle(5100);
        assertEquals("Test Finish", text(test, R.id.content_m));
        assertTrue(test.startBtn.isEnabled());

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "micphone is ok!", "MicTest", TestCommon.TEST_TYPE.PRODUCTION);
    }
}
