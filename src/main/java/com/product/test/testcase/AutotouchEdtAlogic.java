/*
 * Runs an automatic touch panel test on a worker thread. Each round, readRaw is handed the two
 * frame arrays, and autoTouchTest compares them cell by cell: any cell whose absolute difference
 * is below 50 fails the round and is shown in red in the grid. run() repeats this six times,
 * ignores the first round's pass, and reports a pass when at least three of the other five pass.
 * onStart starts the thread, and onPause stops it through the shared volatile flag and closes the
 * native handle.
 */
package com.product.test.testcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.GridView;
import android.widget.TextView;

import com.valdalio.test.product.AutotouchEdtAlogicNative;
import com.product.test.R;
import com.product.test.TestUtils;

import java.util.ArrayList;

/**compare the data to make sure the touch panel works well
 * */
public class AutotouchEdtAlogic extends ProductTest implements Runnable{
	

	private static final String TAG = AutotouchEdtAlogic.class.getSimpleName();

	

	/**
	 * Six rounds in total, but the first round's pass is never counted, so at most five passes can
	 * be weighed against PASS_TIME.
	 */
	private static final int TEST_TIME = 6;
	private static final int PASS_TIME = 3;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION// hide navigation bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
		mNative = AutotouchEdtAlogicNative.getInstance();
		mNative.open();
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_LOG)) {
			mIsWriteLog = intent.getBooleanExtra(EXTRA_LOG, false);
		}
		
		
		firstFrame = new int[mColumns*mRows];
		secondFrame = new int[mColumns*mRows];
		
		setContentView(R.layout.activity_auto_touch_test);
		mGridView = (GridView) this.findViewById(R.id.gridView1);
		if(Build.VERSION.SDK_INT >= 16){
			mGridView.setVerticalSpacing(1);
			// Screen height minus the gaps between mColumns rows, split evenly; for example, a
			// 1280 px height with 1 px spacing gives (1280 - 19) / 20 = 63 with integer division.
			mTextHeight = (TestUtils.getDisplayScreenResolution(this)[1]-(mColumns-1)*mGridView.getVerticalSpacing())/mColumns;
		}else{
			mTextHeight = TestUtils.getDisplayScreenResolution(this)[1]/mColumns;
		}
		
		// The adapter starts on firstFrame but is only attached to the grid when the handler gets
		// a message, so the grid stays empty until the first round finishes.
		textAdapter = new TextAdapter(firstFrame,this);
		mGridView.setBackgroundColor(0xff000000);

		if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
			mGridView.setNumColumns(mColumns);
		}else{
			mGridView.setNumColumns(mRows);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is true after a pause and also after a finished run, so coming back starts the
		// whole test again. Joining first means the old thread has ended before mNative is
		// reopened, and the flag is cleared only afterwards.
		if (isThreadStop) {
			if (mThread != null) {
				try {
					mThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mNative.open();
			isThreadStop = false;
		}
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isThreadStop = true;
		try {
			mNative.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns true only when every cell changed by at least 50 between the two frames. For
	 * example, 1200 and 1230 differ by 30, so that cell is marked red and the round fails, while
	 * 1200 and 1300 pass.
	 */
	private boolean autoTouchTest(){
		mNative.readRaw(mColumns, mRows, firstFrame, secondFrame);
		boolean pass = true;
		final ArrayList<Integer> redPosition = new ArrayList<Integer>();
		// A new array each round, so the adapter keeps this round's values while the next round
		// builds its own.
		final int datels[] = new int[mColumns * mRows];
		int len = firstFrame.length;
		Log.e(TAG, "array lenght = "+len);
		for (int i = 0; i < len ;i++) {
			int datel=Math.abs(firstFrame[i]-secondFrame[i]);
			datels[i] = datel;
			if (datel <50) {
				pass = false;
				redPosition.add(i);
			}
		}
		Log.e(TAG, "redPosition="+redPosition.size());
		// This runs on the worker thread, so the adapter is set and the grid refreshed through the
		// handler on the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				textAdapter.setBadPosition(redPosition);
				textAdapter.setData(datels);
			}
		});
		// Sent after the post above on the same handler, so the adapter already holds the new data
		// and positions when the grid re-attaches it and redraws.
		mHandler.sendEmptyMessage(2);
		return pass;
	}
	
	private boolean mIsWriteLog = false;
	
	private static final String TEST_RESULT_PATH =TestUtils.getInternalStoregaPath()+ "/tp_result.txt";
	private static final String EXTRA_LOG="log";
	Thread mThread;
	GridView mGridView;
	TextAdapter textAdapter;
	int[] firstFrame = null;
	int[] secondFrame = null;
	StringBuffer mBuffer = new StringBuffer();
	ArrayList<Integer> arrayList = new ArrayList<Integer>();
	/**
	 * Shared by the UI thread, which sets it in onPause, and the worker, which reads it and sets
	 * it once all rounds are done.
	 */
	volatile Boolean isThreadStop = false;
	int mTextHeight;
	AutotouchEdtAlogicNative mNative;
	private static int mColumns = 20;
	private static int mRows = 12;
	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "AutoTouch";
	}


	
	/**
	 * Created with the activity's fields, so it runs on the UI thread. Only message 2 is sent
	 * within this class, and both cases re-attach the adapter to make the grid redraw.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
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
			case 2:
				mGridView.setAdapter(textAdapter);
				break;
			}
		}
		
	};
	
	@Override
	public String getCode() {
		return null;
	}

	/**
	 * Shows one number per cell and colours the positions held in badList red.
	 */
	private class TextAdapter extends BaseAdapter{
		int[] datas;
		ArrayList<Integer> badList = new ArrayList<Integer>();
		Context mContext;
		
		public TextAdapter(int[] mDatas,Context context) {
			mContext = context;
			datas = mDatas;
		}
		
		@Override
		public int getCount() {
			return datas.length;
		}

		@Override
		public Object getItem(int position) {
			return datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				textView  = new TextView(mContext);
			}else{
				textView=(TextView) convertView;
			}
			textView.setGravity(Gravity.CENTER);
			textView.setHeight(37);
			textView.setBackgroundResource(R.drawable.text_bg);
			textView.setTextSize(11);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < badList.size(); i++) {
				// badList holds Integer objects; comparing one with the int position unboxes it,
				// so values are compared rather than references.
				if (badList.get(i) == position) {
					textView.setTextColor(Color.RED);
				}
			}
			textView.setText(String.valueOf(datas[position]));
			return textView;
		}
		
		public void setBadPosition(ArrayList<Integer> redPosition) {
			
			// The previous list is emptied before the adapter adopts the caller's list by
			// reference.
			badList.clear();
			badList = redPosition;
		}
		
		public void setData(int[] newData){
			datas = newData;
		}
		
		public int getItemViewHeight(){
			return mTextHeight;
		}
	}

	/**
	 * For example, the sequence pass, fail, pass, pass, fail, pass counts 3 and reports a pass.
	 * The outer loop runs once because the flag is set after the rounds. A stop mid-run returns
	 * with no result and leaves closing the native handle to onPause.
	 */
	@Override
	public void run() {
		int passCount = 0;

		while (!isThreadStop) {
			for (int i = 0; i < TEST_TIME; i++) {
				if (autoTouchTest()) {
					// a pass in the first round is not counted
					if(i==0){
						continue;
					}
					passCount++;
				}
				if(isThreadStop){
					return;
				}
				Log.e(TAG, "test times =" + (i + 1));
			}
			isThreadStop = true;
			
		}
		mNative.close();
		if (passCount >=PASS_TIME) {
			String result = "touchType= focal " + "\n" + "Total test "+ (TEST_TIME-1) +" times,pass "+ passCount +" time";
			testPass(result);
			if (mIsWriteLog) {
				writeTestLog(TEST_RESULT_PATH, "Pass" + "\n" + result, false);
			}
		} else {
			String result = "touchType=focal " + "\n" + "Total test "+ (TEST_TIME-1) +" times,pass "+ passCount+" time";
			testFail(result);
			if (mIsWriteLog) {
				writeTestLog(TEST_RESULT_PATH, "Fail" + "\n" + result, false);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "=====onDestroy=====");
	}
	
	

}
