/*
 * Serves one SQLite database through content URIs whose last path segment names the table: four
 * result tables of the same shape and one temperature table. Every query, insert, update and
 * delete resolves the table with getTable, then runs the matching SQLiteDatabase call with the
 * caller's arguments unchanged. Query registers its cursor on the URI, and each write notifies
 * that URI, so open cursors on a table learn of every change to it. The helper is built in
 * onCreate and opens the database only on first use.
 */
package com.product.test;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the Pass/Fail result of every test item, one table per test type, and the temperature
 * samples of the temperature monitor. Projections pass through as given, so aggregates such as
 * "COUNT(result)" or "max(cpu_temp) as temp" work.
 */
public class KHTestProvider extends ContentProvider {

    public static final String AUTHORITY = "com.product.test.provider";
    private static final String DATABASE_NAME = "product_test.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each name is both a table made in DatabaseHelper.onCreate and a valid last URI segment.
     * Tables are created only when the database file is first made, so a name added here gets no
     * table in an existing database.
     */
    private static final List<String> RESULT_TABLES = Arrays.asList("test", "pcba", "assemble", "rf");
    private static final String TEMPERATURE_TABLE = "temperature";

    /** Results of the PRODUCTION type. */
    public static final class TestColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/test");
    }

    public static final class PCBATestColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pcba");
    }

    public static final class AssembleTestColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/assemble");
    }

    public static final class RfTestColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rf");
    }

    public static final class TemperatureColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TEMPERATURE_TABLE);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String table : RESULT_TABLES) {
                // Each result row holds item, result, detail and time. When an insert omits
                // detail, it is stored as 'no detail'.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item TEXT,"
                        + " result TEXT, detail TEXT DEFAULT 'no detail', time INTEGER)");
            }
            db.execSQL("CREATE TABLE " + TEMPERATURE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " cpu_temp REAL, motherboard_temp REAL, battery_temp REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Only the last segment counts. ".../test/5" resolves to "5" and is rejected rather than
     * addressing row 5.
     */
    private static String getTable(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!RESULT_TABLES.contains(table) && !TEMPERATURE_TABLE.equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are null, so an aggregate projection such as "COUNT(result)" returns
        // one row over the whole selection.
        Cursor cursor = mHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For example, the pcba URI gives "vnd.android.cursor.dir/vnd.product.test.pcba".
        return "vnd.android.cursor.dir/vnd.product.test." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(getTable(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Appends the new row id to the table URI. SQLiteDatabase.insert returns -1 when the
        // insert fails, so the URI then ends in "/-1", and observers are notified either way.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
