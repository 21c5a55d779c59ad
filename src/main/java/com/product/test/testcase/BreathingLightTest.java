/*
 * Drives a device status LED through kernel sysfs files and lets an operator judge it, with red,
 * green, blue, white and breathing buttons plus pass and fail buttons. When the combined led_state
 * file exists, a numeric color code is written to it and read back to label the screen; otherwise
 * each channel's brightness file is written directly. One Handler runs two repeating Runnables:
 * auto mode steps through the four colors once a second, and breathing ramps all three channels up
 * and down every 100 ms. The intent extras "color" and "auto" choose the first color and whether
 * auto-cycling starts, and any button click cancels both loops.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.IOException;

public class BreathingLightTest extends ProductTest implements View.OnClickListener {
	/**
	 * Number of brightness steps: the full-on value written is BRIGHTNESS_LEVEL - 1 = 15, the same
	 * top value the breathing ramp turns around at.
	 */
	private static final int BRIGHTNESS_LEVEL = 16;
	/**
	 * Combined state file: when it exists, setLedColor writes the color code here instead of using
	 * the per-channel brightness files, and getLedStatus reads it back.
	 */
	private static final String PATH = "sys/bus/i2c/drivers/act8846/1-005a/act8846_led_state";
	private static final int LED_STATUS_NONE = 0;
	private static final int LED_RED_STATUS = 1;
	private static final int LED_GREEN_STATUS = 2;
	private static final int LED_BLUE_STATUS = 3;
	private static final int LED_WHITE_STATUS = 7;
	private static final int LED_STATUS_UNKNOW = -1;
	private static final String EXTRA_LED_COLOR = "color";
	private static final String LED_COLOR_RED = "red";
	private static final String LED_COLOR_GREEN = "green";
	private static final String LED_COLOR_BLUE = "blue";
	private static final String LED_COLOR_WHITE = "white";
	private static final String EXTRA_AUTO = "auto";

	/**
	 * Per-channel brightness files under the driver directory are tried first; getBrightnessFile
	 * falls back to the matching sys/class/leds path when one is missing.
	 */
	private static final String BLUE_BRIGHTNESS_PATH = "sys/bus/i2c/drivers/act8846/1-005a/leds/blue/brightness";
	private static final String GREEN_BRIGHTNESS_PATH = "sys/bus/i2c/drivers/act8846/1-005a/leds/green/brightness";
	private static final String RED_BRIGHTNESS_PATH = "sys/bus/i2c/drivers/act8846/1-005a/leds/red/brightness";
	private static final String BLUE_BRIGHTNESS_NEW_PATH = "sys/class/leds/blue/brightness";
	private static final String GREEN_BRIGHTNESS_NEW_PATH = "sys/class/leds/green/brightness";
	private static final String RED_BRIGHTNESS_NEW_PATH = "sys/class/leds/red/brightness";

	private Button mBreathingButton;
	private boolean isBreathing;
	private Button mRedButton;
	private Button mGreenButton;
	private Button mBlueButton;
	private Button mWhiteButton;
	private Button mPassButton;
	private Button mFailButton;
	private TextView mLedStatus;
	private TextView mTestInfo;
	/**
	 * Auto-cycling is on by default and is turned off by any button click or by an "auto" extra of
	 * false.
	 */
	private boolean isAuto = true;
	/**
	 * Order used by autoChangeRunnable: red, green, blue, white, then back to red.
	 */
	private int[] LED_STATUS = { LED_RED_STATUS, LED_GREEN_STATUS,
			LED_BLUE_STATUS, LED_WHITE_STATUS };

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
		mBreathingButton = (Button) findViewById(R.id.led_breath_button);
		mBreathingButton.setVisibility(View.VISIBLE);
		mBreathingButton.setOnClickListener(this);
		mPassButton = (Button) findViewById(R.id.pass_button);
		mPassButton.setOnClickListener(this);
		mFailButton = (Button) findViewById(R.id.fail_button);
		mFailButton.setOnClickListener(this);
		mLedStatus = (TextView) findViewById(R.id.led_status);
		mTestInfo = (TextView) findViewById(R.id.led_test_info);
		mTestInfo.setText(R.string.led_test_info);

		Intent intent = getIntent();
		// set Led color
		if (intent.hasExtra(EXTRA_LED_COLOR)) {
			String color = intent.getStringExtra(EXTRA_LED_COLOR);
			if (color.equals(LED_COLOR_RED)) {
				setLedColor(LED_RED_STATUS);
			} else if (color.equals(LED_COLOR_GREEN)) {
				setLedColor(LED_GREEN_STATUS);
			} else if (color.equals(LED_COLOR_BLUE)) {
				setLedColor(LED_BLUE_STATUS);
			} else if (color.equals(LED_COLOR_WHITE)) {
				setLedColor(LED_WHITE_STATUS);
			} else {
				Toast.makeText(getBaseContext(),
						"Breathing Light not this color of " + color, Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (intent.hasExtra(EXTRA_AUTO)) {
			// Read only when the extra is present, so a missing extra keeps the default true,
			// while a present extra falls back to false if it isn't a boolean.
			isAuto = intent.getBooleanExtra(EXTRA_AUTO, false);
		}
		if (isAuto) {
			// The first color change comes after one second; the runnable then reposts itself
			// every second until onClick or onDestroy removes it.
			handler.postDelayed(autoChangeRunnable, 1000);
		}
		updateStatus();
	}

	/**
	 * Turns every channel off before posting the ramp, so breathing starts from a dark LED, then
	 * refreshes the buttons, which disable the breathing button because isBreathing is already set
	 * by onClick.
	 */
	private void setLedBreathing() {
		setLedColor(LED_STATUS_NONE);
		updateStatus();
		handler.post(breathingRunnable);
	}

	@Override
	protected void handleComfirm(Intent data) {
		// isTestPass is inherited and decides which verdict is reported once the base class has
		// handled the confirmation.
		super.handleComfirm(data);
		if (isTestPass) {
			testPass("Breathing Lightis Ok.");
		} else {
			testFail("Breathing Lightis not ok.");
		}
	}

	private void setBrightness(String color, int brightness) {
		// getBrightnessFile returns null for any color other than red, green or blue, so only
		// those three names may be passed here.
		File f = getBrightnessFile(color);
		Utils.writeToFile(f, brightness + "");
	}

	/**
	 * Each check falls back to the sys/class/leds path only when the driver path is absent, so the
	 * driver path wins when both exist.
	 */
	private File getBrightnessFile(String color) {
		File brightnessFile = null;
		if (LED_COLOR_RED.equals(color)) {
			brightnessFile = new File(RED_BRIGHTNESS_PATH);
			if (!TestUtils.isFileExists(brightnessFile)) {
				brightnessFile = new File(RED_BRIGHTNESS_NEW_PATH);
			}
		} else if (LED_COLOR_GREEN.equals(color)) {
			brightnessFile = new File(GREEN_BRIGHTNESS_PATH);
			if (!TestUtils.isFileExists(brightnessFile)) {
				brightnessFile = new File(GREEN_BRIGHTNESS_NEW_PATH);
			}
		} else if (LED_COLOR_BLUE.equals(color)) {
			brightnessFile = new File(BLUE_BRIGHTNESS_PATH);
			if (!TestUtils.isFileExists(brightnessFile)) {
				brightnessFile = new File(BLUE_BRIGHTNESS_NEW_PATH);
			}
		}
		return brightnessFile;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes code 0 when the state file exists, and then always zeroes the brightness files
		// too, so the LED is dark whichever interface the device has.
		setLedColor(LED_STATUS_NONE);
		offLeds();
		try {
			// Removing both callbacks stops the loops from writing to the LED after the activity
			// is gone.
			handler.removeCallbacks(breathingRunnable);
			handler.removeCallbacks(autoChangeRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void offLeds() {
		setBrightness(LED_COLOR_RED, 0);
		setBrightness(LED_COLOR_BLUE, 0);
		setBrightness(LED_COLOR_GREEN, 0);
	}

	@Override
	public int getTimeout() {
		// Reports 0 while auto-cycling is on and 30 once manual mode is chosen; the value changes
		// after the first button click because onClick clears isAuto.
		return isAuto ? 0 : 30;
	}

	@Override
	public String getName() {
		return "BreathingLightTest";
	}

	@Override
	public String getCode() {
		return null;
	}

	private void setLedColor(int color) {
		// The state-file path is preferred; the switch below only runs on devices without it.
		if (TestUtils.isFileExists(PATH)) {
			Utils.writeToFile(new File(PATH), color + "");
			updateStatus();
		} else {
			switch (color) {
			case LED_STATUS_NONE:
				setBrightness(LED_COLOR_RED, 0);
				setBrightness(LED_COLOR_GREEN, 0);
				setBrightness(LED_COLOR_BLUE, 0);
				break;
			case LED_RED_STATUS:
				// Single colors first zero all three channels so the previous color doesn't mix
				// in; white skips this because it sets all three to 15 anyway.
				offLeds();
				setBrightness(LED_COLOR_RED, BRIGHTNESS_LEVEL - 1);
				break;
			case LED_GREEN_STATUS:
				offLeds();
				setBrightness(LED_COLOR_GREEN, BRIGHTNESS_LEVEL - 1);
				break;
			case LED_BLUE_STATUS:
				offLeds();
				setBrightness(LED_COLOR_BLUE, BRIGHTNESS_LEVEL - 1);
				break;
			case LED_WHITE_STATUS:
				setBrightness(LED_COLOR_RED, BRIGHTNESS_LEVEL - 1);
				setBrightness(LED_COLOR_GREEN, BRIGHTNESS_LEVEL - 1);
				setBrightness(LED_COLOR_BLUE, BRIGHTNESS_LEVEL - 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The label and button states come from reading the state file, not from the last request; for
	 * example, a value of 2 disables only the green button and shows "GREEN".
	 */
	private void updateStatus() {
		String status = getLedStatus();

		if ("RED".equals(status)) {
			enableButton(true);
			mRedButton.setEnabled(false);
		} else if ("GREEN".equals(status)) {
			enableButton(true);
			mGreenButton.setEnabled(false);
		} else if ("BLUE".equals(status)) {
			enableButton(true);
			mBlueButton.setEnabled(false);
		} else if ("WHILE".equals(status)) {
			enableButton(true);
			mWhiteButton.setEnabled(false);
		} else {
			// A status that doesn't name a color, such as after breathing set code 0, shows
			// "Breathing" when that mode is active, and otherwise enables every button.
			if (isBreathing) {
				status = "Breathing";
				enableButton(true);
				mBreathingButton.setEnabled(false);
			} else {
				mRedButton.setEnabled(true);
				mGreenButton.setEnabled(true);
				mBlueButton.setEnabled(true);
				mWhiteButton.setEnabled(true);
				mBreathingButton.setEnabled(true);
			}
		}
		mLedStatus.setText(status);
	}

	private void enableButton(boolean enable) {
		mRedButton.setEnabled(enable);
		mGreenButton.setEnabled(enable);
		mBlueButton.setEnabled(enable);
		mWhiteButton.setEnabled(enable);
		mBreathingButton.setEnabled(enable);
	}

	private String getLedStatus() {
		// "Unknow" is the result if readFromFile throws, and it maps to "UNKNOWN" below.
		String status = "Unknow";
		try {
			status = Utils.readFromFile(PATH);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The text read from the file is parsed as an integer and compared with each code in turn;
		// white's code 7 maps to the string "WHILE", which updateStatus matches.
		return status.equals("Unknow") ? "UNKNOWN"
				: (LED_RED_STATUS == Integer.valueOf(status)) ? "RED"
						: (LED_GREEN_STATUS == Integer.valueOf(status)) ? "GREEN"
								: (LED_BLUE_STATUS == Integer.valueOf(status)) ? "BLUE"
										: (LED_WHITE_STATUS == Integer
												.valueOf(status)) ? "WHILE"
												: "UNKNOWN";
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity, and both runnables run there.
	 */
	Handler handler = new Handler();
	int startIndex = 0;
	Runnable autoChangeRunnable = new Runnable() {

		@Override
		public void run() {
			// Wrapping before indexing keeps the index within 0..3, so the fifth run (startIndex
			// 4) shows red again.
			startIndex = startIndex % 4;
			setLedColor(LED_STATUS[startIndex]);
			startIndex++;
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onClick(View v) {
		// if you choose one model,cancel the auto model.
		handler.removeCallbacks(breathingRunnable);
		if (isAuto) {
			isAuto = false;
			handler.removeCallbacks(autoChangeRunnable);
		}
		// Each color branch disables only its own button and sets the label before writing, so the
		// label shows the request even if the write fails.
		if (v == mRedButton) {
			isBreathing = false;
			enableButton(true);
			mRedButton.setEnabled(false);
			mLedStatus.setText("RED");
			setLedColor(LED_RED_STATUS);
		}

		if (v == mGreenButton) {
			isBreathing = false;
			enableButton(true);
			mGreenButton.setEnabled(false);
			mLedStatus.setText("GREEN");
			setLedColor(LED_GREEN_STATUS);
		}

		if (v == mBlueButton) {
			isBreathing = false;
			enableButton(true);
			mBlueButton.setEnabled(false);
			mLedStatus.setText("BLUE");
			setLedColor(LED_BLUE_STATUS);
		}

		if (v == mWhiteButton) {
			isBreathing = false;
			enableButton(true);
			mWhiteButton.setEnabled(false);
			mLedStatus.setText("WHITE");
			setLedColor(LED_WHITE_STATUS);
		}
		if (v == mBreathingButton) {
			isBreathing = true;
			enableButton(true);
			mBreathingButton.setEnabled(false);
			// setLedBreathing calls updateStatus next, which may replace this label with
			// "Breathing" or a color read from the state file.
			mLedStatus.setText("BREATHING");
			setLedBreathing();
		}

		// Pass and fail also fall through the cancellation above, so any running loop stops before
		// the verdict is sent.
		if (v == mPassButton) {
			testPass("Led is ok");
		}

		if (v == mFailButton) {
			testFail("Led is not ok");
		}
	}

	/**
	 * brightness and step are never reset, so restarting breathing continues from wherever the
	 * last ramp stopped.
	 */
	int brightness = 0;
	int step = 1;
	Runnable breathingRunnable = new Runnable() {

		@Override
		public void run() {
			setBrightness(LED_COLOR_RED, brightness);
			setBrightness(LED_COLOR_GREEN, brightness);
			setBrightness(LED_COLOR_BLUE, brightness);
			// Trace: writes 0 with step 1, climbs to 15, then step becomes -1 and it goes back
			// down to 0, so one full breath is 30 ticks × 100 ms = 3 seconds.
			if (brightness == 0) {
				step = 1;
			} else if (brightness == 15) {
				step = -1;
			}
			brightness += step;
			handler.postDelayed(this, 100);
		}
	};
}
