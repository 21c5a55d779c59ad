/*
 * Activity that drives an RGB indicator LED by writing sysfs files as three seek bars move.
 * getLedType probes which control files exist and so picks the LED type and the bars' maximum.
 * Each bar change stores its value and calls setLedColor, which rewrites all three channels in the
 * form that type needs, and onDestroy writes zeros. On the QBIC type below Lollipop, values go as
 * hex register and value pairs to three led_state files, with a current range from a spinner.
 * Lollipop and later write plain decimal to brightness files.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.util.ArrayList;

public class BreathLight extends Activity {

	/**
	 * Maximum of every bar, set by getLedType before the bars are built: 15 for IADEA, 255 for
	 * QBIC, 100 when no known LED file is found.
	 */
	private int mLedBrithnessLevel;

	private static final int LED_TYPE_UNKOWN = 0;
	private static final int LED_TYPE_IADEA = 1;
	private static final int LED_TYPE_QBIC = 2;
	private static final int LED_BREATH = 1;

	private static final int LED_COLOR_RED = 1;
	private static final int LED_COLOR_GREEN = 2;
	private static final int LED_COLOR_BLUE = 3;

	/**
	 * Set once in onCreate; it decides how values are written and how they are shown next to the
	 * bars.
	 */
	private int mLedType = LED_TYPE_UNKOWN;

	private static final String IADEA_LED_BASE_PATH = "sys/bus/i2c/drivers/act8846/1-005a";
	private static final String IADEA_LED_STATE_PATH = "/act8846_led_state";

	private static final String IADEA_LED_RED_BRIGHTNESS_PATH = "/leds/red/brightness";
	private static final String IADEA_LED_GREEN_BRIGHTNESS_PATH = "/leds/green/brightness";
	private static final String IADEA_LED_BLUE_BRIGHTNESS_PATH = "/leds/blue/brightness";
	
	private static final String IADEA_LED_RED_BRIGHTNESS_NEW_PATH = "sys/class/leds/red/brightness";
	private static final String IADEA_LED_GREEN_BRIGHTNESS_NEW_PATH = "sys/class/leds/green/brightness";
	private static final String IADEA_LED_BLUE_BRIGHTNESS_NEW_PATH = "sys/class/leds/blue/brightness";	

	private static final int IADEA_LED_BRIGHTNESS_LEVEL = 15;

	private static final String QBIC_LED_BASE_PATH = "/sys/bus/i2c/drivers/leds-aw9061b";
	private static final String QBIC_LED1_STATE_PATH = "/0-0058/leds/led_out0/led_state";
	private static final String QBIC_LED2_STATE_PATH = "/0-0059/leds/led2_out0/led_state";
	private static final String QBIC_LED3_STATE_PATH = "/0-005b/leds/led3_out0/led_state";
	
	private static final String QBIC_LED1_STATE_PATH_NEW = "/0-005b/led_state";
	private static final String QBIC_LED2_STATE_PATH_NEW = "/0-0059/led_state";
	private static final String QBIC_LED3_STATE_PATH_NEW = "/2-005b/led_state";

	private static final String QBIC_LED_BAR_RED_PATH = "/0-0059/leds/red/brightness";
	private static final String QBIC_LED_BAR_GREEN_PATH = "/0-0059/leds/green/brightness";
	private static final String QBIC_LED_BAR_BLUE_PATH = "/0-0059/leds/blue/brightness";

	private static final String QBIC_LED_NFC_RED_PATH = "/0-005b/leds/power/brightness";
	private static final String QBIC_LED_NFC_GREEN_PATH = "/0-005b/leds/status/brightness";
	private static final String QBIC_LED_NFC_BLUE_PATH = "/0-005b/leds/nfc/brightness";

	private static final int QBIC_LED_BRIGHTNESS_LEVEL = 255;

	private SeekBar redSeekbar, greenSeekbar, blueSeekbar;
	/**
	 * Current channel values in bar units; setLedColor reads all three on each call, so moving one
	 * bar rewrites every channel.
	 */
	private int redValue, greenValue, blueValue;
	private TextView redValueText, greenValueText, blueValueText;

	private static final int LED_1 = 0;
	private static final int LED_2 = 1;
	private static final int LED_3 = 2;

	private static final int LED_COLOR = 0;

	private Spinner maxEletricSoinner;
	/**
	 * Value sent after "11" on QBIC below Lollipop; "03" matches spinner position 0 and stays in
	 * use until the user picks another entry.
	 */
	private String maxEletricValue = "03";
	
	int sdkLevel = Build.VERSION.SDK_INT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before the bars are built, because it sets mLedBrithnessLevel, which setMax
		// reads.
		mLedType = getLedType();
		setContentView(R.layout.activity_breath_light);

		redSeekbar = (SeekBar) findViewById(R.id.red_bar);
		redSeekbar.setMax(mLedBrithnessLevel);
		redSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
		redValueText = (TextView) findViewById(R.id.r_value);
		((TextView) findViewById(R.id.red_max)).setText(mLedBrithnessLevel + "");
		greenSeekbar = (SeekBar) findViewById(R.id.green_bar);
		greenSeekbar.setMax(mLedBrithnessLevel);
		greenSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
		greenValueText = (TextView) findViewById(R.id.g_value);
		((TextView) findViewById(R.id.green_max)).setText(mLedBrithnessLevel + "");
		blueSeekbar = (SeekBar) findViewById(R.id.blue_bar);
		blueSeekbar.setMax(mLedBrithnessLevel);
		blueSeekbar.setOnSeekBarChangeListener(mSeekbarChangeListener);
		blueValueText = (TextView) findViewById(R.id.b_value);
		((TextView) findViewById(R.id.blue_max)).setText(mLedBrithnessLevel + "");

		View maxEletrcLayout = findViewById(R.id.max_electri_layout);
		// Hidden by default and shown only for QBIC below Lollipop, the one case where the current
		// range is written.
		maxEletrcLayout.setVisibility(View.GONE);
		if (mLedType == LED_TYPE_QBIC) { // Android 5.0 is controlled by code,
											// 4.4 is controlled by file
			if (sdkLevel < Build.VERSION_CODES.LOLLIPOP) {
				maxEletrcLayout.setVisibility(View.VISIBLE);
				maxEletricSoinner = (Spinner) findViewById(R.id.max_eletric_spinner);
				ArrayList<String> ems = new ArrayList<String>();
				ems.add("0~9.25mA");
				ems.add("0~18.5mA");
				ems.add("0~27.8mA");
				ems.add("0~37mA");
				SpinnerAdapter eletricAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ems);
				maxEletricSoinner.setAdapter(eletricAdapter);
				maxEletricSoinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Only updates the stored value; it reaches the LED with the next
						// setLedColor call, when a bar moves.
						maxEletricValue = getMaxEletric(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		}

	}

	/**
	 * Checks in order the old IADEA state file, the new IADEA red brightness file, then the QBIC
	 * driver directory; the first that exists sets both the type and the brightness maximum.
	 */
	private int getLedType() {
		int ledType = LED_TYPE_UNKOWN;
		// IAdea LED controller
		File i2cIadeaLedStatePath = new File(IADEA_LED_BASE_PATH + IADEA_LED_STATE_PATH);
		File i2cQbicLedStatePath = new File(QBIC_LED_BASE_PATH);

		if (i2cIadeaLedStatePath.exists()) {
			ledType = LED_TYPE_IADEA;
			mLedBrithnessLevel = IADEA_LED_BRIGHTNESS_LEVEL;
		} else if (TestUtils.isFileExists(IADEA_LED_RED_BRIGHTNESS_NEW_PATH)) {
			ledType = LED_TYPE_IADEA;
			mLedBrithnessLevel = IADEA_LED_BRIGHTNESS_LEVEL;
		}else if (i2cQbicLedStatePath.exists()) {
			ledType = LED_TYPE_QBIC;
			mLedBrithnessLevel = QBIC_LED_BRIGHTNESS_LEVEL;
		} else {
			// No known controller: the bars run 0 to 100, but setLedColor writes nothing because
			// neither type branch matches.
			mLedBrithnessLevel = 100;
		}

		return ledType;
	}

	/**
	 * Maps spinner positions in reverse: 0 gives "03", 1 "02", 2 "01", 3 "00"; any other position
	 * falls back to "03", the same as the field default.
	 */
	protected String getMaxEletric(int position) {
		String maxEletric;
		switch (position) {
		case 0:
			maxEletric = "03";
			break;
		case 1:
			maxEletric = "02";
			break;
		case 2:
			maxEletric = "01";
			break;
		case 3:
			maxEletric = "00";
			break;
		default:
			maxEletric = "03";
			break;
		}
		return maxEletric;
	}

	@Override
	protected void onDestroy() {
		// Zeros every channel before the activity goes away, so the LED doesn't stay lit.
		offLed();
		super.onDestroy();
	}

	private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Three separate checks against the stored bar references store the moved bar's value;
			// the label follows getColorValue.
			if (seekBar == redSeekbar) {
				redValue = progress;
				redValueText.setText(getColorValue(redValue));
			}
			if (seekBar == greenSeekbar) {
				greenValue = progress;
				greenValueText.setText(getColorValue(greenValue));
			}
			if (seekBar == blueSeekbar) {
				blueValue = progress;
				blueValueText.setText(getColorValue(blueValue));
			}
			// Runs on every progress change, from the user or from code, since fromUser is not
			// checked.
			updateLed(LED_COLOR);
		}

		private void updateLed(int ledStyte) {
			switch (ledStyte) {
			case LED_COLOR:
				setLedColor();
				break;
			}
		}

	};

	/**
	 * Reuses setLedColor with zeros, so it works for each type and SDK level that setLedColor
	 * handles.
	 */
	private void offLed() {
		redValue = 0;
		greenValue = 0;
		blueValue = 0;
		setLedColor();
	}

	private void offIadeaLed() {
		redValue = 0;
		greenValue = 0;
		blueValue = 0;
		setLedColor();
	}

	/**
	 * Below Lollipop it writes only the six pairs 20 to 25 with 00 to each led_state file, without
	 * the "12 00 13 00" and "11" writes that setLedColor sends first.
	 */
	private void offQbicLed() {		
		if(sdkLevel >= Build.VERSION_CODES.LOLLIPOP){
			redValue = 0;
			greenValue = 0;
			blueValue = 0;
			setLedColor();
		}else{
			for (int i = 0; i < 3; i++) {
				String filePath = getQbicLedPath(i);
				StringBuilder colors = new StringBuilder();
				colors.append("20").append(" 00 ").append("21").append(" 00 ").append("22").append(" 00 ");
				colors.append("23").append(" 00 ").append("24").append(" 00 ").append("25").append(" 00 ");
				Utils.writeToFile(filePath, colors.toString());
			}

		}
	}

	/**
	 * QBIC below Lollipop shows hex, matching what setLedColor writes, so 200 shows as "c8"; all
	 * other cases show decimal.
	 */
	private String getColorValue(int value) {
		String result = "";
		switch (mLedType) {
		case LED_TYPE_IADEA:
			result = String.valueOf(value);
			break;
		case LED_TYPE_QBIC:
			result = (sdkLevel < Build.VERSION_CODES.LOLLIPOP) ? intToHex(value) : (String.valueOf(value));
			break;
		default:
			result = String.valueOf(value);
			break;
		}
		return result;
	}

	private String intToHex(int i) {
		// Only zero is padded: 0 gives "00", 10 gives "a", 200 gives "c8".
		String result = i == 0 ? "00" : Integer.toHexString(i);
		return result;
	}

	protected void setLedColor() {

		if (mLedType == LED_TYPE_QBIC) {
			// Here channels go as decimal in the bar's 0 to 255 range, each to two brightness
			// files, one under 0-0059 and one under 0-005b.
			if(sdkLevel >= Build.VERSION_CODES.LOLLIPOP){
				// red: LED bar and power LED
				Utils.writeToFile("/sys/bus/i2c/drivers/leds-aw9061b/0-0059/leds/red/brightness",redValue+"");
				Utils.writeToFile("/sys/bus/i2c/drivers/leds-aw9061b/0-005b/leds/power/brightness",redValue+"");
				
				// green: LED bar and status LED
				Utils.writeToFile("/sys/bus/i2c/drivers/leds-aw9061b/0-0059/leds/green/brightness",greenValue+"");
				Utils.writeToFile("/sys/bus/i2c/drivers/leds-aw9061b/0-005b/leds/status/brightness",greenValue+"");

				// blue: LED bar and NFC LED
				Utils.writeToFile("/sys/bus/i2c/drivers/leds-aw9061b/0-0059/leds/blue/brightness",blueValue+"");
				Utils.writeToFile("/sys/bus/i2c/drivers/leds-aw9061b/0-005b/leds/nfc/brightness",blueValue+"");
			}else{
				// Each of the three led_state files gets "12 00 13 00 ", then "11 " with the
				// current setting, then six pairs where 20 to 22 carry red, green, blue and 23 to
				// 25 repeat them; red 255, green 0, blue 16 gives "20 ff 21 00 22 10 23 ff 24 00
				// 25 10 ".
				for (int i = 0; i < 3; i++) {
					String filePath = getQbicLedPath(i);
					Utils.writeToFile(filePath, "12 00 13 00 ");
					Utils.writeToFile(filePath, "11 " + maxEletricValue + " ");
	
					StringBuilder colors = new StringBuilder();
					colors.append("20").append(" ").append(intToHex(redValue)).append(" ");
					colors.append("21").append(" ").append(intToHex(greenValue)).append(" ");
					colors.append("22").append(" ").append(intToHex(blueValue)).append(" ");
					colors.append("23").append(" ").append(intToHex(redValue)).append(" ");
					colors.append("24").append(" ").append(intToHex(greenValue)).append(" ");
					colors.append("25").append(" ").append(intToHex(blueValue)).append(" ");
					Utils.writeToFile(filePath, colors.toString());
				}
			}
		}

		if (mLedType == LED_TYPE_IADEA) {
			// Decimal values in the 0 to 15 range, one write per channel, with the path looked up
			// again on each write.
			Utils.writeToFile(getIadeaLedColorPath(LED_COLOR_RED), redValue + "");
			Utils.writeToFile(getIadeaLedColorPath(LED_COLOR_GREEN), greenValue + "");
			Utils.writeToFile(getIadeaLedColorPath(LED_COLOR_BLUE), blueValue + "");
		}
	}

	/**
	 * Prefers the file under the old base path when it exists, otherwise the leds class path; a
	 * color other than the three constants returns null.
	 */
	private File getIadeaLedColorPath(int color) {
		File colorPath = null;
		switch (color) {
		case LED_COLOR_RED:
			colorPath = isFileExists(IADEA_LED_BASE_PATH + IADEA_LED_RED_BRIGHTNESS_PATH) ? new File(IADEA_LED_BASE_PATH + IADEA_LED_RED_BRIGHTNESS_PATH)
					: new File(IADEA_LED_RED_BRIGHTNESS_NEW_PATH);
			break;
		case LED_COLOR_GREEN:
			colorPath = isFileExists(IADEA_LED_BASE_PATH + IADEA_LED_GREEN_BRIGHTNESS_PATH) ? new File(IADEA_LED_BASE_PATH + IADEA_LED_GREEN_BRIGHTNESS_PATH)
					: new File(IADEA_LED_GREEN_BRIGHTNESS_NEW_PATH);
			break;
		case LED_COLOR_BLUE:
			colorPath = isFileExists(IADEA_LED_BASE_PATH + IADEA_LED_BLUE_BRIGHTNESS_PATH) ? new File(IADEA_LED_BASE_PATH + IADEA_LED_BLUE_BRIGHTNESS_PATH)
					: new File(IADEA_LED_BLUE_BRIGHTNESS_NEW_PATH);
			break;
		}
		return colorPath;
	}

	/**
	 * Prefers the new led_state path when it exists, else the old one; returns null when the
	 * chosen file is missing too or when whichLed is not 0, 1 or 2.
	 */
	private String getQbicLedPath(int whichLed) {

		String ledPath = null;

		switch (whichLed) {
		case LED_1:
			if(isFileExists(QBIC_LED_BASE_PATH + QBIC_LED1_STATE_PATH_NEW)){
				ledPath = QBIC_LED_BASE_PATH + QBIC_LED1_STATE_PATH_NEW;
			} else {
				ledPath = QBIC_LED_BASE_PATH + QBIC_LED1_STATE_PATH;
			}
			break;
		case LED_2:
			if(isFileExists(QBIC_LED_BASE_PATH + QBIC_LED2_STATE_PATH_NEW)){
				ledPath = QBIC_LED_BASE_PATH + QBIC_LED2_STATE_PATH_NEW;
			} else {
				ledPath = QBIC_LED_BASE_PATH + QBIC_LED2_STATE_PATH;
			}
			break;
		case LED_3:
			if(isFileExists(QBIC_LED_BASE_PATH + QBIC_LED3_STATE_PATH_NEW)){
				ledPath = QBIC_LED_BASE_PATH + QBIC_LED3_STATE_PATH_NEW;
			} else {
				ledPath = QBIC_LED_BASE_PATH + QBIC_LED3_STATE_PATH;
			}
			break;
		}
		if(ledPath == null || !isFileExists(ledPath)){
			ledPath = null;
		}
		return ledPath;
	}

	private boolean isFileExists(String path) {
		File checkFile = new File(path);
		return checkFile.exists();
	}
}
