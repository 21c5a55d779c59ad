package com.product.test.burnin;

import android.app.Activity;

// SKELETON: behaviour still to be written (the burn-in video player).
public class VideoPlayerActivity extends Activity {
}
