/*
 * Drives HeadsetRecordingTest under Robolectric with media players that accept any source and log
 * what they are asked to play. Headset plug broadcasts move the activity from prompt to prompt,
 * and MediaTestSupport checks the verdict that follows. One test follows the operator flow: plug
 * prompt, recording while music plays, playback of the recorded file, then a pass click. The other
 * starts in mode 0 and shows that a confirmed result is applied only once the headset is pulled.
 * The @After hook removes the HeadsetRecording results so no verdict leaks into the next test.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.HwTests.broadcast;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadsetRecordingTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("HeadsetRecording");
    }

    /**
     * ACTION_HEADSET_PLUG carries the plug state in the "state" extra: 1 is plugged in, 0 is
     * pulled out.
     */
    private static Intent plug(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void plugStartsRecordingTheMusicThenTheRecordingLoopsForTheOperator() throws Exception {
        // played fills in the order players get a source, so index 0 is the music started at
        // launch and index 1 the recording played back later.
        List<DataSource> played = MediaTestSupport.playersPlayAnything();
        HeadsetRecordingTest test = Robolectric.buildActivity(HeadsetRecordingTest.class,
                launch(new HeadsetRecordingTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        assertEquals(test.getString(R.string.soud_recording_test_please_plug_in_headset),
                text(test, R.id.soud_recording_test_info));
        Uri music = Uri.parse("android.resource://" + test.getPackageName() + "/" + R.raw.headset_test_music);
        assertEquals(DataSource.toDataSource(test, music), played.get(0));
        // Opening the stream fails the test if the android.resource URI names no readable raw
        // resource.
        test.getContentResolver().openInputStream(music).close();

        broadcast(plug(1));
        assertEquals(test.getString(R.string.soud_recording_test_playing_from_headset),
                text(test, R.id.soud_recording_test_info));
        // After idle(5000) the activity is expected to have stopped recording and moved on to
        // playing the recording.
        idle(5000);
        assertEquals(test.getString(R.string.soud_recording_test_playing_recording),
                text(test, R.id.soud_recording_test_info));
        // The recording is expected in internal storage under the fixed name HeadsetRecording.aac.
        File recording = new File(TestUtils.getInternalStoregaPath(), "HeadsetRecording.aac");
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), played.get(1));

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "Headset test is ok", "HeadsetRecording",
                TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }

    @Test
    public void autoModeReportsTheConfirmedResultWhenTheHeadsetIsPulled() throws Exception {
        MediaTestSupport.playersPlayAnything();
        HeadsetRecordingTest test = Robolectric.buildActivity(HeadsetRecordingTest.class,
                launch(new HeadsetRecordingTest(), TestCommon.TEST_TYPE.PCBA).putExtra("mode", 0)).setup().get();
        // In mode 0 the plug prompt names the left earpiece rather than the plain headset prompt.
        broadcast(plug(1));
        assertEquals(test.getString(R.string.soud_recording_test_playing_from_left_headset),
                text(test, R.id.soud_recording_test_info));
        // A confirm that is finished but failed must not end the activity while the headset is
        // still plugged in.
        broadcast(new Intent(ProductTest.ACTION_CONFIRM_RESULT).putExtra("finished", true).putExtra("passed", false));
        assertFalse(test.isFinishing());

        // Pulling the headset applies the failure confirmed earlier, so the result is
        // RESULT_CANCELED with the "not ok" detail.
        broadcast(plug(0));
        assertVerdict(test, Activity.RESULT_CANCELED, "Headset test is not ok", "HeadsetRecording",
                TestCommon.TEST_TYPE.PCBA);
    }
}
