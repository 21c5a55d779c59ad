/*
 * Drives a multi-colour indicator LED for a manual test: the operator can show red, green, blue,
 * white or a breathing pattern, then press pass or fail. Below API level 21, each colour is a
 * string of hex pairs written to three per-LED state nodes under an i2c driver directory, located
 * by getLedPath. On 21 and above, 0–255 values go to separate red, green and blue brightness
 * files. Intent extras can pick a starting state and turn auto-cycling on or off. The cycle and
 * the breathing loop are Runnables on one Handler that share startIndex, brightness, step and
 * isBreathMode, and any click or onStop cancels them.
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

public class BreathingLightAw9106bTest extends ProductTest implements View.OnClickListener {
    /**
     * Root directory for the per-LED state nodes used below API 21; each LED has a newer and an
     * older relative path, and getLedPath picks between them.
     */
    private static final String BASE_PATH = "/sys/bus/i2c/drivers/leds-aw9061b/";
    private static final String LED_PATH = "0-0058/leds/led_out0/led_state";
    private static final String LED_PATH_NEW = "0-005b/led_state";
    private static final String LED2_PATH = "0-0059/leds/led2_out0/led_state";
    private static final String LED2_PATH_NEW = "0-0059/led_state";
    private static final String LED3_PATH = "0-005b/leds/led3_out0/led_state_11111";
    private static final String LED3_PATH_NEW = "2-005b/led_state";
    private static final int LED_1 = 0;
    private static final int LED_2 = 1;
    private static final int LED_3 = 2;
    /**
     * Per-channel brightness files used only on API 21 and above; setLedBrightness writes a
     * decimal 0–255 string to them.
     */
    private static final String LED_RED_PATH_51 = "/sys/bus/i2c/drivers/leds-aw9061b//0-0059/leds/red/brightness";
    private static final String LED_GREEN_PATH_51 = "/sys/bus/i2c/drivers/leds-aw9061b//0-0059/leds/green/brightness";
    private static final String LED_BLUE_PATH_51 = "/sys/bus/i2c/drivers/leds-aw9061b//0-0059/leds/blue/brightness";
	private static final String STATE_RED = "red";
    private static final String STATE_GREEN = "green";
    private static final String STATE_BLUE = "blue";
    private static final String STATE_WHITE = "white";
    private static final String STATE_BREATH = "breath";
    private static final String EXTRA_LIGHT_STATE = "state";
    private static final String EXTRA_AUTO = "auto";
    /**
     * Colour codes shared by both hardware paths; FUCHSINE, CYAN and YELLOW mix two channels, and
     * WHITE mixes all three.
     */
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
     * Order of the auto-cycle: four solid colours at one second each, then breathing for three
     * seconds, before wrapping back to RED.
     */
    private int[] AUTO_RUN_STATE = new int[] { RED, GREEN, BLUE, WHITE, BREATH };

    private Button mRedButton;
    private Button mGreenButton;
    private Button mBlueButton;
    private Button mFailButton;
    private Button mPassButton;
    private Button mBreathButton;
    private Button mWhiteButton;

    private TextView mLedStatus;
    private TextView mTestInfo;

	/**
	 * Defaults to true, so without an auto extra the cycle starts one second after creation.
	 */
	private boolean isAuto = true;
	boolean isBreathMode = false;
	
	/**
	 * Read once and used to choose between the state-node path (below 21) and the brightness-file
	 * path.
	 */
	private int sdkLevel = Build.VERSION.SDK_INT;
	/**
	 * Created on the main thread, so every posted Runnable runs on the UI thread and may update
	 * mLedStatus directly.
	 */
	Handler handler = new Handler();
	
	@Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_led_test);
		
		mRedButton = (Button)findViewById(R.id.led_red_button);
        mRedButton.setOnClickListener(this);
        mGreenButton = (Button)findViewById(R.id.led_green_button);
        mGreenButton.setOnClickListener(this);
        mBlueButton = (Button)findViewById(R.id.led_blue_button);
        mBlueButton.setVisibility(View.VISIBLE);
        mBlueButton.setOnClickListener(this);
        mWhiteButton = (Button) findViewById(R.id.led_white_button);
        mWhiteButton.setVisibility(View.VISIBLE);
        mWhiteButton.setOnClickListener(this);
        mBreathButton = (Button) findViewById(R.id.led_breath_button);
        mBreathButton.setVisibility(View.VISIBLE);
        mBreathButton.setOnClickListener(this);
        mPassButton = (Button)findViewById(R.id.pass_button);
        mPassButton.setOnClickListener(this);
        mFailButton = (Button) findViewById(R.id.fail_button);
        mFailButton.setOnClickListener(this);
        mLedStatus = (TextView)findViewById(R.id.led_status);
        
        mTestInfo = (TextView)findViewById(R.id.led_test_info);
        mTestInfo.setText(R.string.led_test_info);
        
        Intent intent = getIntent();
        // The state extra is matched case-insensitively against red, green, blue, white and
        // breath; any other value only shows a toast.
        if (intent.hasExtra(EXTRA_LIGHT_STATE)) {
            String state = intent.getStringExtra(EXTRA_LIGHT_STATE);
            if(isBreathMode) {
            	stopBlink();
            }
            if (state.equalsIgnoreCase(STATE_RED)) {
            	//red
            	setLedColor(RED);
            } else if (state.equalsIgnoreCase(STATE_GREEN)) {
            	//green
            	setLedColor(GREEN);
            } else if (state.equalsIgnoreCase(STATE_BLUE)) {
            	//blue
            	setLedColor(BLUE);
            } else if(state.equalsIgnoreCase(STATE_WHITE)){
            	setLedColor(WHITE);
			} else if (state.equalsIgnoreCase(STATE_BREATH)) {
				isBreathMode = true;
				setBreathing();
			} else {
                Toast.makeText(getBaseContext(), "Unkown state : " + state , Toast.LENGTH_SHORT).show();
            }
        }
        if (intent.hasExtra(EXTRA_AUTO)) {
            isAuto = intent.getBooleanExtra(EXTRA_AUTO, false);
        }
        
        // Auto mode is still on unless the auto extra was false, so after one second the cycle
        // overrides any state the state extra set.
        if(isAuto) {
            handler.postDelayed(autoChangeRunnable, 1000);
        }
	}
    
    private void setBreathing() {    	
    	// Below 21 each LED gets its own breathing write; otherwise breathRunnable is started and
    	// re-posts itself until removed.
    	if(sdkLevel < 21) {
	    	setBreathing(LED_1);
	    	setBreathing(LED_2);
	    	setBreathing(LED_3);
    	} else {
    		handler.post(breathRunnable);
    	}
    }
    
	int startIndex = 0;
    /**
     * Each run shows one entry of AUTO_RUN_STATE and re-posts itself, so the cycle continues until
     * onClick or onStop removes it.
     */
    Runnable autoChangeRunnable = new Runnable() {
    	@Override
    	public void run() {
            // The index is wrapped before use: after BREATH, startIndex becomes 5, 5 % 5 = 0, and
            // RED follows.
            startIndex = startIndex % AUTO_RUN_STATE.length;
            int state = AUTO_RUN_STATE[startIndex];
            if(state != BREATH) {
            	// Calling stopBlink before each solid colour ends the breathing started by the
            	// previous BREATH step; on API 21+ this removes breathRunnable and zeroes all
            	// channels.
            	stopBlink();
            	setLedColor(state);
            	startIndex ++;
            	handler.postDelayed(this, 1000);
            } else {
	    		setBreathing();
				startIndex ++;
	    		handler.postDelayed(this, 3000);
            }
    	}
    };
    
    /**
     * Breathing state: brightness walks in steps of 5 and reverses at the ends, so it stays within
     * 0–255.
     */
    int brightness = 0;
    int step = 5;
    Runnable breathRunnable = new Runnable(){
		@Override
		public void run() {
			// Trace: at 255, step becomes -5 and brightness goes to 250; it falls to 0, step flips
			// to 5, and the next value is 5. Each step takes 50 ms, so one full rise and fall
			// takes about 5.1 seconds.
			if(brightness >= 255) {
				step = -5;
			} else if(brightness <= 0) {
				step = 5;
			}
			
			brightness += step;
			setLedBrightness(WHITE, brightness);
			mLedStatus.setText("BREATHING");
			handler.postDelayed(this, 50);
		}
    	
    };
	
    @Override
    protected void handleComfirm(Intent intent) {        
        super.handleComfirm(intent);
        // isTestPass comes from the superclass, and handleComfirm only reports the result it
        // holds.
        if (isTestPass) {
            testPass("Breathing Lightis Ok.");
        } else {
            testFail("Breathing Lightis not ok.");
        }
    }

    @Override
    protected void onStop() {
    	// Both loops are removed before offLed, so a pending tick cannot turn the LED back on
    	// after the activity stops.
    	try {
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
    
	/**
	 * Turns the LED fully off for the current API path; onStop relies on it so the LED is not left
	 * lit.
	 */
	private void offLed() {    	
    	if(sdkLevel < 21) {
    		offLed(LED_1);
	    	offLed(LED_2);
	    	offLed(LED_3);
    	} else {
    		setLedBrightness(WHITE, 0);
    	}
    }
    
	/**
	 * Stops breathing on all three LEDs first, then writes the off sequence to this LED's state
	 * node.
	 */
	private void offLed(int led) {    	
		String path = getLedPath(led);
		stopBlink();
		String value = "20 00 " + "21 00 " + "22 00 " + "23 00 " + "24 00 " + "25 00 ";
		Utils.writeToFile(new File(path), value);
    }

    @Override
    public String getName() {
        return "BreathingLightAw9106bTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Any click cancels breathing, and the first click also ends auto mode for good, since
        // isAuto is never set back to true.
        handler.removeCallbacks(breathRunnable);
        if(isAuto) {
            isAuto = false;
            isBreathMode = false;
            handler.removeCallbacks(autoChangeRunnable);
        }
        
        if(isBreathMode) {
        	stopBlink();
        }
        // The ifs are independent, but v is compared by reference, so only the button that was
        // clicked matches.
        if (v == mRedButton) {
			setLedColor(RED);
        }
        if (v == mGreenButton) {
			setLedColor(GREEN);
        }
        if (v == mBlueButton) {
			setLedColor(BLUE);
        }
        if(v == mWhiteButton) {
            setLedColor(WHITE);
        }
        // On API 21+, setBreathing only posts breathRunnable, which overwrites this label with
        // "BREATHING" on its first tick.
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
     * Clears isBreathMode, then silences breathing: below 21 it writes the same stop value to all
     * three state nodes, and otherwise it removes breathRunnable and sets all channels to 0.
     */
    private void stopBlink() {
    	isBreathMode = false;
    	if(sdkLevel < 21) {
			final String value = "14 00 ";
			String path = getLedPath(LED_1);
			Utils.writeToFile(new File(path), value);
			path = getLedPath(LED_2);
			Utils.writeToFile(new File(path), value);
			path = getLedPath(LED_3);
			Utils.writeToFile(new File(path), value);
    	} else {
    		try {
        		handler.removeCallbacks(breathRunnable);
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    		setLedBrightness(WHITE, 0);
    	}
	}
    
    /**
     * Writes the breathing sequence to one LED's state node; the pairs are sent as one
     * space-separated string.
     */
    private void setBreathing(int led) {
    	mLedStatus.setText("Breathing");
    	String path = getLedPath(led);
		// register/value pairs for the driver's breathing mode
		final String value = "12 00 "
				+ "13 00 "
				+ "14 ff "
				+ "04 ff "
				+ "05 ff "
				+ "15 1b "
				+ "16 12 "
				+ "17 00 "
				+ "18 00 "
				+ "19 00 "
				+ "1a 00 "
				+ "1b 00 "
				+ "1c 00 "
				+ "11 83 ";
		Utils.writeToFile(new File(path), value);

    }
    
    // prefers the newer sysfs node, falls back to the older one
    private String getLedPath(int led) {
    	// Stays null when led is not LED_1, LED_2 or LED_3; every caller here passes one of those
    	// three.
    	String path = null;
		switch (led) {
		case LED_1:
			// The newer node is used if it exists; otherwise the older path is returned without
			// checking that it exists.
			File file = new File(BASE_PATH + LED_PATH_NEW);
			if(!file.exists())
				path = BASE_PATH + LED_PATH;
			else 
				path = file.getAbsolutePath();
			break;
		case LED_2:
			File file2 = new File(BASE_PATH + LED2_PATH_NEW);
			if(!file2.exists())
				path = BASE_PATH + LED2_PATH;
			else 
				path = file2.getAbsolutePath();
			break;
		case LED_3:
			File file3 = new File(BASE_PATH + LED3_PATH_NEW);
			if(!file3.exists())
				path = BASE_PATH + LED3_PATH;
			else 
				path = file3.getAbsolutePath();
			break;
		}
		return path;
    }
    
    private void setLedColor(int color) {
    	if(sdkLevel < 21) {
	    	setLedColor(color, LED_1);
	    	setLedColor(color, LED_2);
	    	setLedColor(color, LED_3);
    	} else {
    		// All channels are cleared first so that only the requested colour stays lit: for RED,
    		// white goes to 0 and then red goes to 255, leaving green and blue at 0.
    		setLedBrightness(WHITE, 0);
    		setLedBrightness(color, 255);
    	}
    }
    
    /**
     * Writes the same brightness to every channel the colour uses and sets the label; colours
     * outside RED..WHITE write nothing and leave the label unchanged.
     */
    private void setLedBrightness(int color, int brightness) {
		switch (color) {
		case RED:
			mLedStatus.setText("RED");
			Utils.writeToFile(LED_RED_PATH_51, brightness + "");
			break;
		case GREEN:
			mLedStatus.setText("GREEN");
			Utils.writeToFile(LED_GREEN_PATH_51, brightness + "");
			break;
		case BLUE:
			mLedStatus.setText("BLUE");
			Utils.writeToFile(LED_BLUE_PATH_51, brightness + "");
			break;
		case FUCHSINE:
			mLedStatus.setText("FUCHSINE");
			Utils.writeToFile(LED_RED_PATH_51, brightness + "");
			Utils.writeToFile(LED_BLUE_PATH_51, brightness + "");
			break;
		case CYAN:
			mLedStatus.setText("CYAN");
			Utils.writeToFile(LED_GREEN_PATH_51, brightness + "");
			Utils.writeToFile(LED_BLUE_PATH_51, brightness + "");
			break;
		case YELLOW:
			mLedStatus.setText("YELLOW");
			Utils.writeToFile(LED_RED_PATH_51, brightness + "");
			Utils.writeToFile(LED_GREEN_PATH_51, brightness + "");
			break;
		case WHITE:
			mLedStatus.setText("WHITE");
			Utils.writeToFile(LED_RED_PATH_51, brightness + "");
			Utils.writeToFile(LED_GREEN_PATH_51, brightness + "");
			Utils.writeToFile(LED_BLUE_PATH_51, brightness + "");
			break;
		default:
			break;
		}
    }
    
    /**
     * Builds the hex-pair sequence for one colour and writes it to one LED's state node; the first
     * three pairs are the same for every colour, and only the last six differ.
     */
    private void setLedColor(int color, int led) {
		String value = "";
    	String path = getLedPath(led);
		File file = new File(path);
		switch (color) {
		case RED:
			mLedStatus.setText("RED");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 ff "
					+ "21 00 "
					+ "22 00 "
					+ "23 ff " 
					+ "24 00 "
					+ "25 00 ";
			break;
		case GREEN:
			mLedStatus.setText("GREEN");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 00 "
					+ "21 ff "
					+ "22 00 "
					+ "23 00 " 
					+ "24 ff "
					+ "25 00 ";
			break;
		case BLUE:
			mLedStatus.setText("BLUE");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 00 "
					+ "21 00 "
					+ "22 ff "
					+ "23 00 " 
					+ "24 00 "
					+ "25 ff ";
			break;
		case FUCHSINE:
			mLedStatus.setText("FUCHSINE");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 ff "
					+ "21 00 "
					+ "22 ff "
					+ "23 ff " 
					+ "24 00 "
					+ "25 ff ";
			break;
		case CYAN:
			mLedStatus.setText("CYAN");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 00 "
					+ "21 ff "
					+ "22 ff "
					+ "23 00 " 
					+ "24 ff "
					+ "25 ff ";
			break;
		case YELLOW:
			mLedStatus.setText("YELLOW");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 ff "
					+ "21 ff "
					+ "22 00 "
					+ "23 ff " 
					+ "24 ff "
					+ "25 00 ";
			break;
		case WHITE:
			mLedStatus.setText("WHITE");
			value = "12 00 "
					+ "13 00 "
					+ "11 03 "
					+ "20 ff "
					+ "21 ff "
					+ "22 ff "
					+ "23 ff " 
					+ "24 ff "
					+ "25 ff ";
			break;
		default:
			break;
		}
		// The write happens even when the colour matched no case, in which case value is still the
		// empty string.
		Utils.writeToFile(file, value);
    }

}
