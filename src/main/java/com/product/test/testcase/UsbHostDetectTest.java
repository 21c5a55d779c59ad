/*
 * Waits for a USB device to appear on each host port of the board, and passes once every port has
 * shown one. On start, a background thread picks a table of sysfs device paths for the detected
 * board family. It keys each path by the button that stands for its port, then polls until every
 * path exists or the activity stops. Each detected port turns its button green and adds a line to
 * the info text on the UI thread, and is then dropped from the table. A board of any other family
 * fails at once.
 */
package com.product.test.testcase;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UsbHostDetectTest extends ProductTest {

    public static final String TAG = UsbHostDetectTest.class.getSimpleName();

    /**
     * The test counts a port as detected as soon as its path exists. The first pair serves both
     * QBIC and RA0181 boards, and the 4K pair uses a different controller layout.
     */
    private static final String QBIC_BOTTOM_LEFT_USB_DETECT_NODE = "/sys/devices/platform/usb20_host/usb2/2-1/2-1.3";
    private static final String QBIC_BOTTOM_RIGHT_USB_DETECT_NODE = "/sys/devices/platform/usb20_host/usb2/2-1/2-1.2";
    private static final String QBIC4K_BOTTOM_LEFT_USB_DETECT_NODE = "/sys/devices/ff540000.usb/usb3/3-1";
    private static final String QBIC4K_BOTTOM_RIGHT_USB_DETECT_NODE = "/sys/devices/ff500000.usb/usb1/1-1";
    private static final String IADEA_TOP_LEFT_USB_DETECT_NODE = "/sys/devices/platform/usb20_host/usb1/1-1/1-1.1/1-1.1.3";
    private static final String IADEA_TOP_CENTER_USB_DETECT_NODE = "/sys/devices/platform/usb20_host/usb1/1-1/1-1.1/1-1.1.4";
    private static final String IADEA_BOTTOM_LEFT_USB_DETECT_NODE = "/sys/devices/platform/usb20_host/usb1/1-1/1-1.3";
    private static final String IADEA_BOTTOM_RIGHT_USB_DETECT_NODE = "/sys/devices/platform/usb20_host/usb1/1-1/1-1.2";

    /**
     * Maps each port button to the sysfs path of a port still awaited. It is refilled on every run
     * and shrunk by the poll loop, so an empty map means all ports were seen.
     */
    private HashMap<Object, String> mUsbNodeMap = new HashMap<Object, String>();

    private Button mTopLeftButton;
    private Button mTopCenterButton;
    private Button mTopRightButton;

    private Button mBottomLeftButton;
    private Button mBottomRightButton;

    private View mTopButtonsLayout;
    private TextView mTestInfoTextView;

    private String mErrorInfo;
    /**
     * Written by onStop and read by the polling thread, hence volatile. The poll loop reads it
     * only after a full pass over the map.
     */
    private volatile boolean mStopTest = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_detect);
        initView();

    }
    
    private void initView() {
        mTopLeftButton = (Button) findViewById(R.id.micro_usb_top_left);
        mTopCenterButton = (Button) findViewById(R.id.micro_usb_top_center);
        mTopRightButton = (Button) findViewById(R.id.micro_usb_top_right);

        // No board family maps a port to this button.
        mTopRightButton.setVisibility(View.INVISIBLE);

        mBottomLeftButton = (Button) findViewById(R.id.usb_bottom_left);
        mBottomRightButton = (Button) findViewById(R.id.usb_bottom_right);

        mTestInfoTextView = (TextView) findViewById(R.id.usb_detect_test_info);
        mTopButtonsLayout = findViewById(R.id.top_buttons_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Cleared before the new thread starts, so a test restarted after onStop keeps polling.
        mStopTest = false;
        new Thread(new Runnable() {
            public void run() {
                // Polling sleeps between checks, so it runs off the UI thread.
                usbHostTest();
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the poll loop after its current pass. The run then reports a pass only if the map
        // had already emptied, and otherwise reports nothing.
        mStopTest = true;
    };
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

    /**
     * Serialises runs, so a thread started by a later onStart waits until an earlier poll has
     * finished before it clears and refills the shared map.
     */
    private final Object mPollLock = new Object();

    private void usbHostTest() {
        synchronized (mPollLock) {
            // Drops entries left over from a stopped run, which may still hold ports that were
            // never detected.
            mUsbNodeMap.clear();

            if(TestUtils.isQbic() || TestUtils.isRa0181()){
                mUsbNodeMap.put(mBottomLeftButton, QBIC_BOTTOM_LEFT_USB_DETECT_NODE);
                mUsbNodeMap.put(mBottomRightButton, QBIC_BOTTOM_RIGHT_USB_DETECT_NODE);
                // These boards map only the two bottom ports, so the top row is hidden.
                hideTopButtons();
                usbNodeDetectTest(mUsbNodeMap);
            }else if(TestUtils.isIadea()){
                mUsbNodeMap.put(mTopLeftButton, IADEA_TOP_LEFT_USB_DETECT_NODE);
                mUsbNodeMap.put(mTopCenterButton, IADEA_TOP_CENTER_USB_DETECT_NODE);
                mUsbNodeMap.put(mBottomLeftButton, IADEA_BOTTOM_LEFT_USB_DETECT_NODE);
                mUsbNodeMap.put(mBottomRightButton, IADEA_BOTTOM_RIGHT_USB_DETECT_NODE);
                usbNodeDetectTest(mUsbNodeMap);
            }else if(TestUtils.is4Kserial()){
                mUsbNodeMap.put(mBottomLeftButton, QBIC4K_BOTTOM_LEFT_USB_DETECT_NODE);
                mUsbNodeMap.put(mBottomRightButton, QBIC4K_BOTTOM_RIGHT_USB_DETECT_NODE);
                hideTopButtons();
                usbNodeDetectTest(mUsbNodeMap);
            }else{
                testFail("unsuport this device ");
            }
        }
    }

    // Runs on the polling thread, so the change is posted to the UI thread.
    private void hideTopButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopButtonsLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    // Polls the sysfs nodes until every port has been detected or the test is stopped.
    private void usbNodeDetectTest(HashMap<Object, String> map) {

        Iterator<Map.Entry<Object, String>> iterator;
        // A do-while runs at least one pass, even if the test was already stopped.
        do {
            // A fresh iterator on each pass, because the last pass may have removed entries.
            iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Object, String> entry = iterator.next();
                String path = entry.getValue();
                final Object obj = entry.getKey();
                if (TestUtils.isFileExists(path)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Button view = (Button)obj;
                            view.setBackgroundColor(Color.GREEN);
                            mTestInfoTextView.append(view.getText() + " USB Host has detected!\n");
                        }
                    });
                    // Removing through the iterator, not through the map, keeps the iteration
                    // valid. The posted Runnable still holds the button through obj.
                    iterator.remove();
                }
                
                // Sleeps after every entry, found or not. A pass over four ports therefore takes
                // about 800 ms, and each pass gets shorter as ports are found.
                Utils.sleep(200);
            }
        } while (map.size() > 0 && !mStopTest);
                
        // Gives the posted UI updates time to show before the result is reported.
        Utils.sleep(1000);

        if (map.size() == 0) {
            testPass("Usb host is ok");
        }else{
            // Only the count of ports still missing is logged, and no failure is reported here.
            Log.e(TAG, map.size()+"");
        }
    }

    /**
     * Passes when the drive at the configured USB path is mounted and reports a size above zero.
     * An unmounted or missing volume fails with the message that isVolumMounted left in
     * mErrorInfo.
     */
    private void usbHostMountTest(){
        String usbPath = TestUtils.getUsbDrivePath();
        if(isVolumMounted(getBaseContext(), usbPath)){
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
            testFail(mErrorInfo);
        }
    }

    /**
     * Looks for a volume whose path equals volumePath exactly, and returns whether its state
     * equals MEDIA_MOUNTED. It stops at the first match and sets mErrorInfo only if that volume is
     * not mounted. With no match it returns false and, if no earlier message is stored, sets a
     * not-found message that lists every volume path it saw.
     */
    private boolean isVolumMounted(Context context, String volumePath){
        boolean mounted = false;
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] storageVolumes = storageManager.getVolumeList();
        Log.i(TAG, storageVolumes.toString());
        
        // Collects each scanned path, separated by semicolons, for the not-found message.
        StringBuffer exitVolumString = new StringBuffer();
        for(StorageVolume volume: storageVolumes){
            String volumPath = volume.getPath();
            exitVolumString.append(volumPath + "; ");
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
        if(mErrorInfo == null){
            mErrorInfo ="volume "+volumePath +" is not found. \n\tExit volumes : "+exitVolumString.toString();
        }
        return mounted;
    }

    @Override
    public int getTimeout() {
        return 20;
    }

    @Override
    public String getName() {
        return "UsbHostDetect";
    }

    @Override
    public String getCode() {
        return null;
    }
}
