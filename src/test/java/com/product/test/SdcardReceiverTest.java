/*
 * Simulates a storage volume being mounted. mount builds a MEDIA_MOUNTED Intent for a file: URI
 * and asks the package manager for the manifest receivers of that Intent. It then calls onReceive
 * on a new instance of each, and the tests check what the application started or logged. Files put
 * on the sdcard are deleted again after each test.
 */
package com.product.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdcardReceiverTest {
    private final MadeFiles files = new MadeFiles();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of the simulated sdcard; only a mount of this directory is expected to react.
     */
    private final File sdcard = new File(TestUtils.getSdcardPath());

    @After
    public void removeMadeFiles() {
        files.removeAll();
    }

    @Test
    public void aMountedVolumeWithTheFlagFileOpensTheTestScreen() throws Exception {
        files.write(new File(sdcard, "producttool.flag"), "");
        // A volume other than the sdcard must start nothing, even though the flag file exists.
        mount(new File("/storage/other"));
        assertNull(shadowOf(app).getNextStartedActivity());

        mount(sdcard);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        // The activity is started from the application context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aNewerPackageOnTheVolumeIsInstalledFirst() throws Exception {
        // The package is looked for in a folder named after Build.MODEL on the volume.
        String apk = files.write(new File(sdcard, Build.MODEL + "/ProductTest.apk"), "apk").getPath();
        Signature signature = new Signature("0a0b0c");
        // The installed package and the archive share one signature, and the archive has
        // versionCode 2, so it stands for a newer build of the same app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
        PackageInfo newer = new PackageInfo();
        newer.packageName = app.getPackageName();
        newer.versionCode = 2;
        newer.signatures = new Signature[] { signature };
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, newer);

        mount(sdcard);
        // The first message under that log tag shows that an install was attempted before the
        // activity start checked next.
        assertEquals("installApk", ShadowLog.getLogsForTag("===================").get(0).msg);
        assertEquals(TestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system hands MEDIA_MOUNTED (file: data) to the receivers that the manifest registers for it. */
    private void mount(File volume) throws Exception {
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume));
        // Flag 0 asks for no extra matching options. Each receiver is created through its
        // no-argument constructor, so every registered receiver needs one.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(mounted, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, mounted);
        }
    }
}
