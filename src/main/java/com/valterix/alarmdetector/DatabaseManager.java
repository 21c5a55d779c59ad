/*
 * Keeps one set of static state for importing reference sounds: the extraction and recording
 * configuration, a DatabaseAccessor, a comparer built from the stored sounds, and the asset to
 * import. Callers construct it with an accessor, call Initial to read or create the configuration
 * and build the comparer, call InitFile to name an asset region, and then call DatabaseInitial to
 * import it. An import caches the existing sound names, extracts a sample from the asset bytes,
 * writes the sample only if its name is new, and rebuilds the comparer.
 */
package com.valterix.alarmdetector;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.valterix.alarmdetector.sound.comparison.DBSoundComparer;
import com.valterix.alarmdetector.sound.configuration.SoundCfg;
import com.valterix.alarmdetector.sound.extraction.SoundSample;
import com.valterix.alarmdetector.sound.utils.SoundUtils;
import com.valterix.alarmdetector.storage.config.ConfigFile;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;
import com.valterix.alarmdetector.storage.config.RecordingConfig;
import com.valterix.alarmdetector.storage.database.DatabaseAccessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is static, so all instances share one configuration, accessor, comparer and
 * pending-sound state.
 */
public class DatabaseManager {
	private static String TAG = "DatabaseManager";
	public static ExtractionConfig extConfig;
	public static RecordingConfig recConfig;
	public static DBSoundComparer dbComparer;
	private static DatabaseAccessor dbReader;
	/**
	 * Pending samples waiting to be inserted, keyed by file name; WriteFileToDatabase empties it
	 * after each insert attempt.
	 */
	private static Map<String, SoundSample> mDatabaseSelectFiles = new HashMap<String, SoundSample>();
	/**
	 * Cache of sounds already in the database, keyed by sound name; entries are added but never
	 * removed, and it is used to skip duplicates.
	 */
	private static Map<String, SoundSample> mDatabaseFiles = new HashMap<String, SoundSample>();
	/**
	 * Set by InitFile and read by getSoundData and FileAnalyse(boolean), so InitFile must run
	 * before DatabaseInitial.
	 */
	private static AssetFileDescriptor fd;
	private static String name;
	/**
	 * The accessor is stored in a static field, so constructing a second instance replaces it for
	 * every instance.
	 */
	public DatabaseManager(DatabaseAccessor mdbReader){
		dbReader=mdbReader;
	}
	/**
	 * The configuration must be read first, because InitDB passes extConfig to the DBSoundComparer
	 * constructor.
	 */
	public void Initial(){
	    InitConfig();
	    try {
			InitDB();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void InitFile(AssetFileDescriptor mfd, String mName){
		fd=mfd;
		name=mName;
	}
	
	/**
	 * LoadDatabase must run before FileAnalyse so that the name cache already holds the stored
	 * sounds, and a sound that is already stored is not inserted twice.
	 */
	public void DatabaseInitial(){
		 try {
				LoadDatabase();
				FileAnalyse(true);
				// The comparer is rebuilt so that it holds the sound just inserted.
				InitDB();
			} catch (SQLException e) {
				e.printStackTrace();
			}
	}
	
    /**
     * Returns the sound names in list order; an empty input gives an empty list, never null.
     */
    private static List<String> DisplayDatabase(List<SoundSample> dbSounds) {
       List<String> data=new ArrayList<String>(); 	
       if(dbSounds.size() > 0) {
            for (SoundSample sound : dbSounds) {
            	data.add(sound.getName());
            }
            return data;
        }
        else{
        	return data;
        }
    }
    
    /**
     * Returns null when ReadDatabase returned null. If two stored sounds share a name, the cache
     * keeps the first one it sees.
     */
    private static List<String> LoadDatabase() throws SQLException {
    	List<SoundSample> dbSounds=ReadDatabase();
       if (dbSounds != null) {
           for (SoundSample sound : dbSounds) {
        	   if (!mDatabaseFiles.containsKey(sound.getName()))
        		   mDatabaseFiles.put(sound.getName(), sound);
	        }
            return DisplayDatabase(dbSounds);
       }
	   return null;
    }
    
    private static void DisplayDatabaseFiles() {
    	List<SoundSample> allSounds=new ArrayList<SoundSample>(mDatabaseFiles.values());
    	
    	if (allSounds != null) {
            for (SoundSample sound : allSounds) {
            	Log.d(TAG,"LoadDatabaseFiles=====Display database list:"+sound.getName());
            }
        }
    }
    
    /**
     * An android.database.SQLException from the accessor is logged and turned into a null result,
     * so the declared java.sql.SQLException does not come from this call.
     */
    private static List<SoundSample> ReadDatabase() throws SQLException {
        List<SoundSample> res=null;
        try {
			res= dbReader.ReadAllSounds();
		} catch (android.database.SQLException e) {
			 Log.d(TAG,"Error: " + e.getMessage() + ".");
		}
	return res;
    }
    
    /**
     * Reads the sample from the file at SoundCfg.getSoundPath(). The duplicate check uses the
     * sound name, but the pending map is keyed by the file name.
     */
    private static void FileAnalyse(){
    	Log.e(TAG,"FileAnalyse start.");
         try {
        	 File file=new File(SoundCfg.getSoundPath());
        	 SoundSample sound=SoundUtils.GetSoundSampleFromFile(file, extConfig, recConfig);
        	 if (!mDatabaseFiles.containsKey(sound.getName())){
        		 Log.e(TAG, "mDatabaseSelectFiles: File: " + sound.getName());
        		 mDatabaseSelectFiles.put(file.getName(), sound);
                 WriteFileToDatabase();
                }
           else	 
                 Log.e(TAG,"Error: File: " + SoundCfg.getSoundPath() + " already in list.");
         } catch (Exception e) {
             Log.e(TAG,"Error: An error occurred with file: " + SoundCfg.getSoundPath() + ". " + e.getMessage());
         }
         
         Log.e(TAG,"FileAnalyse end.");
    }
    
    /**
     * Opens the shared file descriptor, skips to the asset's start offset, reads getLength()
     * bytes, and returns a stream over those bytes. Any exception makes the result null.
     */
    private static InputStream getSoundData(){
		ByteBuffer bb;
		short[] shortBuffer = null;
		InputStream in=null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fd.getFileDescriptor());
			byte[] buffer = new byte[(int) fd.getLength()];
			// Holds half as many shorts as there are bytes; for example, 10 bytes give 5 shorts,
			// and 11 bytes give 5.5 truncated to 5.
			shortBuffer = new short[(int) (buffer.length/2.0f)];
			fis.skip(fd.getStartOffset());
			fis.read(buffer, 0 ,(int) fd.getLength());
			
			bb = ByteBuffer.wrap(buffer);
			// Decodes the bytes as little-endian 16-bit values into shortBuffer.
			bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortBuffer);
			in=new ByteArrayInputStream(buffer);
			fis.close();
		} catch (Exception e) { 
			e.printStackTrace();	
			in=null;
		}
		return in;
	}
    
	/**
	 * The flag is not read; it only selects this overload, which reads the asset set by InitFile
	 * instead of the configured path.
	 */
	private static void FileAnalyse(boolean short_tag){
    InputStream fis;	
        try {
        	fis=getSoundData();
        	SoundSample sound=SoundUtils.GetSoundSampleFromFile(fis, name,extConfig, recConfig);
        	if(!mDatabaseFiles.containsKey(sound.getName())){
            	  Log.e(TAG,"mDatabaseSelectFiles: File: " + sound.getName());
            	  // Keyed by the name given to InitFile, and written to the database right away.
            	  mDatabaseSelectFiles.put(name, sound);
                  WriteFileToDatabase();
            }
           else	 
                  Log.e(TAG,"Error: File: " + SoundCfg.getSoundPath() + " already in list.");
             fis.close();
         } catch (Exception e) {
             Log.e(TAG,"Error: An error occurred with file: " + SoundCfg.getSoundPath() + ". " + e.getMessage());
         }
    }
	
    /**
     * Inserts every pending sample in one call. The pending map is cleared even when the insert
     * threw, so failed samples are not retried.
     */
    private static void WriteFileToDatabase() throws SQLException {
        if (mDatabaseSelectFiles.size() > 0) {
        	List<SoundSample> allSounds=new ArrayList<SoundSample>(mDatabaseSelectFiles.values());
        	try {
				dbReader.InsertNewSound(allSounds);
			} catch (android.database.SQLException e) {
				Log.e(TAG,"Error: " + e.getMessage() + ".");
			}
            mDatabaseSelectFiles.clear();
            Log.e(TAG,"New sound(s) added successfully.");
        }
        else
            Log.e(TAG,"No sounds to add.");
    }
    
    /**
     * Builds a new comparer from a fresh read of every stored sound. If the read fails, dbComparer
     * keeps its previous value, which is null on the first call.
     */
    private static void InitDB() throws SQLException {
    	try {
			List<SoundSample> dbSounds=dbReader.ReadAllSounds();
			dbComparer = new DBSoundComparer(dbSounds, extConfig);
		} catch (android.database.SQLException e) {
			Log.e(TAG,"Error: " + e.getMessage() + ".");
		}
    }
    
    /**
     * A missing configuration is created with defaults and read again. An existing but invalid
     * configuration is only logged and stays in use. recConfig is replaced on every call.
     */
    private static void InitConfig() {
        /* Create default configuration if not there */
        extConfig = ConfigFile.ReadExtractionConfig();
        if (extConfig == null) {
            Log.e(TAG,"Error: Unable to read configuration file. Please create configuration now.");
            try {
				ConfigFile.InitExtractionConfig();
				extConfig = ConfigFile.ReadExtractionConfig();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        else if (!extConfig.CheckValid()) {
            Log.e(TAG,"Error: Current configuration invalid. Please create configuration now.");
        }
        recConfig = new RecordingConfig();
    }
}
