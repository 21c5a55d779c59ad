/*
 * Robolectric tests of FactoryResetActivity's two paths. One clicks the reset button, confirms the
 * dialog, and checks that the last broadcast is MASTER_CLEAR. The other starts the activity with
 * the erase_sd and immediate extras and checks that, with no click, it starts the external storage
 * formatter service.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.internal.os.storage.ExternalStorageFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetActivityTest {

    @Test
    public void buttonThenConfirmSendsMasterClear() {
        FactoryResetActivity activity = Robolectric.buildActivity(FactoryResetActivity.class).setup().get();
        activity.findViewById(R.id.execute_master_clear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so the broadcast is recorded before the list is
        // read.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last recorded broadcast is checked, so earlier ones do not affect the result.
        assertEquals("android.intent.action.MASTER_CLEAR", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void immediateEraseStartsTheFormatterAtOnce() {
        Intent intent = new Intent().putExtra("erase_sd", true).putExtra("immediate", true);
        FactoryResetActivity activity = Robolectric.buildActivity(FactoryResetActivity.class, intent).setup().get();
        // Setup alone must have started the service, which shows the immediate flag skips the
        // button and the dialog.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals("com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET", service.getAction());
        assertEquals(ExternalStorageFormatter.COMPONENT_NAME, service.getComponent());
    }
}
