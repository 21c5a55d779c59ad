/*
 * Creates and opens SOUNDRECOGNITION.DB through Android's SQLiteOpenHelper, building the SOUNDS
 * and PEAKS tables on first open with CREATE TABLE IF NOT EXISTS statements put together from
 * column lists. Table creation is guarded by two per-instance flags, so after the first
 * CreateDatabase call on a helper, later calls issue no SQL; ResetDatabase drops both tables,
 * clears the flags and builds them again. Every statement goes through ExecuteSQL, which logs and
 * runs it on the handle passed in.
 */
package com.valterix.alarmdetector.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private final static String TAG = "DatabaseOpenHelper";

    private static final String DATABASE_NAME = "SOUNDRECOGNITION.DB";
    /**
     * Raising this makes the framework call onUpgrade on an existing database.
     */
    private static final int version = 1;
    /**
     * Set per helper instance and cleared only when ResetDatabase drops the tables. While set, CreateDatabase skips that table
     * for the rest of this object's life.
     */
    private boolean soundsExist = false;
    private boolean peaksExist = false;

    public DatabaseOpenHelper() {
        super(null, DATABASE_NAME, null, version);
    }

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, version);
        Log.d(TAG, "DatabaseOpenHelper");
    }

    /*********************************************
     * METHODS INHERITED FROM SQLITEOPENHELPER
     ********************************************/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The catch names java.sql.SQLException; errors from db.execSQL are
        // android.database.SQLException, a runtime exception, and pass through to the framework.
        try {
            Log.d(TAG, "onCreate");
            CreateDatabase(db);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only re-runs creation; because of IF NOT EXISTS any table already present keeps its old
        // columns and rows.
        onCreate(db);
    }

    /*********************************************
     * DATABASE HELPER METHODS
     ********************************************/
    public void CreateDatabase(SQLiteDatabase db) throws SQLException {
        Log.d(TAG, "CreateDatabase");
        // SOUNDS is created before PEAKS, whose foreign key refers to SOUNDS(ID).
        if (!soundsExist) {
            CreateSoundsTable(db);
            soundsExist = true;
        }
        if (!peaksExist) {
            CreatePeaksTable(db);
            peaksExist = true;
        }
    }

    public void ResetDatabase(SQLiteDatabase db) throws SQLException {
        // Drops both tables with all their rows, then resets the flags so CreateDatabase really
        // issues its statements again.
        DropTable(db, DatabaseModel.TABLE_SOUNDS);
        DropTable(db, DatabaseModel.TABLE_PEAKS);
        soundsExist = false;
        peaksExist = false;
        CreateDatabase(db);
    }

    /*********************************************
     * TABLE CREATION HELPER METHODS
     ********************************************/
    private void CreateTable(SQLiteDatabase db, String tableName, ArrayList<String> columns) throws SQLException {
        Log.d(TAG, "CreateTable");
        StringBuilder sqlSB = new StringBuilder();

        // Creates table if not exists in db
        sqlSB.append("CREATE TABLE IF NOT EXISTS " + tableName + " ");

        // add columns in parameter list
        sqlSB.append("(");

        int len = columns.size();
        // Joins the definitions with ", ", e.g. [ID INTEGER, NAME TEXT] gives (ID INTEGER, NAME
        // TEXT); an empty list gives ().
        for(int i = 0; i < len; i++) {
            sqlSB.append(columns.get(i));

            // only add comma if not the last item
            if ((i + 1) < len) {
                sqlSB.append(", ");
            }
        }

        sqlSB.append(")");

        try {
            ExecuteSQL(db, sqlSB.toString());
        }
        catch(SQLException e) {
            throw e;
        }
    }

    private void DropTable(SQLiteDatabase db, String tableName) throws SQLException {
        Log.d(TAG, "DropTable");
        // IF EXISTS lets a missing table pass without error.
        String tableDrop = "DROP TABLE IF EXISTS " + tableName;

        try {
            ExecuteSQL(db, tableDrop);
        }
        catch(SQLException e) {
            throw e;
        }
    }

    private void CreateSoundsTable(SQLiteDatabase db) throws SQLException {
        Log.d(TAG, "CreateSoundsTable");
        ArrayList<String> soundColumns = new ArrayList<String>();

        // ID as INTEGER PRIMARY KEY is SQLite's row ID; the accessor still supplies it itself.
        soundColumns.add(DatabaseModel.SOUND_ID + " INTEGER PRIMARY KEY NOT NULL");
        soundColumns.add(DatabaseModel.SOUND_NAME + " TEXT NOT NULL");
        soundColumns.add(DatabaseModel.SOUND_DESCRIPTION + " TEXT");

        CreateTable(db, DatabaseModel.TABLE_SOUNDS, soundColumns);
    }

    private void CreatePeaksTable(SQLiteDatabase db) throws SQLException {
        Log.d(TAG, "CreatePeaksTable");
        ArrayList<String> peakColumns = new ArrayList<String>();

        // The peak insert statement leaves this ID out, so SQLite assigns it.
        peakColumns.add(DatabaseModel.PEAK_ID + " INTEGER PRIMARY KEY NOT NULL");
        peakColumns.add(DatabaseModel.PEAK_FRGN_KEY + " INTEGER NOT NULL");
        peakColumns.add(DatabaseModel.PEAK_RANGE + " INTEGER NOT NULL");
        peakColumns.add(DatabaseModel.PEAK_VALUE + " REAL");
        // Ties SOUND_ID to SOUNDS(ID); RANGE has no uniqueness rule, so one sound may hold
        // repeated ranges.
        peakColumns.add("FOREIGN KEY(" + DatabaseModel.PEAK_FRGN_KEY + ") REFERENCES " +
                DatabaseModel.TABLE_SOUNDS + "(" + DatabaseModel.SOUND_ID + ")");

        CreateTable(db, DatabaseModel.TABLE_PEAKS, peakColumns);
    }

    private void ExecuteSQL(SQLiteDatabase db, String sql) throws SQLException {
        Log.d(TAG, "ExecuteSQL");
        db.execSQL(sql);
    }

}
