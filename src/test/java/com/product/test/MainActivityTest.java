package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.product.test.testcase.CheckSyncTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
            titles.add((String) ((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
        }
        assertTrue(titles.contains("Wifi Test"));
        assertTrue(titles.contains("GSensor Test#Calibration"));
        int row = titles.indexOf("Check Sync Time");
        shadowOf(list).performItemClick(row);

        Intent started = shadowOf(main).getNextStartedActivity();
        Activity test = Robolectric.buildActivity(CheckSyncTime.class, started).setup().get();
        assertTrue(test.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Check Sync Time:Pass-device date of year"));
    }
}
