/*
 * Holds the KEY_POWER pin high, lets the hall-sensor activity's wait run out on the main looper,
 * and expects a failed verdict in the activity's own result file.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.product.test.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RightHallsensorTestTest {

    @Before
    public void setUp() {
        // Fake players report a 400 ms duration with no preparation delay, so any sound the
        // activity plays can complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    @After
    public void tearDown() {
        // Removes the fake GPIO value so it does not carry over into other tests.
        DebugGpio.remove();
    }

    @Test
    public void failsWhenThePinStaysHighAfterTheWait() throws Exception {
        DebugGpio.write("KEY_POWER", "hi");
        RightHallsensorTest test = Robolectric.buildActivity(RightHallsensorTest.class,
                new Intent().setClassName("com.product.test", RightHallsensorTest.class.getName())).setup().get();
        assertEquals("请在5秒将磁铁放在右边的 hallsensor 上面,屏幕将会关闭,听到响声之后拿开磁铁，测试完毕",
                ((TextView) test.findViewById(R.id.text_info_1)).getText().toString());
        // Runs five seconds of queued main-looper work. The pin is never changed, so the check at
        // the end of the wait still sees it high.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // A fixed path under RESULT_FOLDER is used here rather than one from HwVerdict.resultFile.
        HwVerdict.assertVerdict(test, false, "cover hallsensor Fail", new java.io.File(TestResult.RESULT_FOLDER, "RightHallsensor/RightHallsensor.txt"));
    }
}
