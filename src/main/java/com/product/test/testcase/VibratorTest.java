/*
 * Vibrates the device whenever the activity is resumed, and lets the operator judge the result
 * with Pass and Fail buttons. Intent extras set the length of that vibration and whether touching
 * the prompt vibrates again. The Vibrator is fetched in onResume and released in onPause, so the
 * touch handler relies on the activity being resumed.
 */
package com.product.test.testcase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;

public class VibratorTest extends ProductTest {
    private static final String EXTRA_IMMEDIATELY = "immediately";
    private static final String EXTRA_TIME = "time";
    /**
     * When true, touches on the prompt are consumed without vibrating.
     */
    boolean isImmediately = false;

    TextView mClickView;
    TextView mTestInfo;
    Button mPassButton;
    Button mFailButton;
    Vibrator mVibrator;

    /**
     * Length in milliseconds of the vibration started in onResume; the time extra overrides it.
     */
    private int mVibrateTime = 500;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        Intent intent = getIntent();

        isImmediately = intent.getBooleanExtra(EXTRA_IMMEDIATELY, false);
        mVibrateTime = intent.getIntExtra(EXTRA_TIME, 500);
        setContentView(R.layout.vibrator_test);
        mTestInfo = (TextView) findViewById(R.id.vibrator_test_info);
        mClickView = (TextView) findViewById(R.id.click_view);
        mClickView.setText(getString(R.string.vibrator_test_info));
        mClickView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press cancels any running vibration and starts a 1000 ms one, and lifting the
                // finger cancels it. Vibration therefore lasts as long as the touch, up to one
                // second.
                if(!isImmediately){
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    	mVibrator.cancel();
                        mVibrator.vibrate(1000);
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP){
                    	mVibrator.cancel();
                    }
                    return false;
                }

                return true;
            }
        });

        mPassButton = (Button) findViewById(R.id.pass_button);
        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	testPass("Vibrator is ok.");
            }
        });

        mFailButton = (Button) findViewById(R.id.fail_button);
        mFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	testFail("Vibrator not ok.");
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		if(mVibrator == null){
			mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		}
        // Runs on every resume, not only the first.
        mVibrator.vibrate(mVibrateTime);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mVibrator != null){
	    	mVibrator.cancel();
			// Cleared so that the next onResume fetches the service again.
			mVibrator = null;
		}
	}

	@Override
	public int getTimeout() {
		return 10;
	}

	@Override
	public String getName() {
		return "VibratorTest";
	}

	@Override
	public String getCode() {
		return null;
	}
}
