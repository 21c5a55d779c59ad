/*
 * Reads raw touch panel values through static native calls and checks them against a lower limit,
 * and for panel type 9 against an upper limit as well. onCreate opens the device, sizes the grid
 * from a packed sensor-line word and reads the panel type. onResume joins any earlier worker and
 * starts run(), which performs five rounds and needs three to pass. Each round reads the data
 * twice into the array that the grid adapter also shows, then redraws it through the handler.
 * setTestResult optionally writes a log, reports the result and finishes the activity.
 */
package com.product.test.testcase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdalio.test.product.AutotouchTa630nNative;
import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.util.ArrayList;

/** Reads the raw touch panel data and checks it against lower and upper limits
 * to judge whether the touch panel works well.
 * */
public  class AutotouchTa630nTest extends ProductTest implements Runnable {
	@SuppressWarnings("unused")
	static String TAG = "AutotouchTa630nTest";
	static View titleView;
	View view;
	TextView info;
	TextView content;
	TextView title;
	Button passBtn;
	Button nextBtn;
	View addView;
	TextAdapter textAdapter;

	int[] array = null;
	int touchType = -1;
	boolean isPass = true;
	StringBuffer mBuffer = new StringBuffer();
	ArrayList<Integer> arrayList = new ArrayList<Integer>();
	ImageView mImageView;
	TextView mTextView;
	int count;

	boolean showPionterLocation;

	GridView mGridView;
	int mTextHeight;
	ProgressDialog progressDialog;
	volatile Boolean stop = false;
	Thread thread;

	private static final int OVER_COUNT = 9167;
	int overCount;
	/**
	 * Upper limit used only for panel type 9, both in the round check and in the red colouring.
	 */
	private int getOverCount(){
			return OVER_COUNT;
	}
	private static final int LOWER_LIMIT = 1000;
	int limitCount;
	/**
	 * Lower limit for every checked value: 300 on the "junior" device, otherwise 1000.
	 */
	private int getLimitCount(){
			if(Build.DEVICE.equals("junior")){
					return 300;
				}
		return LOWER_LIMIT;
	}

