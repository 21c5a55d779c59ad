/*
 * Checks that the Kizipad apps screen, opened through the "Other Test" row on a device named
 * kizipad, reports whether /data/apps/games exists. It should show red with a "not exits" message
 * first, then green once the folder has been made. Each check builds a fresh activity from the
 * same intent, so the status shown matches the folder as it was when that activity was created.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.product.test.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CheckKizipadAppsTest {

    private final File games = new File("/data/apps/games");
    /**
     * True only when this test created /data itself, so tearDown removes /data only in that case.
     */
    private boolean madeData;

    @After
    public void tearDown() {
        // Deletes the innermost folder first, because File.delete only removes empty directories:
        // games must go before /data/apps.
        games.delete();
        games.getParentFile().delete();
        if (madeData) {
            new File("/data").delete();
        }
    }

    private static TextView status(Intent intent) {
        // setup runs create, start and resume, so the status view is filled in before it is read.
        Activity activity = Robolectric.buildActivity(CheckKizipadApps.class, intent).setup().get();
        return (TextView) activity.findViewById(R.id.secure_status);
    }

    @Test
    public void showsWhetherTheGamesFolderIsThere() {
        ShadowBuild.setDevice("kizipad");
        Intent intent = ThirdPartyTestTest.open("Check Kizipad apks");

        TextView missing = status(intent);
        assertEquals("/data/apps/games not exits", missing.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) missing.getBackground()).getColor());

        // mkdir returns false when /data already exists, which leaves madeData false and the
        // folder in place after the test.
        madeData = new File("/data").mkdir();
        games.mkdirs();
        TextView present = status(intent);
        assertEquals("/data/apps/games exits", present.getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) present.getBackground()).getColor());
    }
}
