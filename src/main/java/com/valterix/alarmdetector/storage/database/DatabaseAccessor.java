/*
 * Stores and loads sound samples, each one a SOUNDS row plus PEAKS rows keyed by the sound's ID,
 * through a DatabaseOpenHelper made once per instance; it also keeps per-path download positions
 * in a filedown table. Each public method gets its own handle from the helper, runs its SQL, and
 * on the normal path closes the handle before returning, so no connection is held between calls.
 * Every write runs inside one transaction, so a failure part way through keeps none of that call's
 * changes. SQL text and column names come from DatabaseModel, and peaks are read back with a
 * second query per sound.
 */
package com.valterix.alarmdetector.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valterix.alarmdetector.sound.extraction.SoundSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseAccessor implements DatabaseReader, DatabaseWriter {
    private final static String TAG = "DatabaseAccessor";

    /**
     * Created by either constructor and reused by every call; each method asks it for a fresh
     * readable or writable handle.
     */
    private DatabaseOpenHelper openHelper;

    public DatabaseAccessor(Context context) {
        openHelper = new DatabaseOpenHelper(context);
    }

    public DatabaseAccessor() {
        openHelper = new DatabaseOpenHelper();
    }

    /**
     * Opening a readable handle makes the helper create the database file and run onCreate the
     * first time, so this checks that the schema can be opened.
     */
    public void  test() { // For test Database is working
        SQLiteDatabase db = openHelper.getReadableDatabase();
        db.close();
    }

    /*********************************************
     * CLIENT INTERFACE METHODS
     ********************************************/
    @Override
    public int GetSoundTableRowCount() throws SQLException, java.sql.SQLException {
        try {
            // Counts SOUNDS rows with SELECT COUNT(*); an empty table gives 0.
            return GetTableCount(DatabaseModel.TABLE_SOUNDS);
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    public List<SoundSample> ReadAllSounds() throws SQLException, java.sql.SQLException {
        // One SoundSample is built per SOUNDS row with its ID, name and description, then its peak
        // map is filled from a second query on that ID; an empty SOUNDS table returns an empty
        // list.
        List<SoundSample> res = new ArrayList<SoundSample>();

        Cursor soundsCursor = null;
        Cursor peaksCursor = null;
        SQLiteDatabase db = openHelper.getReadableDatabase();

        try {
            // Read all data in table
            soundsCursor = db.rawQuery(DatabaseModel.GetReadAllSoundsStatement(), null);

            while (soundsCursor.moveToNext()) {
                int soundID = soundsCursor.getInt(soundsCursor.getColumnIndex(DatabaseModel.SOUND_ID));
                SoundSample newSound = new SoundSample();

                newSound.setDbRowID(soundID);
                newSound.setName(soundsCursor.getString(soundsCursor.getColumnIndex(DatabaseModel.SOUND_NAME)));
                newSound.setDescription(soundsCursor.getString(soundsCursor.getColumnIndex(DatabaseModel.SOUND_DESCRIPTION)));

                // The LinkedHashMap keeps the query's VALUE-ascending order; a RANGE that appears
                // twice keeps the later, larger value, e.g. rows (3, 0.5) and (3, 0.9) leave 3 →
                // 0.9.
                Map<Integer, Double> newSoundPeaks = new LinkedHashMap<Integer, Double>();

                // release the previous sound's peaks cursor before opening the next one
                if (peaksCursor != null)
                    peaksCursor.close();

                // The sound's ID is bound as text to the single placeholder; a sound with no PEAKS
                // rows gets an empty map.
                peaksCursor = db.rawQuery(DatabaseModel.GetReadAllPeaksStatement(), new String[] {String.valueOf(soundID)});

                while (peaksCursor.moveToNext()) {
                    newSoundPeaks.put(peaksCursor.getInt(peaksCursor.getColumnIndex(DatabaseModel.PEAK_RANGE)),
                            peaksCursor.getDouble(peaksCursor.getColumnIndex(DatabaseModel.PEAK_VALUE)));
                }

                newSound.setPeakFreqs(newSoundPeaks);

                res.add(newSound);
            }
        } catch (SQLException e) {
            throw e;
        }
        finally {
            if (soundsCursor != null)
                soundsCursor.close();

            if (peaksCursor != null)
                peaksCursor.close();

            if (db != null)
                db.close();
        }

        return res;
    }

    @Override
    public int InsertNewSound(SoundSample sound) throws SQLException, java.sql.SQLException {
        // Wraps the one sample in a list so it gets the same ID assignment and transaction;
        // returns 1 on success.
        return InsertNewSound(new ArrayList<SoundSample>(Arrays.asList(sound)));
    }

    /**
     * Writes one filedown row per map entry (thread ID → position) for the given path, all in one
     * transaction, so a failed insert keeps none of them; rows already stored for the path stay,
     * so repeated calls add rows.
     */
    public void save(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()){
                db.execSQL("insert into filedown(downpath,threadid,position)" +
                        "values(?,?,?)",new Object[]{path,entry.getKey(),entry.getValue()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    @Override
    public int InsertNewSound(List<SoundSample> sounds) throws SQLException, java.sql.SQLException {
        int res = 0; // number of sounds inserted

        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // IDs start at MAX(ID) + 1, read inside the transaction, and count up per sample, e.g.
            // with highest ID 7 two samples become 8 and 9; any ID already set on a sample is
            // ignored.
            int newSoundID = GetNextSoundID(db);

            for (SoundSample sound : sounds) {
                db.execSQL(DatabaseModel.GetSoundInsertStatement(),
                        new Object[]{newSoundID, sound.getName(), sound.getDescription()});

                Map<Integer, Double> newSoundPeaks = sound.getPeakFreqs();

                // Each peak row carries the new sound's ID as SOUND_ID, linking it to the SOUNDS
                // row just inserted.
                for (Map.Entry<Integer, Double> peak : newSoundPeaks.entrySet()) {
                    db.execSQL(DatabaseModel.GetPeakInsertStatement(),
                            new Object[]{newSoundID, peak.getKey(), peak.getValue()});
                }

                newSoundID++;
                // Counts samples, not rows, so a sample with five peaks still adds 1.
                res++;
            }

            // Reached only if every insert succeeded; otherwise endTransaction rolls back all
            // samples of the call.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw e;
        } finally {
            db.endTransaction();
        }
        db.close();

        return res;
    }

    @Override
    public int UpdateSound(SoundSample sound) throws SQLException, java.sql.SQLException {
        // Returned as -1 in every case; the number of changed rows is not read.
        int res = -1;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Rewrites only the name and description of the row whose ID equals getDbRowID();
            // peaks stay as stored, and an ID with no row changes nothing.
            db.execSQL(DatabaseModel.GetSoundUpdateStatement(),
                    new Object[] {sound.getName(), sound.getDescription(), sound.getDbRowID()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return res;
    }

    @Override
    public int DeleteSound(int soundID) throws SQLException, java.sql.SQLException {
        int res = -1;

        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The sound row and its peaks are removed in the same transaction, so either both go
            // or, on failure, neither does.
            db.execSQL(DatabaseModel.GetSoundDeleteStatement(), new Object[] {soundID});
            db.execSQL(DatabaseModel.GetPeakDeleteStatement(), new Object[] {soundID});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
        return res;
    }

    @Override
    public void DeleteAllSounds() throws SQLException, java.sql.SQLException {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Empties both tables in one transaction; the tables themselves remain.
            db.execSQL(DatabaseModel.GetSoundDeleteAllStatement());
            db.execSQL(DatabaseModel.GetPeakDeleteAllStatement());

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /*********************************************
     * HELPER METHODS
     ********************************************/
    public int test2(){//for test selecting the max sound table
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Log.d(TAG,"GetNextSoundID");
        try {
            // Logs the row count and each value of the same MAX(ID) query that GetNextSoundID
            // uses; the method returns 1 whatever it finds.
            Cursor rs = db.rawQuery(DatabaseModel.GetMaxSoundIDStatment(), null);
            if(rs.getCount()>0){
                Log.d(TAG,"database count is ="+rs.getCount());
            }
            while(rs.moveToNext()){
                Log.d(TAG,"cursor  number is = "+ rs.getInt(0));
            }

            rs.close();
        }
        catch (SQLException e) {
            throw e;
        }
        db.close();
        return 1;
    }

    /**
     * Runs on the caller's handle so it sees the open transaction; returns the highest ID read
     * plus one, and 1 when no row is read.
     */
    private int GetNextSoundID(SQLiteDatabase db) throws SQLException, java.sql.SQLException {
        int res = 0;

        try {
            Cursor rs = db.rawQuery(DatabaseModel.GetMaxSoundIDStatment(), null);
            if(rs.moveToNext()) {
                res = rs.getInt(0);
            }

            rs.close();
        }
        catch (SQLException e) {
            throw e;
        }

        return res + 1;
    }

    private int GetTableCount(String tableName) throws SQLException, java.sql.SQLException {
        int res = 0;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        try {
            Cursor rs = db.rawQuery(DatabaseModel.GetTableCount(tableName), null);
            if(rs.moveToNext())
                res = rs.getInt(0);
            db.close();
            rs.close();
        }
        catch (SQLException e) {
            throw e;
        }
        return res;
    }




    /************************************************
     * multithread download progress functions
     ***********************************************/
    public Map<Integer, Integer> getData(String path){
        // Rows for this path become thread ID → position; if a thread ID repeats, the last row
        // read wins, and an unknown path gives an empty map.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select threadid,position from filedown where downpath=?",
                new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()){
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
        return data;
    }

}
