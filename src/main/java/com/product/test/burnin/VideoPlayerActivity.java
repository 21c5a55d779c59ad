/*
 * Plays the video and, when control is enabled, runs three stages (burn-in, charging, done),
 * driven by a once-a-second tick and ACTION_BATTERY_CHANGED broadcasts. During burn-in the
 * receiver switches charging around the target level. When the burn-in time runs out, tick stops
 * playback and opens the charging window, which the receiver can pass early and tick fails when it
 * closes. showResult stops the tick and the receiver, then stores and returns the detail, and
 * onDestroy turns charging back on whenever control was enabled.
 */
package com.product.test.burnin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.product.test.R;
import com.product.test.thirdparty.ChargingControlActivity;
import com.product.test.thirdparty.Util;

/**
 * The burn-in player that BurninTestFragment starts. It loops the video given as "uri". With
 * "enable_control" the burn-in lasts "burnin_time" minutes, holding the battery around "min_level"
 * (within "control_lower_gap" below and "control_uppper_gap" above) by switching charging. Then
 * the charging test runs: with charging on, the level must rise by "battery_level_delta" within
 * "charging_test_time" minutes. The result is shown, kept in BurninTestFragment.PREF_NAME under
 * KEY_BURNIN_RESULT, and returned as the activity result with its "detail".
 */
