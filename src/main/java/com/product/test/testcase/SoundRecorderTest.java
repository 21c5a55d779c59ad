/*
 * Runs a microphone check: it records a few seconds from the mic into a temporary 3GPP file, plays
 * the recording back, and lets the operator tap pass or fail, which sets the activity result and
 * finishes. RecordingHandler drives both phases with once-per-second messages: code 123 counts
 * down the recording and code 124 counts down playback. Both phases share the time counter. In
 * headset mode a broadcast receiver enables the start and pass buttons only while a headset is
 * plugged in. onStop, and the player's completion or error callbacks, stop the recorder and the
 * player.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;

import java.io.File;
import java.io.IOException;

public class SoundRecorderTest extends ProductTest implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{
	Button startBtn;
	View mButtonsLayoutView;
	Button passButton;
	Button failButton;
	VUMeter mVUMeter;
	TextView content;
	TextView countdownView;
	TextView title;
	TextView unplug; 
	/**
	 * Countdown value shared by both phases; each reflash call shows it and then decrements it.
	 */
	int time = 3;
	static final int RECODRDING_TIME = 3;
	protected static final int TYPE_MIC = 1;
	protected static final int TYPE_HEADSET_MIC = 2;
	protected static final int TYPE_FRONT_MIC = 3;
	protected static final int TYPE_REAR_MIC = 4;
	int mType = TYPE_MIC;
	
    File mRecordFile; 
    boolean isPlayFinish;
    boolean isRecoding;
    boolean isRecordingFinish;
	
    private MediaPlayer mPlayer = null;  
    private MediaRecorder mRecorder = null;  
    private File mRecorderFile = null;  
    
	public SoundRecorderTest() {
		mType = TYPE_MIC;
	}
	/**
	 * setMicType touches views, so it can only run after onCreate has inflated the layout.
	 */
	public SoundRecorderTest(int type) {
		mType = type;
	}
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);  
        setContentView(R.layout.mic_test);
        title = (TextView)findViewById(R.id.title_m);
        title.setText(R.string.recording_test_lable);
        content = (TextView)findViewById(R.id.content_m);
        countdownView = (TextView)findViewById(R.id.content_m1);
        startBtn = (Button)findViewById(R.id.start_btn);
        startBtn.setText(R.string.start);
        startBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startRecord();
			}
        });
        passButton = (Button)findViewById(R.id.pass_button);
        passButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				finish();
			}
		});
        failButton = (Button)findViewById(R.id.fail_button);
        failButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
        mVUMeter = (VUMeter)findViewById(R.id.vuMeter);
        
        unplug = (TextView) findViewById(R.id.unlpug_hearset); 
    	// Shown for every type at creation; setMicType hides it for any type other than the
    	// headset mic.
    	unplug.setVisibility(View.VISIBLE);
    }  

    protected void setMicType (int type) {
    	mType = type; 
    	if (mType == TYPE_HEADSET_MIC){
    		startBtn.setEnabled(false);
    		passButton.setEnabled(false);
    		unplug.setVisibility(View.VISIBLE);
    	} else {
    		startBtn.setEnabled(true);
    		passButton.setEnabled(true);
    		unplug.setVisibility(View.GONE);
    	}
    	title.setText(getName());
    }
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause under the same mType check,
		// so the two calls stay paired while the type is unchanged.
		if (mType == TYPE_HEADSET_MIC) {
			unplug.setVisibility(View.VISIBLE);
			registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));	
		} 
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (mType == TYPE_HEADSET_MIC) {
			unregisterReceiver(mReceiver);			
		}
	}
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// In the standard headset-plug broadcast, state 1 means a headset is connected and
				// 0 means it is not.
				int state = intent.getIntExtra("state", 0); 
				if (state == 1){
					unplug.setVisibility(View.INVISIBLE);
					passButton.setEnabled(true);
					startBtn.setEnabled(true);					
				} else {
					unplug.setVisibility(View.VISIBLE);
					passButton.setEnabled(false);	
					startBtn.setEnabled(false);	
				}
			}	
		}
		
	};
    
    @Override
    protected void onStop() {  
        super.onStop();  
        stop(); 
    } 
    
    private void startRecord() {
    	// Clearing both message codes first keeps a second press from running two countdowns at
    	// once.
    	mHandler.removeMessages(123);
    	mHandler.removeMessages(124);
    	isRecordingFinish = false;
    	time = RECODRDING_TIME;
    	content.setText(R.string.recording);
    	// The temporary file is created once and reused, so every later recording overwrites the
    	// same file.
    	if (mRecorderFile == null) {
    		File filepath = Environment.getExternalStorageDirectory(); 
    		// Falls back to the internal storage path when external storage is not writable.
    		if (!filepath.canWrite()) {
   			 filepath = new File(TestUtils.getInternalStoregaPath());
    		}
    		try {  
    			mRecorderFile = File.createTempFile("micrecode", ".3gpp", filepath);  
	        } catch (IOException e) {  
	            // Returns before any recording is set up, so no countdown starts.
	            return;  
	        }  
    	}
        try {  
        	// A recorder left over from an earlier run is released before a new one is configured.
        	if (mRecorder != null) {
        		mRecorder.release();
        		mRecorder = null;
        	}           
        	mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(128000);   
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecorderFile.getAbsolutePath());
            mRecorder.prepare();  
            mRecorder.start();   
            mVUMeter.setRecorder(mRecorder);
     } catch (Exception e) {  
            	mRecorder.release();  
            	mRecorder = null;  
            	e.printStackTrace();		
		}     
        // The first 123 message arrives after one second. With time at 3, the screen shows 3, 2, 1
        // and 0 at seconds 1 to 4, and at second 5 time is -1, so recording stops about five
        // seconds after the press.
        this.isRecoding=true;  
        Message message=new Message();             
        message.what=123; 
        mHandler.sendMessageDelayed(message, 1000);
    }
    private void stop() {
    	// The recorder is stopped before the player, and each is nulled after release so repeated
    	// calls do nothing.
    	mVUMeter.invalidate();
    	stopRecord();
    	stopPlayback();
    }
    private void stopPlayback() {
    	if (mPlayer != null) {
    		mPlayer.stop();
    		mPlayer.release();
    		mPlayer = null;
    	}  		
	}
	private void stopRecord() {
    	if (mRecorder != null){
    		mRecorder.stop();  
        	mRecorder.release();  
        	mRecorder = null;  
    	}    	
	}
    class RecordingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
        switch(msg.what){   
          case 123:{
        	  if (time >= 0) {
	           reflash();
        	  } else {
        		  // The recorder is stopped here rather than through stopRecord, and the field is
        		  // nulled so a later stop does not stop it twice.
        		  isRecordingFinish = true;
        		  if (mRecorder != null){ 
        			  mRecorder.stop();
        			  mRecorder.release();
        			  mRecorder = null;
        		  }
        		  isRecoding=false;
        		  playRecord(); 
        	  }   
	          break;
	          }     
          case 124:{
	          if (time >= 0) {
		          reflash1();
	          	} else {
	        	  // Playback's countdown has ended, so the pass and fail buttons are enabled for
	        	  // the operator's verdict.
	        	  isPlayFinish = true;
	        	  passButton.setEnabled(true);
	        	  failButton.setEnabled(true);
	        	  content.setText(R.string.play_record_finish);
	          }   
	          break;
	          } 
          }
		}
	
	}

	@Override
	public int getTimeout() {
		return 0;
	}
	
	RecordingHandler mHandler = new RecordingHandler();
	
	/** 
	 * @return test name 
	 */
	@Override
	public String getName(){
		// Only the plain and headset mic types get their own names; the front and rear types fall
		// back to "Mic".
		String name = "Mic";
		switch (mType) {
		case TYPE_MIC:
			name = "MicTest";
			break;
		case TYPE_HEADSET_MIC:
			name = "HeadsetMicTest";
			break;
		default:
			break;
		}
		return name;
	}
	
	/** 
	 * @return test code
	 */
	@Override
	public String getCode() {
		return null;
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		stop();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		stop();
	}
	public void reflash() {
		countdownView.setText("" + time--);
     	Message message=new Message();   
     	message.what=123; 
     	mHandler.sendMessageDelayed(message, 1000);
     }
	 /**
	  * Same as reflash but posts 124, so the handler stays in the playback phase.
	  */
	 public void reflash1() { 
	     countdownView.setText("" + time--);
	     Message message=new Message();   
	     message.what=124; 
	     mHandler.sendMessageDelayed(message, 1000);     
	 }
	 
	private void playRecord() {
		 try {
			 	mPlayer = new MediaPlayer();            
			 	mPlayer.setOnCompletionListener(this);
			 	mPlayer.setOnErrorListener(this);
			 	// Plays the file the recorder just wrote; prepare is synchronous, so start follows
			 	// immediately.
			 	mPlayer.setDataSource(mRecorderFile.getAbsolutePath());  
	            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
	            mPlayer.prepare(); 
	            mPlayer.start();
	            content.setText(R.string.playing_record);
	            // Resetting time gives playback the same countdown of about five seconds as
	            // recording.
	            time = RECODRDING_TIME;
	            Message message=new Message();   
	            message.what=124; 
	            mHandler.sendMessageDelayed(message, 1000);            
         } catch (IllegalStateException e) {
        	 // On failure the player is released and no 124 message is sent, so the playback
        	 // countdown never runs.
        	 mPlayer.release();
        	 mPlayer = null;
        	 e.printStackTrace();
         } catch (IOException e) {
        	 mPlayer.release();
        	 mPlayer = null;
        	 e.printStackTrace();
		 } 
    }
}
