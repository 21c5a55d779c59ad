/*
 * Drives the Burn-in Test tab of TestActivity through Robolectric and follows a run from the tab
 * into VideoPlayerActivity. Each test writes a JSON test_config.txt, creates an empty
 * /sdcard/Movies/burnin.mp4 for the tab to find, and opens the tab by its title. The first test
 * reads the fields filled from the config, starts a two-minute run, feeds sticky battery
 * broadcasts and advances the main looper past the countdown. It then checks the result intent,
 * the counter text and the saved preference. tearDown removes the config and the video, and
 * removes only the directories that a test created.
 */
package com.product.test.burnin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.product.test.R;
import com.product.test.TestActivity;
import com.product.test.TestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BurninTestFragmentTest {

    /**
     * The config sits in TestUtils' internal storage path, which is where the tab is expected to
     * read it when it opens.
     */
    private final File config = new File(TestUtils.getInternalStoregaPath(), "test_config.txt");
    private final File movies = new File("/sdcard/Movies");
    private final File video = new File(movies, "burnin.mp4");
    /**
     * mkdir returns false when a directory already exists, so these flags are true only for
     * directories this test made, and tearDown leaves existing ones alone.
     */
    private boolean madeSdcard;
    private boolean madeMovies;

    @After
    public void tearDown() {
        // The video is deleted before its directories because File.delete fails on a non-empty
        // directory.
        config.delete();
        video.delete();
        if (madeMovies) {
            movies.delete();
        }
        if (madeSdcard) {
            movies.getParentFile().delete();
        }
    }

    /** The "Burn-in Test" tab of the common plan, as TestActivity shows it. */
    static Activity openTab(String name) {
        // setup() runs the activity through create, start and resume, so the list of tab titles is
        // populated before the search.
        Activity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView titles = (ListView) host.findViewById(android.R.id.list);
        // Every title equal to name is clicked; if none matches, nothing is clicked and the host
        // comes back still on its list.
        for (int i = 0; i < titles.getCount(); i++) {
            if (name.equals(titles.getItemAtPosition(i))) {
                shadowOf(titles).performItemClick(i);
            }
        }
        // Running the queued main-looper work lets the click's fragment change finish before the
        // caller looks up the tab's views.
        ShadowLooper.idleMainLooper();
        return host;
    }

    /**
     * EXTRA_SCALE is fixed at 100, so level is also the percentage: battery(50, ...) reads as 50%.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void startsTheBurninOnTheFoundVideoAndTheChargingResultComesBack() throws Exception {
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"burnin\":{\"control_battery_level\":70,\"control_lower_gap\":5,\"control_uppper_gap\":5,"
                    + "\"burnin_increment_level\":4,\"charging_increment_level\":3,\"charging_time\":20,"
                    + "\"burnin_battery_level_gap\":10}}");
        }
        // The parent of /sdcard/Movies is /sdcard, which may not exist in the test sandbox, so it
        // is created first.
        madeSdcard = movies.getParentFile().mkdir();
        madeMovies = movies.mkdir();
        video.createNewFile();

        Activity host = openTab("Burn-in Test");
        // control_battery_level 70, burnin_increment_level 4 and charging_time 20 from the config
        // appear in these three fields.
        assertEquals("70", ((EditText) host.findViewById(R.id.battery_level)).getText().toString());
        assertEquals("4", ((EditText) host.findViewById(R.id.battery_level_delta_edit)).getText().toString());
        assertEquals("20", ((EditText) host.findViewById(R.id.charging_test_time_edit)).getText().toString());
        ((EditText) host.findViewById(R.id.burnin_time)).setText("2");
        host.findViewById(R.id.retest_btn).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///sdcard/Movies/burnin.mp4", started.getStringExtra("uri"));
        // The duration typed into burnin_time is passed on under KEY_BURNIN_TIME, so 2 here
        // matches the "2" entered above.
        assertEquals(2, started.getIntExtra(BurninTestFragment.KEY_BURNIN_TIME, 0));

        // A sticky broadcast is delivered to any receiver registered afterwards, so the player,
        // built on the next line, gets the 50% discharging state as soon as it registers.
        host.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
        assertEquals("file:///sdcard/Movies/burnin.mp4", shadowOf(videoView).getVideoURIString());
        TextView counter = (TextView) player.findViewById(R.id.VideoTextViewCounter);
        // Running the posted work lets the player write its first counter line: the full 0:02:00,
        // then the battery state.
        ShadowLooper.idleMainLooper();
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith("0:02:00\n50% Discharging"));

        // The burn-in time runs out, the charging test starts, and the level rises by 4 while charging.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(counter.getText().toString(), counter.getText().toString().startsWith(player.getString(R.string.charging_testing)));
        // Moving from 50% to 54% while charging is the change the expected detail below reports as
        // normal.
        host.sendStickyBroadcast(battery(54, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();

        String detail = shadowOf(player).getResultIntent().getStringExtra("detail");
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The detail names both readings, the first one from the sticky broadcast and the last one
        // from the charging broadcast.
        assertEquals("Charging is normal and the battery level is right\nBattery: 50% to 54%", detail);
        assertEquals(detail, counter.getText().toString());
        // The stored result in PREF_NAME is the verdict word "Pass" on its own line, followed by
        // the same detail.
        assertEquals("Pass\n" + detail, player.getSharedPreferences(BurninTestFragment.PREF_NAME, Context.MODE_PRIVATE)
                .getString(VideoPlayerActivity.KEY_BURNIN_RESULT, null));
    }

    @Test
    public void startsTheBurninFromAConfigWithoutIncrementLevelAndChargingTime() throws Exception {
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"burnin\":{\"control_battery_level\":70}}");
        }
        madeSdcard = movies.getParentFile().mkdir();
        madeMovies = movies.mkdir();
        video.createNewFile();

        Activity host = openTab("Burn-in Test");
        // With no burnin_increment_level in the config, the delta field stays empty and does not
        // fall back to a number.
        assertEquals("", ((EditText) host.findViewById(R.id.battery_level_delta_edit)).getText().toString());
        ((EditText) host.findViewById(R.id.burnin_time)).setText("2");
        host.findViewById(R.id.retest_btn).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
