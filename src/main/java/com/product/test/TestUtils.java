/*
 * Provides static helpers for a factory-test app: it identifies the running board from
 * Build.DEVICE, Build.MODEL and the SDK level, picks whichever storage, sysfs or config path
 * exists on that board, reads identifiers such as MAC addresses, serial, board id and battery
 * data, and builds the list of tests to run. Config lookups chain together: getXmlConfigFile and
 * getTestcasesConfigFile try the SD card, then two USB folders, then internal storage, and at each
 * location they try a model subfolder, then a model-prefixed name, then the plain name. The model
 * name in those paths is Build.MODEL, replaced for some boards, with the touch or non-touch
 * variant chosen by whether /proc/touch_state exists. getTestcases reads one category's entries
 * from the chosen XML, and getTestcaseMapping turns those entry names into ProductTest instances.
 * The only mutable state is the isN710 flag, which is rewritten on each isN710 call.
 */
package com.product.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;

import com.product.test.testcase.AutoTouchRalmetroTest;
import com.product.test.testcase.AutoTouchT7440nTest;
import com.product.test.testcase.AutoTouchTest;
import com.product.test.testcase.AutoTouchW1011aTest;
import com.product.test.testcase.AutotouchEdtAlogic;
import com.product.test.testcase.AutotouchTa630nTest;
import com.product.test.testcase.BackCameraTest;
import com.product.test.testcase.BackLightTest;
import com.product.test.testcase.BluetoothOpenCloseTest;
import com.product.test.testcase.BluetoothTest;
import com.product.test.testcase.BreathingLightAw9106bTest;
import com.product.test.testcase.BreathingLightCenterTest;
import com.product.test.testcase.BreathingLightTest;
import com.product.test.testcase.CameraRecordingActivity;
import com.product.test.testcase.CameraTakePictrueTest;
import com.product.test.testcase.CheckBluetoothMacTest;
import com.product.test.testcase.CheckEthernetMacTest;
import com.product.test.testcase.CheckHDCPKey;
import com.product.test.testcase.CheckSyncTime;
import com.product.test.testcase.CheckWifiMacTest;
import com.product.test.testcase.CompassFigureTest;
import com.product.test.testcase.CompassTest;
import com.product.test.testcase.CompassTestActivity;
import com.product.test.testcase.CoverTestActivity;
import com.product.test.testcase.DownloadUploadTest;
import com.product.test.testcase.EarphoneMicTest;
import com.product.test.testcase.EarphoneTest;
import com.product.test.testcase.EmmcTest;
import com.product.test.testcase.EthernetPingTest;
import com.product.test.testcase.FlashTest;
import com.product.test.testcase.FrontCameraOpenTest;
import com.product.test.testcase.FrontCameraTest;
import com.product.test.testcase.FrontCameraTestActivity;
import com.product.test.testcase.GPSTest;
import com.product.test.testcase.GSensorTest;
import com.product.test.testcase.GyroscopeSensorTest;
import com.product.test.testcase.HdmiInTest;
import com.product.test.testcase.HdmiTest;
import com.product.test.testcase.HeadsetRecordingTest;
import com.product.test.testcase.LedTest;
import com.product.test.testcase.LightSensorTest;
import com.product.test.testcase.LoudspeakerRecordingTest;
import com.product.test.testcase.LoudspeakerTest;
import com.product.test.testcase.MainCameraTest;
import com.product.test.testcase.MenuKeyTest;
import com.product.test.testcase.NfcReadCardTest;
import com.product.test.testcase.NfcTest;
import com.product.test.testcase.PenButtonTest;
import com.product.test.testcase.PenDrawLineTest;
import com.product.test.testcase.PowerKeyTest;
import com.product.test.testcase.ProductTest;
import com.product.test.testcase.RamTest;
import com.product.test.testcase.RecordingTest;
import com.product.test.testcase.RecoveryKeyTest;
import com.product.test.testcase.ResetKeyTest;
import com.product.test.testcase.SDCardTest;
import com.product.test.testcase.SPDIFOutTest;
import com.product.test.testcase.ScreenTest;
import com.product.test.testcase.SerialPortTest;
import com.product.test.testcase.SoundAnalysisTest;
import com.product.test.testcase.TouchEnableTest;
import com.product.test.testcase.TouchTest;
import com.product.test.testcase.UsbHostDetectTest;
import com.product.test.testcase.UsbHostTest;
import com.product.test.testcase.VibratorTest;
import com.product.test.testcase.VolumeKeyTest;
import com.product.test.testcase.WatchDogSetFailTest;
import com.product.test.testcase.WatchDogTest;
import com.product.test.testcase.WifiOpenCloseTest;
import com.product.test.testcase.WifiPingTest;
import com.product.test.testcase.WifiTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestUtils {

	/**
	 * Holds the result of the most recent isN710() call; nothing else writes it, so it stays false
	 * until that method has run once.
	 */
	private static boolean isN710 = false;

	/**
	 * File names searched for under the storage roots: the JSON name by getJsonConfigFile, and the
	 * two XML names by the model-aware lookups further down.
	 */
	public static final String CONFIG_FILE_NAME_JSON = "test_config.txt";
	public static final String CONFIG_FILE_NAME_XML = "test_config.xml";
	public static final String TEST_CASE_FILE_NAME = "testcase.xml";

	/**
	 * Candidate SD card roots. getSdcardPath tries SDCARD_PATH, then SDCARD_PATH_JB, then
	 * SDCARD_PATH_TPC70, and returns SDCARD_PATH_ALOGIC as the last resort without checking that
	 * it exists.
	 */
	public static final String SDCARD_PATH_TPC70 = "/storage/sdcard0/external_sdcard";
	public static final String SDCARD_PATH_JB = "/storage/sdcard1";
	public static final String SDCARD_PATH_ALOGIC = "/storage/external_storage/sdcard1";
	public static final String SDCARD_PATH = "/mnt/external_sd";

	/**
	 * Internal storage roots; getInternalStoregaPath prefers STORAGE_PATH and falls back to
	 * STORAGE_PATH_JB without an existence check.
	 */
	public static final String STORAGE_PATH_JB = "/storage/sdcard0"; // jelly bean
	public static final String STORAGE_PATH = "/mnt/sdcard";
	
	/**
	 * getGpsDataPath returns the first of these two paths that exists, or null.
	 */
	public static final String GPS_DATA_PATH_ = "data/gps/aiding";
	public static final String GPS_DATA_PATH_T40 = "/data/gnss/nvs";
	
	// for power led
	public final static String LED_POWER_PATH_IADEA = "/sys/class/leds/power/brightness";
	/**
	 * Brightness or state nodes for the power and status LEDs, one set per board family.
	 */
	public final static String LED_POWER_PATH_4K = "sys/class/leds/statuss";
	// for status led
	private final static String LED_STTAT_PATH_IADEA = "/sys/kernel/led_status/led";
	public final static String LED_STATUS_PATH_IADEA = "/sys/class/leds/status/brightness";
	public final static String LED_STTAT_PATH_4K = "sys/class/leds/power";
	
	
	/**
	 * USB drive roots. getUsbDrivePath checks them in its own fixed order, with an extra literal
	 * sda1 path between two of them, and returns null when none exists.
	 */
	public final static String USB_DRIVE_PATH = "/mnt/usbdrive";
	public final static String USB_DRIVE_PATH_KITKAT = "/storage/usbdrive";
	public final static String USB_DRIVER_PATH_ALOGIC = "/storage/external_storage/sda"; //for alogic board
	public final static String USB_DRIVER_PATH_RK = "/mnt/usb_storage"; //for rk board
	
	/**
	 * Property key and sysfs node for the rear camera type; getDreamtabCameraType reads only the
	 * node.
	 */
	public static final String DREAMTAB_CAMERA_TYPE_PROP_KEY = "persist.tegra.rear.cameraType";
	public static final String DREAMTAB_CAMERA_TYPE_PATH = "/sys/devices/platform/t8ev5/hm_camera_type";
	
	/**
	 * Same path that isHasTouch checks as a literal, so changing this constant does not change
	 * that check.
	 */
	public static final String RALMETRO_TOUCH_STATE_NODE = "/proc/touch_state";
	
	/** charging status path **/
	private static final String CHARGING_STATUS_FILE_PATH = "/sys/bus/i2c/drivers/bq27x00-battery/1-0055/charge_battery_state";
	/**
	 * getChargingStatusPath probes these three nodes in the order T4, then the second one, then
	 * CHARGING_STATUS_FILE_PATH. hasChargingContrl accepts any of the three, so it is true exactly
	 * when that method would return non-null.
	 */
	private static final String CHARGING_STATUS_FILE_PATH_T4 = "/sys/bus/i2c/drivers/bq2419x/0-006b/charge_battery_state";
	private static final String CHARGING_STATUS_FILE_PATH_NABIJR_ALOGIC = "/sys/class/power_supply/battery/chg_en";
	
	/** LED status flag **/
	private static final String LED_STATE_PATH = "/sys/devices/platform/tegra11-i2c.0/i2c-0/0-006b/charge_led_state";

	private static final String TAG = TestUtils.class.getSimpleName();
	/**
	 * All members except getLocalInetAddress and getMacAddress() are static, so an instance is
	 * needed only for those two methods.
	 */
	public TestUtils() {
		super();
	}

	/**
	 * Return current device's name
	 *
	 * @return
	 */
	public static String getDeviceName() {
		return Build.DEVICE;
	}

	/**
	 * Compares the device name exactly and case-sensitively, stores the answer in the static flag,
	 * then returns it.
	 */
	public static boolean isN710() {
		isN710 = "n710".equals(Build.DEVICE);
		return isN710;
	}

	/**
	 * One device name appears in both this method and gsensorTurnRight, split by SDK level: up to
	 * 16 it counts here, at exactly 17 it counts there, and above 17 it counts in neither. The
	 * remaining entries are plain OR-ed board checks.
	 */
	public static boolean  gsensorTurnLeft() {
		return "n710".equals(Build.DEVICE)
				|| ("qc750".equals(Build.DEVICE) && Build.VERSION.SDK_INT <=16) || "wikipad".equals(Build.DEVICE)
				|| isBirch()
				|| isTp770()
				|| isT7440n()
				|| isDreamtab()
				|| isKziPad()
				|| isDmtab8ia();
	}

	/**
	 * The device matched by isMM3202 is also matched by isMM3201, which is harmless inside an OR.
	 * isCybook also covers the device that isTw800 checks.
	 */
	public static boolean  gsensorTurnRight() {
		return isCybook()
				 ||  ("qc750".equals(Build.DEVICE) && Build.VERSION.SDK_INT == 17)
				 || isMM3201() || isMM3202()
				 || isYbmk01()
				 || isKE750();
	}

	public static boolean isMM3202() {
		return "mm3202".equals(Build.DEVICE);
	}

	/**
	 * Case-insensitive, unlike most checks here, so an upper-case device name also matches.
	 */
	public static boolean isT7440n() {
		return "t7440n".equalsIgnoreCase(Build.DEVICE);
	}

	public static boolean isN750() {
		return "n750".equals(Build.DEVICE);
	}

	public static boolean isItq701() {
		return "itq701".equals(Build.DEVICE);
	}

	/**
	 * Matches on Build.MODEL rather than Build.DEVICE, and case-sensitively.
	 */
	public static boolean isYbmk01() {
		return "YBMK01".equals(Build.MODEL);
	}

	public static boolean isKziPad() {
		return "kizipad".equals(Build.DEVICE);
	}

	public static boolean isTw800() {
		return "tw800".equalsIgnoreCase(Build.DEVICE);
	}

	public static boolean isDreamtab() {
		return "t8400n".equals(Build.DEVICE);
	}

	public static boolean isKE750() {
		return "ke750".equals(Build.DEVICE);
	}

	public static boolean isCybook() {
		// True for its own device name or for any device that isTw800 accepts, which is compared
		// ignoring case.
		return "cybtt10_bk".equals(Build.DEVICE) || isTw800();
	}

	public static boolean isTp770() {
		return (Build.DEVICE.equals("g22ref"));
	}

	public static boolean isNs14t004() {
		return (Build.DEVICE.equals("ns_14t004"));
	}

	public static boolean isWikiPad() {
		return (Build.DEVICE.equals("wikipad"));
	}

	public static boolean isBirch() {
		return "birch".equals(Build.DEVICE);
	}

	public static boolean isNabiJunior() {
		return "junior".equals(Build.DEVICE);
	}

	public static boolean isNabiJuniorAlogic() {
		// True if either the device name or the model string matches, so a board that sets only
		// one of them is still detected.
		return "k06_NabiJR".equals(Build.DEVICE)
				|| "NABIJR-NV5A".equals(Build.MODEL);
	}

	public static boolean isNS15at10(){
		// Lower-cases MODEL and DEVICE with the default locale before comparing, so an upper-case
		// model string still matches.
		return "ns-15at10".equals(Build.MODEL.toLowerCase())
				|| "ta120".equals(Build.DEVICE
				.toLowerCase());
	}

	public static boolean isW1011a() {
		return "w1011a".equals(Build.DEVICE);
	}

	public static boolean isMM3201() {
		// Also true for the device isMM3202 checks, so callers testing isMM3201 cover both
		// devices.
		return "mm3201".equals(Build.DEVICE) || "mm3202".equals(Build.DEVICE);
	}
	
	public static boolean isYbmt01() {
		// Either DEVICE or MODEL may match, both compared ignoring case.
		return "ybmt01".equalsIgnoreCase(Build.DEVICE) || "ybmt01".equalsIgnoreCase(Build.MODEL);
	}

	public static boolean isTa630n() {
		// Two different device names map to the same board family here.
		return "ta630n".equals(Build.DEVICE) || "terra10".equals(Build.DEVICE);
	}
	public static boolean isMt799() {
		return "mt799".equals(Build.DEVICE);
	}
	public  static  boolean isQc750_42(){
		// Same condition as the SDK-17 branch in gsensorTurnRight.
		return "qc750".equals(Build.DEVICE) && Build.VERSION.SDK_INT == 17;
	}
	public static boolean isDmtab8ia() {
		return "DMTAB-NV8IA".equals(Build.MODEL);
	}

	public static boolean isTb610n() {
		// MODEL and DEVICE are compared ignoring case, but the startsWith test is case-sensitive;
		// it covers device names with a suffix after the prefix, e.g. the prefix followed by
		// "_v2".
		return  "tb610n".equalsIgnoreCase(Build.MODEL)
				|| "tb610n".equalsIgnoreCase(Build.DEVICE)
				|| Build.DEVICE.startsWith("tb610n");
	}

	/**
	 * this is a hack solution to distinguish board
	 * @return
	 */
	public static boolean isIadea() {
		// Lower-cases DEVICE and MODEL and accepts the prefix spelled with an underscore or a
		// hyphen, so four spellings are covered.
		return Build.DEVICE.toLowerCase().startsWith("xds_10")
				|| Build.DEVICE.toLowerCase().startsWith("xds-10")
				|| Build.MODEL.toLowerCase().startsWith("xds_10")
				|| Build.MODEL.toLowerCase().startsWith("xds-10");
	}

    /**
     * this is a hack solution to distinguish board e.g. TD-10TR10E
     * @return
     */
	public static boolean isQbic() {
		// The device prefix is compared case-sensitively; MODEL is upper-cased with the default
		// locale, so either model prefix matches regardless of its case in the build.
		return Build.DEVICE.startsWith("rpa182")
				|| Build.MODEL.toUpperCase(Locale.getDefault()).startsWith("TD-10")
                || Build.MODEL.toUpperCase(Locale.getDefault()).startsWith("D-10");
    }
	
	public static boolean isEposter() {
		// The device prefix or an upper-cased model prefix is enough to match.
		return Build.DEVICE.startsWith("rpa184")
				|| Build.MODEL.toUpperCase(Locale.getDefault()).startsWith("10BDL");
	}

	public static boolean isRa0181() {
		return "ra0181".equals(Build.DEVICE) || "FHD-100".equals(Build.MODEL);
	}
	public static boolean is4Kserial() {
		// Accepts one device name or any of three exact model strings.
		return "4Kserial".equals(Build.DEVICE) || "BXP-300".equals(Build.MODEL)
				|| "BXP-301".equals(Build.MODEL) || "BXP-202".equals(Build.MODEL);
	}

	public static boolean isHideGsensorCal() {
		// OR of seven board checks; true if any one of them matches.
		return isNs14t004() || isTp770() || isWikiPad() || isW1011a()
				|| isTa630n() || isT7440n() || isTb610n();
	}

	public final static boolean hasEthernet() {
		// The first condition is also covered by isIadea, which tests the same prefix after
		// lower-casing.
		return Build.DEVICE.startsWith("xds_10")
				|| isIadea() || isRa0181()
				|| isQbic() || is4Kserial() || isEposter();
	}

	public static boolean isShowCopyFile() {
		// Tests two of the device names with literals rather than through isMM3201, then adds four
		// board checks.
		return "mm3201".equals(Build.DEVICE) || "mm3202".equals(Build.DEVICE) || isItq701() || isYbmk01() || isKziPad() || isYbmt01();
	}

	/**
	 * Return test result's save path
	 * @return
	 */
	public static  String getResultPath() {
		// The result folder sits under the internal storage root. For one board the method returns
		// an empty string before touching the disk, so callers must accept "" as a result.
		File temp = new File(getInternalStoregaPath(), "ProductTestResult");
		if(isEposter()){
			return  "";
		}
		// mkdir creates only the last path level and its boolean result is ignored, so if creation
		// fails the returned path still names a folder that does not exist.
		if (!temp.exists()) {// If if does not exists,then create it.
			temp.mkdir();
		}
		return temp.getAbsolutePath();
	}

	public static JSONObject readConfig() throws Resources.NotFoundException,
			IOException, JSONException {
		// getJsonConfigFile returns a File even when no config exists, so a missing or malformed
		// file shows up here as an exception from the read or from the JSON parse, thrown to the
		// caller.
		File file = TestUtils.getJsonConfigFile();
		String in = Utils.readFromFile(file);
		return new JSONObject(in);
	}

	public static String getChargingStatusPath() {
		// Returns the first existing charging node in a fixed order, or logs and returns null when
		// none exists, so callers must null-check the result.
		File file = new File(CHARGING_STATUS_FILE_PATH_T4);
		if (file.exists()) {
			return CHARGING_STATUS_FILE_PATH_T4;
		}
		//for alogic board
		file = new File(CHARGING_STATUS_FILE_PATH_NABIJR_ALOGIC);
		if(file.exists()){
			return CHARGING_STATUS_FILE_PATH_NABIJR_ALOGIC;
		}
		file = new File(CHARGING_STATUS_FILE_PATH);
		if (file.exists()) {
			return CHARGING_STATUS_FILE_PATH;
		}
		Log.e(TAG, "charging status path not exit!");
		return null;
	}

	public static String getChargingStatusFlag(boolean charging){
		// The flag string depends only on the board check, e.g. charging=true gives "20" on the
		// two listed boards and "1" on every other board.
		if(isNabiJuniorAlogic() || isNS15at10()){
			//for alogic board
			return charging ? "20" : "21";
		}else{
			return charging ? "1" : "0";
		}
	}
	
	public static String getGpsDataPath(){
		File temp = new File(TestUtils.GPS_DATA_PATH_);
		if(temp.exists()){
			return TestUtils.GPS_DATA_PATH_;
		}
		temp = new File(TestUtils.GPS_DATA_PATH_T40);
		if(temp.exists()){
			return TestUtils.GPS_DATA_PATH_T40;
		}
		Log.e(TAG, "Gps data path not exit!");
		return null;
	}

	public static String getSdcardPath() {
		// Each fallback is taken only when the previous path is missing. The last candidate is
		// returned unchecked, so on a device with none of these roots the result names a directory
		// that does not exist, and config lookups built on it find no file.
		String path;
		path = SDCARD_PATH;
		if (!new File(path).exists()) {
			// For -JBn
			path = SDCARD_PATH_JB;
			if(!new File(path).exists()) {
				//For TPC70
				path = SDCARD_PATH_TPC70;
				if(!new File(path).exists()) {
					//For alogic
					path = SDCARD_PATH_ALOGIC;
				}
			}
		}
		return path;
	}

	public static String getInternalStoregaPath(){
		// Two candidates only; the second is returned even if it does not exist.
		String path;
		path = STORAGE_PATH;
		if(!new File(path).exists()) {
			path = STORAGE_PATH_JB;
		}
		return path;
	}
	
	public static String getUsbDrivePath() {
		// Returns the first existing USB root in the order written, or null. The config lookups
		// append a folder name to this result by string concatenation.
		if (new File(USB_DRIVE_PATH_KITKAT).exists())
			return USB_DRIVE_PATH_KITKAT;
		if (new File(USB_DRIVER_PATH_ALOGIC).exists()) {
			return USB_DRIVER_PATH_ALOGIC;
		}
		if (new File("/storage/external_storage/sda1").exists()) {
			return "/storage/external_storage/sda1";
		}
		if (new File(USB_DRIVE_PATH).exists()) {
			return USB_DRIVE_PATH;
		}
		if (new File(USB_DRIVER_PATH_RK).exists()) // rockchip board
		{
			return USB_DRIVER_PATH_RK;
		}
        return null;
	}

	public static File getJsonConfigFile() {
		// For the JSON file, internal storage takes priority over the SD card, the reverse of the
		// XML lookups. When neither copy exists, the SD-card File is still returned after both
		// logs.
		String path = getSdcardPath() + File.separator + CONFIG_FILE_NAME_JSON;
		String pathInternal = getInternalStoregaPath() + File.separator
				+ CONFIG_FILE_NAME_JSON;

		File file = new File(pathInternal);
		if(!file.exists()) {
			Log.e(TAG, "not config file found in intenal storage, change to sdcard");
			file = new File(path);
		}
		if(!file.exists()){
			Log.e(TAG, "not found config in sdcard storage ");
		}
		return file;
	}

	public static File getXmlConfigFile() throws FileNotFoundException{
		// Searches the SD card, then USB_DISK1, then USB_DISK2, then internal storage. A candidate
		// counts only if it exists and is non-empty, so a zero-byte file is skipped. Null is
		// returned only when all four candidates fail. Each USB helper is called up to three
		// times, repeating its filesystem probes.
		File file = getTestConfigFromSdcard(CONFIG_FILE_NAME_XML);
		if(file.exists() && file.length()>0){
			Log.i(TAG, "Found config file "+file.getAbsolutePath()+" in sdcard storage");
		} else {
			if(getTestConfigFromUSB1(CONFIG_FILE_NAME_XML).exists() && getTestConfigFromUSB1(CONFIG_FILE_NAME_XML).length()>0){
				file = getTestConfigFromUSB1(CONFIG_FILE_NAME_XML);
			}//for usb disk2
			else if(getTestConfigFromUSB2(CONFIG_FILE_NAME_XML).exists() && getTestConfigFromUSB2(CONFIG_FILE_NAME_XML).length()>0){
				file = getTestConfigFromUSB2(CONFIG_FILE_NAME_XML);
			}
			else {
				file = getTestConfigFromInternal(CONFIG_FILE_NAME_XML);
				if(file.exists() && file.length()>0){
					Log.i(TAG, "Found config file "+file.getAbsolutePath()+" in internal storage");
				} else {
					file = null;
					Log.i(TAG, "Not Found config file !");
				}
			}
		}
		return file;
	}

	public static File getTestcasesConfigFile() throws FileNotFoundException{
		// Same four-location search as getXmlConfigFile, but for the testcase file name, with an
		// extra LOG line when the SD-card copy is chosen.
		File config = getTestConfigFromSdcard(TEST_CASE_FILE_NAME);
		if(config.exists() && config.length()>0){
			Log.i(TAG, "Found config file "+config.getAbsolutePath()+" in sdcard storage");
			LOG.e(TAG + "==============================","config = "+config);
		} else {
			if(getTestConfigFromUSB1(TEST_CASE_FILE_NAME).exists() && getTestConfigFromUSB1(TEST_CASE_FILE_NAME).length()>0){
				config = getTestConfigFromUSB1(TEST_CASE_FILE_NAME);
			}//for usb disk2
			else if(getTestConfigFromUSB2(TEST_CASE_FILE_NAME).exists() && getTestConfigFromUSB2(TEST_CASE_FILE_NAME).length()>0){
				config = getTestConfigFromUSB2(TEST_CASE_FILE_NAME);
			}
			else {
				config = getTestConfigFromInternal(TEST_CASE_FILE_NAME);
				if(config.exists() && config.length()>0){
					Log.i(TAG, "Found config file "+config.getAbsolutePath()+" in internal storage");
				} else {
					config = null;
					Log.i(TAG, "Not Found config file !");
				}
			}
		}
		return config;
	}

	public static String getProductVersion() {
		// Starts from the product-version property and falls back to the build display id when
		// that reads "unknown". One board family then replaces the value with a different
		// property. Another appends "#" and a date property, e.g. version "V1" with the date
		// property unset gives "V1#unknown".
		String productVersion = SystemProperties.get("ro.kh.product.version","unknown");
		if("unknown".equals(productVersion)){
			productVersion = SystemProperties.get("ro.build.display.id",null);
		}
		//for alogic version
		if (isNabiJuniorAlogic()){
			productVersion = SystemProperties.get("ro.product.version", null);
		}
		if(isNS15at10()){
			String sum = SystemProperties.get("ro.sum.date","unknown");
			productVersion = productVersion+"#"+sum;
		}
		return productVersion;
	}
	
	public static String getProductId() {
		// Passes null as the default, so an unset property yields null.
		return SystemProperties.get("ro.keenhi.productid", null);
	}

	public static String getPn() {
		return SystemProperties.get("ro.keenhi.pn", null);
	}
	
	public static String getBoardId() {
		// Tries three sources in order: the first board-id property, then ro.boardid, then a proc
		// node. The first fallback tests isEmpty and the second tests isBlank, so a
		// whitespace-only value from ro.boardid still triggers the node read.
		String boardId = SystemProperties.get("ro.keenhi.boardid", null);
		if(TextUtils.isEmpty(boardId)){
			boardId = SystemProperties.get("ro.boardid", null);
		}
		if(StringUtils.isBlank(boardId)) {
			try {
				// Read errors are printed and leave boardId unchanged, so the method can still
				// return null.
				boardId = Utils.readFromFile("/proc/iadea/board_id");
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Upper-cases with the default locale, e.g. "ab12" becomes "AB12"; null stays null.
		return boardId == null ? null : boardId.toUpperCase();
	}

	public static String getCpuId() {
		return SystemProperties.get("ro.cpuid", null);
	}

	public static String getSerialNumber() {
		// Upper-cases Build.SERIAL with the default locale.
		return Build.SERIAL.toUpperCase();
	}

	public static String getWifiMac(Context context) {
		// If Wi-Fi is off, requests enabling and polls once a second up to ten times, so the call
		// can block about ten seconds. Wi-Fi is left enabled afterwards. Any exception is printed,
		// and an empty or missing address becomes "" rather than null.
		String wifiAddr = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			boolean wifiEnable = wifiManager.isWifiEnabled();
			int checkTimes = 0;
			while (!wifiEnable && checkTimes < 10) {
				wifiManager.setWifiEnabled(true);
				Thread.sleep(1000);
				wifiEnable = wifiManager.isWifiEnabled();
				checkTimes++;
			}
			WifiInfo wifiInfo = wifiManager
					.getConnectionInfo();
			wifiAddr = wifiInfo == null ? null : wifiInfo.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(wifiAddr)) {
			wifiAddr = wifiAddr.toUpperCase();
		} else {
			wifiAddr = "";
		}

		return wifiAddr;
	}

	public static String getBluetoothMac() {
		// Same polling pattern with 500 ms steps, so it can block about five seconds. The address
		// is read only if the adapter ended up enabled. On a device without Bluetooth,
		// getDefaultAdapter returns null, the exception is caught, and the result is "".
		String btAddr = null;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			boolean isEnable = adapter.isEnabled();
			int checkTimes = 0;
			while (!isEnable && checkTimes < 10) {
				adapter.enable();
				Thread.sleep(500);
				isEnable = adapter.isEnabled();
				checkTimes++;
			}
			btAddr = !adapter.isEnabled() ? null
					: adapter.getAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(btAddr)) {
			btAddr = btAddr.toUpperCase();
		} else {
			btAddr = "";
		}

		return btAddr;
	}

	public static String getEthernetMac(Context context) throws Resources.NotFoundException, IOException {
		// Polls the ethernet_on secure setting and calls setEthernetEnabled each round, for up to
		// ten Utils.sleep(1000) steps. Reflection and instantiation exceptions are printed and the
		// loop continues. The MAC address is then the first line of the eth0 address node, not
		// upper-cased here, with "" returned on any read failure.
		String addr = "";
		boolean isEnabled = isEthernetEnabled(context.getContentResolver());
		int checkTimes = 0;
		while (!isEnabled && checkTimes < 10) {
			try {
				setEthernetEnabled(context,true);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			Utils.sleep(1000);
			isEnabled = isEthernetEnabled(context.getContentResolver());
			checkTimes++;
		}
		BufferedReader bufferedReader = null;
		// read the MAC address exposed by the eth0 interface
		try {
			bufferedReader = new BufferedReader(new FileReader("sys/class/net/eth0/address"));
			addr = bufferedReader.readLine();
		}catch (Exception e){
			addr = "";
			Log.e(TAG,"open sys/class/net/eth0/address failed : " + e);
		}finally {
			// The reader is closed in finally so it is released whether readLine succeeded or
			// threw.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e(TAG, "close sys/class/net/eth0/address failed : " + e);
				}
			}
		}
		return addr;
	}

    public static boolean setEthernetEnabled(Context context, boolean enabled) throws IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, InstantiationException {
		// From SDK 21 the call goes through android.net.EthernetManager, and the method reports
		// true without checking any result. Below 21, the older android.net.ethernet manager's own
		// return value is passed back.
		boolean isEnabled = false;
		// android 5.0
		if(Build.VERSION.SDK_INT >= 21){
			EthernetManager ethMan=(EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);
			ethMan.setEthernetEnabled(enabled);
			isEnabled = true;
		}else {
			android.net.ethernet.EthernetManager manager = (android.net.ethernet.EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);
			isEnabled = manager.setEthernetEnabled(enabled);
		}

		return isEnabled;
	}

	public static boolean isEthernetEnabled(ContentResolver contentResolver) {
		// Reads the ethernet_on secure setting with default 1, so a device that never wrote the
		// setting counts as enabled and getEthernetMac skips the enabling loop.
		return Settings.Secure.getInt(contentResolver, "ethernet_on",1) == 1;
	}

	public static boolean isValidIpAddress(String value) {
		int start = 0;
		int end = value.indexOf('.');
		int numBlocks = 0;
		while (start < value.length()) {
			if (-1 == end) {
				end = value.length();
			}
			try {
				int block = Integer.parseInt(value.substring(start, end));
				if ((block > 255) || (block < 0)) {
					Log.w(TAG, "isValidIpAddress() : invalid 'block', block = " + block);
					return false;
				}
			} catch (NumberFormatException e) {
				Log.w(TAG, "isValidIpAddress() : e = " + e);
				return false;
			}
			numBlocks++;

			// The next block starts just past the dot. With a trailing dot, as in "1.2.3.4.",
			// start reaches the string length and the loop ends after four blocks, so that input
			// still returns true. A null value throws before the loop.
			start = end + 1;
			end = value.indexOf('.', start);
		}
		return numBlocks == 4;
	}

	protected InetAddress getLocalInetAddress() {
		// Scans interfaces in enumeration order and returns the first address that is not loopback
		// and whose text has no colon, which rules out IPv6. The inner loop sets each rejected
		// address back to null, so a fully scanned interface leaves ip null and the outer loop
		// moves on. Returns null when nothing qualifies or on SocketException.
		InetAddress ip = null;
		try {
			Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
			while (en_netInterface.hasMoreElements()) {
				NetworkInterface ni = en_netInterface.nextElement();
				Enumeration<InetAddress> en_ip = ni.getInetAddresses();
				while (en_ip.hasMoreElements()) {
					ip = en_ip.nextElement();
					if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) break;
					else ip = null;
				}
				if (ip != null) {
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ip;
	}

	protected String getMacAddress() {
		// Looks up the interface that owns getLocalInetAddress's result and formats its hardware
		// address as hyphen-separated hex in upper case, e.g. bytes 0x0A and 0xFF give "0A-FF".
		// Any failure, including no qualifying IP, is printed and returns null.
		String strMacAddr = null;
		try {
			// get the ip address
			InetAddress ip = getLocalInetAddress();

			byte[] b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				if (i != 0) {
					buffer.append('-');
				}
				// switch the byte to hex form
				String str = Integer.toHexString(b[i] & 0xFF);
				buffer.append(str.length() == 1 ? 0 + str : str);
			}
			strMacAddr = buffer.toString().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMacAddr;
	}

	public static String getBatteryCapacity() {
		// Prefers the first capacity node and falls back to the generic battery node without
		// checking it. "0" remains only if the read throws; otherwise whatever the read returned
		// is passed back.
		String capacity = "0";
		File battery = new File("/sys/class/power_supply/rk-bat/capacity");
		if(!battery.exists()){
			battery = new File("/sys/class/power_supply/battery/capacity");
		}
		try {
			capacity = Utils.readFromFile(battery);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return capacity;
	}

	// get battery temperature from file /sys/class/power_supply/battery/temp
	public static String getBattreyTemp(){
		// Returns null when the read fails.
		String temp = null;
		try {
			temp = Utils.readFromFile(new File("/sys/class/power_supply/battery/temp"));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public static boolean isProductionMode(){
		// True if the production-mode property is set or a producttool.flag file exists on either
		// storage root. The property is checked first, so the file probes are skipped when it is
		// set.
		return SystemProperties.getBoolean("sys.kh.production_mode", false)
				|| new File(getSdcardPath(),"producttool.flag").exists()
				|| new File(getInternalStoregaPath(),"producttool.flag").exists();
	}

	/**
	 * check if the device is in wifi only mode.
	 * @param context
	 * @return
	 */
	public static boolean isWifiOnly(Context context) {
		// Reports Wi-Fi only whenever mobile networks are not supported, without checking that
		// Wi-Fi itself is present.
		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isMobileSupport = cm
				.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
		return !isMobileSupport;
	}
	
	/**
	 * get device IMEI
	 * @param context
	 *
	 * @return
	 */
	public static String getImei(Context context) {
		// Requires the phone-state permission, and getDeviceId can return null on a device without
		// telephony.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Collect device information: ids, versions, MAC addresses, battery capacity and serial number.
	 *
	 * @param context
	 *
	 *
	 * @return
	 */
	public static HashMap<String, String> getSystemInfo(Context context) {
		// Fills fixed keys one by one. The MAC readers may switch radios on and poll, so the whole
		// call can block for about fifteen seconds plus ten Ethernet polling rounds. Values may be
		// null, e.g. board_id when no source has one, and HashMap stores null values as given.
		HashMap<String, String> infoMap = new HashMap<String, String>();

		// get the board id
		String boardId = TestUtils.getBoardId();
		infoMap.put("board_id", boardId);

		// Same property read as getProductId, done inline.
		String productId = SystemProperties.get("ro.keenhi.productid", null);
		infoMap.put("product_id", productId);

		// get the bootloader
		String bootLoaderVersion = SystemProperties.get("ro.bootloader", null);
		infoMap.put("bootloader_version", bootLoaderVersion);

		String wifiMac = TestUtils.getWifiMac(context);
		if (wifiMac != null)
			wifiMac = wifiMac.toUpperCase();
		infoMap.put("wifi_mac", wifiMac);

		String blueToothMac = TestUtils.getBluetoothMac();
		if (blueToothMac != null)
			blueToothMac = blueToothMac.toUpperCase();
		infoMap.put("bluetooth_mac", blueToothMac);

		String ethernet_mac = null;
		try {
			// getEthernetMac returns "" rather than null on read failure, so this key is empty
			// rather than null in that case.
			ethernet_mac = TestUtils.getEthernetMac(context);
			if (ethernet_mac != null)
				ethernet_mac = ethernet_mac.toUpperCase();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(ethernet_mac))
			ethernet_mac.toUpperCase(Locale.getDefault());
		infoMap.put("ethernet_mac", ethernet_mac);

		String host = TestUtils.getProductVersion();
		infoMap.put("product_version", host);

		String batteryCapacity = TestUtils.getBatteryCapacity();
		infoMap.put("battery_capacity", batteryCapacity);


		String productionName = null;
		// One board reports its part-number property as the production name; all others report
		// Build.DEVICE.
		if(isBirch()){
			productionName = SystemProperties.get("ro.keenhi.pn", null);
		}else{
		   productionName =   Build.DEVICE;
		}
		infoMap.put("production_name", productionName);

		// Stored exactly as the platform reports it, not upper-cased as getSerialNumber does.
		String customerSn = Build.SERIAL;
		infoMap.put("serial_number", customerSn);

		return infoMap;
	}

	@SuppressLint("NewApi")
	public static long getMemory(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo= new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		return  memInfo.totalMem;
	}

	public static long getTotalRam()
	{
		String path = "/proc/meminfo";//ram
		long totalRam = 0;
		BufferedReader bufferedReader = null;


		try
		{
			FileReader fileReader = new FileReader(path);
			bufferedReader = new BufferedReader( fileReader, 8192 );
			String firstLine = null;
			do {
				if((firstLine = bufferedReader.readLine()) == null) {
					return 0;
				}
				Log.i("RamTestActivity",firstLine);
			} while(!firstLine.startsWith("MemTotal"));
			String[] bytes = firstLine.split( ":" );
			String[] byteTotal = bytes[1].split("k");

			String ram = byteTotal[0];
			totalRam = Long.valueOf(ram.trim());

		} catch (IOException e)
		{
		} catch (Exception ex)
		{
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
		return totalRam;
	}

	/**
	 * 获取屏幕分辨率
	 *
	 * @param context
	 * @return 0 宽 1 高
	 */
	public static int[] getDisplayScreenResolution(Activity context)
	{
		int screen_w = 0;
		int screen_h = 0;
		int[] resolution = new int[2];
		int ver = Build.VERSION.SDK_INT;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = context.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		screen_w = dm.widthPixels;
		if (ver < 13)
		{
			screen_h = dm.heightPixels;
		}
		else if (ver == 13)
		{
			try
			{
				// A missing method or failed reflective call is printed and leaves the height at
				// 0.
				Method mt = display.getClass().getMethod("getRealHeight");
				screen_h = (Integer) mt.invoke(display);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (ver > 13 && ver < 17)
		{
			try
			{
				Method mt = display.getClass().getMethod("getRawHeight");
				screen_h = (Integer) mt.invoke(display);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (ver >= 17)
		{
			try
			{
				Method mt = display.getClass().getMethod("getHeight");
				screen_h = (Integer) mt.invoke(display);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		resolution[0] = screen_w;
		resolution[1] = screen_h;
		return resolution;
	}

	public static boolean hasChargingContrl() {
		// Any of the three charging nodes is enough, so this is true exactly when
		// getChargingStatusPath would return a path.
		File bat = new File(CHARGING_STATUS_FILE_PATH);
		boolean isC_Control  = bat.exists() || new File(CHARGING_STATUS_FILE_PATH_NABIJR_ALOGIC).exists()
				|| new File(CHARGING_STATUS_FILE_PATH_T4).exists();
		
		return isC_Control;
	}


	public static String getLedStatePath() {
		// Five board families use the kernel LED status node. Every other board gets the fixed
		// charge-LED path, which is returned whether or not it exists.
		if(isIadea() || isQbic() || isRa0181() || is4Kserial() || isEposter()){
			return LED_STTAT_PATH_IADEA;	
		}else{
			return LED_STATE_PATH; 
		}
	}

	/**
	 * Picks the largest binary unit not above the size, then prints the whole units plus two
	 * digits of the remainder, truncated rather than rounded. E.g. 1,100,000 bytes selects MB:
	 * 1,100,000 / 1,048,576 = 1 with remainder 51,424, and 100 * 51,424 / 1,048,576 = 4, padded to
	 * "04", giving "1.04 MB". 500 gives "500 Bytes", and negative sizes also take the Bytes
	 * branch.
	 */
	public static String convertFileSize(long filesize) {
		String strUnit = "Bytes";
		String strAfterComma = "";
		int intDivisor = 1;
		if (filesize >= 1024 * 1024 * 1024) {
			strUnit = "GB";
			intDivisor = 1024 * 1024 * 1024;
		} else if (filesize >= 1024 * 1024) {
			strUnit = "MB";
			intDivisor = 1024 * 1024;
		} else if (filesize >= 1024) {
			strUnit = "KB";
			intDivisor = 1024;
		}

		if (intDivisor == 1)
			return filesize + " " + strUnit;
		// The remainder is below the divisor, at most 2^30, so multiplying it by 100 fits easily
		// in a long.
		strAfterComma = ""
				+ (100 * (filesize % intDivisor) / intDivisor);
		if (strAfterComma.equals(""))
			strAfterComma = ".00";
		// keep two decimal places, e.g. "1.05" instead of "1.5"
		if (strAfterComma.length() == 1)
			strAfterComma = "0" + strAfterComma;

		return (filesize / intDivisor) + "."
				+ strAfterComma + " " + strUnit;
	}
	
	/**
	 * E.g. a total of 8,000,000,000 bytes gives "7.45 GB ( 8,000,000,000 bytes )". The grouping
	 * separator follows the default locale.
	 */
	public static String getEMMCString() {
		long[] rom = getEMMC();
		String size = convertFileSize(rom[0]);
		DecimalFormat df = new DecimalFormat("###,###,###,###,###");
		String bytes = df.format(rom[0]);
		return size + " ( " + bytes + " bytes )";
	}

	/**
	 * Index 0 is the data partition's total size and index 1 the space available to apps, both in
	 * bytes. The int block values are widened to long before multiplying, so large partitions do
	 * not overflow.
	 */
	public static long[] getEMMC(){ 
		long[] romInfo = new long[2]; 

		romInfo[0] = getTotalInternalMemorySize();

		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long availableBlocks = stat.getAvailableBlocks(); 
		romInfo[1] = blockSize * availableBlocks; 

		return romInfo; 
	} 

	/**
	 * Total blocks times block size, e.g. 2,000,000 blocks of 4096 bytes gives 8,192,000,000.
	 */
	public static long getTotalInternalMemorySize(){ 
		File path = Environment.getDataDirectory(); 
		StatFs stat = new StatFs(path.getPath()); 
		long blockSize = stat.getBlockSize(); 
		long totalBlocks = stat.getBlockCount(); 
		return totalBlocks * blockSize; 
	}

	/**
	 * Returns null when the node is missing or the read fails, one sensor name each for the
	 * contents "1" and "2", and "unknown" for anything else. The comparison is exact, with no
	 * trimming done here.
	 */
	public static String getDreamtabCameraType() {
		// from /sys/devices/platform/t8ev5/hm_camera_type
		File file = new File(DREAMTAB_CAMERA_TYPE_PATH);
		if (!file.exists()) {
			return null;
		}
		try {
			String type = Utils.readFromFile(file);
			if ("1".equals(type)) {
				return "t8ev5";
			} else if ("2".equals(type)) {
				return "mt9p111";
			}
			return "unknown";
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return null;
	}

    /**
     * Dispatches on the exact lower-case type string. Any other type, or an Ethernet read error,
     * gives null, while the Wi-Fi and Bluetooth paths give "" instead of null on failure.
     */
    public static String getMacAddress(Context context, String type) {
       String resultString = null;
       if ("wifi".equals(type)) {
           resultString = getWifiMac(context);
       } else if ("bluetooth".equals(type)) {
           resultString = getBluetoothMac();
       } else if ("ethernet".equals(type)) {
           try {
			resultString = getEthernetMac(context);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
       }

       return resultString;
    }


	/**
	 * user testconfig from sdcard
	 * 1. if test_config.xml in model folder exits? use this one?
	 * 2. else in model named, use this one?
	 * 3. use test_config.xml
	 * @param configName
     */
	public static File getTestConfigFromSdcard(String configName){
		String sdCardpath = TestUtils.getSdcardPath();
		String modelFolderName = TestUtils.getModelFolserTestConfigFileName(configName);
		File sdcardFilePath = new File(sdCardpath,modelFolderName);
		if(sdcardFilePath.exists()){
			return sdcardFilePath;
		}
		//model named
		String ModelFileName = TestUtils.getModelTestConfigFileName(configName);
		File ModelFilePath = new File(sdCardpath,ModelFileName);
		if(ModelFilePath.exists()){
			return ModelFilePath;
		}
		//normal
		return new File(sdCardpath,configName);
	}

	/**
	 * use config file from usb disk 1
	 *
	 * 1. if test_config.xml in model folder exits? use this one?
	 * 2. else in model named, use this one?
	 * 3. use test_config.xml
     * @param confgName
     * @return
	 *
     */
	public static File getTestConfigFromUSB1(String confgName){
		String usb1CardPath = TestUtils.getUsbDrivePath()+"/USB_DISK1";
		String modelFileName = TestUtils.getModelFolserTestConfigFileName(confgName);
		File usb1Modlefile = new File(usb1CardPath,modelFileName);
		if(usb1Modlefile.exists()){
			return usb1Modlefile;
		}
		//model named file in usb
		String modName = TestUtils.getModelTestConfigFileName(confgName);
		File usb1Modfile = new File(usb1CardPath,modName);
		if(usb1Modfile.exists()){
			return usb1Modfile;
		}
		//normal
		return new File(usb1CardPath,confgName);
	}

	/**
	 * use config file from usb2
	 *
	 * 1. if testconfig.xml in model folder exits? use this one?
	 * 2. else in model named, use this one?
	 * 3. use test_config.xml
	 * @param configName
     * @return
     */
	public static File getTestConfigFromUSB2(String configName){
		// Same three-step search as the USB_DISK1 helper, under USB_DISK2, with the same
		// concatenation behaviour when no drive root is found.
		String usb1CardPath = TestUtils.getUsbDrivePath()+"/USB_DISK2";
		String modfileName = TestUtils.getModelFolserTestConfigFileName(configName);
		File usb1ModelConfig = new File(usb1CardPath,modfileName);
		if(usb1ModelConfig.exists()){
			return usb1ModelConfig;
		}
		String modleName = TestUtils.getModelTestConfigFileName(configName);
		File usb2ModlefileName = new File(usb1CardPath,modleName);
		if(usb2ModlefileName.exists()){
			return usb2ModlefileName;
		}
		//normal
		return new File(usb1CardPath,configName);
	}

	/**
	 * use config file from internal sotrage
	 * 1. if test_config.xml in model folder exits? use this one?
	 * 2. else in model named, use this one?
	 * 3. use test_config.xml
	 * @param configName
     * @return
     */
	public static File getTestConfigFromInternal(String configName){
		// Same three-step search under the internal storage root, written with nested else
		// branches instead of early returns; the result is the same.
		String intenalSdcard = TestUtils.getInternalStoregaPath();

		String modelFileName = TestUtils.getModelFolserTestConfigFileName(configName);
		File internalModelFolder = null;
		File internalModelNameFile = null;
		File internalNormalFile = null;
		internalModelFolder = new File(intenalSdcard,modelFileName);
		if(internalModelFolder.exists()){
			return internalModelFolder;
		}else{
			String modleNamedFile = TestUtils.getModelTestConfigFileName(configName);
			internalModelNameFile = new File(intenalSdcard,modleNamedFile);
			if(internalModelNameFile.exists()){
				return  internalModelNameFile;
			}else{
				internalNormalFile = new File(intenalSdcard,configName);
				return internalNormalFile;
			}
		}
	}

	/**
	 * get file name by model name
	 *
	 * @param configName
     * @return
     */
	private static String getModelTestConfigFileName(String configName){

		// Model overrides apply in sequence, so a device matching more than one board check gets
		// the last one's name. The touch node chooses between each board's touch and non-touch
		// name. E.g. an unmatched model "M1" with test_config.xml gives "M1_test_config.xml".
		String modelName = android.os.Build.MODEL;
		boolean hasTp = TestUtils.isHasTouch();

		if (TestUtils.isIadea()) {
			if (hasTp)
				modelName = "XDS-1078";
			else
				modelName = "XDS-1070";
		}
		if (TestUtils.isQbic()) {
			if (hasTp) {
				modelName = "TD-1050";
			} else {
				modelName = "D-1050";
			}
		}
		if(TestUtils.isEposter()){
			modelName = "10BDL3051T";
		}
		return modelName + "_" + configName;
	}

	/**
	 * get file name by model folder name
	 *
	 * @param configName
     * @return
     */
	public static String getModelFolserTestConfigFileName(String configName){
		// Resolves the model name exactly as getModelTestConfigFileName does, but joins with the
		// file separator to name a subfolder, e.g. "M1/test_config.xml". The override blocks are
		// repeated in four helpers and must be kept in step.
		String modelName = android.os.Build.MODEL;
		boolean hasTp = TestUtils.isHasTouch();

		if (TestUtils.isIadea()) {
			if (hasTp)
				modelName = "XDS-1078";
			else
				modelName = "XDS-1070";
		}
		if (TestUtils.isQbic()) {
			if (hasTp) {
				modelName = "TD-1050";
			} else {
				modelName = "D-1050";
			}
		}
		if(TestUtils.isEposter()){
			modelName = "10BDL3051T";
		}
		return modelName+ File.separator + configName;
	}

	/**
	 * 从 sdcard中读取测试用例的列表
	 * @return
     */
	public static File getTestCaseFromSdcard(){
		// Same search as getTestConfigFromSdcard, fixed to the testcase file name through the
		// testcase-specific model helpers.
		String sdCardpath = TestUtils.getSdcardPath();
		String modelFolderName = TestUtils.getModelFolderTestCaseConfigFileName();
		File sdcardFilePath = new File(sdCardpath,modelFolderName);
		if(sdcardFilePath.exists()){
			return sdcardFilePath;
		}

		String ModelFileName = TestUtils.getModelTestCaseConfigFileName();
		File ModelFilePath = new File(sdCardpath,ModelFileName);
		if(ModelFilePath.exists()){
			return ModelFilePath;
		}

		return new File(sdCardpath,TestUtils.TEST_CASE_FILE_NAME);
	}


	public static File getTestCaseFromUSB1(){
		// Same concatenated USB_DISK1 root and three-step search as getTestConfigFromUSB1, for the
		// testcase file.
		String usb1CardPath = TestUtils.getUsbDrivePath()+"/USB_DISK1";
		String modelFileName = TestUtils.getModelFolderTestCaseConfigFileName();
		File usb1Modlefile = new File(usb1CardPath,modelFileName);
		if(usb1Modlefile.exists()){
			return usb1Modlefile;
		}
		String modName = TestUtils.getModelTestCaseConfigFileName();
		File usb1Modfile = new File(usb1CardPath,modName);
		if(usb1Modfile.exists()){
			return usb1Modfile;
		}

		return new File(usb1CardPath,TestUtils.TEST_CASE_FILE_NAME);
	}

	public static File getTestCaseFromUSB2(){
		// Same search under USB_DISK2 for the testcase file.
		String usb1CardPath = TestUtils.getUsbDrivePath()+"/USB_DISK2";
		String modfileName = TestUtils.getModelFolderTestCaseConfigFileName();
		File usb1ModelConfig = new File(usb1CardPath,modfileName);
		if(usb1ModelConfig.exists()){
			return usb1ModelConfig;
		}
		String modleName = TestUtils.getModelTestCaseConfigFileName();
		File usb2ModlefileName = new File(usb1CardPath,modleName);
		if(usb2ModlefileName.exists()){
			return usb2ModlefileName;
		}

		return new File(usb1CardPath,TestUtils.TEST_CASE_FILE_NAME);
	}

	public static File getTestCaseFromInternal(){
		// Same nested three-step search under internal storage for the testcase file.
		String intenalSdcard = TestUtils.getInternalStoregaPath();

		String modelFileName = TestUtils.getModelFolderTestCaseConfigFileName();
		File internalModelFolder = null;
		File internalModelNameFile = null;
		File internalNormalFile = null;
		internalModelFolder = new File(intenalSdcard,modelFileName);
		if(internalModelFolder.exists()){
			return internalModelFolder;
		}else{
			String modleNamedFile = TestUtils.getModelTestCaseConfigFileName();
			internalModelNameFile = new File(intenalSdcard,modleNamedFile);
			if(internalModelNameFile.exists()){
				return  internalModelNameFile;
			}else{
				internalNormalFile = new File(intenalSdcard,TestUtils.TEST_CASE_FILE_NAME);
				return internalNormalFile;
			}
		}
	}

	public static String getModelFolderTestCaseConfigFileName(){
		// Same model overrides as the config-name helpers, with the testcase file name fixed,
		// giving e.g. "M1/testcase.xml".
		String configName = TestUtils.TEST_CASE_FILE_NAME;
		String modelName = android.os.Build.MODEL;
		boolean hasTp = TestUtils.isHasTouch();

		if (TestUtils.isIadea()) {
			if (hasTp)
				modelName = "XDS-1078";
			else
				modelName = "XDS-1070";
		}
		if (TestUtils.isQbic()) {
			if (hasTp) {
				modelName = "TD-1050";
			} else {
				modelName = "D-1050";
			}
		}
		if(TestUtils.isEposter()){
			modelName = "10BDL3051T";
		}
		return  modelName+ File.separator + configName;
	}

	public static String getModelTestCaseConfigFileName(){
		// Prefix form of the helper above, e.g. "M1_testcase.xml".
		String configName = TestUtils.TEST_CASE_FILE_NAME;
		String modelName = android.os.Build.MODEL;
		boolean hasTp = TestUtils.isHasTouch();

		if (TestUtils.isIadea()) {
			if (hasTp)
				modelName = "XDS-1078";
			else
				modelName = "XDS-1070";
		}
		if (TestUtils.isQbic()) {
			if (hasTp) {
				modelName = "TD-1050";
			} else {
				modelName = "D-1050";
			}
		}
		if(TestUtils.isEposter()){
			modelName = "10BDL3051T";
		}
		return modelName + "_" + configName;
	}

	public static boolean isFileExists(File file){
		// Returns false for null instead of throwing.
		return  file!=null && file.exists();
	}

	public static boolean isFileExists(String path){
		// A null path string throws from the File constructor rather than returning false.
		return  isFileExists(new File(path));
	}

	/**
	 * The node here is the same path as RALMETRO_TOUCH_STATE_NODE, and its existence alone decides
	 * the touch and no-touch model names.
	 */
	public static boolean isHasTouch() {
		File file = new File("/proc/touch_state");
		return file.exists();
	}
	
	public static List<String> getTestcases(String category,File fileName) {
		// Streams the XML and collects testcase names found after the first start tag whose name
		// equals category. Reaching that category's end tag returns the list at once. On a parse
		// or IO error the error is logged and the names collected so far are returned.
		List<String> result = new ArrayList<String>();
		InputStream is = null;
		try {
			File file = fileName;

			XmlPullParser xpp2 = Xml.newPullParser(); // create XmlPullParser Object
			is = new FileInputStream(file);
			xpp2.setInput(is, "UTF-8");

			int eventType = xpp2.getEventType(); // judge event type
			boolean isAdding = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// After a handled start tag, the extra next() consumes one more event, usually
					// whitespace or the testcase's own end tag, before the loop's own next(). A
					// testcase written directly after the category tag, with no text between them,
					// is therefore passed over.
					if (xpp2.getName().equals(category)) {
						isAdding = true;
						xpp2.next();
					} else if (xpp2.getName().equals("testcase")) {
						if (isAdding) {
							// Attributes are read by position: the name at index 0, added only
							// when the attribute at index 1 is exactly "false". The attribute
							// order in the file therefore matters.
							if ("false".equals(xpp2.getAttributeValue(1))) {
								result.add(xpp2.getAttributeValue(0));
							}
						}
						xpp2.next();
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp2.getName().equals(category)) {
						xpp2.next();
						return result;
					} else if (xpp2.getName().equals("product")) {
						xpp2.next();
					}
				}
				eventType = xpp2.next();
			}
		} catch (FileNotFoundException e) {
			Log.e("TestUtils","testcase.xml not found!\n" + e.getMessage());
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.e(TAG, "parse testcase.xml error!\n" + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "parse testcase.xml error!\n" + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static Map<String, ProductTest> getTestcaseMapping() {
		// Builds a fresh map of new test instances on each call, keyed by the exact,
		// case-sensitive names that getTestcases returns. Several keys share a class, e.g.
		// FrontCamera and FrontCameraTest both map to a FrontCameraTest. A key put twice keeps the
		// later instance.
		Map<String, ProductTest> activityMap = new HashMap<String, ProductTest>();
		activityMap.put("AutoTouch", new AutoTouchTest());
		activityMap.put("AutoTouchEdtAlogic", new AutotouchEdtAlogic()); 
		activityMap.put("AutoTouchT7440n", new AutoTouchT7440nTest()); 
		activityMap.put("AutoTouchTa630n", new AutotouchTa630nTest()); 
		activityMap.put("Autotouch_w1011a", new AutoTouchW1011aTest()); 
		activityMap.put("BackCametaTest", new BackCameraTest()); 
		activityMap.put("HdmiInTest", new HdmiInTest());
		activityMap.put("Backlight", new BackLightTest()); 
		activityMap.put("Bluetooth", new BluetoothTest()); 
		// The constructor argument is 0 for the back key and 1 for the front key, matching the key
		// suffixes.
		activityMap.put("CameraRecording_Back", new CameraRecordingActivity(0)); 
		activityMap.put("CameraRecording_Front", new CameraRecordingActivity(1)); 
		activityMap.put("Compass_auto", new CompassTest()); 
		activityMap.put("CompassFigure", new CompassFigureTest()); 
		activityMap.put("Compass", new CompassTestActivity()); 
		activityMap.put("Cover", new CoverTestActivity()); 
		activityMap.put("HeadsetMic", new EarphoneMicTest()); 
		activityMap.put("Headset", new EarphoneTest()); 
		activityMap.put("Flash", new FlashTest()); 
		activityMap.put("FrontCamera_1", new FrontCameraTestActivity()); 
		activityMap.put("FrontCameraTest",new FrontCameraTest());
		activityMap.put("GPS", new GPSTest()); 
		activityMap.put("G-Sensor", new GSensorTest()); 
		activityMap.put("Gyroscope", new GyroscopeSensorTest()); 
		activityMap.put("HDMI", new HdmiTest()); 
		activityMap.put("Led", new LedTest()); 
		activityMap.put("LightSensor", new LightSensorTest()); 
		activityMap.put("Loudspeaker", new LoudspeakerTest()); 
		activityMap.put("MainCamera", new MainCameraTest()); 
		activityMap.put("Memory", new EmmcTest()); 
		activityMap.put("MicroPhone", new RecordingTest()); 
		activityMap.put("NFC", new NfcTest()); 
		activityMap.put("NfcReadCard", new NfcReadCardTest()); 
		activityMap.put("PenButton", new PenButtonTest()); 
		activityMap.put("PenDrawLine",new PenDrawLineTest());
		activityMap.put("Ram", new RamTest()); 
		activityMap.put("Screen", new ScreenTest()); 
		activityMap.put("SDCard", new SDCardTest()); 
		activityMap.put("Touch", new TouchTest()); 
		activityMap.put("UsbHost", new UsbHostTest()); 
		activityMap.put("Vibrator", new VibratorTest()); 
		activityMap.put("Wifi", new WifiTest()); 
		activityMap.put("VolumeKey", new VolumeKeyTest());
		activityMap.put("FrontCamera", new FrontCameraTest());
		activityMap.put("BackCamera", new BackCameraTest());
		activityMap.put("WatchDogTest", new WatchDogTest());
		activityMap.put("WatchDogSetFailTest", new WatchDogSetFailTest());
		activityMap.put("HeadsetRecording", new HeadsetRecordingTest());
		activityMap.put("LoudspeakerRecording", new LoudspeakerRecordingTest());
		activityMap.put("CmeraTakePicture", new CameraTakePictrueTest());
		activityMap.put("CameraRecording_Front", new CameraRecordingActivity(1));
		activityMap.put("CameraRecording_Back", new CameraRecordingActivity(0));
		activityMap.put("PowerKey", new PowerKeyTest());

		activityMap.put("WifiMac", new CheckWifiMacTest());
		activityMap.put("BluetoothMac", new CheckBluetoothMacTest());
		activityMap.put("WlanMac", new CheckEthernetMacTest());
		activityMap.put("SoundAnalysis", new SoundAnalysisTest());
		activityMap.put("EthernetPing", new EthernetPingTest());

		activityMap.put("RalmetroTP", new AutoTouchRalmetroTest());
		activityMap.put("WifiPing", new WifiPingTest());
		activityMap.put("DownloadUpload", new DownloadUploadTest());
		
		activityMap.put("BreathingLight", new BreathingLightTest());
		activityMap.put("BreathingLightAw9106bTest", new BreathingLightAw9106bTest()); 
	    activityMap.put("SerialPort", new SerialPortTest());

		activityMap.put("SPDIFOut", new SPDIFOutTest());
		activityMap.put("ResetKey",new ResetKeyTest());
		activityMap.put("TouchEnable",new TouchEnableTest());
		activityMap.put("EarphoneMicTest",new EarphoneMicTest());
		activityMap.put("EarphoneTest",new EarphoneTest());
		activityMap.put("CheckSyncTime", new CheckSyncTime());
		activityMap.put("BreathingLightCenter", new BreathingLightCenterTest());
		activityMap.put("RecoveryKey", new RecoveryKeyTest());
		activityMap.put("MenuKey", new MenuKeyTest());
		activityMap.put("UsbHostDetect",new UsbHostDetectTest());
		activityMap.put("FrontCameraOpenTest",new FrontCameraOpenTest());
		activityMap.put("WifiOpenCloseTest",new WifiOpenCloseTest());
		activityMap.put("BluetoothOpenCloseTest",new BluetoothOpenCloseTest());
		activityMap.put("CheckHDCPKey",new CheckHDCPKey());

		return activityMap;
	}

	/**
	 * Whether a battery capacity node exists.
	 * @return
     */
	public static boolean hasBattery(){
		// Checks the same two nodes as getBatteryCapacity, but here the fallback is also checked,
		// so false means neither node exists.
		File file = new File("/sys/class/power_supply/rk-bat/capacity");
		if(!file.exists()){
			file = new File("/sys/class/power_supply/battery/capacity");
		}
		return file.exists();
	}

	/**
	 * 是否有呼吸灯
	 * @return
     */
	public  static boolean hasBreathLight(){
		// True if either i2c driver entry exists.
		File file = new File("sys/bus/i2c/drivers/act8846/1-005a");
		return file.exists() || new File("/sys/bus/i2c/drivers/leds-aw9061b").exists();
	}


	/**
	 * 是否有温度控制器
	 * @return
     */
	public static boolean hasTemMonitor(){
		// Checks two temperature nodes in order; false only when neither exists.
		File file = new File("/sys/bus/i2c/devices/4-004c/temperature");
		if(!file.exists()){
			file = new File("/sys/devices/platform/tegra11-i2c.0/i2c-0/0-004c/temperature");
		}
		return file.exists();
	}

	public static boolean isShowExortButton() {
		// Uses TestConfig first, with true as the starting value. Only if TestConfig throws does
		// it read the show_export/show key from producttool.flag on the SD card. If that still
		// gives true, it reads the same key from producttest.ini. If the result is still true, it
		// deletes icon_device_info.png from the SD card as a side effect.
		boolean isShow = true;
		try {
			isShow = TestConfig.isShowExportButton();
		} catch (Exception e) {
			e.printStackTrace();
			try {
			    File file = new File(getSdcardPath(),"producttool.flag");
			    IniFile config = new IniFile(file);
			    String  temp = (String) config.get("show_export","show","true");
				// A missing key yields the "true" default passed to get. A null value gives false,
				// and Boolean.valueOf accepts "true" in any case and treats all other text as
				// false. A failed read leaves the previous value.
				isShow = temp == null? false:Boolean.valueOf(temp);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(isShow){
				try {
					File file = new File(getSdcardPath(),"producttest.ini");
					IniFile config = new IniFile(file);
					String  temp = (String) config.get("show_export","show","true");
					isShow = temp == null? false:Boolean.valueOf(temp);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if(isShow){
				try {
					File deleteFile = new File(getSdcardPath(),"icon_device_info.png");
					LOG.e(TAG, "DELETE FILE "+deleteFile.getAbsolutePath()+" "
							+deleteFile.delete()+"  "+ deleteFile.exists());
				} catch (Exception e1) {	
					e1.printStackTrace();
				}
			}
			
		}
		return isShow;
	}

	public static void executeComand(String conmand) {
		// Runtime.exec splits the string on whitespace and runs it without a shell, so pipes,
		// redirection and quoting are not interpreted. The process is neither waited for nor read,
		// and only a failure to launch is printed.
		Runtime runtime = Runtime.getRuntime() ;
		try {
			runtime.exec(conmand);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
