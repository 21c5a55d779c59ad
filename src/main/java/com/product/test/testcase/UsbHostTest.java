/*
 * Checks, while the activity is being created, that the board's USB host ports have devices
 * attached, and reports a pass or a fail. The board family picks the check. Eposter, Iadea, QBIC
 * and 4K boards test fixed sysfs paths. Any other board inspects storage volumes: either a single
 * USB drive must be mounted and non-empty, or each numbered USB_DISK folder must exist. The port
 * count comes from TestConfig and defaults to one. When the starting intent carries the info
 * extra, every result is also written to a file in internal storage.
 */
package com.product.test.testcase;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.product.test.TestConfig;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UsbHostTest extends ProductTest {
    public static final String TAG = UsbHostTest.class.getSimpleName();
    private static final String TEST_FILE_NAME = "sdcard_test";
    private static final String TEST_STR = "I'm test string.";
    private static final String EXTRA_KEY = "info";
    /**
     * Result file that recordTestResult writes when recording is on.
     */
    private static final String TEST_RESULT_FILE_NAME = "otg_usbdriver_test_result.txt";

    private String mErrorInfo;
    /**
     * Set when the starting intent has the info extra; it gates recordTestResult.
     */
    private boolean isRecordingResult = false;
    /**
     * Set by isVolumMounted when no volume matches the drive path but volumes under the USB_DISK
     * prefix were found.
     */
    private boolean isMutilUsbHost = false;

    private static final String USBHOST_FOLDER_NEMA = "USB_DISK";
    /**
     * Prefix that marks a volume as one of several USB host disks.
     */
    private static final String mutilUsbHostStartPath = "/mnt/usb_storage/"+USBHOST_FOLDER_NEMA;
    /**
     * Paths of the volumes found under that prefix during the volume scan.
     */
    private ArrayList<String> mUsbHosts = new ArrayList<String>();

    /**
     * Stays 1 if TestConfig cannot supply a count.
     */
    private int mUsbHostNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if(getIntent().hasExtra(EXTRA_KEY)){
            isRecordingResult = true;
        }

        // Either config failure leaves the default count in place instead of failing the test.
        try {
            mUsbHostNumber = TestConfig.getUsbhostNumber();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }

        // Runs synchronously on the UI thread during onCreate, with no polling, so a device
        // plugged in afterwards is not seen.
        usbHostTest();

    }

    private void usbHostTest() {
        // Families are tried in this order, and a board matching none of them falls through to the
        // storage volume test.
        if(TestUtils.isQbic()){
            usbHostTestQbic(mUsbHostNumber);
        }else if(TestUtils.is4Kserial()){
            usbHostTestQbic4K(mUsbHostNumber);
        }else if(TestUtils.isIadea()){
            usbHostTestIadea(mUsbHostNumber);
        }else if(TestUtils.isEposter()){
            usbHostTestEposter(mUsbHostNumber);
        }else{
            usbHostMountTest();
        }
    }

    /**
     * Checks four fixed ports: two bottom ports on the root hub and two top ports behind a hub on
     * port 1. It gathers one message per missing path, so a fail lists every absent port.
     */
    private void usbHostTestEposter(int usbHostNum){
        StringBuffer errorInfo = new StringBuffer();
        final String UsbHostpath = "/sys/devices/platform/usb20_host/usb2/2-1/2-1.";
        final String micoUsbHostPath = "/sys/devices/platform/usb20_host/usb2/2-1/2-1.1/2-1.1.";
        
        int i = 2;
        // The int is appended as decimal text, so this tests the path ending in 2-1.2.
        if(!TestUtils.isFileExists(UsbHostpath+i)){
            errorInfo.append("Bottom right USB Host Could Not Detect!\n");
        }
        i =3;
        if(!TestUtils.isFileExists(UsbHostpath+i)){
            errorInfo.append("Bottom left USB Host Could Not Detect!\n");
        }
        i = 3;
        if(!TestUtils.isFileExists(micoUsbHostPath+i)){
            errorInfo.append("Top left USB Host Could Not Detect!\n");
        }
        i =4;
        if(!TestUtils.isFileExists(micoUsbHostPath+i)){
            errorInfo.append("Top center USB Host Could Not Detect!\n");
        }
        
        // An empty buffer means every path exists.
        if(errorInfo.length()>0){
            testFail(errorInfo.toString());
        }else{
            testPass(" usb hosts is ok");
        }
        
    }
    
    /**
     * Same four-port check as the Eposter one, but on the usb1 bus instead of usb2.
     */
    private void usbHostTestIadea(int usbHostNum){
        StringBuffer errorInfo = new StringBuffer();
        final String UsbHostpath = "/sys/devices/platform/usb20_host/usb1/1-1/1-1.";
        final String micoUsbHostPath = "/sys/devices/platform/usb20_host/usb1/1-1/1-1.1/1-1.1.";
        
        int i = 2;
        if(!TestUtils.isFileExists(UsbHostpath+i)){
            errorInfo.append("Bottom right USB Host Could Not Detect!\n");
        }
        i =3;
        if(!TestUtils.isFileExists(UsbHostpath+i)){
            errorInfo.append("Bottom left USB Host Could Not Detect!\n");
        }
        i = 3;
        if(!TestUtils.isFileExists(micoUsbHostPath+i)){
            errorInfo.append("Top left USB Host Could Not Detect!\n");
        }
        i =4;
        if(!TestUtils.isFileExists(micoUsbHostPath+i)){
            errorInfo.append("Top center USB Host Could Not Detect!\n");
        }
        
        if(errorInfo.length()>0){
            testFail(errorInfo.toString());
        }else{
            testPass(" usb hosts is ok");
        }
        
    }
    
    /**
     * Checks usbHostNum ports numbered from 2 upward: with two ports it looks for the paths ending
     * in 2-1.2 and 2-1.3. The first two ports get named messages, and any further port gets a
     * numbered one.
     */
    private void usbHostTestQbic(int usbHostNum){
        StringBuffer errorInfo = new StringBuffer();
        final String UsbHostpath = "/sys/devices/platform/usb20_host/usb2/2-1/2-1.";
        
        for(int i=0;i<usbHostNum;i++){
            // i+2 maps the zero-based loop index onto the port number in the path.
            if(!TestUtils.isFileExists(UsbHostpath+(i+2))){
                if(i==0){
                    errorInfo.append("Number "+(i+1)+" QBIC BOTTOM RIGHT USB Host Could Not Detect!\n");
                }else if(i==1){
                    errorInfo.append("Number "+(i+1)+" QBIC BOTTOM LEFT USB Host Could Not Detect!\n");
                }else{
                    errorInfo.append("Number "+(i+1)+" USB Host Could Not Detect!\n");
                }
            }
        }
        
        if(errorInfo.length()>0){
            testFail(errorInfo.toString());
        }else{
            testPass(usbHostNum +" usb hosts is ok");
        }
        
    }

    // Each port passes if either the direct node or the hub-attached node exists.
    private void usbHostTestQbic4K(int usbHostNum){
        StringBuffer errorInfo = new StringBuffer();
        final String UsbHostQbic4Kpath_l = "/sys/devices/ff540000.usb/usb3/3-1";
        final String UsbHostQbic4Kpath_r = "/sys/devices/ff500000.usb/usb1/1-1";
        final String UsbHostQbic4Kpath_l_mb = "/sys/devices/ff540000.usb/usb3/3-1/3-1.1";
        final String UsbHostQbic4Kpath_r_mb = "/sys/devices/ff540000.usb/usb3/3-1/3-1.2";

        if((!TestUtils.isFileExists(UsbHostQbic4Kpath_l)) && (!TestUtils.isFileExists(UsbHostQbic4Kpath_l_mb))){
            errorInfo.append("QBIC BOTTOM RIGHT USB Host Could Not Detect!\n");
        }

        // Both ports are always checked, so a fail can list both.
        if((!TestUtils.isFileExists(UsbHostQbic4Kpath_r)) && (!TestUtils.isFileExists(UsbHostQbic4Kpath_r_mb))){
            errorInfo.append("QBIC BOTTOM LEFT USB Host Could Not Detect!\n");
        }

        if(errorInfo.length()>0){
            testFail(errorInfo.toString());
        }else{
            testPass(usbHostNum +" usb hosts is ok");
        }

    }

    /**
     * isVolumMounted must run first, because it fills mUsbHosts and sets isMutilUsbHost, which the
     * next branch reads.
     */
    private void usbHostMountTest(){

        String usbPath = TestUtils.getUsbDrivePath();
        if(isVolumMounted(getBaseContext(), usbPath)){

            if(!isMutilUsbHost){
                StatFs statFs = new StatFs(usbPath);
                long nTotalBlocks = statFs.getBlockCount();
                long nBlocSize = statFs.getBlockSize();

                // Computed in long: for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000
                // bytes, which is past the int range.
                long totalSize = nTotalBlocks * nBlocSize;
                String usbCapacity = Utils.FormatFileSize(totalSize);
                if (totalSize > 0) {
                    testPass("Usb Drive size:" + usbCapacity + ".\nOtg-USB driver is ok");
                } else {
                    testFail("Usb Drive size:" + usbCapacity + ".\nOtg-USB driver is not ok!");
                }
            }else{
                mutilUsbHostTest();
            }

        }else{
            testFail(mErrorInfo);
        }
    }
    
    /**
     * Rereads the port count from TestConfig. A count of 0, which also results from a config
     * failure, or a count above the number of USB_DISK volumes falls back to that number of
     * volumes.
     */
    private void mutilUsbHostTest(){
        int testNumber = 0;
        try {
            testNumber = TestConfig.getUsbhostNumber();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }

        // For example, with three volumes found and a configured count of 5, only three ports are
        // checked.
        if(testNumber == 0 || testNumber >mUsbHosts.size()){
            testNumber = mUsbHosts.size();
        }

        StringBuffer error = new StringBuffer();
        // Port n passes if a folder named USB_DISKn exists under any found volume, not necessarily
        // under the volume with the same number.
        for(int i=0;i<testNumber;i++){
            boolean isexit = false;
            for(String hostPath:mUsbHosts){
                File file = new File(hostPath, USBHOST_FOLDER_NEMA+(i+1));
                if(file.exists()){
                    isexit = true;
                    break;
                }
            }
            if(!isexit){
                error.append((i+1)+" Usb not found!\n");
            }
        }

        if(error.length() > 0){
            testFail(error.toString());
        }else{
            testPass(testNumber+" usb host can detect.");
        }

    }

    /**
     * Overwrites outputFile with the bytes of value in the platform default charset. A failing
     * write propagates, while a failing close is only printed.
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts from true and gathers every volume under the USB_DISK prefix while it scans. An exact
     * match returns its mounted state at once, so prefix volumes listed after the match are not
     * gathered. With no match, any gathered volumes make it return true and switch the mount test
     * to the multi-host path.
     */
    private boolean isVolumMounted(Context context, String volumePath){
        boolean mounted = true;
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = storageManager.getVolumeList();
        Log.i(TAG, storageVolumes.toString());

        StringBuffer exitVolumString = new StringBuffer();
        for(StorageVolume volume: storageVolumes){
            String volumPath = volume.getPath();
            exitVolumString.append(volumPath + "; ");

            // Checked before the exact-match test, so a matching USB_DISK volume is still
            // gathered.
            if(volumPath.startsWith(mutilUsbHostStartPath)){
                mUsbHosts.add(volumPath);
            }

            if (volumPath.equals(volumePath)) {
                String state = storageManager.getVolumeState(volumPath);
                Log.i(TAG, "volumePath : "+ volumPath +" state is " + state);
                mounted = state.equals(android.os.Environment.MEDIA_MOUNTED);
                if(!mounted){
                    mErrorInfo = "Volume Path :" +volumePath +" is unmounted. State:"+state;

                }
                return mounted;
            }

        }

        // No exact match: treat multiple USB host volumes as mounted
        if(mUsbHosts.size() > 0){
            isMutilUsbHost = true;
        }else{
            // Keeps an earlier message if one was stored.
            if(mErrorInfo == null){
                mErrorInfo ="volume "+volumePath +" is not found. \n\tExit volumes : "+exitVolumString.toString();
            }
            mounted = false;
        }
        return mounted;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public void testFail(String info) {
        super.testFail(info);
        recordTestResult("Fail\n" + info);
    }

    @Override
    public void testPass(String info) {
        // Same order as testFail, but the recorded result starts with Pass.
        super.testPass(info);
        recordTestResult("Pass\n" +info);
    }

    /**
     * Writes nothing unless the info extra was present when the activity started.
     */
    private void recordTestResult(String info){
        if(isRecordingResult){
            File file = new File(TestUtils.getInternalStoregaPath(), TEST_RESULT_FILE_NAME);
            Utils.writeToFile(info,false,file);
        }
    }

    @Override
    public String getName() {
        return "OtgUsbdriverTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
