/*
 * Runs LoudspeakerRecordingTest with players that accept any source and log each one they are
 * given. At launch the music volume is set and a bundled clip plays through the speaker while
 * recording. After idle(5000) the recorded file is played back for the operator, whose pass click
 * sets the verdict. A second test pauses and resumes the activity with players that assert on
 * calls in an invalid state. This catches a released player being started again.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoudspeakerRecordingTestTest {

    @After
    public void removeResults() {
        // Removes the LoudspeakerRecording results so a verdict from one test is not read by the
        // next.
        MediaTestSupport.removeResults("LoudspeakerRecording");
    }

    @Test
    public void recordsTheSpeakerClipThenLoopsTheRecordingForTheOperator() throws Exception {
        List<DataSource> played = MediaTestSupport.playersPlayAnything();
        LoudspeakerRecordingTest test = Robolectric.buildActivity(LoudspeakerRecordingTest.class,
                launch(new LoudspeakerRecordingTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
        AudioManager am = (AudioManager) test.getSystemService(Context.AUDIO_SERVICE);
        // The activity is expected to have set STREAM_MUSIC to 14 by the end of setup.
        assertEquals(14, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        Uri clip = Uri.parse("android.resource://" + test.getPackageName() + "/" + R.raw.nyan);
        // The first player is given the nyan raw clip; opening its stream below proves the
        // resource resolves.
        assertEquals(DataSource.toDataSource(test, clip), played.get(0));
        test.getContentResolver().openInputStream(clip).close();
        assertEquals(test.getString(R.string.soud_recording_test_playing_from_left_speaker),
                text(test, R.id.soud_recording_test_info));

        idle(5000);
        assertEquals(test.getString(R.string.soud_recording_test_playing_recording),
                text(test, R.id.soud_recording_test_info));
        // After playback starts, the second source must be the AAC recording in internal storage.
        File recording = new File(TestUtils.getInternalStoregaPath(), "LoudspeakerRecording.aac");
        assertEquals(DataSource.toDataSource(recording.getAbsolutePath()), played.get(1));

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "speaker and mic is ok", "LoudspeakerRecording",
                TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }

    @Test
    public void resumingAfterAPauseStartsNoReleasedPlayer() {
        MediaTestSupport.playersPlayAnything();
        // as on a device, a call on a released player throws
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // pause() must release or stop playback so that resume() creates a fresh player. With the
        // ASSERT behaviour, any call on a released player throws and fails the test.
        ActivityController<LoudspeakerRecordingTest> controller = Robolectric.buildActivity(
                LoudspeakerRecordingTest.class, launch(new LoudspeakerRecordingTest(), TestCommon.TEST_TYPE.PRODUCTION))
                .setup();
        controller.pause().resume();
        // The flow must still reach playback of the recording after the pause and resume.
        idle(5000);
        assertEquals(controller.get().getString(R.string.soud_recording_test_playing_recording),
                text(controller.get(), R.id.soud_recording_test_info));
    }
}
