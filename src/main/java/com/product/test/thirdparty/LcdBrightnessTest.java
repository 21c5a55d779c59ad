/*
 * Shows the testbrightness drawable full screen with the system bars hidden. Whenever the system
 * UI visibility changes, for example when a touch brings the bars back, delayedHide reapplies the
 * full-screen flags two seconds later.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.product.test.R;

public class LcdBrightnessTest extends Activity {
	Handler mHideHandler = new Handler();
	Runnable mHideRunnable = new Runnable() {
		
		@Override
		public void run() {
			fullScreen();
		}
	};
	  @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          fullScreen();
          ImageView imageView = new ImageView(getBaseContext());
          imageView.setBackgroundResource(R.drawable.testbrightness);
          imageView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
              public void onSystemUiVisibilityChange(int visibility) {
                  delayedHide(2000);
              }
          });
          setContentView(imageView);
      }
	  
	  /**
	   * Removing the pending runnable first makes repeated visibility changes restart the
	   * two-second delay instead of queuing several hides.
	   */
	  private void delayedHide(int delayMillis) {
		  mHideHandler.removeCallbacks(mHideRunnable);
	      mHideHandler.postDelayed(mHideRunnable, delayMillis);
	  }
	  
	  
	  /**
	   * Without an immersive flag, the system clears HIDE_NAVIGATION on the next user touch, and
	   * that change is what fires the listener and the delayed re-hide.
	   */
	  private void fullScreen() {
	       getWindow().
	       getDecorView().
	       setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
	       | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); 
	   }
	  
}
