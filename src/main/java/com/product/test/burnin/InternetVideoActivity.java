/*
 * Plays a video in landscape with a standard media controller, looping it, and switches to a new
 * URL when a broadcast asks. The starting URL comes from the "video_url1" extra, or from test.mp4
 * on external storage when that extra is absent. The static instance field points at the live
 * activity between onCreate and onDestroy. The receiver registered in onCreate is unregistered in
 * onDestroy. On pause the activity stores the playback position and stops; on resume it reloads
 * the same URI and seeks back.
 */
package com.product.test.burnin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.product.test.R;

public class InternetVideoActivity extends Activity 
            implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final String TAG = "InternetVideo_Activity"; 
    public static InternetVideoActivity instance = null;
    

    private VideoView mVideoView = null;
    private Uri mUri = null;
    /**
     * A value of -1 means there is nothing to restore. onResume resets it to -1 after seeking.
     */
    private int mPositionWhenPaused = -1;
    private MediaController mMediaController = null;
    private MyReceiver receiver = null;
    TextView video_url_et = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internetvideo_ly);
        instance = this;
        video_url_et = (TextView) this.findViewById(R.id.id_internetvideo_url_tv);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();  
        filter.addAction("action_start_internet_video");  
        registerReceiver(receiver, filter);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
    
        mVideoView = (VideoView) findViewById(R.id.id_videoview);
        String video = this.getIntent().getStringExtra("video_url1");
        if(video != null) {
            mUri = Uri.parse(video);
        } else {
            mUri = Uri.parse(Environment.getExternalStorageDirectory()+"/test.mp4"); 
        }
        
        mMediaController = new MediaController(this);  
        mVideoView.setMediaController(mMediaController); 
        
    }
    
    @Override
    public void onStart() {
        mVideoView.setVideoURI(mUri);
        mVideoView.start();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is turned on once the video is prepared, so the clip repeats without a
                // new load.
                mp.start();
                mp.setLooping(true);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reloads the current URI, so playback restarts from the beginning if completion
                // is reported.
                mVideoView.setVideoURI(mUri);
                mVideoView.start();         
            }
        });
        super.onStart();
    }
    
    @Override
    public void onPause() {
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        // On first launch nothing is saved, so the playback started in onStart stands. After a
        // pause this reloads and seeks back. For example, a pause at 42000 ms resumes at 42000 ms,
        // even when onStart has just restarted playback from zero.
        if (mPositionWhenPaused >= 0) {
            mVideoView.setVideoURI(mUri);
            mVideoView.seekTo(mPositionWhenPaused);
            mVideoView.start();
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }
    
    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Clearing the static instance stops it pointing
        // to a destroyed activity.
        unregisterReceiver(receiver);
        instance = null;
        receiver = null;
    } 
    
    @Override    
    public void onCompletion(MediaPlayer mp) {    
        
           
    }    

    @Override    
    public boolean onError(MediaPlayer mp, int what, int extra) { 
        return false;    
    } 
    
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new URL is shown in the text view and becomes mUri, so a later pause and resume
            // replays it instead of the starting video.
            String video_url1 = intent.getExtras().getString("video_url1");
            if(video_url1 != null){
                video_url_et.setText(video_url1);
                mUri = Uri.parse(video_url1);
                mVideoView.setVideoURI(mUri);
                mVideoView.start();
            }
        }
    }
    
}
