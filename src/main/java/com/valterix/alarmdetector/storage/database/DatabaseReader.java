package com.valterix.alarmdetector.storage.database;

import com.valterix.alarmdetector.sound.extraction.SoundSample;

import java.sql.SQLException;
import java.util.List;

/**
 * SQLException here is java.sql.SQLException. DatabaseAccessor opens and closes the database
 * inside each call.
 */
public interface DatabaseReader {
    /**
     * Returns the number of rows in the Sound table
     * @return The number of rows in the Sound table
     * @throws SQLException
     */
    int GetSoundTableRowCount() throws SQLException;

    /**
     * Returns a list of all SoundSamples in the database
     * @return A list of SoundSamples in the database
     * @throws SQLException
     */
    List<SoundSample> ReadAllSounds() throws SQLException;
}
