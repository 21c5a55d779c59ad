/*
 * Runs a factory check of an RGB indicator light, driving it through fixed colors and a breathing
 * effect so an operator can judge it and press pass or fail. Below Lollipop it writes
 * space-separated byte strings to a single led_state file found by getLedPath. On Lollipop and
 * later it writes decimal brightness values to separate red, green and blue brightness files
 * through setLedBrightness. One Handler schedules two runnables: autoChangeRunnable steps through
 * AUTO_RUN_STATE until a click or onStop removes it, and breathRunnable ramps all channels up and
 * down. isBreathMode, brightness and step are shared by these paths, and onStop removes both
 * runnables before turning the light off.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.Utils;

import java.io.File;

public class BreathingLightCenterTest extends ProductTest implements View.OnClickListener {
    private TextView mTestInfo;
    private Button mRedButton;
    private Button mGreenButton;
    private Button mBlueButton;
    private Button mWhiteButton;
    private Button mBreathButton;
    private Button mPassButton;
    private Button mFailButton;
    private static final String LED1_PATH_NEW = "0-005b/led_state";
    private static final String LED3_PATH = "0-005b/leds/led3_out0/led_state";
    private static final int LED_1 = 0;
    private static final int LED_2 = 1;
    private static final int LED_3 = 2;
    private static final String BASE_PATH = "/sys/bus/i2c/drivers/leds-aw9061b/";
    private static final String LED_RED_PATH_51 = BASE_PATH + "/0-005b/leds/power/brightness";
    private static final String LED_GREEN_PATH_51 = BASE_PATH + "/0-005b/leds/status/brightness";
    private static final String LED_BLUE_PATH_51 = BASE_PATH + "/0-005b/leds/nfc/brightness";
    private static final String EXTRA_LIGHT_STATE = "state";
    private static final String STATE_RED = "red";
    private static final String STATE_GREEN = "green";
    private static final String STATE_BLUE = "blue";
    private static final String STATE_WHITE = "white";
    private static final String STATE_BREATH = "breath";
    private static final String EXTRA_AUTO = "auto";
    private static final int RED = 1;
    private static final int GREEN = 2;
    private static final int BLUE = 3;
    private static final int FUCHSINE = 4;
    private static final int CYAN = 5;
    private static final int YELLOW = 6;
    private static final int WHITE = 7;
    private static final int BREATH = 8;
    private static final int OFF = 9;
    private static final int STOP_BREATH = 10;
    /**
     * Order of the automatic cycle, which wraps back to RED after BREATH.
     */
    private int[] AUTO_RUN_STATE = { RED, GREEN, BLUE, WHITE,  BREATH };
    /**
     * Starts true, so without an auto extra the cycle runs; any button click sets it false for the
     * rest of the activity.
     */
    private boolean isAuto = true;


    private TextView mLedStatus;
    boolean isBreathMode = false;
    private int sdkLevel = Build.VERSION.SDK_INT;
    Handler handler = new Handler();
    /**
     * Position in AUTO_RUN_STATE. It only grows, and run() reduces it modulo the array length
     * before use; e.g. after BREATH at 4 it becomes 5, and 5 % 5 = 0 gives RED.
     */
    int indiex = 0;
    Runnable autoChangeRunnable = new Runnable() {

        @Override
        public void run() {
            indiex %= AUTO_RUN_STATE.length;
            final int state = AUTO_RUN_STATE[indiex];
            // BREATH is held 3000 ms, longer than one full rise of breathRunnable, while each
            // plain color is held 1000 ms.
            if (state == BREATH) {
                setBreathing();
                indiex++;
                handler.postDelayed(this, 3000);
            } else {
                // A plain color must end breathing left from the previous step, since
                // breathRunnable would otherwise keep overwriting the channels.
                stopBlink();
                setLedColor(state);
                indiex++;
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Current breathing level and per-tick change; neither is reset when breathing restarts, so it
     * resumes from the last level instead of zero.
     */
    int brightness = 0;
    int step = 5;
    Runnable breathRunnable = new Runnable() {

        @Override
        public void run() {
        	// Reverses at the ends: from 250 it adds 5 to reach 255, the next tick sees 255 and
        	// sets step to -5, going back to 250. At 0 it flips to +5, so the level stays within 0
        	// to 255, and a full rise of 51 ticks at 50 ms takes about 2.5 s.
        	if (brightness >= 255) {
        		step = -5;
        	} else if (brightness <= 0) {
        		step = 5;
        	}
        	brightness += step;
        	// 7 is WHITE, so all three channels get the same level; the status text set there is
        	// then replaced by BREATHING.
        	setLedBrightness(7, brightness);
        	mLedStatus.setText("BREATHING");
            handler.postDelayed(this, 50);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led_test);
        mRedButton = (Button) findViewById(R.id.led_red_button);
        mRedButton.setOnClickListener(this);
        mGreenButton = (Button) findViewById(R.id.led_green_button);
        mGreenButton.setOnClickListener(this);
        mBlueButton = (Button) findViewById(R.id.led_blue_button);
        mBlueButton.setVisibility(View.VISIBLE);
        mBlueButton.setOnClickListener(this);

        mWhiteButton = (Button) findViewById(R.id.led_white_button);
        mWhiteButton.setVisibility(View.VISIBLE);
        mWhiteButton.setOnClickListener(this);

        mBreathButton = (Button) findViewById(R.id.led_breath_button);
        mBreathButton.setVisibility(View.VISIBLE);
        mBreathButton.setOnClickListener(this);

        mPassButton = (Button) findViewById(R.id.pass_button);
        mPassButton.setOnClickListener(this);
        mFailButton = (Button) findViewById(R.id.fail_button);
        mFailButton.setOnClickListener(this);

        mLedStatus = (TextView) findViewById(R.id.led_status);
        mTestInfo = (TextView) findViewById(R.id.led_test_info);
        mTestInfo.setText(R.string.led_test_info);
        Intent intent = getIntent();
        // An optional state extra selects the first color; matching ignores case, and unrecognized
        // values only show a toast.
        if (intent.hasExtra(EXTRA_LIGHT_STATE)) {
            String state = intent.getStringExtra(EXTRA_LIGHT_STATE);
            if (isBreathMode) {
                stopBlink();
            }
            if (state.equalsIgnoreCase(STATE_RED)) {
                setLedColor(RED);
            } else if (state.equalsIgnoreCase(STATE_GREEN)) {
                setLedColor(GREEN);
            } else if (state.equalsIgnoreCase(STATE_BLUE)) {
                setLedColor(BLUE);
            } else if (state.equalsIgnoreCase(STATE_WHITE)) {
                setLedColor(WHITE);
            } else if (state.equalsIgnoreCase(STATE_BREATH)) {
                isBreathMode = true;
                setBreathing();
            } else {
                Toast.makeText(getBaseContext(), "Unkown state : " + state,
                        Toast.LENGTH_SHORT).show();
            }
        }
        // When present, auto is read with false as default. When absent, isAuto keeps its true
        // default, and the cycle starting 1000 ms later overrides any color chosen by the state
        // extra.
        if (intent.hasExtra(EXTRA_AUTO)) {
            isAuto = intent.getBooleanExtra(EXTRA_AUTO, false);
        }
        if (isAuto) {
            handler.postDelayed(autoChangeRunnable, 1000);
        }
    }

    private void setBreathing() {
        // Older releases load a fixed sequence into the led_state file once per LED index. Newer
        // ones animate from Java by posting breathRunnable immediately.
        if (sdkLevel < Build.VERSION_CODES.LOLLIPOP) {
            setBreathing(LED_1);
            setBreathing(LED_2);
            setBreathing(LED_3);
        } else {
        	handler.post(breathRunnable);
        }
    }

    @Override
    protected void handleComfirm(Intent intent) {
        super.handleComfirm(intent);
        if (isTestPass) {
            // Chooses testPass or testFail from the inherited isTestPass after the superclass has
            // handled the intent.
            testPass("Breathing Lightis Ok.");
        } else {
            testFail("Breathing Lightis not ok.");
        }
    }

    @Override
    protected void onStop() {
		try {
			// Both runnables are removed before offLed, so a pending tick cannot light the LED
			// again after it has been turned off.
			handler.removeCallbacks(autoChangeRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		handler.removeCallbacks(breathRunnable);
    	} catch (Exception e) {
			e.printStackTrace();
		}
        offLed();
        super.onStop();
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    private void offLed() {
        if (sdkLevel < Build.VERSION_CODES.LOLLIPOP) {
            offLed(LED_1);
            offLed(LED_2);
            offLed(LED_3);
        } else {
            // WHITE is 7, so all three channel files get 0.
            setLedBrightness(7, 0);
        }
    }

    private void offLed(int led) {
        String path = getLedPath();
        // stopBlink runs first, which on these releases writes its own string to the same file
        // before the off values.
        stopBlink();
        String value = "20 00 21 00 22 00 23 00 24 00 25 00 ";
        Utils.writeToFile(new File(path), value);
    }

    @Override
    public String getName() {
        return "BreathingLightCenter";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public void onClick(View v) {
    	// Any click, including pass and fail, first halts breathing and the automatic cycle, so a
    	// scheduled tick does not overwrite the operator's choice.
    	handler.removeCallbacks(breathRunnable);
        if (isAuto) {
            isAuto = false;
            handler.removeCallbacks(autoChangeRunnable);
        }
        if (isBreathMode) {
            stopBlink();
        }
        if (v == mRedButton) {
            setLedColor(RED);
        }
        if (v == mGreenButton) {
            setLedColor(GREEN);
        }
        if (v == mBlueButton) {
            setLedColor(BLUE);
        }
        if (v == mWhiteButton) {
            setLedColor(WHITE);
        }
        if (v == mBreathButton) {
            mLedStatus.setText("BREATHING");
            isBreathMode = true;
            setBreathing();
        }
        if (v == mPassButton) {
            testPass("Breath Light is ok");
        }
        if (v == mFailButton) {
            testFail("Breath Light is not ok");
        }
    }

    /**
     * Clears isBreathMode on every path. On newer releases it also cancels breathRunnable and
     * zeroes all three channels, which leaves WHITE in the status text until a caller sets
     * another.
     */
    private void stopBlink() {
        isBreathMode = false;
        if (sdkLevel < Build.VERSION_CODES.LOLLIPOP) {
            String value = "14 00 ";
            String path = getLedPath();
            Utils.writeToFile(new File(path), value);
        } else {
        	try {
        		handler.removeCallbacks(breathRunnable);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        	setLedBrightness(WHITE, 0);
        }
    }

    private void setBreathing(int led) {
        mLedStatus.setText("Breathing");
        String path = getLedPath();
        String value = "12 00 13 00 14 ff 04 ff 05 ff 15 1b 16 12 17 00 18 00 19 00 1a 00 1b 00 1c 00 11 83 ";
        Utils.writeToFile(new File(path), value);
    }

    private String getLedPath() {
        String path;
        // Prefers the led_state file directly under the 0-005b device directory and falls back to
        // the led3_out0 path without checking that the fallback exists.
        File file = new File(BASE_PATH + LED1_PATH_NEW);
        if (file.exists()) {
            path = file.getAbsolutePath();
        } else {
            path = BASE_PATH + LED3_PATH;
        }
        return path;
    }

    private void setLedColor(int color) {
        if (sdkLevel < Build.VERSION_CODES.LOLLIPOP) {
            setLedColor(color, LED_1);
        } else {
            // All channels are zeroed first so the previous color does not mix in; e.g. GREEN
            // after RED writes 0 to red, green and blue, then 255 to green only. The second call
            // also sets the final status text.
            setLedBrightness(WHITE, 0);
            setLedBrightness(color, 255);
        }
    }
    private void setLedBrightness(int color, int brightness) {
    	// Mixed colors write the same value to two channel files, and WHITE writes it to all
    	// three. A color outside RED to WHITE writes nothing and leaves the status text unchanged.
    	switch (color) {
		case RED:
			mLedStatus.setText("RED");
			Utils.writeToFile(LED_RED_PATH_51, String.valueOf(brightness));
			break;
		case GREEN:
			mLedStatus.setText("GREEN");
			Utils.writeToFile(LED_GREEN_PATH_51, String.valueOf(brightness));
			break;
		case BLUE:
			mLedStatus.setText("BLUE");
			Utils.writeToFile(LED_BLUE_PATH_51, String.valueOf(brightness));
			break;
		case FUCHSINE:
			mLedStatus.setText("FUCHSINE");
			Utils.writeToFile(LED_RED_PATH_51, String.valueOf(brightness));
			Utils.writeToFile(LED_BLUE_PATH_51, String.valueOf(brightness));
			break;
		case CYAN:
			mLedStatus.setText("CYAN");
			Utils.writeToFile(LED_GREEN_PATH_51, String.valueOf(brightness));
			Utils.writeToFile(LED_BLUE_PATH_51, String.valueOf(brightness));
			break;
		case YELLOW:
			mLedStatus.setText("YELLOW");
			Utils.writeToFile(LED_RED_PATH_51, String.valueOf(brightness));
			Utils.writeToFile(LED_GREEN_PATH_51, String.valueOf(brightness));
			break;
		case WHITE:
			mLedStatus.setText("WHITE");
			Utils.writeToFile(LED_RED_PATH_51, String.valueOf(brightness));
			Utils.writeToFile(LED_GREEN_PATH_51, String.valueOf(brightness));
			Utils.writeToFile(LED_BLUE_PATH_51, String.valueOf(brightness));
			break;
		}
    }
    private void setLedColor(int color, int led) {
        String path = getLedPath();
        File file = new File(path);
        // Three writes go to the same file in fixed order: two preparation strings, then the color
        // string. For a color not listed below, value stays at the second string, and that string
        // is written again.
        String value = "12 00 13 00 ";
        Utils.writeToFile(file, value);
        value = "11 03 ";
        Utils.writeToFile(file, value);
        switch (color) {
            case RED:
                mLedStatus.setText("RED");
                value = "20 ff 21 00 22 00 23 ff 24 00 25 00 ";
                break;
            case GREEN:
                mLedStatus.setText("GREEN");
                value = "20 00 21 ff 22 00 23 00 24 ff 25 00 ";
                break;
            case BLUE:
                mLedStatus.setText("BLUE");
                value = "20 00 21 00 22 ff 23 00 24 00 25 ff ";
                break;
            case FUCHSINE:
                mLedStatus.setText("FUCHSINE");
                value = "20 ff 21 00 22 ff 23 ff 24 00 25 ff ";
                break;
            case CYAN:
                mLedStatus.setText("CYAN");
                value = "20 00 21 ff 22 ff 23 00 24 ff 25 ff ";
                break;
            case YELLOW:
                mLedStatus.setText("YELLOW");
                value = "20 ff 21 ff 22 00 23 ff 24 ff 25 00 ";
                break;
            case WHITE:
                mLedStatus.setText("WHITE");
                value = "20 ff 21 ff 22 ff 23 ff 24 ff 25 ff ";
                break;
        }
        Utils.writeToFile(file, value);
    }
}
