/*
 * Drives the rear-microphone activity through recording, playback and an operator pass using
 * Robolectric's fake media players. The main looper is advanced in five-second steps, and the
 * status text is checked after each step.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.idle;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RearMicTestTest {

    @After
    public void removeResults() {
        // Deletes the result files the activity writes under its own name so later tests start
        // without them.
        MediaTestSupport.removeResults("RearMicTest");
    }

    @Test
    public void recordsWithoutHeadsetThenPlaysBackThenOperatorPasses() {
        MediaTestSupport.playersPlayAnything();
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects each player's shadow in creation order, so index zero is the first player the
        // activity made, the one that plays the recording back.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RearMicTest test = Robolectric.buildActivity(RearMicTest.class,
                launch(new RearMicTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertEquals("RearMicTest", text(test, R.id.title_m));
        // The unplug hint stays hidden, which is the no-headset case this test covers.
        assertEquals(View.GONE, test.unplug.getVisibility());
        test.startBtn.performClick();
        assertEquals(test.getString(R.string.recording), text(test, R.id.content_m));
        // Each five-second idle runs the posted timers: the first ends recording and starts
        // playback, and the second ends playback.
        idle(5000);
        assertEquals(test.getString(R.string.playing_record), text(test, R.id.content_m));
        idle(5000);
        assertEquals(test.getString(R.string.play_record_finish), text(test, R.id.content_m));
        assertTrue(test.passButton.isEnabled());
        // The two-second recording finished playing, and its player was released then.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        test.passButton.performClick();
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
    }
}
