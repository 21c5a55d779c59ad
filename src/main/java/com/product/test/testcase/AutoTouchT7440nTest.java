/*
 * Shows a grid of per-cell touch sensor differences from the AutoTouchT7440nNative driver and
 * passes when enough sampling rounds find every cell changing by at least 50. onCreate opens the
 * driver, splits getSensorLine into a column count and a row count and sizes two frame buffers.
 * onStart runs this activity as a Runnable on a new thread; run calls autoTouchTest repeatedly,
 * and each call reads two frames, diffs them and hands the differences and failing cells to
 * TextAdapter through mHandler. onPause sets isThreadStop and closes the driver, and a later
 * onStart joins the old thread before reopening it.
 */
package com.product.test.testcase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valdalio.test.product.AutoTouchT7440nNative;
import com.product.test.R;
import com.product.test.TestUtils;

import java.util.ArrayList;

public class AutoTouchT7440nTest extends ProductTest implements Runnable {
	private static final String TAG = AutoTouchT7440nTest.class.getSimpleName();
	private static final int TEST_TIME = 6; //测试次数
	private static final int PASS_TIME = 3;//最低通过的次数


	GridView mGridView;

	/**
	 * Both buffers are filled by readRaw and compared element by element in autoTouchTest.
	 */
	int[] firstFrame = null;
	int[] secondFrame = null;
	private static int mColumns;
	private static int mRows;
	StringBuffer mBuffer = new StringBuffer();
	ArrayList<Integer> arrayList = new ArrayList<Integer>();
	TextAdapter textAdapter;
	AutoTouchT7440nNative mNative;
	int mTextHeight;
	/**
	 * volatile so the worker thread sees the stop request set by onPause and onStart on the UI
	 * thread.
	 */
	volatile Boolean isThreadStop = false;
	Thread mThread;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().getDecorView().setSystemUiVisibility(
		        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		mNative = AutoTouchT7440nNative.getInstance();
		mNative.open();
		int sensorLine = mNative.getSensorLine();
		// The low byte holds the column count and the higher bits the row count; for example
		// 0x0C18 gives 24 columns and 12 rows.
		mColumns = sensorLine & 0xFF;
		mRows = sensorLine >> 8;
		firstFrame = new int[mColumns * mRows];
		secondFrame = new int[mColumns * mRows];
		setContentView(R.layout.activity_auto_touch_test);
		mGridView = (GridView) findViewById(R.id.gridView1);
		if (Build.VERSION.SDK_INT >= 16) {
			mGridView.setVerticalSpacing(1);
			// Screen height minus the gaps between cells, split over mColumns; for example height
			// 1920, 24 columns and spacing 1 give (1920 - 23) / 24 = 79 with integer division.
			mTextHeight = (TestUtils.getDisplayScreenResolution(this)[1] - ((mColumns - 1) * mGridView.getVerticalSpacing()))/mColumns;
		}else {
			mTextHeight = TestUtils.getDisplayScreenResolution(this)[1]/mColumns;
		}

		textAdapter = new TextAdapter(firstFrame, this);
		mGridView.setBackgroundColor(Color.BLACK);
		// Landscape puts mColumns cells per grid row; any other orientation puts mRows.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			mGridView.setNumColumns(mColumns);
		}else {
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
		// A set flag means onPause stopped the previous worker and closed the driver; joining
		// waits for that thread to finish before the driver is reopened and the flag cleared.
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
		// The worker notices the flag only at its next check, while the driver is closed here at
		// once.
		isThreadStop = true;
		try{
			mNative.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"=====onDestroy=====");
	}

	/**
	 * Returns true only when every cell differs by at least 50 between the two frames.
	 */
	private boolean autoTouchTest() {
		mNative.readRaw(mColumns, mRows, firstFrame, secondFrame);
		boolean autoTouchResult = true;
		final ArrayList<Integer> redPosition = new ArrayList<Integer>();
		final int[] datels = new int[mColumns * mRows];
		int cellCount = firstFrame.length;
		Log.e(TAG, "array lenght = " + cellCount);
		for (int i = 0; i < cellCount; i++) {

			// For example readings 1200 and 1180 give 20, below 50, so the cell is marked red and
			// the round fails.
			int datel = Math.abs(firstFrame[i] - secondFrame[i]);
			datels[i] = datel;
			if (datel < 50) {
				autoTouchResult = false;
				redPosition.add(i);
			}

		}
        
		Log.e(TAG, "redPosition=" + redPosition.size());

		// The adapter update is posted to mHandler because this runs on the worker thread; message
		// 2 is queued after it, so the adapter is re-set on the grid only once the new data is in
		// place.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				textAdapter.setBadPosition(redPosition);
				textAdapter.setData(datels);
			}
		});
		mHandler.sendEmptyMessage(2);

		return autoTouchResult;
	}

	/**
	 * autoTouchTest sends only message 2; message 1 also re-applies the fullscreen flags before
	 * setting the adapter.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
				mGridView.setAdapter(textAdapter);

				break;

			case 2:
				mGridView.setAdapter(textAdapter);
				break;
			default:
				break;
			}
		};
	};

	private class TextAdapter extends BaseAdapter {
		int[] datas;
		Context mContext;
		ArrayList<Integer> badList = new ArrayList<Integer>();

		public TextAdapter(int[] data, Context context) {
			this.datas = data;
			mContext = context;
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
			TextView textView = null;
			if (convertView == null) {
				textView = new TextView(mContext);
			} else {
				textView = (TextView) convertView;
			}
			
			textView.setGravity(Gravity.CENTER);
			textView.setHeight(37);
			textView.setBackgroundResource(R.drawable.text_bg);
			
			textView.setTextSize(11);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.WHITE);
			// Cells listed in badList get red text; all others keep black text on white.
			for (int i = 0; i < badList.size(); i++) {
				if (badList.get(i) == position) {
					textView.setTextColor(Color.RED);
				}
			}

			textView.setText(String.valueOf(datas[position]));
			return textView;
		}

		public void setBadPosition(ArrayList<Integer> redPosition) {
			badList.clear();
			badList = redPosition;
		}

		public void setData(int[] datels) {
			datas = datels;

		}
		
		public int getItemViewHeight(){
			return mTextHeight;
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "AutoTouch";
	}

	@Override
	public String getCode() {
		return null;
	}

	/**
	 * The first round's pass is never counted, so at most TEST_TIME - 1 = 5 rounds count and
	 * PASS_TIME = 3 of them must pass. The flag is set after the for loop, so the while body runs
	 * once; a stop request mid-round returns with no verdict, leaving the close to onPause.
	 */
	@Override
	public void run() {
		int testOkTimes = 0;
		while (!isThreadStop) {
			for (int i = 0; i < TEST_TIME; i++) {
				Boolean isAutoTouch = autoTouchTest();
				if (isAutoTouch) {
					if (i == 0) continue;//丢掉最初的值
					testOkTimes += 1;
				}
				if(isThreadStop){
					return;
				}
				Log.e(TAG, "test times =" + (i + 1));
			}
			isThreadStop = true;
		}
		mNative.close();
		if(testOkTimes >= PASS_TIME){
			testPass("touchType= focal \nTotal test "+(TEST_TIME-1)+" times"+",pass "+testOkTimes+" time");
		}else{
			testFail("touchType=focal \nTotal test "+(TEST_TIME-1)+" times"+",pass "+testOkTimes+" time");
		}
	}
}
