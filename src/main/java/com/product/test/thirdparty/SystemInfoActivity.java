/*
 * Builds a scrolling list of device details, one inflated label/detail row per entry of
 * systemInfoLabel, filled in onCreate by inflateSystemInfo through a switch on each row's array
 * index. Some values are read directly, MAC addresses are looked up through AsyncGetMac with retry
 * loops, and serial and IMEI values are drawn as barcode images by createTextImage. An optional
 * "info" intent extra selects one value (wifi_mac, bt_mac, ram or emmc) to also be written,
 * together with the CPU ID, to a text file. Several rows are inflated and then removed again, some
 * always and some depending on the device type.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;
import com.product.test.testcase.Info2DCodeActivity;
import com.product.test.testcase.TestResult;

import java.io.File;

public class SystemInfoActivity extends Activity {
    private static final String TAG = "SystemInfoActivity";
    /**
     * Values of the "info" extra that make the matching case write its value to a file; any other
     * value, including the default "all", writes no file.
     */
    private static final String EXTRA_BT_MAC = "bt_mac";
    private static final String EXTRA_WIFI_MAC = "wifi_mac";
    private static final String EXTRA_RAM = "ram";
    private static final String EXTRA_EMMC = "emmc";
    private static final String EXTRA_INFO = "info";

    /**
     * Each INDEX_ constant is the position of its label in systemInfoLabel, and inflateSystemInfo
     * switches on that position, so inserting or reordering a label means shifting these constants
     * to match.
     */
    private static final int INDEX_MODEL = 0;
    private static final int INDEX_OS_VERSION = 1;
    private static final int INDEX_PRODUCR_VERSION = 2;
    private static final int INDEX_MBSN = 3;
    private static final int INDEX_PRODUCT_ID = 4;
    private static final int INDEX_WIFI_MAC = 5;
    private static final int INDEX_BT_MAC = 6;
    private static final int INDEX_ETH_MAC = 7;
    
    private static final int INDEX_IMEI = 8;
    private static final int INDEX_PN = 9;
    private static final int INDEX_SN = 10;
    private static final int INDEX_RAM = 11;
    private static final int INDEX_EMMC = 12;
    private static final int INDEX_BATTERY = 13;
    private static final int INDEX_MODE = 14;
    
    private static final int FIRST = 0;

    // System info lable
    String[] systemInfoLabel = {
            "Model",
            "OS Version",
            "Product Version",
            "Board Number",
            "Product ID",
            "Wifi Mac",
            "BT Mac",
            "Eth Mac",
            "Imei",
            "PN",
            "SN",
            "RAM",
            "eMMC",
            "Battery",
            "Mode"
    };

    LinearLayout rootLayout;
    ScrollView mScrollView;
    ImageView serialImage;
    ImageView serialImage2;
    ImageView mImeiImageView;

    // Views that will show the text of the system state
    TextView bluetoothMac;
    TextView wifiMac;
    TextView customerPn;
    TextView serialNo;
    TextView mbsn;
    TextView productId;
    TextView version;
    TextView mImeiCode;
    TextView modeTextView;
    TextView batteryCapcity;

    /**
     * Set in onCreate from the "info" extra before any row is built, then compared against the
     * EXTRA_ constants while the rows are filled.
     */
    private String mExtraInfo;
    /**
     * Inclusive battery percentage range shown in green; readings below or above it are shown in
     * red with a down or up arrow.
     */
    private int mMinBatteryLevel = 45;
    private int mMaxtBatteryLevel = 60;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be read before inflateSystemInfo runs, because the MAC, RAM and eMMC
        // cases decide whether to write their files from mExtraInfo.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_INFO)) {
            mExtraInfo = intent.getStringExtra(EXTRA_INFO);
            Log.i("SystemInfoActivity", "extra : " + mExtraInfo);
        } else {
            mExtraInfo = "all";
        }
        Log.i(TAG, "extra : " + mExtraInfo + " -- " + intent.hasExtra(EXTRA_INFO));
        setContentView(R.layout.activity_system_info);
        rootLayout = (LinearLayout) findViewById(R.id.root_view);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        inflateSystemInfo(rootLayout);

        Button mButton = (Button) findViewById(R.id.exit_button);
        mButton.setTextSize(30);
        mButton.setText("Close");
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemInfoActivity.this.finish();
            }
        });
    }
    
    /**
     * Walks the label array once; for each entry it inflates a row, adds it to rootView, sets the
     * label, then fills or removes the row in the switch. Removing a row does not disturb the loop
     * because i indexes the label array, not rootView's children. Rows for product ID, PN, RAM and
     * eMMC are always removed, and the board number, IMEI and battery rows are removed on eposter,
     * wifi-only and battery-less devices respectively.
     */
    private void inflateSystemInfo(LinearLayout rootView) {
        for (int i = 0; i < systemInfoLabel.length; i++) {
            String label = systemInfoLabel[i];
            // Inflated with a null parent so the row is attached explicitly by addView on the next
            // line, which has to happen before any removeView in the switch.
            View view = LinearLayout.inflate(getBaseContext(), R.layout.info_layout, null);
            rootView.addView(view);
            TextView labelTextView = (TextView) view.findViewById(R.id.info_label);
            TextView detailTextView = (TextView) view.findViewById(R.id.info_detail);
            labelTextView.setText(label);
            switch (i) {
                case INDEX_MODEL:
                    String model = Build.MODEL;
                    detailTextView.setText(model);
                    break;

                case INDEX_OS_VERSION:
                    String version = Build.VERSION.RELEASE;
                    detailTextView.setText(version);
                    break;

                case INDEX_PRODUCR_VERSION:
                    String productVersion = TestUtils.getProductVersion();
                    detailTextView.setText(productVersion);
                    break;

                case INDEX_MBSN:
                    // board number
                    if (!TestUtils.isEposter()) {
                        String boardID = TestUtils.getBoardId();
                        detailTextView.setText(boardID);
                    } else {
                        rootView.removeView(view);
                    }
                    break;

                case INDEX_PRODUCT_ID:
                    rootView.removeView(view);
                    break;

                case INDEX_WIFI_MAC:
                    // The row's detail view is handed to AsyncGetMac together with this getText
                    // override, which produces the MAC text; execute() starts the lookup.
                    AsyncGetMac asyncGetWifiMac = new AsyncGetMac(detailTextView, "") {

                        @Override
                        public String getText() {
                            // wifi mac
                            String wifi_mac = TestUtils.getWifiMac(getBaseContext());
                            int i = 0;
                            // Retries while the address is null or empty, up to 1000 more reads
                            // with a 1.5 s pause each, so a device that never reports a Wi-Fi MAC
                            // keeps this lookup going for about 1500 s (25 minutes).
                            while (TextUtils.isEmpty(wifi_mac) && i < 1000) {
                                wifi_mac = TestUtils.getWifiMac(getBaseContext());
                                i++;
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Written only after the retries finish, so the file records the final
                            // outcome, with "Fail" when no address was obtained.
                            if (EXTRA_WIFI_MAC.equals(mExtraInfo)) {
                                Utils.writeToFile("CPUID:" + TestUtils.getCpuId() + "\nWifi Mac:"
                                        + (TextUtils.isEmpty(wifi_mac) ? "Fail" : wifi_mac), false,
                                        new File("/sdcard/wifi_mac.txt"));
                            }
                            return wifi_mac;

                        }
                    };
                    asyncGetWifiMac.execute();
                    break;

                case INDEX_BT_MAC :
                    AsyncGetMac asyncGetBtMac = new AsyncGetMac(detailTextView, "") {

                        @Override
                        public String getText() {
                            // bluetoot mac
                            String bt_mac = TestUtils.getBluetoothMac();
                            int i = 0;
                            // Unlike the Wi-Fi loop, only a null result is retried, at most three
                            // more times about 1.5 s apart; an empty string ends the loop at once
                            // and is recorded as "Fail" in the file.
                            while (bt_mac == null && i < 3) {
                                bt_mac = TestUtils.getBluetoothMac();
                                i++;
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (EXTRA_BT_MAC.equals(mExtraInfo)) {
                                Utils.writeToFile("CPUID:" + TestUtils.getCpuId() + "\nBT Mac:"
                                        + (TextUtils.isEmpty(bt_mac) ? "Fail" : bt_mac), false,
                                        new File(TestResult.RESULT_FOLDER + "/bt_mac.txt"));
                            }
                            return bt_mac;

                        }
                    };
                    asyncGetBtMac.execute();
                    break;

                case INDEX_ETH_MAC :
                    AsyncGetMac asyncGetEthMac = new AsyncGetMac(detailTextView, "", 1) {

                        @Override
                        public String getText() {
                            // ethernet mac
                            String eth_mac = null;
                            // An exception from getEthernetMac is caught and leaves eth_mac null,
                            // so a failing read is retried like a missing one, up to three more
                            // times, and null is returned if every attempt fails.
                            try {
                                eth_mac = TestUtils.getEthernetMac(getBaseContext());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            int i = 0;
                            while (eth_mac == null && i < 3) {
                                try {
                                    eth_mac = TestUtils.getEthernetMac(getBaseContext());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                i++;
                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            return eth_mac;

                        }
                    };
                    asyncGetEthMac.execute();
                    break;
                
                case INDEX_IMEI:
                    if (TestUtils.isWifiOnly(getBaseContext())) {
                        rootView.removeView(view);
                    } else {
                        String imei = TestUtils.getImei(getBaseContext());
                        // A non-blank IMEI is drawn as a barcode above its text; a blank one shows
                        // a message instead of an image.
                        if (Utils.isNotBlank(imei)) {
                            createTextImage(imei, detailTextView);
                        } else {
                            detailTextView.setText("counld not get IMEI");
                        }
                    }
                    break;
                case INDEX_PN: 
                    TestUtils.getPn();
                    rootView.removeView(view);
                    break;

                case INDEX_SN: {
                    String SN = Build.SERIAL;
                    // A blank serial leaves the detail text empty, but the tap handler below is
                    // attached either way.
                    if (Utils.isNotBlank(SN)) {
                        createTextImage(SN, detailTextView);
                    }

                    detailTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // mHits holds the uptimes of the last five taps, oldest first: each
                            // tap shifts the array left and stores the new time at the end. The
                            // second activity opens only when the oldest of those five is within
                            // 800 ms of now, i.e. five taps inside 800 ms; before five taps have
                            // happened the leading zero entries fail this test once uptime exceeds
                            // 800 ms.
                            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                            if (mHits[0] >= (SystemClock.uptimeMillis() - 800)) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClass(SystemInfoActivity.this, Info2DCodeActivity.class);
                                try {
                                    SystemInfoActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                    Log.e(TAG, "Unable to start activity " + intent.toString());
                                }
                            }
                        }
                    });
                    break;
                }

                case INDEX_RAM: {
                    // getTotalRam is multiplied by 1024 before formatting; the row is filled and
                    // then removed, so the value only reaches the file and the log, and only when
                    // the "ram" extra is set.
                    long ram = TestUtils.getTotalRam() * 1024L;
                    String formatRam = TestUtils.convertFileSize(ram);
                    detailTextView.setText(formatRam);
                    if (EXTRA_RAM.equals(mExtraInfo)) {
                        Utils.writeToFile("CPUID:" + TestUtils.getCpuId() + "\nRam:"
                                + Util.getRamCapacity(ram), false, new File(TestResult.RESULT_FOLDER
                                + "/ram.txt"));
                        Log.e("------------", formatRam);
                    }
                    rootView.removeView(view);
                    break;
                }

                case INDEX_EMMC: {
                    // As with RAM the row is removed after use; the file records the first element
                    // of getEMMC() passed through Util.getEmmcCapacity, not the string set on the
                    // view.
                    String emmc = TestUtils.getEMMCString();
                    detailTextView.setText(emmc);
                    if (EXTRA_EMMC.equals(mExtraInfo)) {
                        Utils.writeToFile("CPUID:" + TestUtils.getCpuId() + "\nEMMC:"
                                + Util.getEmmcCapacity(TestUtils.getEMMC()[0]), false,
                                new File(TestResult.RESULT_FOLDER + "/emmc.txt"));
                        Log.e("------------", emmc);
                    }
                    rootView.removeView(view);
                    break;
                }

                case INDEX_BATTERY: {
                    if (TestUtils.hasBattery()) {
                        String batteryString = TestUtils.getBatteryCapacity();
                        try {
                            // Example with the 45–60 range: "50" shows green "50%", "30" red "30%
                            // ↓", "75" red "75%   ↑". A non-numeric string throws
                            // NumberFormatException, which is caught, so it is shown unchanged in
                            // the default color.
                            if (Integer.parseInt(batteryString) >= mMinBatteryLevel
                                    && Integer.parseInt(batteryString) <= mMaxtBatteryLevel) {
                                detailTextView.setTextColor(0xff00ff00);
                                labelTextView.setTextColor(0xff00ff00);
                                batteryString += "%";
                            } else if (Integer.parseInt(batteryString) < mMinBatteryLevel) {
                                detailTextView.setTextColor(Color.RED);
                                labelTextView.setTextColor(Color.RED);
                                batteryString += "%  \u2193";
                            } else {
                                detailTextView.setTextColor(Color.RED);
                                labelTextView.setTextColor(Color.RED);
                                batteryString += "%   \u2191";
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        detailTextView.setText(batteryString);
                        break;
                    } else {
                        rootView.removeView(view);
                    }
                    // falls through to the mode row when there is no battery
                }
                
                case INDEX_MODE:
                    String mode;
                    if (!TestUtils.isProductionMode()) {
                        mode = "Factory Mode";
                    } else {
                        mode = "Production Mode";
                    }
                    detailTextView.setText(mode);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Shows text on the given view, with a barcode image above it when one can be built. Line
     * breaks are turned into <br> before the length is measured, and that length picks the barcode
     * width at a fixed height of 100: 20 or more characters give 700, 16–19 give 600, 11–15 give
     * 500, and 10 or fewer give 400; a 13-character serial, for example, gets 500.
     */
    private void createTextImage(String text, TextView textView) {
        if (text == null || textView == null) {
            return;
        }
        String infoTextString = text.trim().replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
        Log.d(SystemInfoActivity.class.getSimpleName(), "createTextImage: text =  " + infoTextString + " view = " + textView.toString());
        int barcodeWidth = 400;
        int barcodeHeigh = 100;
        int strlen = infoTextString.length();
        if (strlen >= 20) {
            barcodeWidth = 700;
        } else if (strlen > 15 && strlen < 20) {
            barcodeWidth = 600;
        } else if (strlen > 10 && strlen <= 15) {
            barcodeWidth = 500;
        } else {
            barcodeWidth = 400;
        }

        // When isBirch is true the barcode encodes the result of Utils.encryptionShift with
        // argument 3, while the text shown below it stays the unshifted string.
        String encryptionStr = (TestUtils.isBirch() ? Utils.encryptionShift(infoTextString, 3)
                : infoTextString);
        Bitmap barcodeBitmap = null;
        // Any exception from the barcode builder is caught and leaves barcodeBitmap null, which
        // falls back to showing the text alone.
        try {
            barcodeBitmap = BarcodeCreater.creatBarcode(getBaseContext(), encryptionStr,
                    barcodeWidth, barcodeHeigh, false);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (barcodeBitmap == null) {
            textView.setText(infoTextString);
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                    barcodeBitmap);
            // Bounds have to be set here because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, uses the drawable's existing bounds and
            // draws nothing when they are empty.
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getMinimumWidth(),
                    bitmapDrawable.getMinimumHeight());
            textView.setCompoundDrawables(null, bitmapDrawable, null, null);
            textView.setGravity(Gravity.CENTER);
            textView.setText(infoTextString);
        }

    }

    /**
     * Tap timestamps for the serial row's tap gesture; the array length sets how many taps are
     * needed.
     */
    long[] mHits = new long[5];

    /**
     * Encodes str as a 400x400 QR code and copies the module matrix into an ARGB bitmap row by
     * row, pixel (x, y) landing at index y * width + x.
     */
    public Bitmap create2DCode(String str) throws WriterException {
        // 生成二维矩阵,编码时指定大小
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 400, 400);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set modules become opaque black; every other pixel keeps the array's default
                    // 0, which is fully transparent in ARGB_8888.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
