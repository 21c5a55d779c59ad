/*
 * Launches the S/PDIF output activity and checks that it shows the S/PDIF hint and starts playing
 * at once. It then presses fail and checks the cancelled verdict and the stored detail.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SPDIFOutTestTest {

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("SPDIFOutTest");
    }

    @Test
    public void playsTheClipWithTheSpdifHintAndOperatorFails() throws Exception {
        // Lets fake players accept any data source, so the clip the activity opens can prepare and
        // start.
        MediaTestSupport.playersPlayAnything();
        SPDIFOutTest test = Robolectric.buildActivity(SPDIFOutTest.class,
                launch(new SPDIFOutTest(), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        assertEquals(test.getString(R.string.spdif_test_info),
                ((TextView) test.findViewById(R.id.text_hint)).getText().toString());
        // The player is already STARTED right after setup, with no button pressed.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(test.mPlayer).getState());

        test.findViewById(R.id.fail_button).performClick();
        assertVerdict(test, Activity.RESULT_CANCELED, "SPDIF is not ok", "SPDIFOutTest", TestCommon.TEST_TYPE.PRODUCTION);
    }
}
