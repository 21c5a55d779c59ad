/*
 * Checks LoudspeakerTest: a looping clip plays until the operator passes it, and in a PCBA run a
 * confirm broadcast alone gives the verdict.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LoudspeakerTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("LoudspeakerTest");
    }

    @Before
    public void playerPlaysAnyClip() {
        // Set before each launch so the activity's player can start without a real audio file.
        MediaTestSupport.playersPlayAnything();
    }

    @Test
    public void loopsTheStereoClipWhileOperatorJudges() throws Exception {
        LoudspeakerTest test = Robolectric.buildActivity(LoudspeakerTest.class,
                launch(new LoudspeakerTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // mPlayer is read straight from the activity; it must be STARTED and looping so the clip
        // keeps playing while the operator listens.
        ShadowMediaPlayer player = shadowOf(test.mPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(test.mPlayer.isLooping());

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "Speaker is ok", "LoudspeakerTest", TestCommon.TEST_TYPE.PRODUCTION);
    }

    @Test
    public void confirmBroadcastDecidesWithoutTheOperator() throws Exception {
        LoudspeakerTest test = Robolectric.buildActivity(LoudspeakerTest.class,
                launch(new LoudspeakerTest(), TestCommon.TEST_TYPE.PCBA)).setup().get();
        // passed=false in the confirm broadcast ends the test as RESULT_CANCELED with "Loudspeaker
        // is not ok.".
        HwTests.broadcast(new Intent(ProductTest.ACTION_CONFIRM_RESULT).putExtra("passed", false));
        assertVerdict(test, Activity.RESULT_CANCELED, "Loudspeaker is not ok.", "LoudspeakerTest", TestCommon.TEST_TYPE.PCBA);
    }
}
