/*
 * Fakes the board ID property, the Wi-Fi and Bluetooth MAC addresses and an Ethernet address file,
 * opens SystemInfoActivity through "Other Test", and finds rows in root_view by their label text.
 * The Ethernet MAC shows up later, so its row is polled. Five taps on the SN row should start
 * Info2DCodeActivity. Its text joins the values upper-cased and without colons, and codeInfo.txt
 * in TestResult.RESULT_FOLDER holds the same values run together.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.testcase.Info2DCodeActivity;
import com.product.test.testcase.TestResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoActivityTest {

    /**
     * This is a relative path, so it resolves against the working directory of the test run, not
     * against the root /sys.
     */
    private final File ethAddress = new File("sys/class/net/eth0/address");
    private final File codeInfo = new File(TestResult.RESULT_FOLDER, "codeInfo.txt");

    @After
    public void tearDown() {
        codeInfo.delete();
        // Walks up from the address file, deleting it and then each parent until getParentFile
        // returns null. A parent that still holds other entries refuses deletion and stays.
        for (File f = ethAddress; f != null; f = f.getParentFile()) {
            f.delete();
        }
    }

    /**
     * Returns the detail view of the first row whose label equals the given text, or null when no
     * label matches.
     */
    private static TextView detail(Activity activity, String label) {
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.root_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.info_label)).getText().toString())) {
                return (TextView) rows.getChildAt(i).findViewById(R.id.info_detail);
            }
        }
        return null;
    }

    @Test
    public void showsTheDeviceInfoAndFiveTapsOnTheSerialOpenItsQrCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.keenhi.boardid", "b0:01");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("66:77:88:99:AA:BB");
        ethAddress.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(ethAddress)) {
            writer.write("cc:dd:ee:ff:00:11\n");
        }

        Activity info = Robolectric.buildActivity(SystemInfoActivity.class, ThirdPartyTestTest.open("System Info"))
                .setup().get();
        assertEquals("robolectric", detail(info, "Model").getText().toString());
        // The board ID is shown upper-cased: "b0:01" becomes "B0:01".
        assertEquals("B0:01", detail(info, "Board Number").getText().toString());
        TextView serial = detail(info, "SN");
        assertEquals("unknown", serial.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable; the SN row is expected to have one.
        assertNotNull(serial.getCompoundDrawables()[1]);

        // The Eth MAC comes in the background and shows under a bar code.
        TextView eth = detail(info, "Eth Mac");
        // Polls for up to 200 rounds (a 20 ms sleep, then main-looper tasks), about four seconds
        // in all, until the text is non-empty.
        for (int i = 0; i < 200 && eth.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("cc:dd:ee:ff:00:11", eth.getText().toString());
        // The bar code is the top drawable, and it must have a non-zero width.
        assertTrue(eth.getCompoundDrawables()[1].getBounds().width() > 0);

        for (int i = 0; i < 5; i++) {
            // Spaces the five taps 100 ms apart in SystemClock time.
            SystemClock.sleep(100);
            serial.performClick();
        }
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(Info2DCodeActivity.class.getName(), started.getComponent().getClassName());

        Activity code = Robolectric.buildActivity(Info2DCodeActivity.class, started).setup().get();
        // Traced from the inputs: "b0:01" loses its colon and becomes B001, each MAC drops its
        // colons and is upper-cased (00:11:22:33:44:55 becomes 001122334455), and the serial
        // "unknown" becomes UNKNOWN.
        assertEquals("SerialNumber:UNKNOWN\nBoardId:B001\nWifiMac:001122334455\nBtMac:66778899AABB\nEthMac:CCDDEEFF0011",
                ((TextView) code.findViewById(R.id.info_text)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) code.findViewById(R.id.info_image)).getDrawable()).getBitmap());
        // The file holds the same values in the same order, with no labels or separators.
        assertEquals("UNKNOWNB001001122334455" + "66778899AABB" + "CCDDEEFF0011",
                new String(Files.readAllBytes(codeInfo.toPath())).trim());
    }
}
