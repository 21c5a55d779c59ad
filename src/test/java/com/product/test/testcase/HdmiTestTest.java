/*
 * Runs HdmiTest under PRODUCTION, driven by HDMI_PLUGGED broadcasts with a boolean "state" extra.
 * A plug enables pass, shows the HDMI message and starts the activity's raw test clip in its
 * VideoView. An unplug disables pass, shows the plug-in prompt and stops the clip. A pass click
 * after plugging gives an OK verdict with an empty detail.
 */
package com.product.test.testcase;

import static com.product.test.testcase.EarphoneMicTestTest.text;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.HwTests.broadcast;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class HdmiTestTest {
    private HdmiTest test;
    /**
     * Shadow of the activity's video view, used to check which URI is playing and whether playback
     * is started or stopped.
     */
    private ShadowVideoView video;

    @Before
    public void start() {
        test = Robolectric.buildActivity(HdmiTest.class,
                launch(new HdmiTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        video = shadowOf((VideoView) test.findViewById(R.id.video_view));
    }

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("HdmiTest");
    }

    /**
     * This extra is a boolean, unlike the int state in the headset-plug broadcasts.
     */
    private static Intent hdmi(boolean state) {
        return new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", state);
    }

    @Test
    public void plugPlaysTheClipAndLetsOperatorPass() throws Exception {
        assertFalse(test.findViewById(R.id.pass_button).isEnabled());
        broadcast(hdmi(true));
        assertTrue(test.findViewById(R.id.pass_button).isEnabled());
        assertEquals(test.getString(R.string.hdmi_test_message), text(test, R.id.text_scroller));
        // The clip has to be played from the app's own raw resource, addressed through an
        // android.resource URI.
        String clip = "android.resource://" + test.getPackageName() + "/" + R.raw.test;
        assertEquals(clip, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Opening and closing the stream shows that the clip URI resolves through the content
        // resolver.
        test.getContentResolver().openInputStream(Uri.parse(clip)).close();

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "", "HdmiTest", TestCommon.TEST_TYPE.PRODUCTION);
    }

    @Test
    public void unplugStopsTheClipAndTakesPassAway() {
        broadcast(hdmi(true));
        // An unplug right after a plug has to disable pass again, show the hdmi_plugin text and
        // stop the clip.
        broadcast(hdmi(false));
        assertFalse(test.findViewById(R.id.pass_button).isEnabled());
        assertEquals(test.getString(R.string.hdmi_plugin), text(test, R.id.text_scroller));
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
