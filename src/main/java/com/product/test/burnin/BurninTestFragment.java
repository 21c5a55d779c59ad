/*
 * Builds the burn-in setup screen, gathers a list of videos and launches VideoPlayerActivity with
 * the chosen limits. onCreateView first reads the "burnin" section of the test config into integer
 * fields. It then inflates the layout, prefills the inputs from those fields and searches for
 * videos, so config values act as defaults the user can overwrite. Pressing start runs errorInput,
 * which copies the typed values into the same fields. Only if no required input is blank does it
 * call startBurnin, which packs them into intent extras. A field left at Integer.MIN_VALUE means
 * "not configured", and several such fields are then left out of the intent.
 */
package com.product.test.burnin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.product.test.R;
import com.product.test.TestFragment;
import com.product.test.TestUtils;
import com.product.test.Utils;
import com.product.test.thirdparty.ChargingControlService;
import com.product.test.thirdparty.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BurninTestFragment extends TestFragment {
    private static final boolean DEBUG = true;
    
    /**
     * These intent extra keys are public, so the receiving side can read the extras under the same
     * names.
     */
    public static final String KEY_BURNIN_TIME = "burnin_time";
    
    public static final String KEY_IS_ENABLE_CONTROL_TEST = "enable_control";
    
    public static final String KEY_MAX_LEVEL = "max_level";
    
    public static final String KEY_MIN_LEVEL = "min_level";
    
    private static String []BATTERY_LEVEL_STRING = new String[]{"60%", "70%", "80%"};
    
    /**
     * This array is parallel to BATTERY_LEVEL_STRING: the spinner position indexes both, so the
     * two arrays must keep the same length and order.
     */
    private static int []BATTERY_LEVEL = new int[]{60, 70, 80};
    
    /**
     * Mirrors the toggle, which starts checked. When false, startBurnin sends none of the level or
     * time extras.
     */
    private boolean isControl = true;
    
    private EditText mBatteryLevelEditText;
    
    private EditText mBurninTimeEditText;
    
    private EditText mBatteryLevelDeltaEdit;
    
    private EditText mChargingTestTimeEdit;
    
    private Button mStartButton;
    
    int mMinLevel;

    /**
     * Burn-in time set by errorInput from the time input. It stays 0 until a start press with
     * valid input.
     */
    int buriniTime;
    
    /**
     * Sent as KEY_MIN_LEVEL. It is set from the spinner when the spinner is shown, and otherwise
     * from the typed battery level.
     */
    private int mBurninLevel;
    ToggleButton mToggleButton;
    
    /**
     * Appended to by searchVideo. startBurnin sends only its first entry.
     */
    final ArrayList<File> videoFiles = new ArrayList<File>();
    /**
     * Fallback folder, picked per device in searchVideo.
     */
    File file;

    private Spinner mLevelSpinner;
    private ArrayAdapter<String>  mLevelAdapter;
    
    private View mBurninView;
    
    public static final String PREF_NAME = "charging_pref";
    
    /**
     * Integer.MIN_VALUE marks each of these as not read from the config. readConfig overwrites
     * them, and errorInput also overwrites the control level, increment level and charging time
     * from the inputs.
     */
    private int mBatteryControlLevel = Integer.MIN_VALUE;
    private int mLowerGap = Integer.MIN_VALUE;
    private int mUpperGap = Integer.MIN_VALUE;
    private int mBurninIncrementLevel = Integer.MIN_VALUE;
    private int mChargingIncrementLevel = Integer.MIN_VALUE;
    private int mChargingTime = Integer.MIN_VALUE;
    private int mBurninBatteryLevelGap = Integer.MIN_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The config must be read before the view is built, because getChargingCtrlBurininView
        // prefills the inputs from the fields it sets.
        readConfig();
        mBurninView = getChargingCtrlBurininView(inflater);
        return mBurninView;
    }

    private View getChargingCtrlBurininView(LayoutInflater inflater) {
        
        
        View view = inflater.inflate(R.layout.video_detail, null);
        
        mStartButton = (Button)view.findViewById(R.id.retest_btn);
        mBatteryLevelEditText = (EditText)view.findViewById(R.id.battery_level);
        
        mLevelSpinner = (Spinner)view.findViewById(R.id.level_spinner);
        mLevelAdapter = new ArrayAdapter<String> (getActivity().getBaseContext(), 
        		android.R.layout.simple_spinner_item, BATTERY_LEVEL_STRING);
        mLevelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLevelSpinner.setAdapter(mLevelAdapter);
        mLevelSpinner.setSelection(0);
        mLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the picked label to its number through the shared index, e.g. position 1
				// gives 70.
				mBurninLevel = BATTERY_LEVEL[position];
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        mBatteryLevelEditText        = (EditText)view.findViewById(R.id.battery_level);
        // The level label and field are shown only on devices with charging control. The device
        // branches below may hide them again.
        view.findViewById(R.id.battery_level_label).setVisibility(TestUtils.hasChargingContrl()
        		? View.VISIBLE : View.GONE);
        mBatteryLevelEditText.setVisibility(TestUtils.hasChargingContrl()
        		? View.VISIBLE : View.GONE);
        // Keeps the typed level within 0..100.
        mBatteryLevelEditText.addTextChangedListener(mNunberWatcher);
        mBurninTimeEditText          = (EditText)view.findViewById(R.id.burnin_time);
        mBatteryLevelDeltaEdit       = (EditText)view.findViewById(R.id.battery_level_delta_edit);
        mChargingTestTimeEdit        = (EditText)view.findViewById(R.id.charging_test_time_edit);
        final View layoutView = view.findViewById(R.id.burnin_condition);
        
        mToggleButton = (ToggleButton) view.findViewById(R.id.enable_condition);
        // Starts checked so control mode is on by default, matching the initial isControl.
        mToggleButton.setChecked(true);
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isControl = isChecked;
				// INVISIBLE rather than GONE keeps the space of the condition block in the layout
				// while it is hidden.
				layoutView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
			}
		});
        // Applies the initial visibility, because the listener fires only on later changes.
        layoutView.setVisibility(mToggleButton.isChecked() ? View.VISIBLE : View.INVISIBLE);
        
        mStartButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // errorInput returns true when a required field is blank, so the run starts only
                // when both the level and the time are filled.
                if(!errorInput()) {
                    startBurnin();
                }
            }
        });
        // Prefills only values the config actually supplied. A field still at MIN_VALUE leaves its
        // input as laid out.
        if (mBatteryControlLevel != Integer.MIN_VALUE) {
            mBatteryLevelEditText.setText(mBatteryControlLevel + "");
        }
        if (mBurninIncrementLevel != Integer.MIN_VALUE) {
            mBatteryLevelDeltaEdit.setText(mBurninIncrementLevel + "");
        }
        if (mChargingTime != Integer.MIN_VALUE) {
            mChargingTestTimeEdit.setText(mChargingTime + "");
        }
        
        // The search needs getActivity() for its MediaStore fallback query.
        searchVideo();
        // Device-specific layout. The first device type hides every level and charging input. The
        // second shows the spinner in place of the typed level. All other devices hide the spinner
        // and the delta and charging-time inputs.
        if (TestUtils.isNabiJunior()) {
            mLevelSpinner.setVisibility(View.GONE);
            view.findViewById(R.id.battery_level).setVisibility(View.GONE);
            mBatteryLevelEditText.setVisibility(View.GONE);
            mChargingTestTimeEdit.setVisibility(View.GONE);
            view.findViewById(R.id.charging_test_time_label).setVisibility(View.GONE);
            view.findViewById(R.id.battery_level_delta_label).setVisibility(View.GONE);
            mBatteryLevelDeltaEdit.setVisibility(View.GONE);
        } else if (TestUtils.isBirch()){
            mLevelSpinner.setVisibility(View.VISIBLE);
            // R.id.battery_level is the same view as mBatteryLevelEditText, so the next line
            // leaves it hidden.
            view.findViewById(R.id.battery_level).setVisibility(View.VISIBLE);
            // The field stays hidden, yet errorInput still requires it to be non-blank, so on this
            // device only the config prefill above fills it.
            mBatteryLevelEditText.setVisibility(View.GONE);
            mChargingTestTimeEdit.setVisibility(View.GONE);
            view.findViewById(R.id.charging_test_time_label).setVisibility(View.GONE);
            view.findViewById(R.id.battery_level_delta_label).setVisibility(View.GONE);
            mBatteryLevelDeltaEdit.setVisibility(View.GONE);
        } else {
            mLevelSpinner.setVisibility(View.GONE);
            mChargingTestTimeEdit.setVisibility(View.GONE);
            view.findViewById(R.id.charging_test_time_label).setVisibility(View.GONE);
            view.findViewById(R.id.battery_level_delta_label).setVisibility(View.GONE);
            mBatteryLevelDeltaEdit.setVisibility(View.GONE);
        }
        return view;
    }
    
    private void readConfig() {
    	try {
            // optJSONObject returns null when the "burnin" section is missing. The next getInt
            // then throws, and the catch-all below swallows the exception, leaving every field at
            // MIN_VALUE.
            JSONObject params = TestUtils.readConfig().optJSONObject("burnin");
			// getInt throws on a missing key. Fields read before the first missing key keep their
			// values, and every field after it stays MIN_VALUE.
			mBatteryControlLevel = params.getInt("control_battery_level");
            mLowerGap = params.getInt("control_lower_gap");
			mUpperGap = params.getInt("control_uppper_gap");
			mBurninIncrementLevel = params.getInt("burnin_increment_level");
			mChargingIncrementLevel = params.getInt("charging_increment_level");
			mChargingTime = params.getInt("charging_time");
			mBurninBatteryLevelGap = params.getInt("burnin_battery_level_gap");
			Log.e("Read config", "mBatteryControlLevel=" + mBatteryControlLevel
					+ " # mLowerGap=" + mLowerGap
					+ " # mUpperGap=" + mUpperGap
					+ " # mBurninIncrementLevel=" + mBurninIncrementLevel
					+ " # mChargingIncrementLevel=" + mChargingIncrementLevel
					+ " # mChargingTime=" + mChargingTime
					+ " # mBurninBatteryLevelGap=" + mBurninBatteryLevelGap);
    	} catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Fills videoFiles from three sources in turn, each tried only if the earlier ones found
	 * nothing. The order is: the top level of the sdcard path, then a device-specific media
	 * folder, then every video that MediaStore lists on external storage.
	 */
	private void searchVideo() {
        String sdcardPath = TestUtils.getSdcardPath();
        File sdcardFile = new File(sdcardPath);
        try {
            // listFiles returns null for a missing or unreadable folder. The resulting
            // NullPointerException is caught and the search moves on. Only the folder itself is
            // scanned, not its subfolders.
            File[] files = sdcardFile.listFiles();
            for(int i = 0; i < files.length; i ++) {
                if(Utils.isVideoFile(files[i])) {
                    videoFiles.add(files[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(videoFiles.isEmpty()) {
            
            if (TestUtils.isTp770()) {
                file = new File("/system/vendor/test/media");
            } else if (TestUtils.isBirch() || TestUtils.isW1011a()) {
                file = new File("/vendor/test/test/Movies");
            } else {
                file = new File("/sdcard/Movies");
            }
            try {
                
                File[] files = file.listFiles();
                for(int i = 0; i < files.length; i ++) {
                    if(Utils.isVideoFile(files[i])) {
                        videoFiles.add(files[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(videoFiles.isEmpty()) {
            
            // MediaStore rows are added without the isVideoFile check, using the DATA path of each
            // row as the file.
            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                if(cursor != null) {
                    List<String> array = new ArrayList<String>();
                    while(cursor.moveToNext()) {
                        String data = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATA));
                        array.add(data);
                        videoFiles.add(new File(data));
                    }
                    cursor.close();
                    
                } else {
                    // This toast is shown only when the query returns null. An empty result shows
                    // nothing here, and startBurnin reports the empty list later.
                    Toast.makeText(getActivity().getBaseContext(), "Not video found.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Converts every found file to a file URI string, but only the first one is sent, as "uri".
     */
    protected void startBurnin() {
        int size = videoFiles.size();
        if (size == 0) {
            Toast.makeText(getActivity().getBaseContext(), "Not video found.", Toast.LENGTH_SHORT).show();
            return;
        }
        String videoUris[] = new String [size];
        for(int i = 0; i < size; i ++) {
            videoUris[i] = Uri.fromFile(videoFiles.get(i)).toString(); 
        }
        
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        String uri = videoUris[0];
        intent.putExtra("uri", uri);
        // In control mode the burn-in time, the levels and the charging settings are sent.
        // Otherwise the player gets only the flags below.
        if(isControl) {
            intent.putExtra(KEY_BURNIN_TIME, buriniTime);
            if (TestUtils.hasChargingContrl()) {
            	// Only devices with charging control receive the minimum level.
            	intent.putExtra(KEY_MIN_LEVEL, mBurninLevel);
            }
            // These two extras are sent even while still MIN_VALUE. The gap and increment extras
            // that follow are omitted while unset.
            intent.putExtra("battery_level_delta", mBurninIncrementLevel);
            intent.putExtra("charging_test_time",  mChargingTime);
            if (mLowerGap != Integer.MIN_VALUE) {
                intent.putExtra("control_lower_gap",  mLowerGap);
            }
            if (mUpperGap != Integer.MIN_VALUE) {
                intent.putExtra("control_uppper_gap",  mUpperGap);
            }
            if (mChargingIncrementLevel != Integer.MIN_VALUE) {
                intent.putExtra("charging_increment_level",  mChargingIncrementLevel);
            }
            if (mBurninBatteryLevelGap != Integer.MIN_VALUE) {
                intent.putExtra("burnin_battery_level_gap",  mBurninBatteryLevelGap);
            }
        }
        // Always sent, so the player can tell a plain playback run from a controlled one.
        intent.putExtra(KEY_IS_ENABLE_CONTROL_TEST, isControl);
        // Asks the player not to finish when playback completes.
        intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);
        intent.putExtra("android.intent.extra.screenOrientation", 2);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    /**
     * Returns true, after a toast, when the battery level or the burn-in time is blank. Otherwise
     * it copies the inputs into fields and returns false. The delta and charging-time inputs
     * replace config values only when non-blank. Non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    private boolean errorInput() {
        String battery_level = mBatteryLevelEditText.getText().toString();
        boolean isblank = false;
        if(Util.isBlank(battery_level) || Util.isBlank(mBurninTimeEditText.getText().toString())) {
            Toast.makeText(getActivity().getBaseContext(), "input must not null", Toast.LENGTH_SHORT).show();
            isblank = true;
        } else {
            // The typed battery level replaces the config level. It feeds mMinLevel,
            // mBatteryControlLevel and, unless the spinner is shown in its place, mBurninLevel.
            mMinLevel = Integer.valueOf(battery_level);
            buriniTime = Integer.valueOf(mBurninTimeEditText.getText().toString());
            mBatteryControlLevel = Integer.valueOf(battery_level);
            if (mLevelSpinner.getVisibility() != View.VISIBLE) {
                mBurninLevel = Integer.valueOf(battery_level);
            }
            buriniTime = Integer.valueOf(mBurninTimeEditText.getText().toString());
            if (!Util.isBlank(mBatteryLevelDeltaEdit.getText().toString())) {
                mBurninIncrementLevel = Integer.valueOf(mBatteryLevelDeltaEdit.getText().toString());
            }
            if (!Util.isBlank(mChargingTestTimeEdit.getText().toString())) {
                mChargingTime = Integer.valueOf(mChargingTestTimeEdit.getText().toString());
            }
        }
        return isblank;
    }
    
    /**
     * Rejects an out-of-range battery level by deleting the last typed character. For example,
     * typing 101 shows a toast and trims the text back to 10. The deletion fires afterTextChanged
     * again with the shorter text, which then passes.
     */
    TextWatcher mNunberWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // Blank text is skipped, so clearing the field is allowed.
            if (Utils.isNotBlank(s.toString())) {
                int num = Integer.parseInt(s.toString());
                if (num < 0 || num > 100) {
                    Toast.makeText(getActivity(), "please input " + "the number in 0 ~ 100",
                            Toast.LENGTH_LONG).show();
                    s.delete(s.length() - 1, s.length());
                }
            }
            
        }
    };
    
    private SharedPreferences getPreferences() {
        return getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    
    private void commit(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }
    
    private String getValue(String key) {
        return getPreferences().getString(key, null);
    }

    @Override
    public String getName() {
        return "Burn-in Test";
    }
    
    private void startChargingControl(int minLevle, int maxLevle) {
        Intent intent = new Intent(getActivity(), ChargingControlService.class);
        intent.putExtra(KEY_MIN_LEVEL, minLevle);
        intent.putExtra(KEY_MAX_LEVEL, maxLevle);
        getActivity().startService(intent);
    }
    
    private String getBurninResult() {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }

}
