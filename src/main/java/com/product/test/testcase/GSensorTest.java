/*
 * Runs an interactive accelerometer check: live readings are shown and colour-coded, and each
 * press of next or volume-down captures one reading that formatGsensorAxit checks against the
 * orientation the current step expects. Volume-up or the finish button reports the outcome through
 * setTestResult, which reads the testFail, testFinish and errorBuffer state that the step checks
 * fill in. The "action" extra picks a mode: "value" passes or fails on the first sensor event and
 * closes, and "calibration" runs calibrate from onResume. The calibrate button starts a separate
 * path that averages readings in onSensorChanged and writes the offsets to a file.
 */
package com.product.test.testcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.view.RotationPolicy;
import com.valdalio.test.product.GsensorNative;
import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class GSensorTest extends ProductTest implements SensorEventListener {
	/**
	 * Tolerance in m/s² for an axis that should read near zero; an axis that should carry gravity
	 * must lie within 1 of 9.80665 instead.
	 */
	private static final float ACCURACY = 1.0f;
	private TextView gxTextView;
	private TextView gyTextView;
	private TextView gzTextView;
	private TextView infoTextView;
	private Button nextButton;
	private Button finishButton;
	private GLSurfaceView mGlSurfaceView;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Resources res;
	private float x_axis;
	private float y_axis;
	private float z_axis;
	private StringBuffer sb = new StringBuffer();
	private StringBuffer errorBuffer = new StringBuffer(); 
	/**
	 * Holds a single row, so with count starting at 0 the first captured reading already reaches
	 * track.length and ends the step sequence.
	 */
	float[][] track = new float[1][3];
	private int count = 0;
	private boolean testFinish = false;
	private boolean testFail = false;
	/**
	 * Prompt shown before each step, indexed by count; acceTest reads it only while count <
	 * track.length.
	 */
	private static int[] TEST_STEP_TEXT = { R.string.gs_test_step_1,
			R.string.gs_test_step_2, R.string.gs_test_step_3,
			R.string.gs_test_step_4, R.string.gs_test_step_5,
			R.string.gs_test_step_6, };
	private static final String EXTRA_ACTION = "action";
	private static final String EXTRA_ACTION_GET_VALUE = "value";
    private static final String EXTRA_ACTION_CALIBRATION = "calibration";

    private static final String LOG_FILE_PATH = TestResult.RESULT_FOLDER
    + "/gsensor_log.txt";
    private static final String LOG_CALIBRATION_PATH = TestResult.RESULT_FOLDER
    + "/gsensot_cal.txt";
    private String mAction;
	private boolean isPCBA = false;
	AccelerometerRenderer renderer;
	private Button calBtn;
	private boolean gsensorCalibrateFlag = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Each offset holds a running sum while calibration samples arrive, then is divided in place
	 * into the mean.
	 */
	private double gsensorOffsetX = 0.0;
	private double gsensorOffsetY = 0.0;
	private double gsensorOffsetZ = 0.0;
	private Context mContext;
	/**
	 * Number of samples averaged per calibration; at 200 samples, a constant x of 0.098 m/s²
	 * yields an X offset of about 10.23.
	 */
	private int checkCount = 200;
	/**
	 * Static, so a partial sample count survives a new instance of the activity; it is reset to 0
	 * only when a calibration completes.
	 */
	private static int mCount = 0;
	CalibrationDialogFragment mDialogFragment;
	GsensorNative mNative;
    private static final float MAX_GRIVITY = 3000000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// In "value" mode the result is also written under a separate output name before the
		// layout exists.
		if (intent.hasExtra(EXTRA_ACTION)) {
			mAction = intent.getStringExtra(EXTRA_ACTION);
			if (EXTRA_ACTION_GET_VALUE.equals(mAction)) {
				setOutputFileName("GSensorTest.txt");
			}
		}
		
		setContentView(R.layout.gsensor_test);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer, only the "value" and "calibration" modes log and report a
		// failure; the interactive mode carries on and shows the layout.
		if (mAccelerometer == null) {
			if (EXTRA_ACTION_GET_VALUE.equals(mAction)) {
				String testInfo = "CPUID:" + TestUtils.getSerialNumber() 
                + "\n" + "Result:Fail" 
                + "\n" + "Detail:" + "get Acceleromrter sensor return null";
				writeTestLog(LOG_FILE_PATH, testInfo, false);
				testFail("get Acceleromrter sensor return null");
			} else if (EXTRA_ACTION_CALIBRATION.equals(mAction)) {
				String testInfo = "CPUID:" + TestUtils.getCpuId() 
                + "\n" + "Result:Fail" 
                + "\n" + "Detail:" + "get Acceleromrter sensor return null";
				writeTestLog(LOG_CALIBRATION_PATH, testInfo, false);
				testFail("get Acceleromrter sensor return null");
		   }
		}
		res = getResources();
		
		TestCommon.TEST_TYPE type = TestCommon.TEST_TYPE.NONE;
 
		if(intent.hasExtra("test_type")){
		    type = (TestCommon.TEST_TYPE) intent.getExtra("test_type", TestCommon.TEST_TYPE.NONE);
		}
		 
		// In PCBA mode acceTest finishes after the first captured step regardless of track's size.
		isPCBA = ((type ==TestCommon.TEST_TYPE.PCBA));
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Two listeners are registered: this activity for readings and checks, and the renderer
		// for the 3D view; onPause removes both.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		if (renderer == null) {
			renderer = new AccelerometerRenderer(this);
		}
		mGlSurfaceView.onResume();
		mSensorManager.registerListener(renderer, mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0),
				SensorManager.SENSOR_DELAY_UI);
		// Calibration mode calls the native calibration on every resume, so returning to the
		// activity repeats it.
		if (EXTRA_ACTION_CALIBRATION.equals(mAction)) {
            calibrate();
       }

	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		mSensorManager.unregisterListener(renderer);
		mGlSurfaceView.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	private void setupViews() {
		// The renderer is created here before the surface view needs it, which is why onResume
		// only builds one when it is null.
		renderer = new AccelerometerRenderer(this);
		
		mGlSurfaceView = (GLSurfaceView) findViewById(R.id.gl_surface_view);
		mGlSurfaceView.setRenderer(renderer);
		
		gxTextView = (TextView) findViewById(R.id.gx_value);
		gyTextView = (TextView) findViewById(R.id.gy_value);
		gzTextView = (TextView) findViewById(R.id.gz_value);
		
		infoTextView = (TextView) findViewById(R.id.gs_test_info);
		
		sb.append(res.getString(R.string.gs_test_step_1));
		infoTextView.setText(sb.toString());
		calBtn = (Button) findViewById(R.id.gs_cal_btn);
		calBtn.setVisibility(TestUtils.isHideGsensorCal() ? View.GONE : View.VISIBLE);
		calBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the flag makes onSensorChanged start collecting samples on the next
				// accelerometer events.
				gsensorCalibrateFlag = true;
				showProgressCalibratetion();
			}
		});
		nextButton = (Button) findViewById(R.id.gs_next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once the sequence has finished, further presses are ignored until init resets
				// testFinish.
				if (!testFinish) {
					acceTest();
				}
			}
		});
		
		finishButton = (Button) findViewById(R.id.gs_finish_btn);
		finishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				setTestResult();
			}
		});

	}
	/**
	 * Restarts the step sequence after a calibration, reporting its outcome at the top of the info
	 * text and resetting count and testFinish; testFail and errorBuffer keep earlier results.
	 */
	private void init(boolean succes) {
		float[][] track = new float[3][3];
		sb = new StringBuffer();
		sb.append("calibration "+(succes ? "succeed." : "fail.")+"\n");
		sb.append(res.getString(R.string.gs_test_step_1));
		infoTextView.setText(sb.toString());
		testFinish = false;
		count = 0;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			x_axis = event.values[0];
			y_axis = event.values[1];
			z_axis = event.values[2];		        
						    	 
		    	if(gsensorCalibrateFlag){	    		
		    		if(mCount < checkCount){
			    		// Sum readings scaled to 1024 counts per g; Z has 1000 counts subtracted for gravity
			    		gsensorOffsetX = (gsensorOffsetX + (x_axis*1024.0)/SensorManager.GRAVITY_EARTH);
			    		gsensorOffsetY = (gsensorOffsetY + (y_axis*1024.0)/SensorManager.GRAVITY_EARTH);
			    		gsensorOffsetZ = (gsensorOffsetZ + ((z_axis*1024.0)/SensorManager.GRAVITY_EARTH - 1000));
			    		mCount++;
			    		
		    		}else{
			    		// Turns the sums into means; with a Z reading of exactly 9.80665 each
			    		// sample adds 24, so the mean is 24.
			    		gsensorOffsetX = gsensorOffsetX/checkCount;
			    		gsensorOffsetY = gsensorOffsetY/checkCount;
			    		gsensorOffsetZ = gsensorOffsetZ/checkCount;
			    		
			    		Log.e("gsensor", "gsensorOffsetX = " + gsensorOffsetX
			    				+ "   gsensorOffsetY = " + gsensorOffsetY
			    				+ "   gsensorOffsetZ = " + gsensorOffsetZ);
			    		
			    		// The flag is cleared before the file work so events that arrive later do
			    		// not add to the finished averages.
			    		mCount = 0;
			    	    gsensorCalibrateFlag = false;
			    	    
			    	    // Any earlier offset file is removed first, so writeFile, which overwrites
			    	    // from the start without truncating, leaves only the three new lines.
			    	    File file = new File("/data/sensor_acc.dat1");

						if (file.exists()) {
							file.delete();
						}
						
			    		try {
	    					file.createNewFile();
	    				} catch (IOException e) {
	    					Log.e("gsensor","IOException");
	    				}
			    		StringBuilder sb = new StringBuilder(512);
			    		sb.append(gsensorOffsetX);
			    		sb.append("\n");
			    		sb.append(gsensorOffsetY);
			    		sb.append("\n");
			    		sb.append(gsensorOffsetZ);
			    		sb.append("\n");		    		
			    		try {
	    					writeFile(sb.toString(), "/data/sensor_acc.dat1");
	    				} catch (IOException e) {
	    					Log.e("gsensor","IOException");
	    	    			
	    				}
			    		// Rotation is locked while the result dialog appears and unlocked after
			    		// init resets the steps.
			    		RotationPolicy.setRotationLockForAccessibility(mContext, true, "GSensorTest");
			    		SystemProperties.set("sys.sensor.cal", "true");
			    		try {
			    			Thread.sleep(1000);
			    		} catch (InterruptedException e) {

			    		}
			    		dismissProgressCalibratetion();
			    	    mDialogFragment = CalibrationDialogFragment.newInstance(
			    				R.string.calibrateOK);
			    		mDialogFragment.setNoCancelBtn(true);
			    		mDialogFragment.show(getFragmentManager(), "dialog");
			    		mDialogFragment.setCancelable(false);
			    		init(true);
			    		RotationPolicy.setRotationLockForAccessibility(mContext, false, "GSensorTest");
			    		Log.e("gsensor","--------------end");
		    		}
		    	}
		    	
			// An axis stays black when its magnitude is near 0 (at most 1) or near g (8.8 to
			// 10.8); for example |x| = 5 turns it red.
			if (!isContrainIn(Math.abs(x_axis), 0, ACCURACY)&&!isContrainIn(Math.abs(x_axis), 8.8f, 
		    			10.8f)) {
				gxTextView.setTextColor(Color.RED );
			}else {
				gxTextView.setTextColor(Color.BLACK );
			}
			
			if (!isContrainIn(Math.abs(y_axis), 0, ACCURACY)&&!isContrainIn(Math.abs(y_axis), 8.8f, 
					10.8f)) {
				gyTextView.setTextColor(Color.RED );
			}else {
				gyTextView.setTextColor(Color.BLACK );
			}
			if (!isContrainIn(Math.abs(z_axis), 0, ACCURACY)&&!isContrainIn(Math.abs(z_axis), 8.8f, 
					10.8f)) {
				gzTextView.setTextColor(Color.RED );
			}else {
				gzTextView.setTextColor(Color.BLACK );
			}
			// On boards flagged as turned, X and Y are swapped for display, and a right turn also
			// negates X, matching the mapping used by acceTest.
			if(TestUtils.gsensorTurnLeft()){
				gxTextView.setText(y_axis + "");
	 			gyTextView.setText(x_axis + "");
				gzTextView.setText(z_axis + "");			
			}else if(TestUtils.gsensorTurnRight()){
				gxTextView.setText(y_axis + "");
	 			gyTextView.setText(-x_axis + "");
				gzTextView.setText(z_axis + "");
			}else{
				gxTextView.setText(x_axis + "");
	 			gyTextView.setText(y_axis + "");
				gzTextView.setText(z_axis + "");			
			}
			if (EXTRA_ACTION_GET_VALUE.equals(mAction)) {
				String info = "x_axis : " + x_axis + "\n" + "y_axis : "
						+ y_axis + "\n" + "z_axis : " + z_axis;
				// A reading of exactly zero on all three axes is treated as a dead sensor; any
				// other single event passes, and the activity closes either way.
				if (x_axis == 0 && y_axis == 0 && z_axis == 0) {
					String testInfo = "CPUID:" + TestUtils.getCpuId() 
                    + "\n" + "Result:Fail" 
                    + "\n" + "Detail:" + info;
					writeTestLog(LOG_FILE_PATH, testInfo, false);
					setResult(Activity.RESULT_CANCELED);
					testFail(info);
				} else {
					String testInfo = "CPUID:" + TestUtils.getCpuId() 
                    + "\n" + "Result:Pass" 
                    + "\n" + "Detail:" + info;
					writeTestLog(LOG_FILE_PATH, testInfo, false);
					testPass(info);
				}
				finish();
			}			
			if(TestUtils.isTb610n() && type==TestCommon.TEST_TYPE.PRODUCTION){
				if(x_axis==y_axis && x_axis==z_axis && x_axis==0){
					testFail("get G-Sensor vallue is Fail.\nx_axis:"+x_axis+"\ty_axis:"+y_axis+"\tz_axis:"+z_axis);
				}else{
					testPass("get G-Sensor vallue is pass.\nx_axis:"+x_axis+"\ty_axis:"+y_axis+"\tz_axis:"+z_axis);
				}
				finish();
			}
			
		}
	}
	
	/**
	 * Writes each character's low byte from the start of the file; callers delete the file first
	 * so no old bytes remain past the new content.
	 */
	private void writeFile(String content, String filename) throws IOException {

		RandomAccessFile file = null;

		try {
			file = new RandomAccessFile(filename, "rw");
			file.writeBytes(content);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getName() {
		return "GSensorTest";
	}

	@Override
	public String getCode() {
		return null;
	}
	@Override
	public int getTimeout() {
		return 0;
	}
	
	private boolean isContrainIn(float target, float min, float max) {
		return target >= min && target <= max;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed by returning true, including keys not handled here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			setTestResult();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!testFinish) {
				acceTest();				
			}	
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return true;
	}
	
	private void acceTest(){
		// Stores the latest raw reading at the current step, then appends the checked text using
		// the same axis swap as the live display.
		track[count] = new float[]{x_axis,y_axis,z_axis};
		if(TestUtils.gsensorTurnLeft()){
			sb.append(formatGsensorAxit(y_axis, x_axis, z_axis, count));
		}else if(TestUtils.gsensorTurnRight()){
			sb.append(formatGsensorAxit(y_axis, -x_axis, z_axis, count));
		}else{
			sb.append(formatGsensorAxit(x_axis, y_axis, z_axis, count));
		}
		
		sb.append("\n-----------------\n");
		count++;
		// Advances to the next prompt only while rows remain and not in PCBA mode; otherwise it
		// marks the test finished and reports the result at once.
		if(count< track.length && !isPCBA){
			sb.append(res.getString(TEST_STEP_TEXT[count]));
			infoTextView.setText(sb.toString());
		}else{
			sb.append(res.getString(R.string.gs_test_step_7));
			infoTextView.setText(sb.toString());
			testFinish = true;
			setTestResult();
		}
	}
	private String formatGsensorAxit(float x,float y,float z,int step){
		DecimalFormat df=new DecimalFormat("0.0000");
		String ret = "["+df.format(x) +","+df.format(y)+","+df.format(z)+"]";
		SpannableStringBuilder style=new SpannableStringBuilder(ret);
		// Steps 0 and 5 expect gravity on Z, steps 1 and 3 on Y, steps 2 and 4 on X; e.g. step 0
		// with [0.2, -0.3, 9.7] passes, while [0.2, -0.3, 7.0] sets testFail and logs "step 1".
		switch(step){
		case 0:
		case 5:
			if (Math.abs(x)>ACCURACY||Math.abs(y) > ACCURACY  || Math.abs(z) > 10.80665f || Math.abs(z) < 8.80665f) {
				testFail = true;
				errorBuffer.append("step "+(step+1)+" unnormal:"+ret+"\n");
				ret = "["+df.format(x) +","+df.format(y)+","+df.format(z)+"]*******************unnormal";
			}
			break;
		case 1:
		case 3:
			if (Math.abs(x)>ACCURACY||Math.abs(z) > ACCURACY || Math.abs(y) > 10.80665f || Math.abs(y) < 8.80665f) {
				testFail = true;
				errorBuffer.append("step "+(step+1)+" unnormal:"+ret+"\n");
				ret = "["+df.format(x) +","+df.format(y)+","+df.format(z)+"]*******************unnormal";
			}
			break;
		case 2:
		case 4:
			if (Math.abs(y)>ACCURACY||Math.abs(z) > ACCURACY || Math.abs(x) > 10.80665f || Math.abs(x) < 8.80665f) {
				testFail = true;
				errorBuffer.append("step "+(step+1)+" unnormal:"+ret+"\n");
				ret = "["+df.format(x) +","+df.format(y)+","+df.format(z)+"]*******************unnormal";
			}
			break;
		}
		return ret;
	}
	private void setTestResult(){
			// Passes only when every step was captured and none flagged a deviation; otherwise it
			// fails with the collected step errors or the not-complete message.
			if(!testFail && testFinish){
				testPass("G-Sensor is ok.");							
			}else{
				testFail(testFinish ? errorBuffer.toString() : getString(R.string.gs_test_not_complete));
			}
	}
	/**
	 * Dialog whose OK action depends on its title: the calibrate prompt runs calibrate, the
	 * failure notice reopens that prompt, and the success notice only closes.
	 */
	public static class CalibrationDialogFragment extends DialogFragment {
		boolean mNoCancel = false;

		void setNoCancelBtn(boolean no) {
			mNoCancel = no;
		}

		public static CalibrationDialogFragment newInstance(int title) {
			CalibrationDialogFragment f = new CalibrationDialogFragment();

			Bundle args = new Bundle();
			// The title id goes into the arguments so onCreateDialog can read it back, and so can
			// the OK handler that chooses its action from it.
			args.putInt("title", title);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final int title = getArguments().getInt("title");

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (title == R.string.calibrate) {
						((GSensorTest)getActivity()).calibrate();
					} else if (title == R.string.calibrateOK) {
					} else if (title == R.string.calibrateFail) {
						((GSensorTest)getActivity()).show();
					}
				}
			});
			// The cancel button is left out when setNoCancelBtn(true) was called.
			if (!mNoCancel) {
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
			}
			return builder.create();
		}
	}
	
