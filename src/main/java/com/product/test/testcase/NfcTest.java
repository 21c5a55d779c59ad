/*
 * Checks an NFC tag against expected text from the test config. onCreate loads the expected text,
 * then builds the pending intent, a TECH_DISCOVERED filter and the tech lists read from XML.
 * onResume and onPause enable and disable foreground dispatch with them. onNewIntent hands the
 * tag's NDEF messages to readText and compares the result. If the adapter or the config is
 * missing, onCreate returns before mPendingIntent is set, and the dispatch calls are then skipped.
 */
package com.product.test.testcase;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a tag by foreground dispatch, for the technologies in R.xml.nfc_tech_list, and passes
 * when the text of its NDEF text record equals the configured nfc.expected_text.
 */
public class NfcTest extends ProductTest {

    private static final String TAG = NfcTest.class.getSimpleName();

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private TextView mMsgView;
    private String mExpectedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_test);
        mMsgView = (TextView) findViewById(R.id.nfc_msg);
        mMsgView.setText(R.string.nfc_test_lable);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            testFail("nfc adapter is null");
            return;
        }
        try {
            mExpectedText = TestConfig.getNfcExpectedText();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            testFail("Config File Not Found." + e.getMessage());
            // Returning here leaves mPendingIntent null, so dispatch is never enabled.
            return;
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
            testFail("Parse Config File Error! " + e.getMessage());
            return;
        }
        // The tag comes back to this activity through onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Only TECH_DISCOVERED is filtered, so a tag is delivered only when its technologies match
        // one of the lists from readTechLists.
        mFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
        mTechLists = readTechLists();
    }

    /**
     * Each tech-list element of R.xml.nfc_tech_list becomes one list of technology class names.
     */
    private String[][] readTechLists() {
        // The XML is walked event by event. A tech-list start tag opens a new list, text inside it
        // is added trimmed, and the end tag closes the list. For example, one tech-list holding
        // android.nfc.tech.Ndef gives {{"android.nfc.tech.Ndef"}}.
        List<String[]> lists = new ArrayList<String[]>();
        List<String> techs = null;
        XmlResourceParser parser = getResources().getXml(R.xml.nfc_tech_list);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tech-list".equals(parser.getName())) {
                    techs = new ArrayList<String>();
                } else if (event == XmlPullParser.TEXT && techs != null) {
                    techs.add(parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG && "tech-list".equals(parser.getName())) {
                    lists.add(techs.toArray(new String[techs.size()]));
                    techs = null;
                }
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the lists finished so far are still returned.
            Log.e(TAG, "read nfc_tech_list fail: " + e);
        } catch (IOException e) {
            Log.e(TAG, "read nfc_tech_list fail: " + e);
        } finally {
            parser.close();
        }
        return lists.toArray(new String[lists.size()][]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPendingIntent != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPendingIntent != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is null when the tag carries no NDEF data, and readText then returns null.
        String text = readText(intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
        if (text == null) {
            // A tag without a text record leaves the test waiting for the right one.
            mMsgView.setText("The tag holds no NDEF text, hold the test tag again.");
        } else if (text.equals(mExpectedText)) {
            // The comparison is exact and case-sensitive.
            testPass("nfc text : " + text);
        } else {
            // A text record with other text fails at once, without waiting for another tag.
            testFail("nfc text : " + text + " , expected text : " + mExpectedText);
        }
    }

    /**
     * The text of the first NDEF text record: status byte (bit 7 set for UTF-16, bits 0-5 the
     * language code length), the language code, then the text. Null when there is none.
     */
    private static String readText(Parcelable[] messages) {
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();
                    // Bit 7 of the status byte selects the charset. For example, the payload 0x02
                    // 'e' 'n' 'H' 'i' is UTF-8 with a language length of 2, so the text starts at
                    // offset 3 and is "Hi".
                    Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
                    int languageLength = payload[0] & 0x3f;
                    // The text runs from just after the language code to the end of the payload.
                    return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
                }
            }
        }
        // Messages without a well-known text record give null.
        return null;
    }

    @Override
    public String getName() {
        return "NfcTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 30;
    }
}
