/*
 * Dumps the stored results of one test type into a text file. getContentUri picks the provider
 * table for the type. exportResult queries it in _id order, builds the text in memory and only
 * then creates the folder and writes the file, so a failing query leaves any existing file
 * untouched.
 */
package com.product.test.testcase;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.product.test.KHTestProvider;
import com.product.test.TestCommon;
import com.product.test.TestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes every stored result of one test type to RESULT_FOLDER/<TYPE>_export.txt, one
 * "item : result : detail : time" line each, after the serial number.
 */
public class ExportResult {
    private final Context mContext;
    private final TestCommon.TEST_TYPE mType;

    public ExportResult(Context context, TestCommon.TEST_TYPE type) {
        mContext = context;
        mType = type;
    }

    /**
     * Only four types have a table; any other value throws, so exportResult fails before it
     * queries anything.
     */
    private Uri getContentUri() throws IOException {
        switch (mType) {
            case PCBA:
                return KHTestProvider.PCBATestColumns.CONTENT_URI;
            case PRODUCTION:
                return KHTestProvider.TestColumns.CONTENT_URI;
            case ASSEMBLE_PRODUCT:
                return KHTestProvider.AssembleTestColumns.CONTENT_URI;
            case RF_TEST:
                return KHTestProvider.RfTestColumns.CONTENT_URI;
            default:
                throw new IOException("test type is not set");
        }
    }

    public void exportResult() throws IOException {
        StringBuilder sb = new StringBuilder("SerialNo:" + TestUtils.getSerialNumber() + "\n");
        Cursor cursor = mContext.getContentResolver().query(getContentUri(), null, null, null, "_id");
        // A null cursor is reported as an IOException, and nothing is written.
        if (cursor == null) {
            throw new IOException("no results of " + mType);
        }
        while (cursor.moveToNext()) {
            // For example, a row with item "FlashTest", result "pass" and detail "flash is ok"
            // becomes "FlashTest : pass : flash is ok : " followed by its time.
            sb.append(cursor.getString(cursor.getColumnIndex("item")) + " : " + cursor.getString(cursor.getColumnIndex("result"))
                    + " : " + cursor.getString(cursor.getColumnIndex("detail")) + " : " + cursor.getString(cursor.getColumnIndex("time")) + "\n");
        }
        cursor.close();
        File folder = new File(TestResult.RESULT_FOLDER);
        // mkdirs runs only when the folder is missing, and a failed mkdirs throws.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can not create " + folder);
        }
        // The name comes from the enum constant, so PCBA writes "PCBA_export.txt", and
        // FileOutputStream replaces any earlier export.
        OutputStream out = new FileOutputStream(new File(folder, mType + "_export.txt"));
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
