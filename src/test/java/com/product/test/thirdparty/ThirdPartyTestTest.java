/*
 * Builds TestActivity, selects its "Other Test" tab and reads the tool titles in that tab's list.
 * open taps one title and returns the intent it starts, so other test classes open each tool the
 * way its row does. The test checks the rows for device mm3201 and for kizipad, which adds "Check
 * Kizipad apks", and the target of each mm3201 row.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.product.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTestTest {

    /** TestActivity with its "Other Test" tab shown. */
    static Activity otherTest() {
        // Tab titles are plain strings in android.R.id.list, while the tab's own tools sit in the
        // app's R.id.list.
        Activity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView titles = (ListView) host.findViewById(android.R.id.list);
        for (int i = 0; i < titles.getCount(); i++) {
            if ("Other Test".equals(titles.getItemAtPosition(i))) {
                shadowOf(titles).performItemClick(i);
            }
        }
        // Runs the main-looper work the click posts, so the tab's list is filled before anyone
        // reads it.
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** Taps the tool's row in "Other Test" and returns the intent it starts. */
    static Intent open(String title) {
        Activity host = otherTest();
        ListView list = (ListView) host.findViewById(com.product.test.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Returns null when no row matched the title, since nothing was started.
        return shadowOf(host).getNextStartedActivity();
    }

    private static Set<String> rows(Activity host) {
        ListView list = (ListView) host.findViewById(com.product.test.R.id.list);
        // A set, because the assertions compare membership and ignore order; duplicate titles
        // would collapse into one.
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void listsTheToolsOfTheDeviceAndOpensThem() {
        ShadowBuild.setDevice("mm3201");
        Activity host = otherTest();
        assertEquals(new HashSet<>(Arrays.asList("Copy File", "Check Copy Status", "System Info",
                "LCD Brightness Burnin")), rows(host));
        assertEquals(CopyFileActivity.class.getName(), open("Copy File").getComponent().getClassName());
        Intent check = open("Check Copy Status");
        assertEquals(CopyFileActivity.class.getName(), check.getComponent().getClassName());
        // Both copy rows start CopyFileActivity; "Check Copy Status" is the one expected to carry
        // auto set to true.
        assertEquals(true, check.getBooleanExtra("auto", false));
        assertEquals(SystemInfoActivity.class.getName(), open("System Info").getComponent().getClassName());
        assertEquals(LcdBrightnessTest.class.getName(), open("LCD Brightness Burnin").getComponent().getClassName());

        // A new host is built after the device changes, so the rows are read from a tab created
        // under the kizipad setting.
        ShadowBuild.setDevice("kizipad");
        assertEquals(new HashSet<>(Arrays.asList("Copy File", "Check Copy Status", "Check Kizipad apks",
                "System Info", "LCD Brightness Burnin")), rows(otherTest()));
    }
}
