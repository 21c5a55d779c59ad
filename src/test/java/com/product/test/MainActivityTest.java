/*
 * Drives MainActivity under Robolectric. Each test reads the titles out of its list, where every
 * row is a map with a "title" key. The first two click a row and hand the started Intent to a
 * newly built CheckSyncTime activity, then feed that activity's result code and Intent back to
 * MainActivity and check the toast it shows. The third registers another package's activity in the
 * shadow package manager before MainActivity is built, so the list is computed with it present.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.product.test.testcase.CheckSyncTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsRegisteredTestsAndShowsTheResultOfOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are maps rather than strings; a row without a "title" key adds null.
            titles.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
        }
        assertTrue(titles.contains("Wifi Test"));
        assertTrue(titles.contains("GSensor Test#Calibration"));
        int row = titles.indexOf("Check Sync Time");
        // Finding the row by title keeps the test independent of list order. indexOf gives -1 when
        // the title is absent, which would click outside the list.
        shadowOf(list).performItemClick(row);

        Intent started = shadowOf(main).getNextStartedActivity();
        Activity test = Robolectric.buildActivity(CheckSyncTime.class, started).setup().get();
        // CheckSyncTime is expected to finish itself during setup, so its result is already set
        // when it is read below.
        assertTrue(test.isFinishing());
        // The result is handed to MainActivity explicitly; its onActivityResult handling produces
        // the toast checked next.
        shadowOf(main).receiveResult(started, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Check Sync Time:Pass-device date of year"));
    }

    @Test
    public void aResultFromTheFilteredListShowsTheChosenTitle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        list.setFilterText("Sync");
        // Filtering is asynchronous. Up to 200 rounds of a 20 ms sleep plus a main-looper idle,
        // about 4 s in all, give the filter time to publish. If "Check Sync Time" never reaches
        // row 0, the click still goes to whatever row is first and the toast check fails.
        for (int i = 0; i < 200 && !"Check Sync Time".equals(((Map<?, ?>) list.getItemAtPosition(0)).get("title")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Position 0 of the filtered list must map back to the "Check Sync Time" entry, not to row
        // 0 of the unfiltered list.
        shadowOf(list).performItemClick(0);

        Intent started = shadowOf(main).getNextStartedActivity();
        Activity test = Robolectric.buildActivity(CheckSyncTime.class, started).setup().get();
        shadowOf(main).receiveResult(started, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.startsWith("Check Sync Time:Pass"));
    }

    @Test
    public void anInstalledTestWithMetaDataButNoPriorityIsListed() {
        // Another package's test activity declares a feature but no priority.
        ComponentName other = new ComponentName("com.example.tool", "com.example.tool.ToolTest");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(other);
        info.nonLocalizedLabel = "Tool Test";
        info.metaData = new Bundle();
        info.metaData.putString("feature", "wifi");
        // The edited label and metadata are written back so that the package manager returns them
        // when queried.
        pm.addOrUpdateActivity(info);
        // The activity must carry ACTION_MAIN plus MainActivity's test category to be picked up.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(MainActivity.CATEGORY_VALDALIO_TEST);
        pm.addIntentFilterForActivity(other, filter);

        // MainActivity is built only after the registration, and its list is expected to include
        // "Tool Test" even though no priority is declared.
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().getListView();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
        }
        assertTrue(titles.contains("Tool Test"));
    }
}
