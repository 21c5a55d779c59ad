/*
 * Plays the asset in fd on a loop through one static MediaPlayer shared by all callers.
 * StartPlayerProcess runs StartPlaying on a new thread, which toggles the player. If it is
 * playing, StartPlaying stops and releases it; otherwise it builds a new one and prepares it
 * asynchronously. The prepared callback then starts playback and sets the flag that isPlaying
 * reports. fd must be assigned before a start.
 */
package com.valterix.alarmdetector.sound.recording;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class SoundPlayer {
   private static String TAG="SoundPlaying=======";
   private static MediaPlayer mMediaPlayer;  // MediaPlayer
   private static boolean mIsSupposedToBePlaying = false;
   public static AssetFileDescriptor fd;

   public static void StartPlayerProcess(){
	   Thread play = GetPlayingThread();
	   play.start();
	   try {
		// Blocks the calling thread for 3000 ms whatever the worker thread does.
		Thread.currentThread().sleep(3000);
	} catch (InterruptedException e) {
		Log.e(TAG, "Error: " + e.getMessage());
	}
   
   }
   
   private static Thread GetPlayingThread(){
       Thread recThread = new Thread(new Runnable()
	   {
		   public void run()
		   {
			   try{
				   StartPlaying();
			   }catch(Exception e){
				   // Also catches exceptions that the inner handlers in StartPlaying do not, such
				   // as a NullPointerException when fd is null.
				   Log.e(TAG, "Error: " + e.getMessage());
			   }
		   }
	   });
       
       return recThread;
   }
   
   private static void StartPlaying() 
    {
           // The flag turns true only in onPrepared, so a call made while a player is still
           // preparing takes the else branch and replaces that player.
           if(isPlaying())
       {
               mIsSupposedToBePlaying = false;
               mMediaPlayer.pause();
           mMediaPlayer.release();
               mMediaPlayer = null;
               Log.e(TAG, "Stop player when playing");
       }else{
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
	        try {
	        	mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	        	mMediaPlayer.setLooping(true);
	        	mMediaPlayer.setOnPreparedListener(
	           new MediaPlayer.OnPreparedListener() {
	             @Override
	             public void onPrepared(MediaPlayer mMediaPlayer) {
	                 // This parameter shadows the static field; it is the player that finished
	                 // preparing.
	                 mMediaPlayer.start();
	                 mIsSupposedToBePlaying = true;
	             }
	        });
	        mMediaPlayer.prepareAsync();
	    } catch (IllegalArgumentException e) {
	              e.printStackTrace();
	              mMediaPlayer.release();
	              mMediaPlayer = null;
	    } catch (SecurityException e) {
	       e.printStackTrace();
	       mMediaPlayer.release();
	       mMediaPlayer = null;
	    } catch (IllegalStateException e) {
	        e.printStackTrace();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
	    } catch (IOException e) {
	        e.printStackTrace();
	        mMediaPlayer.release();
	        mMediaPlayer = null;
	    }
    }
   }
		    
   public static boolean isPlaying()
   {
       return mIsSupposedToBePlaying;
   }
   
   public static void StopPlayerProcess(){
	     // Also releases a player that is still preparing. The flag is cleared before the player is
	     // released.
	     if(mMediaPlayer != null)
	     {
	             if(isPlaying())
	                     mMediaPlayer.pause();
	             mIsSupposedToBePlaying = false;
	             mMediaPlayer.release();
	             mMediaPlayer = null;
	     }
   }
}
