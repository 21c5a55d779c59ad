/*
 * SD card check that runs entirely in onCreate. It asks StorageManager whether the card path is a
 * mounted volume, then uses StatFs to read the card's total size and passes when that size is
 * above zero. Pass and fail are overridden so that, when the launching intent carries the "info"
 * extra, each result is also written with the CPU ID to a file in internal storage. isVolumMounted
 * leaves its reason in mErrorInfo for the failure message.
 */
package com.product.test.testcase;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardTest extends ProductTest {
    private static final String TAG = SDCardTest.class.getSimpleName();
    private static final String EXTRA_KEY = "info";
    private static final String TEST_STR = "I'm test string.";
    private static final String TEST_FILE_NAME = "sdcard_test";
    private static final String TEST_RESULT_FILE_NAME = "sdcard_test_result.txt";
    /**
     * Filled by isVolumMounted only on failure; stays null while the volume is mounted.
     */
    private String mErrorInfo;

    private boolean isRecordingResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of the extra matters; its value is not read.
        if (getIntent().hasExtra(EXTRA_KEY)) {
            isRecordingResult = true;
        }
        getResources();
        String sdcardPath = TestUtils.getSdcardPath();
        if (isVolumMounted(getBaseContext(), sdcardPath)) {
            StatFs mStatFs = new StatFs(sdcardPath);
            long nTotalBlocks = mStatFs.getBlockCount();
            long nBlocSize = mStatFs.getBlockSize();
            // Both factors are long, so the product does not overflow int; for example 3,900,000
            // blocks of 4096 bytes give 15,974,400,000 bytes.
            long totalSize = nTotalBlocks * nBlocSize;
            String capicity = Utils.FormatFileSize(totalSize);
            if (totalSize > 0) {
                testPass("Sdcard Size : " + capicity
                        + "\nSdcard test ok");

            } else {
                testFail("Sdcard Size : " + capicity
                        + "\nSdcard test not ok");
            }
        } else {
            testFail(mErrorInfo);
        }
    }

    /**
     * Opens the file in overwrite mode and closes the stream in finally even when the write
     * throws; a failure on close is only printed.
     */
    private void writeFile(File outputFile, String value) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile, false);
            fos.write(value.getBytes());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks whether the volume at the given path is mounted; otherwise
     * stores a description of the problem in mErrorInfo.
     */
    private boolean isVolumMounted(Context context, String volumPath) {
        boolean isMounted = false;
        StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] volumes = mStorageManager.getVolumeList();
        Log.i(TAG, volumes.toString());
        StringBuffer volumeString = new StringBuffer();
        // Stops at the first volume whose path equals volumPath exactly, so a path differing only
        // by a trailing slash does not match.
        for (StorageVolume storageVolume : volumes) {
            String currentVolumePath = storageVolume.getPath();
            volumeString.append(currentVolumePath + "; ");
            if (currentVolumePath.equals(volumPath)) {
                String state = mStorageManager
                        .getVolumeState(currentVolumePath);
                Log.i(TAG, "volumePath : " + currentVolumePath + " state is "
                        + state);
                isMounted = state.equals(Environment.MEDIA_MOUNTED);
                if (!isMounted) {
                    mErrorInfo = "volumePath :" + volumPath
                            + " is unmounted. " + "\tstate:" + state;
                }
                return isMounted;
            }
        }
        // The not-found message lists every volume path seen, separated by "; ".
        if (mErrorInfo == null) {
            mErrorInfo = "volume " + volumPath + " not found.\n"
                    + "Exist volumes : " + volumeString.toString();
        }
        return isMounted;
    }

    @Override
    public void testFail(String result) {
        super.testFail(result);
        // The record holds three lines: CPU ID, Pass or Fail, then the detail text.
        recordTestResult("CPUID:" + TestUtils.getCpuId() + "\nResult:Fail\nDetail:" + result);
    }

    @Override
    public void testPass(String result) {
        super.testPass(result);
        recordTestResult("CPUID:" + TestUtils.getCpuId() + "\nResult:Pass\nDetail:" + result);
    }

    private void recordTestResult (String result) {
        // Without the "info" extra nothing is written.
        if (isRecordingResult) {
            File resultFile = new File(TestUtils.getInternalStoregaPath(), TEST_RESULT_FILE_NAME);
            Utils.writeToFile(result, false, resultFile);
        }
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "SDCardTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
