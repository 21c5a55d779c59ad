/*
 * Runs EarphoneTest under the ASSEMBLE_PRODUCT type, driven by headset-plug broadcasts whose int
 * "state" extra is 1 for plugged and 0 for unplugged. Plugging enables pass, hides the unplug
 * prompt and starts the activity's media player. Unplugging reverses all three and clears the
 * player. A pass click after plugging must give an OK verdict of "Earphone is ok".
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.HwTests.broadcast;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
public class EarphoneTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("EarphoneTest");
    }

    private EarphoneTest test;

    @Before
    public void start() {
        // Runs before the activity is built, so that the player the activity creates on plug can
        // play.
        MediaTestSupport.playersPlayAnything();
        test = Robolectric.buildActivity(EarphoneTest.class,
                launch(new EarphoneTest(), TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT)).setup().get();
    }

    /**
     * Builds a headset-plug intent with an int "state"; the tests use 1 for plugged and 0 for
     * unplugged.
     */
    private static Intent plug(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void playsInThePluggedHeadsetThenOperatorPasses() throws Exception {
        assertFalse(test.passButton.isEnabled());
        // Before any plug there is no player at all, not just a stopped one.
        assertNull(test.mPlayer);

        broadcast(plug(1));
        assertTrue(test.passButton.isEnabled());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.unlpug_hearset).getVisibility());
        // The shadow state has to be STARTED, which proves the plug both created the player and
        // started playback.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(test.mPlayer).getState());

        test.passButton.performClick();
        assertVerdict(test, Activity.RESULT_OK, "Earphone is ok", "EarphoneTest", TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT);
    }

    @Test
    public void unplugStopsTheClipAndTakesPassAway() {
        broadcast(plug(1));
        // Unplugging right after a plug has to undo everything the plug did: pass is disabled
        // again, the prompt is visible and the player reference is back to null.
        broadcast(plug(0));
        assertFalse(test.passButton.isEnabled());
        assertEquals(View.VISIBLE, test.findViewById(R.id.unlpug_hearset).getVisibility());
        assertNull(test.mPlayer);
    }
}
