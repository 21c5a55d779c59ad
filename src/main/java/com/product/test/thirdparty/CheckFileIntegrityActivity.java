/*
 * Verifies that files under a directory match expected MD5 digests or sizes. onCreate fills
 * mSource with expected path-to-value entries from an XML list on the sdcard or internal storage.
 * It falls back to a tab-separated file in /etc, then to built-in tables, and starts
 * mCheckRunnable on a new thread. That thread walks the directory into mFiles, and compareFiles
 * submits one pool task per listed file it finds; the tasks post result lines through updateInfo
 * and count completions in checkFinish. The root turns green or red depending on whether every
 * listed path was found.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckFileIntegrityActivity extends Activity {

    private static final String TAG = "CheckApkIntegrity";

    private static final String TARGET_FILE_PATH = "/data/";//目标文件所在目录

    private static final String DEFAULT_FILE_PATH = "/forever/addon/apks";//目录

    /**
     * Parallel arrays: the name at index i pairs with the digest at index i, so both must keep the
     * same length and order.
     */
    private static final String[] CHECK_APKS_NAME = { "NVIDIATegraZone-2-6.apk", "DeadTrigger2_dxt.apk", "NVISION-release.apk",
            "HockeyNationsWikipad.apk", "DeadTrigger_dxt_170.apk", "DeadZone_dxt_112_RC3_wikipad.apk" };
    private static final String[] CHECK_APKS_MD5 = { "b9ebbc6cd6aede0e52c1d65c06844315", "c833e9f228e5e435d88ad1c5c17c7211",
            "c27a9ccc8dbc72bdb69c6c99d9031b27", "1877d8dd1eb4ef26d4e1ddc1e18ec4f9", "9a5b50c5e4c49230d1bd8bf65755c981",
            "da491e6c17879886e3c16a261706833b" };

    enum CHECK_TYPE {
        MD5, SIZE
    }

    /**
     * One type applies to every file. Tasks read it when they run, and the last type entry parsed
     * wins.
     */
    CHECK_TYPE mType = CHECK_TYPE.MD5;

    private static final String CONFIG_FILE_NAME = "check_file_list.xml";
    private static final String CONFIG_FILE_CONF_NAME = "FileSize.conf";

    View mRootView;
    Button mExitButton;

    ScrollView msScrollView;
    LinearLayout addingView;

    /**
     * This directory is both walked for files and prefixed to config keys. A key matches only if
     * it equals File.getAbsolutePath() of a found file.
     */
    String mCheckPath;
    List<File> mFiles;
    /**
     * Values are Strings from the XML list and built-in tables and Longs from the /etc file, so
     * the checks go through String.valueOf.
     */
    Map<String, Object> mSource;

    long mStartTime;

    /**
     * mCheckCount is the number of expected entries, and mCount counts finished tasks against it.
     */
    int mCheckCount = 0;
    int mCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_apk_integrity);

        mRootView = findViewById(R.id.root_layout);

        msScrollView = (ScrollView) findViewById(R.id.scroll_view);
        addingView = (LinearLayout) findViewById(R.id.adding_layout);

        mExitButton = (Button) findViewById(R.id.exit_button);
        mExitButton.setText("Exit");
        mExitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // readConfig always replaces mSource with a new map, even when the file is missing. It
        // must therefore run before parseConfigFile adds to the map and before the size test
        // below.
        File configFile = null;
        configFile = new File(TestUtils.getSdcardPath() + File.separator + CONFIG_FILE_NAME);
        if (configFile.exists()) {
            readConfig(configFile);
        } else {
            configFile = new File(TestUtils.getInternalStoregaPath() + File.separator + CONFIG_FILE_NAME);
            readConfig(configFile);
        }

        // This tests the internal-storage path only when the sdcard file was absent; when the
        // sdcard file exists, this fallback is skipped.
        if (!configFile.exists()) {
            configFile = new File("/etc", CONFIG_FILE_CONF_NAME);
            try {
                // A parse error is only printed, and entries added before the bad line stay in
                // mSource.
                parseConfigFile(configFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The built-in tables replace everything parsed so far, but only when the /etc file is
        // also absent and the TestUtils device check passes.
        if (!configFile.exists() && TestUtils.isWikiPad()) {
            mSource = initCheckMap();
            mCheckPath = DEFAULT_FILE_PATH;
        }

        // An empty map shows a notice and starts no thread.
        if (mSource.size() > 0) {
            mStartTime = System.currentTimeMillis();
            mCheckCount = mSource.size();
            new Thread(mCheckRunnable).start();
        } else {
            updateInfo("not file to check, please check the file : " + CONFIG_FILE_NAME, Color.MAGENTA);
        }

    }

    private void parseConfigFile(File configFile) throws Exception {

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(configFile));

            String line = null;
            int lineNum = 0;
            while ((line = bufferedReader.readLine()) != null) {

                if (lineNum == 0) {
                    mCheckPath = line;
                }

                if (lineNum >= 1) {

                    if ("md5".equals(line)) {
                        mType = CHECK_TYPE.MD5;
                    } else if ("size".equals(line)) {
                        mType = CHECK_TYPE.SIZE;
                    } else {
                        String[] strs = line.split("\\t");
                        if (null != strs && strs.length == 2) {
                            strs[1] = strs[1].substring(1);// skip first character
                            mSource.put(mCheckPath + strs[1].trim(), Long.valueOf(strs[0].trim()));
                        } else {
                            throw new Exception("\u89e3\u6790\u914d\u7f6e\u6587\u4ef6\u51fa\u9519\u3002" + line);
                        }
                    }

                }

                lineNum++;
            }

        } catch (FileNotFoundException e) {
            // missing file: nothing to parse
        } catch (IOException e) {
            // read failure: stop parsing
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends every non-directory entry below path to mFiles, recursing into subdirectories.
     * mFiles is created on first use and kept across calls. A missing or unlistable directory gets
     * a notice and adds nothing.
     */
    private void getFiles(String path) {

        if (null == mFiles) {
            mFiles = new ArrayList<File>();
        }

        File file = new File(path);
        File[] files = file.listFiles();

        if (!file.exists() || null == files) {
            updateInfo(path + " not exit or not file in it.", Color.BLUE);
            return;
        }

        for (File f : files) {
            if (!f.isDirectory()) {
                mFiles.add(f);
            } else {
                getFiles(f.getAbsolutePath());
            }
        }
    }

    Runnable mCheckRunnable = new Runnable() {

        @Override
        public void run() {
            updateInfo("Start search files...", Color.BLACK);
            // This runs on the worker thread, so the dialog helpers post their changes to the UI
            // thread.
            openProcessDialog();
            getFiles(mCheckPath);
            closeProcessDialog();
            updateInfo("Search files in " + mCheckPath + " finish, files count = " + mFiles.size() + "\n", Color.BLACK);

            // The pool grows with the file count: 2 threads up to 100 files, 4 threads for 101 to
            // 1000, and 5 above that. For example, 150 files gives 4.
            int poolSize = THREAD_NUMBER;
            int count = mFiles.size();
            if (count > 1000) {
                poolSize = THREAD_NUMBER + 3;
            } else if (count > 100) {
                poolSize = THREAD_NUMBER + 2;
            } else if (count < 0) {
                return;
            }

            executorService = Executors.newFixedThreadPool(poolSize);

            boolean correctIntegrity = false;
            correctIntegrity = compareFiles(mFiles, mSource);
            // shutdown stops new submissions without waiting, so the colour below is set while
            // checks may still be running. The timing line comes from checkFinish or from
            // compareFiles.
            executorService.shutdown();

            // True only when every expected path was found. Digest or size mismatches appear only
            // as blue lines.
            if (correctIntegrity) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.setBackgroundColor(Color.GREEN);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.setBackgroundColor(Color.RED);
                    }
                });
            }
        }
    };

    private static final int THREAD_NUMBER = 2;

    /**
     * Keys are DEFAULT_FILE_PATH plus a separator plus the name. They match the absolute paths
     * found when mCheckPath is set to that directory.
     */
    private Map<String, Object> initCheckMap() {

        Map<String, Object> map = new HashMap<String, Object>();
        String filePath = DEFAULT_FILE_PATH + File.separator;
        for (int i = 0; i < CHECK_APKS_NAME.length; i++) {
            map.put(filePath + CHECK_APKS_NAME[i], CHECK_APKS_MD5[i]);
        }
        return map;
    }

    /**
     * collects is emptied in place. Removing each found path means a path is checked at most once,
     * and the entries left afterwards are the expected files that were not found. Files absent
     * from the map are ignored.
     */
    private boolean compareFiles(List<File> files, Map<String, Object> collects) {

        boolean isCorrect = false;
        if (files == null || files.size() == 0) {
            updateInfo(mCheckPath + " \u6ca1\u6709\u53d1\u73b0\u6587\u4ef6\u3002", Color.BLUE);
            return false;
        }

        String fileNmae = null;
        int collectionS = collects.size();
        try {
            for (File file : files) {
                final String name = file.getAbsolutePath();
                final Object fileObject = collects.remove(name);

                if (null != fileObject) {

                    // Each task checks one file on the pool and calls checkFinish when it is done.
                    executorService.submit(new Runnable() {
                        public void run() {
                            switch (mType) {
                            case MD5:
                                String md5 = MD5.getFileMD5(file);
                                // Digests compare ignoring case, so upper-case and lower-case hex
                                // in the config both match.
                                if (md5.equalsIgnoreCase(String.valueOf(fileObject))) {
                                    updateInfo(file.getAbsolutePath() + "  -- is ok", Color.BLACK);
                                } else {
                                    updateInfo(file.getAbsolutePath() + " check fail,\n"
                                            + "m d 5 : " + md5 + "\nright : " + fileObject, Color.BLUE);
                                }
                                checkFinish();
                                break;
                            case SIZE:
                                long size = file.length();
                                try {
                                    // Each task parses the expected value itself. A non-number is
                                    // reported as a failure line and is still counted by
                                    // checkFinish.
                                    long rightSize = Long.parseLong(String.valueOf(fileObject));
                                    if (size == rightSize) {
                                        updateInfo(file.getAbsolutePath() + "  -- is ok", Color.BLACK);
                                    } else {
                                        updateInfo(file.getAbsolutePath() + " check fail,\n"
                                                + "size : " + size + "\nright : " + fileObject, Color.BLUE);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    updateInfo(file.getAbsolutePath() + " check fail,\n"
                                            + "size : " + size + "\n"
                                            + " given size is NAN, please check config file", Color.BLUE);
                                }
                                checkFinish();
                                break;

                            default:
                                break;
                            }

                        };
                    });
                }
            }

        } catch (Exception e) {
            // Any exception while looping or submitting ends the check with a failure line, the
            // elapsed time and a false result.
            e.printStackTrace();
            updateInfo("\u6570\u636e\u5f02\u5e38\uff01\u6587\u4ef6\u6709\u591a\uff1a" + fileNmae, Color.BLUE);

            long endTime = System.currentTimeMillis();
            updateInfo("check file finish, time = " + (endTime - mStartTime) + " ms", Color.MAGENTA);
            return false;
        }

        // Example: 6 expected and 5 found gives 5 tasks. mCount then stops at 5 of 6, so
        // checkFinish never prints the time and this branch prints it instead.
        int missingCount = collects.size();
        if (missingCount != 0) {
            updateInfo(mCheckPath + " \u4e0b\u6709 " + missingCount + " \u4e2a\u6587\u4ef6\u672a\u627e\u5230\u3002\n" + collects, Color.BLUE);

            long endTime = System.currentTimeMillis();
            updateInfo("check file finish, time = " + (endTime - mStartTime) + " ms", Color.MAGENTA);
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * Synchronized because pool threads call it concurrently. The finish line prints when mCount
     * reaches mCheckCount, the number of expected entries.
     */
    protected synchronized void checkFinish() {
        mCount++;
        if (mCount >= mCheckCount) {
            long endTime = System.currentTimeMillis();
            updateInfo("check file finish, time = " + (endTime - mStartTime) + " ms", Color.MAGENTA);
        }
    }

    /**
     * Reads path, type and file elements. The first attribute of path sets mCheckPath. The first
     * attribute of type sets MD5 or SIZE ignoring case, and any other value leaves mType
     * unchanged. The first two attributes of each file give its path and expected value. The path
     * element must come before the file elements, because each file key is tested against
     * mCheckPath.
     */
    private void readConfig(File configFile) {

        mSource = new HashMap<String, Object>();

        InputStream inputStream = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            inputStream = new FileInputStream(configFile);

            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT: // 文档开始
                    break;
                case XmlPullParser.START_TAG:// 开始节点
                    String tagName = parser.getName();
                    if ("path".equals(tagName)) {
                        mCheckPath = parser.getAttributeValue(0);// path必科只有一个属性
                        // This extra next() skips the event after the start tag, such as its text
                        // or end tag, before the loop advances again.
                        parser.next();
                        break;
                    }
                    if ("type".equals(tagName)) {
                        String type = parser.getAttributeValue(0);
                        if ("md5".equalsIgnoreCase(type)) {
                            mType = CHECK_TYPE.MD5;
                        } else if ("size".equalsIgnoreCase(type)) {
                            mType = CHECK_TYPE.SIZE;
                        }
                        parser.next();
                        break;
                    }
                    if ("file".equals(tagName)) {
                        String key = parser.getAttributeValue(0);
                        String value = parser.getAttributeValue(1);

                        parser.next();

                        // Keys that already begin with mCheckPath are used as they are; others are
                        // joined to it through Util.createFilePath.
                        if (key.startsWith(mCheckPath)) {
                            mSource.put(key, value);
                            break;
                        }
                        mSource.put(Util.createFilePath(mCheckPath, key), value);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    String name = parser.getName();
                    if ("files".equals(name)) {
                        parser.next();
                        break;
                    }
                    if ("file".equals(name)) {
                        parser.next();
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            // A missing file is only logged, which leaves mSource empty.
            Log.e(TAG, configFile.getAbsolutePath() + " not found!" + e.getMessage());
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.e(TAG, "parse " + configFile.getAbsolutePath() + " error , please check it again!" + e.getMessage());
            // Parse and read errors are also shown on screen, and entries read before the error
            // stay in mSource.
            updateInfo("parse " + configFile.getAbsolutePath() + " error , please check it again!", Color.BLUE);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "read " + configFile.getAbsolutePath() + "  error!" + e.getMessage());
            updateInfo("read " + configFile.getAbsolutePath() + "  error!", Color.BLUE);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ExecutorService executorService;
    private ProgressDialog mDialog;

    protected void openProcessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new ProgressDialog(CheckFileIntegrityActivity.this, ProgressDialog.THEME_TRADITIONAL);
                mDialog.setMessage("Search file...");
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }
        });
    };

    private void closeProcessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Can be called from any thread. It posts a new TextView with the given colour to addingView
     * on the UI thread; magenta marks summary lines and gets larger text.
     */
    private void updateInfo(final String text, final int color) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(getBaseContext());
                textView.setTextColor(color);
                textView.setText(text);
                if (color == Color.MAGENTA) {
                    textView.setTextSize(24.0f);
                }
                textView.setPadding(10, 2, 0, 0);
                addingView.addView(textView);

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
