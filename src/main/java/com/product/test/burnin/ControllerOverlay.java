package com.product.test.burnin;

import android.view.View;

/**
 * Playback control overlay. Listener receives the user actions, and the other methods update what
 * the overlay shows.
 */
public interface ControllerOverlay {
    public static interface Listener {
        public void onPlayPause();
        public void onSeekStart();
        public void onSeekMove(int time);
        public void onSeekEnd(int time);
        public void onShown();
        public void onHidden();
        public void onReplay();
    }
    
 // sets the listener to be notified of UI events
    public void setListener(Listener listener);
    
        // shows the overlay UI
    public void show();

 // hides the overlay UI
    public void hide();
    
    /**
     * Switch the overlay to match the player state: playing, paused or finished.
     */
    public void showPlaying();
    public void showPaused();
    public void showEnded(); 
    
    // shows an error message
    public void showErrorMessage(String message);

 // shows the loading state
    public void showLoading();

 // sets the current and total times to be displayed
    public void setTimes(int currentTime, int totalTime);
    
 // returns the View object associated with this overlay UI
    public View getView();
    
 // resets the displayed time
    public void resetTime();
    
 // sets whether replay is allowed
    public void setCanReplay(boolean canReplay);
}
