package com.valterix.alarmdetector.storage.database;

import com.valterix.alarmdetector.sound.extraction.SoundSample;

import java.sql.SQLException;
import java.util.List;

/**
 * In DatabaseAccessor every method runs in its own transaction. UpdateSound and DeleteSound always
 * return -1, so the result cannot show whether a row matched.
 */
public interface DatabaseWriter {
    /**
     * Inserts a new SoundSample into the database, returns number of inserts
     * @param sound : SoundSample to be inserted
     * @return The number of inserted rows
     * @throws SQLException
     */
    int InsertNewSound(SoundSample sound) throws SQLException ;

    /**
     * Inserts a list of new SoundSamples into the database, returns number of inserts
     * @param sounds : List of SoundSamples to be inserted
     * @return The number of inserted rows
     * @throws SQLException
     */
    int InsertNewSound(List<SoundSample> sounds) throws SQLException;

    /**
     * Updates the database row with matching ID
     * @param sound : The SoundSample already in the DB to be changed
     * @throws SQLException
     */
    int UpdateSound(SoundSample sound) throws SQLException;

    /**
     * Deletes the database row with matching ID
     * @param soundID : The ID of the SoundSample already in the DB to be deleted
     * @throws SQLException
     */
    int DeleteSound(int soundID) throws SQLException;

    /**
     * Delete all table contents
     * @throws SQLException
     */
    void DeleteAllSounds() throws SQLException;
}
