/*
 * Runs the stability burn-in tab through two full loops of a CPU phase, a GPU phase and an online
 * video phase, and checks the logged result. Clicking start fires BurninFloatService, which the
 * test builds itself from the recorded intent, because Robolectric records started services
 * without running them. The service's floating views come from the shadow window manager and are
 * told apart from other views by their package. Main-looper time is advanced phase by phase, so
 * that each phase's minute runs out. The check covers the status overlay text, the video activity
 * the service launches and the log that appears only once both loops are over.
 */
package com.product.test.burnin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StabilityBurninTestFragmentTest {

    /**
     * The text is set directly, so no key events or focus changes are involved.
     */
    private static void type(Activity host, int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    /** The service's floating windows: the status text first, then the GPU load while it runs. */
    private static List<View> overlays(ShadowWindowManagerImpl windows) {
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            // A view counts as an overlay only if its class is in BurninFloatService's package,
            // which leaves out views the framework itself adds to the window manager.
            if (view.getClass().getName().startsWith(BurninFloatService.class.getPackage().getName())) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    @Test
    public void runsTheCpuGpuAndVideoLoopsAndLogsTheResult() {
        // This device name selects the device-specific branch the tab and the service take; the
        // value is used as the code expects it.
        ShadowBuild.setDevice("rpa182");
        // The tab title is matched exactly as TestActivity lists it, spelling included.
        Activity host = BurninTestFragmentTest.openTab("StablilityBurninTest");
        // Two loops, with the CPU, GPU and online phases at 1 minute each, so each loop lasts 180
        // seconds.
        type(host, R.id.id_Looper_et, "2");
        type(host, R.id.id_CPU_et, "1");
        type(host, R.id.id_GPU_et, "1");
        type(host, R.id.id_Online_et, "1");
        type(host, R.id.id_url_et, "file:///sdcard/stability.mp4");
        Button start = (Button) host.findViewById(R.id.id_start_stop_bt);
        start.performClick();
        // The button label changes from the "on" string to "Stop" while a run is active, and goes
        // back once the run ends.
        assertEquals("Stop", start.getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BurninFloatService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the recorded intent with flags 0 and start id 1, which
        // starts the first loop.
        ServiceController<BurninFloatService> service = Robolectric.buildService(BurninFloatService.class, started)
                .create().startCommand(0, 1);
        ShadowWindowManagerImpl views = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TextView status = (TextView) overlays(views).get(0);
        // The first overlay is the status text, showing loop 1 of 2 and the CPU phase's full
        // minute as 01:00.
        assertEquals("Loop 1/2\nCPU 01:00", status.getText().toString());

        // 61 seconds takes the run past the 60-second CPU phase into the GPU phase, which adds a
        // second overlay for the GPU load.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Loop 1/2\nGPU "));
        assertEquals(2, overlays(views).size());

        // Another 60 seconds ends the GPU phase, so its overlay is gone and the service starts the
        // video activity with the typed URL.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, overlays(views).size());
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///sdcard/stability.mp4", video.getStringExtra("video_url1"));
        Activity player = Robolectric.buildActivity(InternetVideoActivity.class, video).setup().get();

        // The online phase's minute runs out here, so the service closes the player and starts
        // loop 2. The log is still empty because it is written only at the end of the run.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Loop 2/2\nCPU "));
        TextView log = (TextView) host.findViewById(R.id.id_xml_show_result_tv);
        assertEquals("", log.getText().toString());

        // 180 seconds covers all three phases of loop 2, after which the log holds the pass line
        // and the loop count.
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertEquals("The burnin result = Pass\nThe loop = 2\n", log.getText().toString());
        assertEquals(host.getString(R.string.on), start.getText().toString());
        // The service stops itself after the last loop, and the button label returns to
        // R.string.on.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
