/*
 * Hands NFC tag intents to the NFC test activities through new-intent calls, in the way the NFC
 * service delivers them to the foreground activity. With no NFC hardware, the text test is
 * expected to fail during setup. A tag without the configured NDEF text leaves the text test
 * running, and a matching text passes it. The read-card test passes on any tag and reports its ID.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/** NFC tags as the NFC service hands them to the foreground activity. */
@RunWith(RobolectricTestRunner.class)
public class NfcTestsTest {

    /**
     * Four ID bytes, reported by the read-card test as the uppercase hex string 04A12B3C.
     */
    private static final byte[] CARD_ID = { 0x04, (byte) 0xA1, 0x2B, 0x3C };

    private static void nfcHardware() {
        // Both the adapter's hardware flag and the package manager's NFC feature are switched on,
        // so the adapter can be obtained.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        HwTests.deleteConfig();
    }

    private static Intent tag(String text) {
        // An NFC-A mock tag. The NDEF text record, tagged "en", is attached only when text is
        // given, so a null gives a tag that carries its ID and nothing else.
        Tag tag = Tag.createMockTag(CARD_ID, new int[] { TagTechnology.NFC_A }, new Bundle[] { new Bundle() }, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, CARD_ID);
        if (text != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                    new NdefMessage[] { new NdefMessage(NdefRecord.createTextRecord("en", text)) });
        }
        return intent;
    }

    @Test
    public void nfcTestFailsAtOnceWithoutNfcHardware() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Activity test = Robolectric.buildActivity(NfcTest.class, HwTests.launch(NfcTest.class, "NfcTest")).setup().get();
        // Without hardware, the test ends during setup with RESULT_CANCELED, before any tag
        // arrives.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
        assertEquals("nfc adapter is null", HwTests.detail(test));
    }

    @Test
    public void nfcTestComparesTheTagTextWithTheConfiguredText() throws Exception {
        nfcHardware();
        HwTests.writeConfig("<nfc><expected_text>PT-OK</expected_text></nfc>");
        ActivityController<NfcTest> controller = Robolectric.buildActivity(NfcTest.class, HwTests.launch(NfcTest.class, "NfcTest")).setup();
        NfcTest test = controller.get();
        // The first tech list registered for foreground dispatch must name Ndef.
        assertArrayEquals(new String[] { "android.nfc.tech.Ndef" }, shadowOf(NfcAdapter.getDefaultAdapter(test)).getTechLists()[0]);
        // A tag with no NDEF text does not end the test, so it keeps waiting for a readable tag.
        controller.newIntent(tag(null));
        assertFalse(test.isFinishing());
        // Text equal to the configured expected_text passes the test.
        controller.newIntent(tag("PT-OK"));
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertEquals("nfc text : PT-OK", HwTests.detail(test));
        assertTrue(HwTests.result("NfcTest").contains("Result:Pass"));
    }

    @Test
    public void nfcReadCardTestPassesOnTheCardId() throws Exception {
        nfcHardware();
        ActivityController<NfcReadCardTest> controller = Robolectric.buildActivity(NfcReadCardTest.class,
                HwTests.launch(NfcReadCardTest.class, "NfcReadCardTest")).setup();
        // No config and no NDEF text are needed here: the tag's ID alone passes.
        controller.newIntent(tag(null));
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("card id : 04A12B3C", HwTests.detail(controller.get()));
        assertTrue(HwTests.result("NfcReadCardTest").contains("Result:Pass"));
    }
}
