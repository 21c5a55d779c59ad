/*
 * Base activity for one factory test. It keeps the screen on, times the run, reads the timeout,
 * test type and output file name from the launching intent, and resolves the file the result is
 * written to. Subclasses implement getName, getTimeout and getCode, and they end the run by
 * calling testPass or testFail. Those methods write a serial/result/detail record, return the
 * detail and elapsed seconds through setResult, and finish. While the activity is resumed, a
 * Handler holds a pending timeout failure, and a receiver for ACTION_CONFIRM_RESULT feeds
 * handleComfirm, which subclasses can override to turn a confirmation into a result.
 */
package com.product.test.testcase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.product.test.LOG;
import com.product.test.TestCommon;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.IOException;

public abstract class ProductTest extends Activity {

    public static final String EXTRA_TIMEOUT = "timeout";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_PASSED = "passed";
    public static final String EXTRA_TEST_FINISH = "finished";
    protected static final String TEST_TAG = ProductTest.class.getSimpleName();
    public static final String ACTION_CONFIRM_RESULT = "com.product.action.CONFIRM";
    /**
     * -1 means no timeout extra was given, so getTimeout() supplies the delay; any extra, even 0,
     * overrides it.
     */
    protected int mTimeout = -1;
    protected File mResultFile;
    protected String mOutputFileName;
    protected boolean isConfirm = false;
    protected boolean isTestPass = false;
    protected String mResult;
    protected boolean isTestFinish = false;
    long mTestStartIime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTestStartIime = System.currentTimeMillis();
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TIMEOUT)) {
            mTimeout = intent.getIntExtra(EXTRA_TIMEOUT, 0);
        }
        if (intent.hasExtra("test_type")) {
            type = (TestCommon.TEST_TYPE) intent.getExtra("test_type", TestCommon.TEST_TYPE.NONE);
            Log.i(TEST_TAG, "Test type=" + type);
        }
        if(intent.hasExtra("file_name")) {
            mOutputFileName = intent.getStringExtra("file_name");
        } else {
            mOutputFileName = getDefaultOutputFileName();
            
        }
        // When isEposter is true, no result folder is made and mResultFile stays null; every later
        // file write is skipped by the same check.
        if (!TestUtils.isEposter()) {
            File file = new File(TestResult.RESULT_FOLDER, getName());
            if (!file.exists()) {
                file.mkdirs();
            }
            mResultFile = new File(file, mOutputFileName);
            // Rejects names that resolve outside the test's folder. With folder /r/RamTest, the
            // name ../x.txt canonicalizes to /r/x.txt, which does not start with /r/RamTest/, so
            // the default name is used instead.
            if (!isInsideFolder(file, mResultFile)) {
                Log.e(TEST_TAG, "Invalid output file name: " + mOutputFileName);
                mOutputFileName = getDefaultOutputFileName();
                mResultFile = new File(file, mOutputFileName);
            }
        }
        
    }

    private String getDefaultOutputFileName() {
        // Gives RamTest.txt for type NONE; otherwise it gives the type's string form, an
        // underscore and the name, as in PRODUCTION_RamTest.txt.
        if (type == TestCommon.TEST_TYPE.NONE) {
            return getName() + ".txt";
        }
        return type + "_" + getName() + ".txt";
    }

    private static boolean isInsideFolder(File folder, File child) {
        try {
            String base = folder.getCanonicalPath();
            String path = child.getCanonicalPath();
            // The separator is appended so that a sibling such as /r/RamTest2 is not taken for a
            // child of /r/RamTest.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A timeout extra of 0 gives delay 0, so no timeout is posted. With no extra,
        // PowerKeyTest's getTimeout of 10 posts the failure 10000 ms later.
        int delay = mTimeout < 0 ? getTimeout() : mTimeout;
        if (delay > 0) {
            try {
                // Clearing first keeps a repeated resume from queuing a second timeout.
                mHandler.removeCallbacks(timeoutRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            mHandler.postDelayed(timeoutRunnable, delay * 1000);
        }
        IntentFilter filter = new IntentFilter(ACTION_CONFIRM_RESULT);
        // Registered here and unregistered in onPause, so each register is paired with one
        // unregister and confirmations are handled only while the activity is in the foreground.
        registerReceiver(mReceiver, filter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pausing cancels the pending timeout, so the next onResume restarts the full delay
            // rather than the time that remained.
            mHandler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(mReceiver);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public abstract String getCode();
    /**
     * Unlike onCreate, this puts the file under the external storage directory's ProductTestResult
     * folder. It deletes any existing file of that name so the next write starts empty.
     */
    public void setOutputFileName(String outputFileName) {
        if (!TestUtils.isEposter()) {
            mOutputFileName = outputFileName;
            File file = new File(Environment.getExternalStorageDirectory() + "/ProductTestResult/" + getName());
            if (!file.exists()) {
                file.mkdirs();
            }
            mResultFile = new File(file, mOutputFileName);
            LOG.e("==========", "file :" + file);
            LOG.e("==========", "file :" + mResultFile);
            if (mResultFile.exists()) {
                Log.e(TEST_TAG, "file : " + mResultFile.delete());
            }
        }
    }
    public void testFail(String detail) {
        // Integer division truncates, so 9.8 s elapsed is reported as 9.
        int time = (int) ((System.currentTimeMillis() - mTestStartIime) / 1000);
       String serNo =  TestUtils.getSerialNumber();
       if (!TestUtils.isEposter()) {
           // The false argument is the append flag, so the record replaces the file's contents.
           writeTestLog(mResultFile.getAbsolutePath(), "SerialNo:" + serNo + "\n" + "Result:" + "Fail" + "\n" + "Detail:" + detail, false);
       }
        Intent intent = new Intent();
        intent.putExtra("detail", detail);
        intent.putExtra("time", time);
        // RESULT_CANCELED marks a failure to the launching activity; testPass sends RESULT_OK with
        // the same extras.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public void testPass(String detail) {
        int time = (int) ((System.currentTimeMillis() - mTestStartIime) / 1000);
        String serNo =  TestUtils.getSerialNumber();
        if (!TestUtils.isEposter()) {
            writeTestLog(mResultFile.getAbsolutePath(), "SerialNo:" + serNo + "\n" + "Result:" + "Pass" + "\n" + "Detail:" + detail, false);
        }
        Intent intent = new Intent();
        intent.putExtra("detail", detail);
        intent.putExtra("time", time);
        setResult(RESULT_OK, intent);
        finish();
    }

    public abstract String getName();

    public abstract int getTimeout();

    public void writeTestLog(final String fileName, final String result, final boolean isAppand) {
        if (!TestUtils.isEposter()) {
            File file = new File(fileName);
            Utils.writeToFile(result, isAppand, file);
        }
    }

    protected void handleComfirm(Intent intent) {
        // Each extra is read only when present, so a broadcast without it leaves the earlier value
        // in place; before any broadcast that is false or null.
        if (ACTION_CONFIRM_RESULT.equals(intent.getAction())) {
            isConfirm = true;
            if (intent.hasExtra(EXTRA_PASSED)) {
                isTestPass = intent.getBooleanExtra(EXTRA_PASSED, false);
            }
            if (intent.hasExtra(EXTRA_RESULT)) {
                mResult = intent.getStringExtra(EXTRA_RESULT);
            }
            if (intent.hasExtra(EXTRA_TEST_FINISH)) {
                isTestFinish = intent.getBooleanExtra(EXTRA_TEST_FINISH, false);
            }
        }
    }

    private Handler mHandler = new Handler();
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Reports the same delay in seconds that onResume chose.
            testFail("test timeout. " + (mTimeout < 0 ? getTimeout() : mTimeout) + " s");
        }
    };
    /**
     * The field initializer runs before onCreate, so getDefaultOutputFileName sees NONE unless the
     * intent supplied a type.
     */
    TestCommon.TEST_TYPE type = TestCommon.TEST_TYPE.NONE;
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleComfirm(intent);
        }
    };
}
