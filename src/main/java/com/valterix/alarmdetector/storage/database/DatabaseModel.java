/*
 * Holds the table and column names of the two-table sound schema and hands out fixed SQL strings
 * whose ? placeholders DatabaseAccessor binds in the order they appear.
 */
package com.valterix.alarmdetector.storage.database;

public class DatabaseModel {
    // table names
    public static final String TABLE_SOUNDS = "SOUNDS";
    public static final String TABLE_PEAKS = "PEAKS";

    // sound table columns
    public static final String SOUND_ID = "ID";
    public static final String SOUND_NAME = "NAME";
    public static final String SOUND_DESCRIPTION = "DESC";

    // peak table columns
    public static final String PEAK_ID = "ID";
    /**
     * Holds the SOUNDS ID of the sound the peak belongs to.
     */
    public static final String PEAK_FRGN_KEY = "SOUND_ID";
    public static final String PEAK_RANGE = "RANGE";
    public static final String PEAK_VALUE = "VALUE";

    // SQL statement getters
    public static String GetReadAllSoundsStatement() {
        return "SELECT * FROM SOUNDS";
    }

    public static String GetReadAllPeaksStatement() {
        // The reader's insertion-ordered peak map keeps this ascending VALUE order.
        return "SELECT * FROM PEAKS WHERE SOUND_ID = ? ORDER BY VALUE ASC";
    }

    public static String GetSoundInsertStatement() {
        return "INSERT INTO SOUNDS (ID, NAME, DESC) VALUES (?,?,?)";
    }

    public static String GetPeakInsertStatement() {
        return "INSERT INTO PEAKS (SOUND_ID, RANGE, VALUE) VALUES (?,?,?)";
    }

    public static String GetSoundUpdateStatement() {
        // Placeholders bind name, description, then ID.
        return "UPDATE SOUNDS SET NAME = ?, DESC = ? WHERE ID = ?";
    }

    public static String GetSoundDeleteStatement() {
        return "DELETE FROM SOUNDS WHERE ID = ?";
    }

    public static String GetPeakDeleteStatement() {
        return "DELETE FROM PEAKS WHERE SOUND_ID = ?";
    }

    public static String GetSoundDeleteAllStatement() {
        return "DELETE FROM SOUNDS";
    }

    public static String GetPeakDeleteAllStatement() {
        return "DELETE FROM PEAKS";
    }

    public static String GetTableCount(String tableName) {
        // The table name is joined into the text, not bound, e.g. SOUNDS gives SELECT COUNT(*)
        // FROM SOUNDS.
        String tableCount = "SELECT COUNT(*) FROM"+" "+tableName ;
        return tableCount;
    }

    public static String GetMaxSoundIDStatment() {
        // Yields one row whose only column is the highest ID.
        return "SELECT MAX(ID) FROM SOUNDS";
    }
}
