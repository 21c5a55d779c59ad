/*
 * Builds MainActivity, clicks each row whose "title" entry equals the given text through the
 * ListView shadow, and returns the activity that click started. Callers add extras to the returned
 * intent and build the target activity from it.
 */
package com.product.test.thirdparty;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.product.test.MainActivity;

import org.robolectric.Robolectric;

import java.util.Map;

/** Opens a tool the way MainActivity's list of registered tests does. */
final class MainActivityRows {

    private MainActivityRows() {
    }

    static Intent open(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are maps. When no title matches, nothing is clicked and getNextStartedActivity
            // returns null.
            if (title.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("title"))) {
                shadowOf(list).performItemClick(i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
