package com.zenribex.soundanalysis;

import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.util.Log;

import com.valterix.alarmdetector.DatabaseManager;
import com.valterix.alarmdetector.storage.database.DatabaseAccessor;

public class AlarmDetector
{
    private static String TAG = "AlarmDetector";

	private static SoundRecorder recorder;
	
	/** Manages and plays back the sound currently being recognised */
	private static SoundPlayer player;

    private static DatabaseManager mDatabaseManager = null;
    
    /**配置类*/
    private static SoundCfg mSoundCfg = null;
    
    static AlarmDetector instance;
    
    /**
     * One shared instance. The handler counts only on the first call; handlers passed later are
     * ignored.
     */
    public static AlarmDetector getInstance(Handler mHandler){
    	if (instance == null) {
    		instance = new AlarmDetector(mHandler);
		}
    	return instance;
    }
    
    public AlarmDetector(){
    	
    }
	
	private AlarmDetector(Handler mHandler){
		this.mHandler = mHandler;
	}

	private Handler mHandler;
    
    
    /*
	 * Use this method to read in database and sound source when using assets
	 */
	public void initialize(DatabaseAccessor mdbReader, AssetFileDescriptor mfd, String name)
	{    
		// Each initialize replaces the shared manager, discarding any sources loaded earlier.
		mDatabaseManager = new DatabaseManager(mdbReader);
     
		//DatabaseManager的初始化函数
		mDatabaseManager.Initial();
        
		// The same descriptor is later handed to the player, so the database and the playback use
		// one source.
		mDatabaseManager.InitFile(mfd, name);
             
		//数据库初始化
   	    mDatabaseManager.DatabaseInitial();
		
		//Setup sound player
		player = new SoundPlayer(mfd);
    }
	
	/*
	 * Use this method to read in database and sound source when using assets
	 */
	public void initialize(DatabaseAccessor mdbReader, AssetFileDescriptor[] mfd, String[] name)
	{    
		mDatabaseManager = new DatabaseManager(mdbReader);
        
		//DatabaseManager的初始化函数
		mDatabaseManager.Initial();

		// name must hold at least mfd.length entries. This variant creates no player.
		for (int i = 0; i < mfd.length; i++) {
			mDatabaseManager.InitFile(mfd[i], name[i]);

			//数据库初始化
			mDatabaseManager.DatabaseInitial();
		}
    }
	
	/**
	 * Plays the player from the single-source initialize or from an earlier startProcess(afd), if
	 * there is one; otherwise only the recorder listens. Each call builds a new recorder from the
	 * manager's current configuration.
	 */
	public void startProcess()
	{
		//Start the sound player
		if (player != null) {
			player.StartPlayerProcess();
		}
		recorder = new SoundRecorder(mDatabaseManager.extConfig, mDatabaseManager.recConfig, mDatabaseManager.dbComparer, mHandler);
		recorder.StartRecognitionProcess();
	}

	public void startProcess(AssetFileDescriptor afd)
	{
		// Stops the running player and recorder before replacing them, so two players do not
		// overlap.
		stopProcess();
		if (player!=null) {
			player = null;
		}
		player = new SoundPlayer(afd);
		//Start the sound player
		player.StartPlayerProcess();
		recorder = new SoundRecorder(mDatabaseManager.extConfig, mDatabaseManager.recConfig, mDatabaseManager.dbComparer, mHandler);
		recorder.StartRecognitionProcess();
	}
	
	public void stopProcess()
	{
		Log.v(TAG, "stopProcess");
		if(player != null) {
	       	 player.StopPlayerProcess();
	    }       

       if (recorder != null) {
    	   recorder.StopRecognitionProcess();
    	}
	}
	
	/**
	 * Run this only while there is ambient noise alone. The measured level becomes the silence
	 * threshold in extConfig and is used by every recorder built afterwards.
	 */
	public void calibrate(){
		recorder = new SoundRecorder(mDatabaseManager.extConfig, mDatabaseManager.recConfig, mDatabaseManager.dbComparer, mHandler);
	
	    Log.v(TAG, "Please ensure that only natural ambient noise is currently occuring.");
	    int noiseLevel = recorder.CalibrateNoise();                                
	                                                                                            	    
	    mDatabaseManager.extConfig.setSilenceThreshold(noiseLevel);
	
	    Log.v(TAG, "Calibration complete.");
	}
}