public class VideoPlayerActivity extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VideoPlayerActivity";

    public static final String KEY_BURNIN_RESULT = "burnin_result";

    private static final int MSG_TICK = 1;

    private static final int STAGE_BURNIN = 0;
    private static final int STAGE_CHARGING = 1;
    private static final int STAGE_DONE = 2;

    private VideoView mVideoView;
    private TextView mCounterView;
    private Uri mUri;
    private boolean mFinishOnCompletion;
    private boolean mControl;
    private int mMinLevel;
    private int mLowerGap;
    private int mUpperGap;
    private int mLevelDelta;
    private int mChargingTestTime;
    /**
     * The elapsedRealtime deadline of the current stage: first the end of the burn-in, then the
     * end of the charging window.
     */
    private long mEndTime;

    private int mStage = STAGE_BURNIN;
    /**
     * The last reported level in percent, or -1 before the first broadcast.
     */
    private int mLevel = -1;
    /**
     * The base for the rise check, also shown in the result.
     */
    private int mChargingStartLevel;
    private Intent mBatteryIntent;
    /**
     * The playback position saved in onPause, or -1 when there is nothing to restore.
     */
    private int mPosition = -1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                tick();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra("android.intent.extra.screenOrientation",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_view);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mCounterView = (TextView) findViewById(R.id.VideoTextViewCounter);

        String uri = intent.getStringExtra("uri");
        if (uri == null) {
            Toast.makeText(this, R.string.no_video, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mUri = Uri.parse(uri);
        // Defaults to true, so the video plays once and the activity closes unless the caller
        // passes false to loop it.
        mFinishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
        mControl = intent.getBooleanExtra(BurninTestFragment.KEY_IS_ENABLE_CONTROL_TEST, false);
        // -1 when absent, which turns off level holding in the receiver.
        mMinLevel = intent.getIntExtra(BurninTestFragment.KEY_MIN_LEVEL, -1);
        mLowerGap = intent.getIntExtra("control_lower_gap", 0);
        mUpperGap = intent.getIntExtra("control_uppper_gap", 0);
        mLevelDelta = intent.getIntExtra("battery_level_delta", 0);
        mChargingTestTime = intent.getIntExtra("charging_test_time", 0);
        Log.i(TAG, "uri=" + uri + " control=" + mControl + " min_level=" + mMinLevel);

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoURI(mUri);
        mVideoView.start();

        if (mControl) {
            // A burn-in time of 0 or none makes the first tick start the charging test at once.
            mEndTime = SystemClock.elapsedRealtime()
                    + intent.getIntExtra(BurninTestFragment.KEY_BURNIN_TIME, 0) * 60000L;
            // The battery broadcast is sticky, so the receiver also gets the current state right
            // after registering.
            registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // tick reschedules itself, so this one call starts the countdown.
            tick();
        }
    }

    @Override
    protected void onPause() {
        mPosition = mVideoView.getCurrentPosition();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only during burn-in, so the video stays stopped after startChargingTest has
        // stopped it.
        if (mPosition >= 0 && mStage == STAGE_BURNIN) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
            mPosition = -1;
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MSG_TICK);
        if (mControl) {
            // Only showResult moves the stage to done, and it has already unregistered the
            // receiver by then.
            if (mStage != STAGE_DONE) {
                unregisterReceiver(mBatteryReceiver);
            }
            // Never leaves the device unable to charge.
            Util.writeChargingStatus(true);
        }
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mFinishOnCompletion) {
            finish();
        } else {
            // Burn-in plays the video over and over.
            mVideoView.setVideoURI(mUri);
            mVideoView.start();
        }
    }

    /**
     * Returning true ends VideoView's own error handling, so no dialog appears and onCompletion is
     * not called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error " + what + "/" + extra + " : " + mUri);
        Toast.makeText(this, R.string.fail_to_load, Toast.LENGTH_LONG).show();
        return true;
    }

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the raw level to percent, using 100 for a missing or zero scale. Level 45 of
            // scale 50 gives 90.
            mLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
            mBatteryIntent = intent;
            if (mStage == STAGE_BURNIN && mMinLevel >= 0) {
                // Charging turns on below mMinLevel - mLowerGap and off at or above mMinLevel +
                // mUpperGap, and between the two the last state is kept. With 50, 5 and 5,
                // charging that starts below 45 continues up to 55.
                if (mLevel < mMinLevel - mLowerGap) {
                    Util.writeChargingStatus(true);
                } else if (mLevel >= mMinLevel + mUpperGap) {
                    Util.writeChargingStatus(false);
                }
            } else if (mStage == STAGE_CHARGING && mLevel - mChargingStartLevel >= mLevelDelta) {
                showResult(true, getString(R.string.charging_normal_and_level_right));
            }
            showCounter();
        }
    };

    /** Once a second: the time left, then the move on to the charging test or to the result. */
    private void tick() {
        long left = mEndTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            if (mStage == STAGE_BURNIN) {
                startChargingTest();
            } else if (mStage == STAGE_CHARGING) {
                // The charging window has ended without the rise, so the test fails. The message
                // tells apart a battery not reported as charging from one that charged too little.
                boolean charging = mBatteryIntent != null && mBatteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING;
                showResult(false, getString(charging ? R.string.battery_level_not_up_to_par
                        : R.string.battery_charging_unusual));
            }
        }
        // Stops rescheduling once a result is shown, since showResult may have run during this
        // tick.
        if (mStage != STAGE_DONE) {
            showCounter();
            mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
        }
    }

    private void startChargingTest() {
        mVideoView.stopPlayback();
        mChargingStartLevel = mLevel;
        // A zero charging time or level delta skips the window and passes at once.
        if (mChargingTestTime <= 0 || mLevelDelta <= 0) {
            showResult(true, getString(R.string.charging_normal_and_level_right));
            return;
        }
        mStage = STAGE_CHARGING;
        // Forces charging on, overriding any off state left by the burn-in control.
        Util.writeChargingStatus(true);
        mEndTime = SystemClock.elapsedRealtime() + mChargingTestTime * 60000L;
    }

    private void showCounter() {
        if (mStage == STAGE_DONE) {
            return;
        }
        // Truncates to whole seconds: 3,725,000 ms passes 1, 2 and 5 to details_hms.
        long left = Math.max(0, mEndTime - SystemClock.elapsedRealtime()) / 1000;
        String time = getString(R.string.details_hms, left / 3600, left / 60 % 60, left % 60);
        String battery = mBatteryIntent == null ? ""
                : "\n" + mLevel + "% " + ChargingControlActivity.getBatteryStatus(getResources(), mBatteryIntent);
        mCounterView.setText((mStage == STAGE_CHARGING ? getString(R.string.charging_testing) + " " : "")
                + time + battery);
    }

    private void showResult(boolean pass, String result) {
        mStage = STAGE_DONE;
        mHandler.removeMessages(MSG_TICK);
        // Every caller runs only with control enabled, which is when onCreate registered the
        // receiver.
        unregisterReceiver(mBatteryReceiver);
        String detail = getString(R.string.charging_result_battery_result, result, mChargingStartLevel, mLevel);
        mCounterView.setText(detail);
        mCounterView.setBackgroundColor(pass ? Color.GREEN : Color.RED);
        mCounterView.setTextColor(Color.BLACK);
        getSharedPreferences(BurninTestFragment.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_BURNIN_RESULT, (pass ? "Pass\n" : "Fail\n") + detail).commit();
        // The activity stays open after the result, and the caller receives it only when the
        // activity finishes.
        setResult(pass ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("detail", detail));
    }
}
