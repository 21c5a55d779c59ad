/*
 * Plays an asset descriptor on a looping MediaPlayer started from a background thread. The player,
 * the descriptor and the playing flag are static, so all instances share one playback.
 * Constructing an instance swaps in the new descriptor, and StopPlayerProcess releases the shared
 * player.
 */
package com.zenribex.soundanalysis;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class SoundPlayer {

	public static AssetFileDescriptor fd;
	private static String TAG = "SoundPlaying=======";
	private static MediaPlayer mMediaPlayer;
	/**
	 * Set true only once onPrepared has started playback, so it lags behind the MediaPlayer's own
	 * state.
	 */
	private static boolean mIsSupposedToBePlaying = false;
	private static final int DELAY = 200;
	
	public SoundPlayer(AssetFileDescriptor afd){
		
		this.fd = afd;
		mIsSupposedToBePlaying = false;
	}
	
	public void StartPlayerProcess() {
		Thread play = GetPlayingThread();
		play.start();
		try {
			// Gives prepareAsync a 200 ms head start before the caller goes on to start
			// recognition.
			Thread.sleep(DELAY);
		} catch (InterruptedException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		}
	}
	
	private Thread GetPlayingThread()
	{
		Thread recThread = new Thread(new Runnable(){
			public void run() 
			{
				try {
					StartPlaying();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		return recThread;
	}
	
	public void StartPlaying() throws IllegalArgumentException, IllegalStateException, IOException
	{   	       
		Log.v(TAG, "SoundRecorder=======StartPlaying" + fd.toString());
		// Works as a toggle: a call while flagged as playing stops and releases the player instead
		// of starting it again.
		if(isPlaying())
        {
			Log.v(TAG, "SoundRecorder=======Playing");
			mIsSupposedToBePlaying = false;
        	mMediaPlayer.pause();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        	Log.e(TAG, "Stop player when playing");
        }
        else
        {
			Log.v(TAG, "SoundRecorder=======Playied");
			// Releases a player that was created but never reached onPrepared before building a
			// new one.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
    		mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            	@Override
            	public void onPrepared(MediaPlayer mMediaPlayer){
            		mMediaPlayer.start();
            		mIsSupposedToBePlaying = true;
            	}
            });
            // Returns at once; playback starts in the listener when preparation finishes.
            mMediaPlayer.prepareAsync();
        }
	}
    
    public boolean isPlaying(){
    	return mIsSupposedToBePlaying;
    	
    }
	
	public void StopPlayerProcess()
	{
		if(mMediaPlayer != null) 
        	 {
				  // Pauses only when flagged as playing; the player is released either way.
				  if(isPlaying())
					  mMediaPlayer.pause();
				  mIsSupposedToBePlaying = false;
	        	  mMediaPlayer.release();
	        	  mMediaPlayer = null;
	        }
	}	
}
