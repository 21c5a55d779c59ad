/*
 * Passes once any NFC card is held to the device, reporting its id in hex. onCreate builds a
 * pending intent that sends scanned cards back to this activity. Foreground dispatch is enabled in
 * onResume and disabled in onPause. The scan then arrives in onNewIntent.
 */
package com.product.test.testcase;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import com.product.test.R;

/**
 * Reads any card or tag by foreground dispatch and passes as soon as its id is read.
 */
public class NfcReadCardTest extends ProductTest {

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private TextView mMsgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ncf_read_card_label);
        setContentView(R.layout.nfc_test);
        mMsgView = (TextView) findViewById(R.id.nfc_msg);
        mMsgView.setText(R.string.nfc_read_card_info);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            // Without an adapter mPendingIntent stays null, so onResume and onPause skip the
            // dispatch calls.
            testFail("nfc adapter is null");
            return;
        }
        // The card comes back to this activity through onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPendingIntent != null) {
            // No filters and no tech lists: every card is delivered.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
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
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // An intent without a tag or with an empty id keeps the test waiting for another read.
        byte[] id = tag == null ? null : tag.getId();
        if (id == null || id.length == 0) {
            mMsgView.setText("Could not read the card id, hold the card again.");
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : id) {
            // Masking with 0xff keeps negative bytes to two digits, so the id bytes 0x04, 0xA1
            // become "04A1".
            hex.append(String.format("%02X", b & 0xff));
        }
        testPass("card id : " + hex);
    }

    @Override
    public String getName() {
        return "NfcReadCardTest";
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
