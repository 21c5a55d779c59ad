/*
 * Starts TempMonitor from its intent, toggles the floating monitor, and checks that FloatService
 * is the service started. The service is then built by hand from that intent. With no battery
 * node, it stops itself on the first reading and stores no samples. The result view should
 * therefore show a header, zero max, min and average for CPU, board and battery, and "Samples: 0",
 * both before and after clearing.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TempMonitorTest {

    @Test
    public void startsTheFloatingMonitorAndSumsUpItsSamples() {
        // Listed in "Other Test" only where the board has a temperature sensor node under /sys,
        // which this machine lacks; the intent is the one its row starts.
        Intent intent = new Intent().setClassName("com.product.test", TempMonitor.class.getName());
        Activity monitor = Robolectric.buildActivity(TempMonitor.class, intent).setup().get();
        monitor.findViewById(R.id.toggle).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        // Without a battery node the first reading fails, and the service stops storing nothing.
        ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, started).create();
        // Runs the main-looper work left after create, where the first reading is taken.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed before results are read, so the summary reflects only what it
        // stored before stopping.
        service.destroy();

        monitor.findViewById(R.id.result_btn).performClick();
        TextView result = (TextView) monitor.findViewById(R.id.result);
        assertEquals("\t\t\t\t\t\t\tCPU\t\t\tBoard\t\t\tBattery\nMax:\t0.0\t\t\t\t0.0\t\t\t\t0.0\n"
                + "Min:\t0.0\t\t\t\t0.0\t\t\t\t0.0\nAvg:\t0.0\t\t\t\t0.0\t\t\t\t0.0\n\nSamples: 0",
                result.getText().toString());

        // Clearing when there are no samples still leaves the count at zero.
        monitor.findViewById(R.id.clean_result_btn).performClick();
        monitor.findViewById(R.id.result_btn).performClick();
        assertTrue(result.getText().toString().endsWith("Samples: 0"));
    }
}
