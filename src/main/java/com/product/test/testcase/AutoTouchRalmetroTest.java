/*
 * Runs a touch-panel raw-data test by launching the ralmetro_test_bin executable and turning its
 * output into a pass or fail verdict. onCreate shows a status TextView, creates a rawdata
 * directory and copies sensor ini assets into internal storage, picking each asset by whether
 * TestUtils reports the device as iadea, qbic or eposter. The first onResume starts a worker
 * thread that reads the process output line by line, echoes the group-end line through setTest and
 * hands the last reported result to parseResult once the process exits with status 0. onDestroy
 * deletes the copied ini files.
 */
package com.product.test.testcase;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.ralmetro.share.OpenShortCheck;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AutoTouchRalmetroTest extends ProductTest {
	
	private static final String TAG = AutoTouchRalmetroTest.class.getSimpleName();
	/**
	 * Return code of the OpenShortCheck run in autouTpTest; it is written on that worker thread
	 * and read inside the posted UI runnable.
	 */
	protected int result;
	private TextView textView;
	private boolean testStarted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = new TextView(this.getBaseContext());
		textView.setTextSize(30);
		textView.setTextColor(Color.BLACK);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(lp);
		textView.setText("测试中,请等待...\n");
		this.setContentView(textView);
		
		// mkdir creates only the last directory level, so this succeeds only if the internal
		// storage path already exists.
		File f = new File(TestUtils.getInternalStoregaPath(), "/sdcard/rawdata/");    
		if (!f.exists()) {    
			f.mkdir();    
		}
		// Each try block copies one asset, and an IOException is only printed, so a failed copy
		// stops neither the later copies nor the test run.
		try {
			String assetFileName = null;
			String targetFileName = TestUtils.getInternalStoregaPath() + "/test_sensor_0.ini";
			if(TestUtils.isIadea()){
				assetFileName = "test_sensor_0_iadea.ini";
			}else if (TestUtils.isQbic()) {
				assetFileName = "test_sensor_0.ini";
			}else if (TestUtils.isEposter()) {
				assetFileName = "test_sensor_1_qbic.ini";
			}
			Utils.copyAssetFileToPath(getBaseContext(), assetFileName, targetFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			String assetFileName = null;
			String targetFileName = TestUtils.getInternalStoregaPath() + "/test_sensor_1.ini";
			if(TestUtils.isIadea()){
				assetFileName = "test_sensor_1.ini";
			}else if (TestUtils.isQbic()) {
				assetFileName = "test_sensor_1_qbic.ini";
			}else if (TestUtils.isEposter()) {
				assetFileName = "test_sensor_1_qbic.ini";
			}
			Utils.copyAssetFileToPath(getBaseContext(), assetFileName, targetFileName);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Only eposter and qbic devices get a source asset for test_sensor_2.ini in this block.
		try {
			String assetFileName = null;
			String targetFileName = TestUtils.getInternalStoregaPath() + "/test_sensor_2.ini";
			if(TestUtils.isEposter()){
				assetFileName = "test_sensor_2.ini";
			}else if (TestUtils.isQbic()) {
				assetFileName = "test_sensor_2.ini";
			}
			Utils.copyAssetFileToPath(getBaseContext(), assetFileName, targetFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This block writes to the same test_sensor_2.ini target as the previous block and runs
		// after it, so its copy is the one left on disk.
		try {
			String assetFileName = null;
			String targetFileName = TestUtils.getInternalStoregaPath() + "/test_sensor_2.ini";
			if(TestUtils.isIadea()){
				assetFileName = "test_sensor_1.ini";
			}else if (TestUtils.isQbic()) {
				assetFileName = "test_sensor_1_qbic.ini";
			}else if (TestUtils.isEposter()) {
				assetFileName = "test_sensor_1_qbic.ini";
			}
			Utils.copyAssetFileToPath(getBaseContext(), assetFileName, targetFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extra gives -123, which matches no known code and falls into the generic-error
		// branch.
		int result = data.getIntExtra("result", -123);
		if (result == 0x0) {
			testPass("result=" + result);
		} else if (result == 0x1) {
			testFail("result=" + result + ";最大值超过设定值");
		} else if (result == 0x2) {
			testFail("result=" + result + ";最小值超过设定值");
		} else if (result == 0x80000000) {
			testFail("result=" + result + ";查找ini文件失败");
		} else {
			testFail("result=" + result + ";其他错误");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The binary is started on the first resume only, so coming back to the activity does not
		// start another run.
		if (!testStarted) {
			testStarted = true;
			runTestCommand();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		String targetFileName0 = TestUtils.getInternalStoregaPath() + "/test_sensor_0.ini";
		String targetFileName1 = TestUtils.getInternalStoregaPath() + "/test_sensor_1.ini";
		String targetFileName2 = TestUtils.getInternalStoregaPath() + "/test_sensor_2.ini";
		
		File fileIni0 = new File(targetFileName0);
		File fileIni1 = new File(targetFileName1);
		File fileIni2 = new File(targetFileName2);
		if ( fileIni0.exists() ) {
			fileIni0.delete();
		}
		if ( fileIni1.exists() ) {
			fileIni1.delete();
		}
		if ( fileIni2.exists() ) {
			fileIni2.delete();
		}
	}
	
	/**
	 * Runs the binary off the UI thread because readLine and waitFor block; screen updates go
	 * through setTest, which posts to the UI thread.
	 */
	private void runTestCommand() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Process process = null;
				try {
					List<String> commands = new ArrayList<String>();
					commands.add("ralmetro_test_bin");
					ProcessBuilder processBuilder = new ProcessBuilder(commands);
					process = processBuilder.start();
					InputStream inputStream = process.getInputStream();
					InputStreamReader isr = new InputStreamReader(inputStream);
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					String result = null;
					while ((line = br.readLine()) != null) {
						Log.d(TAG, line);
						// Every marker line overwrites result, so the last one wins; for example
						// "<--GT-DEBUG-->test result 0x1" loses its prefix and trims to "0x1".
						if (line.contains("test result")) {
							result = line.replace("<--GT-DEBUG-->test result", "").trim();
							Log.i(TAG, "===" + result + "===");
						}
						if (line.contains("group rawdata test end!")) {
							setTest(textView,line.replace("<--GT-DEBUG-->", "").trim(), true);
						}
					}
					// waitFor runs only after the output stream reaches its end, so all output has
					// been logged before the exit status is checked.
					int status = process.waitFor();
					Log.e(TAG, "execute command status : " + status);
					if (status == 0) {
						parseResult(result);
					}else {
						testFail("Execute command error! status = " + status);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					testFail("test error! " + e.getMessage());
				}finally {
					if ( process != null ) {
						process.destroy();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Matching is case-insensitive, so "0X2" also counts; a null result, when no marker line
	 * appeared, fails every equalsIgnoreCase check and is reported as another error. Each branch
	 * shows the text on screen before reporting the verdict.
	 */
	private void parseResult(String result) {
		if ("0x0".equalsIgnoreCase(result)) {
			setTest(textView,result + ";Test pass", true);
			testPass("result=" + result + ";Test pass");
		} else if ("0x1".equalsIgnoreCase(result) ) {
			setTest(textView,result + ";最大值超过设定值", true);
			testFail("result=" + result + ";最大值超过设定值");
		}else if ("0x2".equalsIgnoreCase(result) ) {
			setTest(textView,result + ";最小值超过设定值", true);
			testFail("result=" + result + ";最小值超过设定值");
		}else if ("0x80000000".equalsIgnoreCase(result)) {
			setTest(textView,result + ";查找ini文件失败", true);
			testFail("result=" + result + ";查找ini文件失败");
		}else {
			setTest(textView,result + ";其他错误", true);
			testFail("result=" + result + ";其他错误");
		}
	}
	
	/**
	 * Called from worker threads, so the change is posted with runOnUiThread; appened true adds
	 * the text plus a newline, false replaces the whole text.
	 */
	private void setTest(final TextView textView,final String text,final boolean appened){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (appened) {
					textView.append(text+"\n");
				}else {
					textView.setText(text);
				}
			}
		});
	}

	
	/**
	 * Runs the open/short check through OpenShortCheck on a new thread: opens the node, passes the
	 * save and ini search directories as bytes with their lengths (16 for "/sdcard/rawdata/", 8
	 * for "/sdcard/"), stores the return code, shows it, waits 500 ms, closes the node, then maps
	 * the code the same way onActivityResult does.
	 */
	private void autouTpTest() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				OpenShortCheck.openNode();
				OpenShortCheck.setDataSaveDir(
						("/sdcard/rawdata/").getBytes(), 16);
				String targetFileName = getExternalFilesDir(null).getAbsolutePath() + "/";
				
				OpenShortCheck.setIniFindDir(
						"/sdcard/".getBytes(), 8);
				result = OpenShortCheck.opneShortTest();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						textView.setText("result = " + result);
					}
				});
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("---------------", "result = " + result);
				OpenShortCheck.closeNode();
				// Codes 0x0, 0x1, 0x2 and 0x80000000 carry specific messages; any other value is
				// reported as another error.
				if (result == 0x0) {
					testPass("result=" + result);
				} else if (result == 0x1) {
					testFail("result=" + result + ";最大值超过设定值");
				} else if (result == 0x2) {
					testFail("result=" + result + ";最小值超过设定值");
				} else if (result == 0x80000000) {
					testFail("result=" + result + ";查找ini文件失败");
				} else {
					testFail("result=" + result + ";其他错误");
				}
			}
		}).start();

	}	

	@Override
	public int getTimeout() {
		return 20;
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