/**
 * Shows the calibrate prompt as a non-cancelable dialog; its OK button calls calibrate, so a
 * failure notice followed by this prompt gives a retry loop.
 */
final void show() {
		
		mDialogFragment = CalibrationDialogFragment.newInstance(
				R.string.calibrate);
		mDialogFragment.show(getFragmentManager(), "dialog");
		mDialogFragment.setCancelable(false);
	}
/**
 * Clears the previous offset file, briefly locks and unlocks rotation, then shows a non-cancelable
 * spinner that stays until onSensorChanged finishes averaging and dismisses it.
 */
private void showProgressCalibratetion() {
		
		File file = new File("/data/sensor_acc.dat1");

		if (file.exists()) {
			file.delete();
		}
		RotationPolicy.setRotationLockForAccessibility(mContext, true, "GSensorTest");
		RotationPolicy.setRotationLockForAccessibility(mContext, false, "GSensorTest");
		// Any spinner still showing is dismissed first, so only one is held in mProgressDialog.
		dismissProgressCalibratetion();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setTitle("Please wait");
		mProgressDialog.setMessage("Calibrating ...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {

		}
	}

private void dismissProgressCalibratetion() {
	if (mProgressDialog != null) {
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}
}

	public void calibrate() {
		mNative = GsensorNative.getInstance();
		// A return value of 1 from open is taken as success; any other value shows the failure
		// dialog.
		if (mNative.open() == 1) {
			Gsensor gsensor = mNative.getGsensorValue();
			// A reading with any axis magnitude above MAX_GRIVITY ends the activity as cancelled,
			// passing the three raw values in the "detail" extra.
			if (Math.abs(gsensor.x) > MAX_GRIVITY
					|| Math.abs(gsensor.y) > MAX_GRIVITY
					|| Math.abs(gsensor.z) > MAX_GRIVITY) {
				Intent data = new Intent();
				String detail = "Gx = " + gsensor.x + "\n";
				detail += ("Gy = " + gsensor.y + "\n");
				detail += ("Gz = " + gsensor.z);
				data.putExtra("detail", detail);
				setResult(Activity.RESULT_CANCELED, data);
				finish();
			} else {

				mDialogFragment = CalibrationDialogFragment
						.newInstance(R.string.calibrateOK);
				mDialogFragment.setNoCancelBtn(true);
				mDialogFragment.show(getFragmentManager(), "dialog");
				mDialogFragment.setCancelable(false);
				init(true);
			}
		} else {
			mDialogFragment = CalibrationDialogFragment.newInstance(
					R.string.calibrateFail);
			mDialogFragment.setNoCancelBtn(true);
			mDialogFragment.show(getFragmentManager(), "dialog");
			mDialogFragment.setCancelable(false);
			init(false);
		}
	}
}
