/*
 * Runs an automatic touch-panel self-test inside a product test activity. onCreate picks one of
 * two paths: when the GPIO detect pins read "lllh" it builds a fixed EDT grid, otherwise it asks
 * AutoTouchNative for the sensor grid size and sizes a GridView from it. Each onResume starts a
 * worker thread (run) that repeats touchPanelTest five times, posting handler messages so the grid
 * redraws the latest values on the UI thread. Three or more passing rounds report success through
 * setTestResult, which also finishes the activity; onPause stops and joins the worker and then
 * resets the native panel.
 */
package com.product.test.testcase;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valdalio.test.product.AutoEdtTouchNative;
import com.valdalio.test.product.AutoTouchNative;
import com.product.test.R;
import com.product.test.TestUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AutoTouchTest extends ProductTest implements Runnable {

	static String TAG = "AutoTouchTest";

	private static final String TP_DETECT = "tp_detect";
	private static final String TP_DETECT_0 = "tp_detect0";
	private static final String TP_DETECT_1 = "tp_detect1";
	private static final String TP_DETECT_2 = "tp_detect2";
	/**
	 * At least PASS_TIME of the TEST_TIME rounds in run must pass, so 3 of 5.
	 */
	private static final int PASS_TIME = 3;
	private static final int TEST_TIME = 5;
	/**
	 * Debugfs listing that getTPGpioStatus reads to find the detect pins.
	 */
	private static final String EDT_GPIO_PATH = "/d/gpio";
	/**
	 * Grid size of the EDT path; init sizes its first array as 20 x 12 = 240 cells.
	 */
	private static final int EDT_TP_COLUM = 20;
	private static final int EDT_TP_ROW = 12;
	
	/**
	 * Grid size used instead of the EDT one on mt799: 27 x 16 = 432 cells.
	 */
	private static final int HYCON_TP_COLUM = 27;
	private static final int HYCON_TP_ROW = 16;
	
    private static final String EXTRA_LOG = "log";
    /**
     * Set from the "log" extra in onCreate; when true, setTestResult writes the pass or fail text
     * to TEST_RESULT_PATH.
     */
    private boolean mIsWriteLog = false;
    private static final String TEST_RESULT_PATH = TestResult.RESULT_FOLDER + "/tp_result.txt";
    
	
	int count;
	private static final int OVER_COUNT = 850;
	/**
	 * Raw-value buffer shared by the native reads on the worker thread and the adapters, which
	 * hold the same array reference and draw from it.
	 */
	int[] array = null;
	int mColum, mRow;
	int touchType = -1;
	boolean isPass = true;
	StringBuffer mBuffer = new StringBuffer();
	ArrayList<Integer> arrayList = new ArrayList<Integer>();
	/**
	 * Written by onPause on the UI thread and read by run on the worker; volatile makes the change
	 * visible across them.
	 */
	volatile Boolean stop = false;
	Thread thread;
	GridView mGridView;
	TextAdapter textAdapter;
	int mTextHeight;
	ProgressDialog progressDialog;
	AutoTouchNative mNative;
	/**
	 * Created with the activity, so its messages run on that thread's looper while the worker
	 * posts from outside. What 1 re-hides the system bars and re-attaches textAdapter, which makes
	 * the grid rebuild its cells from the current array; what 2 does the same with edtTextAdapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				mGridView.setAdapter(textAdapter);
				break;
			case 2:
				mGridView.setAdapter(edtTextAdapter);
				break;
			default:
				break;
			}
		};
	};
    Button nextBtn;
    TextView mTextView;
	/**
	 * Threshold for both the pass check in touchPanelTest and the red colouring in TextAdapter:
	 * 300 on "junior" or Nabi Junior Alogic devices, otherwise 850.
	 */
	private int getOverCount() {
        if(Build.DEVICE.equals("junior") || TestUtils.isNabiJuniorAlogic()) {
       	 return 300;
		}
        return OVER_COUNT;
	}

	/**
	 * Pass maps to RESULT_OK and fail to RESULT_CANCELED, each carrying the text under "detail";
	 * either way the activity finishes. Called from the worker thread.
	 */
	void setTestResult(Boolean pass, String result) {
		if (pass) {
			if(mIsWriteLog)
        		writeTestLog(TEST_RESULT_PATH, "Pass" + "\n" + result, false);
			Intent data = new Intent();
			data.putExtra("detail", result);
			setResult(Activity.RESULT_OK, data);
		} else {
			if(mIsWriteLog)
        		writeTestLog(TEST_RESULT_PATH, "Fail" + "\n" + result, false);
			Intent data = new Intent();
			data.putExtra("detail", result);
			setResult(Activity.RESULT_CANCELED, data);
			isPass = false;
		}
		finishTest();
	}
	
	 void finishTest() {
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_LOG)) {
            mIsWriteLog = intent.getBooleanExtra(EXTRA_LOG, false);
        }

		// Non-EDT path: the grid size and touch type come from the native driver.
		if (!isEdtTP()) {
			mNative = AutoTouchNative.getInstance();
			int sensorline;
			// On Nabi Junior Alogic the native handle is opened and closed around the queries;
			// other devices query without opening it.
			if (TestUtils.isNabiJuniorAlogic()) {
				mNative.open();
				sensorline = mNative.getSensorLine();
    			touchType = AutoTouchNative.flashreadtouchtype();
				mNative.close();
			} else {
				sensorline = mNative.getSensorLine();
				touchType = AutoTouchNative.flashreadtouchtype();
			}

			if (sensorline > 0) {
				// The sensor line packs the column count above bit 8 and the row count in the low
				// byte; for example 0x1C10 gives column 28 and row 16.
				int column = sensorline >> 8;
				int row = sensorline & 0xff;
				if (column > 0 && row > 0) {
					array = new int[column * row];
					mColum = column;
					mRow = row;

					int sdkLevel = android.os.Build.VERSION.SDK_INT;
					setContentView(R.layout.activity_auto_touch_test);
					mGridView = (GridView) findViewById(R.id.gridView1);
					textAdapter = new TextAdapter(array, this);
					// Landscape shows column cells per grid row; portrait uses row as the grid's
					// column count instead.
					if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						  mGridView.setNumColumns(column);
						  try {
							if (sdkLevel >= 16) {
								// The height splits the second resolution element across row cells
								// after removing the row - 1 vertical gaps; 800 with 16 rows and
								// spacing 0 gives 50. getVerticalSpacing needs API 16, hence the
								// version check.
								mTextHeight = ((TestUtils.getDisplayScreenResolution(this)[1] - (row - 1) * mGridView.getVerticalSpacing()) / row);
								Log.e(TAG, "TextHeight1 = " + mTextHeight + "  column = " + column + "   row = " + row+"  -- "+TestUtils.getDisplayScreenResolution(this)[1]);
							} else {
								mTextHeight = TestUtils.getDisplayScreenResolution(this)[1] / row;
								Log.e(TAG, "TextHeight2 = " + mTextHeight + "  column = " + column + "   row = " + row);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					  }else {
						  // The cell height below still divides by row, although row is now the
						  // grid's column count.
						  mGridView.setNumColumns(row);
						  try {
							if (sdkLevel >= 16) {
								mTextHeight = ((TestUtils.getDisplayScreenResolution(this)[1] - (row - 1) * mGridView.getVerticalSpacing()) / row);
								Log.e(TAG, "TextHeight1 = " + mTextHeight + "  column = " + column + "   row = " + row);
							} else {
								mTextHeight = TestUtils.getDisplayScreenResolution(this)[1] / row;
								Log.e(TAG, "TextHeight2 = " + mTextHeight + "  column = " + column + "   row = " + row);
							}
						} catch (Exception e) {
							e.printStackTrace();	
						}
					}
				} else {
					// Zero or negative dimensions go to testFail without building a grid.
					testFail("colum or row <=0, column  = " + column + " row = "+row);
				}
			} else {
				testFail("get sensor line error : sensor line = "+sensorline);
			}
		} else if (isEdtTP()) {
			// EDT path: grid and array come from init with fixed sizes.
			init();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a fresh worker, so stop is cleared first or its loop would not run.
		stop = false;

		thread = new Thread(this);
		thread.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause");
		// stop is set before the interrupt so the worker, woken early from its sleep, sees it and
		// returns; join then blocks the UI thread until the worker has ended.
		stop = true;
		if (null != thread) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The reset runs only after the worker has ended, so no raw read overlaps it; mNative
		// stays null on the EDT path.
		if (null != mNative) {
			mNative.open();
			Log.e(TAG, "reset = " + mNative.reset());
			mNative.close();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(TAG, "onstop=====test stop");
	}

	@Override
	public void run() {
		// The while body runs once: five rounds, then stop ends the loop. If onPause sets stop
		// during a round, the method returns without reporting any result.
		int passCount = 0;
		while (!stop) {
			for (int i = 0; i < TEST_TIME; i++) {
				if (touchPanelTest()) {
					passCount++;
				}
				sleep(800);
				if (stop) {
					return;
				}
				Log.e(TAG, "test times =" + i);
			}
			stop = true;
		}

		// Passes in rounds 1, 2 and 4 give passCount 3 and a pass; only two passes give a fail
		// listing the count.
		if (passCount >= PASS_TIME) {
			setTestResult(true, "touchType=" + ProductUtils.getTouchPanelVender(touchType) + "  #  pass");
		} else {
			setTestResult(false, "touchType=" + ProductUtils.getTouchPanelVender(touchType) + " \nTotal test" + TEST_TIME + " times,pass " + passCount + " time");
		}

	}

	/**
	 * Non-EDT: reads the raw grid twice and returns false at the first cell below getOverCount,
	 * posting message 1 after each read so the grid redraws. The finally closes the handle even on
	 * those early returns. An exception fails the whole test at once through setTestResult, not
	 * just this round. The EDT path delegates to autoEdtTpTest with the device's voltage pair and
	 * grid size.
	 */
	boolean touchPanelTest() {
		boolean pass = true;
		if (!isEdtTP()) {
			try {
				mNative.open();
				int overCount = getOverCount();
				int counts = mNative.getRawData(mColum, mRow, array, 2);
				Log.e(TAG, "" + counts);
				mHandler.sendEmptyMessage(1);
				// For touchType 7 the first 31 cells, indices 0 to 30, are not checked.
				if (touchType == 7) {
					for (int i = 31; i < array.length; i++) {
						if (array[i] < overCount) {
							return false;
						}
					}
				} else {
					for (int i = 0; i < array.length; i++) {
						if (array[i] < overCount) {
							return false;
						}
					}
				}

				/*
				 * *************** second test*****************
				 */
				mNative.getRawData(mColum, mRow, array, 2);
				mHandler.sendEmptyMessage(1);
				if (touchType == 7) {
					for (int i = 31; i < array.length; i++) {
						if (array[i] < overCount) {
							return false;
						}
					}
				} else {
					for (int i = 0; i < array.length; i++) {
						if (array[i] < overCount) {
							return false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				pass = false;
				setTestResult(false,
						"touchType=" + ProductUtils.getTouchPanelVender(touchType) + "\nDon't touch the panel when test is running.Test again please!");
			} finally {
				mNative.close();
			}
		} else {
			// mt799 uses voltage settings 17 and 11 with the 27 x 16 grid; other EDT devices use 7
			// and 3 with 20 x 12.
			if ("mt799".equals(Build.DEVICE)) {
					pass = autoEdtTpTest(17, 11, HYCON_TP_COLUM,HYCON_TP_ROW);
			}else {
				pass = autoEdtTpTest(7, 3, EDT_TP_COLUM, EDT_TP_ROW);
			}
				
		}

		return pass;
	}

	/**
	 * Compares two readings per cell. baseline1 reuses array when its length equals colum * row,
	 * else a zero-filled array: on the first call that is the zeros from init or a new array, on
	 * later calls the array filled by the previous readRaw. After modifyVol(vol1) a new array is
	 * read as baseline2, then vol2 is set and the handle closed. A cell passes when the two
	 * readings differ by at least 50.
	 */
	boolean autoEdtTpTest(int vol1, int vol2, int colum, int row) {
		boolean pass = true;
		
		AutoEdtTouchNative edtNative = AutoEdtTouchNative.getInstance();
		edtNative.open();
		int[] baseline1 = array.length == colum * row ? array : new int[colum * row];
		edtTextAdapter.setData(baseline1);
		// Each setData is followed by message 2 so the grid switches to the array just set.
		mHandler.sendEmptyMessage(2);
		sleep(50);
		edtNative.modifyVol(vol1);
		array = new int[colum * row];
		edtNative.readRaw(colum, row, array);
		int[] baseline2 = array;
		edtTextAdapter.setData(baseline2);
		mHandler.sendEmptyMessage(2);
		edtNative.modifyVol(vol2);
		edtNative.close();
		sleep(50);
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		int[] datels = new int[colum * row];
		for (int i = 0; i < array.length; i++) {
			Log.e(TAG, "TP position " + i + ": baseline1 = " + baseline1[i] + "  baseline2=" + baseline2[i]);
			// Readings 120 and 150 give 30, below 50, so that index fails and is listed for red
			// display.
			int datel = Math.abs(baseline1[i] - baseline2[i]);
			datels[i] = datel;
			if (datel < 50) {
				pass = false;
				arrayList.add(i);
			}
		}
		// The bad list is replaced only when this round found bad cells; the grid then shows the
		// differences instead of raw values.
		if (arrayList.size() > 0) 
			edtTextAdapter.setBadPosition(arrayList);
		 edtTextAdapter.setData(datels);
		 mHandler.sendEmptyMessage(2);
		return pass;
	}

	  EdtTextAdapter edtTextAdapter = null;
    /**
     * EDT grid: 240-cell array, 15 px vertical spacing, 20 columns in landscape and 12 in
     * portrait.
     */
    private void init() {
    	 setContentView(R.layout.activity_auto_touch_test);
		mGridView = (GridView) findViewById(R.id.gridView1);
		array = new int[EDT_TP_COLUM * EDT_TP_ROW];
		edtTextAdapter = new EdtTextAdapter(array, this);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			  mGridView.setNumColumns(EDT_TP_COLUM);
			  mGridView.setVerticalSpacing(15);
		  }else {
			  mGridView.setNumColumns(EDT_TP_ROW);
			  mGridView.setVerticalSpacing(15);
		 }

    }

	/**
	 * Draws one cell per array entry. It keeps the activity's array reference, so values written
	 * there by the native reads show once message 1 re-attaches it. Recycled cells are restyled
	 * each time, and values below getOverCount turn red.
	 */
	class TextAdapter extends BaseAdapter {
		int[] showStrings;
		Context mContext;

		public TextAdapter(int[] text, Context context) {
			this.showStrings = text;
			mContext = context;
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
			TextView text = null;

			if (convertView == null) {
				text = new TextView(mContext);
			} else {
				text = (TextView) convertView;
			}
			text.setGravity(Gravity.CENTER);
			text.setHeight(mTextHeight);
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.WHITE);
			if (showStrings[position] < getOverCount()) {
				text.setTextColor(Color.RED);
			}
			text.setText(String.valueOf(showStrings[position]));

			return text;
		}

	}

	/**
	 * Shows whichever array setData last stored, with positions in badList in red; each getView
	 * call builds a new TextView.
	 */
	private class EdtTextAdapter extends BaseAdapter {

		 Context mContext;
		 int[] datas;
		 ArrayList<Integer> badList = new ArrayList<Integer>();
		
		public EdtTextAdapter(int[] data, Context context) {
			this.datas = data;
			this.mContext = context;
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
			TextView t = new TextView(mContext);
			t.setGravity(Gravity.CENTER);
			t.setTextSize(8);
			t.setHeight(28);
			t.setTextColor(Color.BLACK);
			t.setBackgroundColor(Color.WHITE);
			// Linear scan of badList for each cell.
			for (int i = 0; i < badList.size(); i++) {
				if(badList.get(i)==position)
					t.setTextColor(Color.RED);
			}
			
			t.setText(String.valueOf(datas[position]));
			return t;
		}
		
		public void setBadPosition(ArrayList<Integer> redPosition) {
			badList = redPosition;
		}
		
		public void setData(int [] newData) {
			datas = newData;
		}
		
	}
	
	/**
	 * Both halves require "lllh", so the result depends on the GPIO status alone on every device;
	 * each call reruns the shell read.
	 */
	private boolean isEdtTP() {

		return Build.DEVICE.equals("mt799") && "lllh".equals(getTPGpioStatus()) || !Build.DEVICE.equals("mt799") && "lllh".equals(getTPGpioStatus());
	}

	/**
	 * Runs cat on the GPIO listing, skips its header line and splits each later line on
	 * whitespace. When the second token names one of the four detect pins, the fifth token sets
	 * that pin's slot: "hi" gives h, "lo" gives l, anything else x. Slots with no matching line
	 * keep the char zero. Pins reading lo, lo, lo, hi give "lllh". An IOException leaves whatever
	 * was collected so far.
	 */
	private String getTPGpioStatus() {
		char value[] = new char[4];
		String comand = "cat " + EDT_GPIO_PATH;
		Process process = null;
		BufferedReader br = null;
		try {
			process = Runtime.getRuntime().exec(comand);
			InputStream is = process.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			int lineNumber = 0;
			while ((line = br.readLine()) != null) {
				lineNumber++;
				if (lineNumber == 1)
					continue;
				String[] str = line.trim().split("\\s+");
				// The token is compared whole, including the "(", so "(tp_detect" does not match
				// "(tp_detect0".
				if (null != str && str.length >= 2 && str[1].equals("(" + TP_DETECT)) {
					if (str[4].equals("hi"))
						value[0] = 'h';
					else if (str[4].equals("lo"))
						value[0] = 'l';
					else
						value[0] = 'x';
				}

				if (null != str && str.length >= 2 && str[1].equals("(" + TP_DETECT_0)) {
					if (str[4].equals("hi"))
						value[1] = 'h';
					else if (str[4].equals("lo"))
						value[1] = 'l';
					else
						value[1] = 'x';
				}

				if (null != str && str.length >= 2 && str[1].equals("(" + TP_DETECT_1)) {
					if (str[4].equals("hi"))
						value[2] = 'h';
					else if (str[4].equals("lo"))
						value[2] = 'l';
					else
						value[2] = 'x';
				}

				if (null != str && str.length >= 2 && str[1].equals("(" + TP_DETECT_2)) {
					if (str[4].equals("hi"))
						value[3] = 'h';
					else if (str[4].equals("lo"))
						value[3] = 'l';
					else
						value[3] = 'x';
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Ends the cat process once its output has been read or the read failed.
			if (process != null) {
				process.destroy();
			}
		}
		Log.i(TAG, String.valueOf(value));
		return String.valueOf(value);
	}

	/**
	 * An interrupt ends the sleep early and is swallowed; run checks stop right after its sleep.
	 */
	private void sleep(int i) {
		try {
			Thread.sleep(i);
		} catch (Exception e) {
		}
	}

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

}