	private static final int EDT_TP_ROW = 12;
	private static final int EDT_TP_COLUM = 20;
	private static final int TEST_TIME = 5;
	private static final int PASS_TIME = 3;
	private static final String EXTRA_LOG = "log";
	private boolean mIsWriteLog = false;
	private static final String TP_DETECT = "tp_detect";
	private static final String TP_DETECT_0 = "tp_detect0";
	private static final String TP_DETECT_1 = "tp_detect1";
	private static final String TP_DETECT_2 = "tp_detect2";
	private static final String EDT_GPIO_PATH = "/d/gpio";
	private static final String TEST_RESULT_PATH = TestUtils.getInternalStoregaPath()+ "/tp_result.txt";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION// hide navigation bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_LOG)) {
			mIsWriteLog = intent.getBooleanExtra(EXTRA_LOG, false);
		}
		Log.e(TAG, "onCreate : open");
        AutotouchTa630nNative.Open();
		int sensorline = AutotouchTa630nNative.flashreadsensorline();

		Log.e(TAG, "sensorline = " + sensorline);

		// high byte holds the column count, low byte the row count
		column = sensorline >> 8;
		// For example, a sensorline of 5132 (0x140C) gives 20 columns and 12 rows.
		row = sensorline & 0x000000ff;
		Log.e(TAG, "cloumn = " + column + "  row = " + row);
		// When either count is zero or negative the size falls back to 44 × 28, so the array is
		// never empty.
		if (column > 0 && row > 0) {
			array = new int[column * row];
		} else {
			column = 44;
			row = 28;
			array = new int[column * row];
		}
		final int sdkLevel = android.os.Build.VERSION.SDK_INT;
	
		setContentView(R.layout.activity_auto_touch_test);
		mGridView = (GridView) this.findViewById(R.id.gridView1);
		mGridView.setBackgroundColor(0xff000000);
		textAdapter = new TextAdapter(array,this);
		try {
			if(sdkLevel >= 16){
				// Screen height minus the spacing between column rows, divided evenly; a failure
				// here leaves mTextHeight at 0.
				mTextHeight = (TestUtils.getDisplayScreenResolution(this)[1]-(column-1)*mGridView.getVerticalSpacing())/column;
			}else{
				mTextHeight = TestUtils.getDisplayScreenResolution(this)[1]/column;
				
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		
		Log.i(TAG, "mTextHight="+mTextHeight);
		if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
			mGridView.setNumColumns(column);
		}else{
			mGridView.setNumColumns(row);
		}
		// Read once here; it selects the checking rules in touchPanelTest and the colouring in the
		// adapter.
		touchType = AutotouchTa630nNative.flashreadtouchtype();
		overCount = getOverCount();
		limitCount =  getLimitCount();
	}

	/**
	 * Called from the worker thread, both for the final verdict and from touchPanelTest's error
	 * paths. When logging is enabled, the CPU id and verdict are written before the result is
	 * reported, and the activity is then finished.
	 */
	void setTestResult(Boolean pass, String result) {
		if (pass) {
			if (mIsWriteLog) {
				writeTestLog(TEST_RESULT_PATH,"CPUID:"+ TestUtils.getCpuId() + "\nResult:" + "Pass" + "\n" + result, false);
			}
			testPass(result);
		} else {
			if (mIsWriteLog) {
				writeTestLog(TEST_RESULT_PATH, "CPUID:" +TestUtils.getCpuId() + "\nResult:" + "Fail" + "\n" + result, false);
			}
			testFail(result);
			isPass = false;
		}
		finishTest();
	}
	
	
	void finishTest() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The earlier worker must end before stop is cleared, or it would keep looping alongside
		// the new one; on the first resume thread is null.
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		stop = false;
		thread = new Thread(this);
		thread.start();
	}
	


	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause");
		// The worker sees this after its current round and 800 ms sleep, then closes the native
		// device itself.
		stop = true;
		AutotouchTa630nNative.flashreset();
		
	}
	
	
	

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG,"onstop=====test stop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AutotouchTa630nNative.Close();
	}

	/**
	 * Opens the device, then runs five rounds with an 800 ms gap; the outer loop exits after one
	 * pass because stop is then set. Three passes are needed, so pass, fail, pass, fail, pass
	 * succeeds. A stop during the rounds closes the device and returns without reporting a result.
	 */
	@Override
	public void run() {
		int passCount =0; 
		while (!stop) {
			AutotouchTa630nNative.Open();		
			for (int i = 0; i < TEST_TIME; i++) {
				if (touchPanelTest()) {
					passCount ++;
				}
				Utils.sleep(800);
				if(stop){
					AutotouchTa630nNative.Close();
					return;
				}
				Log.e(TAG, "test times =" + i);
			
			}
			stop = true;
		}
		if (passCount >= PASS_TIME) {
			setTestResult(true, "Vendor:"+ProductUtils.getTouchPanelVender(touchType) + "\n" + " Touch Panel is ok.");
		}else{
			setTestResult(false, "Vendor:"+ProductUtils.getTouchPanelVender(touchType)+"\n" +"Total test"+TEST_TIME +" times,pass " + passCount + " time");
		}
	}

	boolean isfinishTouch = false;
	PointerLocationView mPointerLocationView = null;
	
	int column = 0;
	int row = 0;
	/**
	 * Returns false as soon as any checked value is below limitCount, across two consecutive
	 * reads. Because the adapter shares array, each message 1 shows the values just read. A status
	 * of zero or less, or an exception, reports a failure through setTestResult and still returns
	 * true.
	 */
	boolean touchPanelTest() {
		int status = AutotouchTa630nNative.flashreadrawstatus();
		if (status > 0) {
			try {
				
				int overCounts = 0;
				AutotouchTa630nNative.readrawdata(column, row, array, 2);
				mHandler.sendEmptyMessage(1);
			if(touchType == 7){
				// the first 31 values are skipped for this panel type
				for (int i = 31; i < array.length; i++) {
					if (array[i] < limitCount) {
						return false;
					}

				}
			}else{
				for (int i = 0; i < array.length; i++) {
					if (array[i] < limitCount) {
						return false;
					}
					
					// Only for type 9, values above overCount are counted across both reads,
					// except at index column*(row-1). That is the first cell of the last row in
					// row order (220 for a 20 × 12 panel), and the adapter draws it blue.
					if(touchType == 9){
						if(i != column*(row -1)){
							if(array[i] > overCount){
							overCounts ++;
							}
						}
					}
				}
			}

				AutotouchTa630nNative.readrawdata(column, row, array, 2);
				mHandler.sendEmptyMessage(1);
				

			if(touchType == 7){
				for (int i = 31; i < array.length; i++) {
					if (array[i] < limitCount) {
						return false;
					}

				}
			}else{
				for (int i = 0; i < array.length; i++) {
					if (array[i] < limitCount) {
						return false;
					}
					
					if(touchType == 9){
						if(i != column*(row -1)){
							if(array[i] > overCount){
							overCounts ++;
							}
						}
					}
				}
			}
				// The count covers both reads, so one cell above the limit in both reads already
				// reaches 2 and fails the round.
				if(overCounts >=2){
					return false;
				}
			} catch (Exception e) {
					e.printStackTrace();
					setTestResult(false,"Don't touch the panel when test is running.Test again please!" );
			}
			
			
		} else {
			setTestResult(false, " status()=" + status
					+ " System not ready.");
		
			return true;
		}
		return true;
	}

	/**
	 * Created with the activity, so it runs on the UI thread. Message 1 re-applies the full-screen
	 * flags and re-attaches the adapter, which makes the grid redraw the shared array.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION// hide navigation bar
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                );
				mGridView.setAdapter(textAdapter);
				
				break;
			}
		}

	};

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "AutoTouchTest";
	}

	
	@Override
	public String getCode() {
		return null;
	}

	
	/**
	 * Displays the shared array, one cell per value, and picks colours with the same limits as
	 * touchPanelTest.
	 */
	class TextAdapter extends BaseAdapter{
		int[] showStrings;
		Context mContext;

		 public TextAdapter(int[] text,Context context){
				showStrings = text;
				this.mContext= context;
			}
		@Override
		public int getCount() {
			return showStrings.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView  ;
			if(convertView == null){
				textView = new TextView(mContext);
			}else{
				textView = (TextView) convertView;
			}
			
			textView.setGravity(Gravity.CENTER);
			// Cell height is 27 px when TestUtils.isDmtab8ia() is true, otherwise 42 px.
			if(TestUtils.isDmtab8ia()){
				textView.setHeight(27);
			}else{
				textView.setHeight(42);
			}
			textView.setTextSize(10);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.WHITE);
			int count = showStrings[position];
			// For type 9 the excluded cell is blue, and any other cell outside the range from
			// getLimitCount() to getOverCount() is red. Other types mark only values below the
			// lower limit.
			if(touchType == 9){
				if(position == column*(row -1)){
					textView.setTextColor(Color.BLUE);
				}else{
					if(count < getLimitCount()|| count > getOverCount()){
						textView.setTextColor(Color.RED);
					}
				}
			} else{
				if(count < getLimitCount()){
					textView.setTextColor(Color.RED);
				}

				}
			
			textView.setText(String.valueOf(showStrings[position]));
			return textView;
		}
}

}
