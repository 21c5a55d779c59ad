/*
 * Reads factory-test settings through ConfigManager and returns them to callers as single values
 * or small maps keyed by the same KEY_ constants used for the lookup. Each public getter first
 * obtains a manager through getConfigManager, which turns a ConfigurationException into
 * TestConfigException, so callers only handle TestConfigException and FileNotFoundException.
 * getTestcases reads the TESTCASE configuration, and every other getter reads the DATA
 * configuration. Lookups pass either a section key plus a field key, or one path joined with
 * KEY_CONNECTOR. This class keeps no copy of what it reads, so each call asks the manager again.
 */
package com.product.test;

import android.hardware.Camera;
import android.util.Log;

import com.product.test.ConfigManager.CONFIG_TYPE;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

public class TestConfig
{

	/**
	 * Checked exception for configuration failures. getConfigManager builds it from the message of
	 * the ConfigurationException only, so the cause and its stack trace are not attached.
	 */
	public static class TestConfigException extends Exception
	{

		private static final long serialVersionUID = 1L;

		public TestConfigException()
		{
			super();
		}

		public TestConfigException(String detailMessage)
		{
			super(detailMessage);
		}

	}

	/**
	 * Joins a section key and a field key into one path. For example, "nfc" + "." +
	 * "expected_text" gives "nfc.expected_text".
	 */
	public static final String KEY_CONNECTOR = ".";

	public static final String KEY_TESTCASE = "testcase";

	public static final String KEY_TESTCASE_PRODUCT = "product";
	public static final String KEY_TESTCASE_ASSEMBEL = "assembel";
	public static final String KEY_TESTCASE_PCBA = "pcba";
	/**
	 * Property names read on each test-case entry. The skip value decides whether getTestcases
	 * returns that entry.
	 */
	public static final String KEY_TESTCASE_PROPERTY_NAME = "name";
	public static final String KEY_TESTCASE_PROPERTY_SKIP = "skip";

	/**
	 * stability
	 */
	public static final String KEY_STABILITY = "stability";
	/**
	 * Fields of the stability section. getStabilityConfigs reads loop and the three times as int,
	 * and reads video_url as a string.
	 */
	public static final String KEY_STABILITY_LOOP = "loop";
	public static final String KEY_STABILITY_CPU_TIME = "cpu_time";
	public static final String KEY_STABILITY_GPU_TIME = "gpu_time";
	public static final String KEY_STABILITY_VIDEO_TIME = "video_time";
	public static final String KEY_STABILITY_VIDEO_URL = "video_url";

	/**
	 * RAM
	 */
	public static final String KEY_RAM = "ram";
	/**
	 * Field names shared by the ram and emmc sections. getRamConfig reads them as long, and
	 * getMemoryConfig reads them as int.
	 */
	public static final String KEY_CAPACITY = "capacity";
	public static final String KEY_DELTA = "delta";

	/**
	 * EMMC
	 */
	public static final String KEY_EMMC = "emmc";

	/**
	 * wifi
	 */
	public static final String KEY_WIFI = "wifi";
	/**
	 * Each router entry under wifi carries a name property and an integer content, and
	 * getWifiRssiConfig maps one to the other.
	 */
	public static final String KEY_WIFI_ROUTER = "router";
	public static final String KEY_WIFI_ROUTER_NAME = "name";
	/**
	 * getPingConfig reads these connection fields under a section the caller gives. getFtpConfig
	 * reads them under the wifi section.
	 */
	public static final String KEY_CONNECT_SSID = "connect_ssid";
	public static final String KEY_CONNECT_PASSWORD = "connect_password";
	public static final String KEY_CONNECT_KEY_MGMT = "connect_key_mgmt";

	/**
	 * bluetooth
	 */
	public static final String KEY_BLUETOOTH = "bluetooth";
	/**
	 * Bluetooth router entries follow the same name-property and integer-content layout as the
	 * wifi ones.
	 */
	public static final String KEY_BLUETOOTH_ROUTER = "router";
	public static final String KEY_BLUETOOTH_ROUTER_NAME = "name";

	/**
	 * ethernet
	 */
	public static final String KEY_ETH = "ethernet";
	/**
	 * Static network fields read from the ethernet section by getEthernetStaticIp.
	 */
	public static final String KEY_ETH_STATIC_IP = "static_ip";
	public static final String KEY_ETH_STATIC_GATEWAY = "gateway";
	public static final String KEY_ETH_STATIC_NETMASK = "netmask";
	public static final String KEY_ETH_STATIC_DNS1 = "dns1";
	public static final String KEY_ETH_STATIC_DNS2 = "dns2";
	/**
	 * Holds the same string as KEY_PING_IP, so a map keyed by either constant has only one entry
	 * for it.
	 */
	public static final String KEY_ETH_PING_IP = "ping_ip";

	/**
	 * Camera
	 */
	public static final String KEY_FRONT_CAMERA = "front_camera";
	/**
	 * getCameraOrientation reads the orientation field under one of these two sections.
	 */
	public static final String KEY_BACK_CAMERA = "back_camera";

	public static final String KEY_CAMERA_ORIENTATION = "orientation";

	/**
	 * usbhost
	 */
	public static final String KEY_USBHOST = "usbhost";
	public static final String KEY_USBHOST_NUMBER = "host_number";

	/**
	 * Watchdog
	 */

	public static final String KEY_WATCHDOG_VERSION = "wd_version";

	/**
	 * GPS
	 */
	public static final String KEY_GPS = "gps";
	/**
	 * Fields of the gps section read by getGpsConfig.
	 */
	public static final String KEY_GPS_SNR = "snr";
	public static final String KEY_GPS_SATELLITE_NUMBER = "satellie_number";
	/**
	 * These keys already contain the connector, so each one names a field below a location level
	 * rather than directly under gps.
	 */
	public static final String KEY_GPS_LOCATION_LAT = "location.lat";
	public static final String KEY_GPS_LOCATION_LNG = "location.lng";
	public static final String KEY_GPS_LOCATION_DELTA = "location.delta";
	public static final String KEY_GPS_LOCATION_FIXTIME = "fix_time";

	/**
	 * NFC
	 */
	public static final String KEY_NFC = "nfc";
	/**
	 * Read by getNfcExpectedText, and also read directly by main.
	 */
	public static final String KEY_NFC_EXPECTED_TEXT = "expected_text";

	/**
	 * ping
	 */
	public static final String KEY_PING_TIME = "ping_time";
	/**
	 * Ping thresholds read under a section the caller gives. The rtt values are read as int and
	 * stored as Float.
	 */
	public static final String KEY_PING_PACKET_LOSS = "packet_loss";
	public static final String KEY_PING_RTT_MIN = "rtt_min";
	public static final String KEY_PING_RTT_MAX = "rtt_max";
	public static final String KEY_PING_RTT_AVG = "rtt_avg";
	public static final String KEY_PING_RTT_MDEV = "rtt_mdev";
	public static final String KEY_PING_IP = "ping_ip";

	/**
	 * FTP
	 */
	public static final String KEY_FTP = "ftp";
	/**
	 * Server fields of the ftp section, returned as strings by getFtpConfig.
	 */
	public static final String KEY_FTP_IP = "ftp_ip";
	public static final String KEY_FTP_USER = "ftp_user";
	public static final String KEY_FTP_PASSWORD = "ftp_password";
	public static final String KEY_FTP_REMOTE_FILE_PATH = "ftp_remote_file_path";

	/**
	 * MAC
	 */
	public static final String KEY_START_MAC = "start_mac";
	/**
	 * getMacRange reads start_mac and end_mac as strings under a section the caller gives.
	 */
	public static final String KEY_END_MAC = "end_mac";

	/**
	 * UNIT
	 */
	public static final String KEY_UNIT = "unit";
	/**
	 * isShowExportButton reads the show field under show_export as a boolean.
	 */
	public static final String KEY_IS_SHOW_EXPORT = "show_export";
	public static final String KEY_IS_SHOW_EXPORT_SHOW = "show";

	private static File mConfigFile;
	private static TestConfig instance;

	/**
	 * Standalone check that loads test_config.xml from the working directory with Commons
	 * Configuration, bypassing ConfigManager. It prints the nfc.expected_text value; on a load
	 * failure it only prints the stack trace.
	 */
	public static void main(String[] args)
	{

		try
		{
			File mConfigFile = new File("test_config.xml");
			XMLConfiguration mConfig = new XMLConfiguration(mConfigFile);

			String text = mConfig.getString(KEY_NFC + KEY_CONNECTOR + KEY_NFC_EXPECTED_TEXT);
			System.out.println(text);
		}
		catch (ConfigurationException e)
		{

			e.printStackTrace();
		}

	}

	/**
	 * The single place where a ConfigManager is obtained. A ConfigurationException is rethrown as
	 * TestConfigException carrying its message, while a FileNotFoundException passes through
	 * unchanged.
	 */
	private static ConfigManager getConfigManager(CONFIG_TYPE type) throws FileNotFoundException, TestConfigException
	{
		try
		{
			return ConfigManager.getInstance(type);
		}
		catch (ConfigurationException e)
		{
			throw new TestConfigException(e.getMessage());
		}
	}

	/**
	 * Returns the test cases listed under the given section, in index order, leaving out every
	 * entry whose skip flag is true.
	 */
	public static List<Testcase> getTestcases(String type) throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.TESTCASE);

		List<Testcase> list = new ArrayList<Testcase>();
		// Key of the repeated testcase entries under the section. getCount on it sets how many
		// indexed entries are read, and a count of 0 gives an empty list.
		String tempTestcaseKey = manager.contactKey(type, KEY_TESTCASE);
		int count = manager.getCount(tempTestcaseKey);

		for (int i = 0; i < count; i++)
		{
			String name = manager.getString(manager.getKeyByIndex(tempTestcaseKey, i));
			// Reads the skip flag from the same indexed entry, with the key returned by
			// getProperty for skip appended.
			boolean sticked = manager.getBoolean(manager.getKeyByIndex(tempTestcaseKey, i) + manager.getProperty(KEY_TESTCASE_PROPERTY_SKIP));

			LOG.i("TestConfig:getTestcases", "name = " + name + " # " + sticked + "");

			Testcase testcase = new Testcase();
			testcase.setName(name);
			// check holds the skip flag, and only entries with skip false are added. So every
			// returned Testcase has check false.
			testcase.setCheck(sticked);
			if (!sticked)
			{
				list.add(testcase);
			}
		}

		return list;
	}

	/**
	 * Returns loop and the cpu, gpu and video times as Integer, plus video_url as a String, each
	 * keyed by its field name.
	 */
	public static HashMap<String, Object> getStabilityConfigs() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put(KEY_STABILITY_LOOP, manager.getInt(KEY_STABILITY, KEY_STABILITY_LOOP));
		config.put(KEY_STABILITY_CPU_TIME, manager.getInt(KEY_STABILITY, KEY_STABILITY_CPU_TIME));
		config.put(KEY_STABILITY_GPU_TIME, manager.getInt(KEY_STABILITY, KEY_STABILITY_GPU_TIME));
		config.put(KEY_STABILITY_VIDEO_TIME, manager.getInt(KEY_STABILITY, KEY_STABILITY_VIDEO_TIME));

		String video_url = manager.getString(KEY_STABILITY, KEY_STABILITY_VIDEO_URL);

		config.put(KEY_STABILITY_VIDEO_URL, video_url);
		return config;
	}

	/**
	 * Returns capacity and delta from the ram section as Long values.
	 */
	public static HashMap<String, Long> getRamConfig() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Long> config = new HashMap<String, Long>();
		config.put(KEY_CAPACITY, manager.getLong(KEY_RAM, KEY_CAPACITY));
		config.put(KEY_DELTA, manager.getLong(KEY_RAM, KEY_DELTA));

		return config;
	}

	/**
	 * Returns the same two fields from the emmc section, read as Integer.
	 */
	public static HashMap<String, Integer> getMemoryConfig() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Integer> config = new HashMap<String, Integer>();
		config.put(KEY_CAPACITY, manager.getInt(KEY_EMMC, KEY_CAPACITY));
		config.put(KEY_DELTA, manager.getInt(KEY_EMMC, KEY_DELTA));
		return config;
	}

	/**
	 * Maps each router's name to its integer content for every indexed router under wifi. Two
	 * entries with the same name leave only the later value, so the map can hold fewer entries
	 * than count.
	 */
	public static HashMap<String, Integer> getWifiRssiConfig() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Integer> config = new HashMap<String, Integer>();
		int count = manager.getCount(manager.contactKey(KEY_WIFI, KEY_WIFI_ROUTER));
		for (int i = 0; i < count; i++)
		{
			String tempRouterKey = manager.getKeyByIndex(manager.contactKey(KEY_WIFI, KEY_WIFI_ROUTER), i);

			String name = manager.getString(tempRouterKey + manager.getProperty(KEY_WIFI_ROUTER_NAME));
			// The value is the entry's own content, while the name comes from its name property.
			int value = manager.getInt(tempRouterKey);
			config.put(name, value);
		}
		return config;
	}

	/**
	 * Same name-to-value mapping as getWifiRssiConfig, built from the router entries under
	 * bluetooth.
	 */
	public static HashMap<String, Integer> getBluetoothRssiConfig() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Integer> config = new HashMap<String, Integer>();

		int count = manager.getCount(manager.contactKey(KEY_BLUETOOTH, KEY_BLUETOOTH_ROUTER));
		for (int i = 0; i < count; i++)
		{
			String tempRouterKey = manager.getKeyByIndex(manager.contactKey(KEY_BLUETOOTH, KEY_BLUETOOTH_ROUTER), i);

			String name = manager.getString(tempRouterKey + manager.getProperty(KEY_BLUETOOTH_ROUTER_NAME));
			int value = manager.getInt(tempRouterKey);
			config.put(name, value);
		}
		return config;
	}

	/**
	 * The address fields come from the ethernet section. The ping thresholds come from the section
	 * named by type. Each rtt value is read as an int and boxed as a Float, so 12 becomes 12.0f.
	 */
	public static HashMap<String, Object> getEthernetStaticIp(String type) throws FileNotFoundException,
			TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Object> config = new HashMap<String, Object>();

		String static_ip = manager.getString(KEY_ETH, KEY_ETH_STATIC_IP);
		config.put(KEY_ETH_STATIC_IP, static_ip);

		String gateway = manager.getString(KEY_ETH, KEY_ETH_STATIC_GATEWAY);
		config.put(KEY_ETH_STATIC_GATEWAY, gateway);

		String netmask = manager.getString(KEY_ETH, KEY_ETH_STATIC_NETMASK);
		config.put(KEY_ETH_STATIC_NETMASK, netmask);

		String dns1 = manager.getString(KEY_ETH, KEY_ETH_STATIC_DNS1);
		config.put(KEY_ETH_STATIC_DNS1, dns1);

		String dns2 = manager.getString(KEY_ETH, KEY_ETH_STATIC_DNS2);
		config.put(KEY_ETH_STATIC_DNS2, dns2);

		String ping_ip = manager.getString(KEY_ETH, KEY_ETH_PING_IP);
		// ping_ip is read from ethernet, not from type. It is stored under KEY_PING_IP, which has
		// the same string as KEY_ETH_PING_IP.
		config.put(KEY_PING_IP, ping_ip);

		config.put(KEY_PING_TIME, manager.getInt(type, KEY_PING_TIME));
		config.put(KEY_PING_PACKET_LOSS, manager.getInt(type, KEY_PING_PACKET_LOSS));
		config.put(KEY_PING_RTT_MIN, (float) (manager.getInt(type, KEY_PING_RTT_MIN)));
		config.put(KEY_PING_RTT_MAX, (float) (manager.getInt(type, KEY_PING_RTT_MAX)));
		config.put(KEY_PING_RTT_AVG, (float) (manager.getInt(type, KEY_PING_RTT_AVG)));
		config.put(KEY_PING_RTT_MDEV, (float) (manager.getInt(type, KEY_PING_RTT_MDEV)));

		return config;
	}

	public static int getCameraOrientation(int cameraId) throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		// Starts with the back camera key, so an id that matches neither facing constant falls
		// back to back_camera.orientation. With id CAMERA_FACING_FRONT (1), the key becomes
		// front_camera.orientation.
		String key = KEY_BACK_CAMERA + KEY_CONNECTOR + KEY_CAMERA_ORIENTATION;
		if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			key = KEY_FRONT_CAMERA + KEY_CONNECTOR + KEY_CAMERA_ORIENTATION;
		}
		else if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
		{
			key = KEY_BACK_CAMERA + KEY_CONNECTOR + KEY_CAMERA_ORIENTATION;
		}
		return manager.getInt(key);
	}

	public static String getNfcExpectedText() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		return manager.getString(KEY_NFC, KEY_NFC_EXPECTED_TEXT);
	}

	/**
	 * Returns the two MAC bounds as stored. No format or ordering check is made here.
	 */
	public static HashMap<String, String> getMacRange(String type) throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, String> result = new HashMap<String, String>();
		String startMacStr = manager.getString(type, KEY_START_MAC);

		result.put(KEY_START_MAC, startMacStr);

		String endMacStr = manager.getString(type, KEY_END_MAC);
		result.put(KEY_END_MAC, endMacStr);

		return result;
	}

	/**
	 * Returns the wd_version string from the section named by type, in a one-entry map.
	 */
	public static HashMap<String, String> getWDVersion(String type) throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, String> result = new HashMap<String, String>();
		String watchDogVersion = manager.getString(type, KEY_WATCHDOG_VERSION);
		result.put(KEY_WATCHDOG_VERSION, watchDogVersion);

		return result;
	}

	/**
	 * Returns a mixed map: snr, satellite count and fix time as Integer, and lat, lng and delta as
	 * Float.
	 */
	public static HashMap<String, Object> getGpsConfig() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);

		HashMap<String, Object> config = new HashMap<String, Object>();

		config.put(KEY_GPS_SNR, manager.getInt(KEY_GPS, KEY_GPS_SNR));

		config.put(KEY_GPS_SATELLITE_NUMBER, manager.getInt(KEY_GPS, KEY_GPS_SATELLITE_NUMBER));

		config.put(KEY_GPS_LOCATION_LAT, manager.getFloat(KEY_GPS, KEY_GPS_LOCATION_LAT));

		config.put(KEY_GPS_LOCATION_LNG, manager.getFloat(KEY_GPS, KEY_GPS_LOCATION_LNG));

		config.put(KEY_GPS_LOCATION_DELTA, manager.getFloat(KEY_GPS, KEY_GPS_LOCATION_DELTA));

		config.put(KEY_GPS_LOCATION_FIXTIME, manager.getInt(KEY_GPS, KEY_GPS_LOCATION_FIXTIME));
		return config;
	}

	/**
	 * Wifi credentials, ping thresholds and the ping target all come from the one section named by
	 * type.
	 */
	public static HashMap<String, Object> getPingConfig(String type) throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, Object> config = new HashMap<String, Object>();

		String wifi_ssid = manager.getString(type, KEY_CONNECT_SSID);
		config.put(KEY_CONNECT_SSID, wifi_ssid);
		String wifi_pwd = manager.getString(type, KEY_CONNECT_PASSWORD);
		config.put(KEY_CONNECT_PASSWORD, wifi_pwd);
		String autoConnect = manager.getString(type, KEY_CONNECT_KEY_MGMT);
		config.put(KEY_CONNECT_KEY_MGMT, autoConnect);

		config.put(KEY_PING_TIME, manager.getInt(type, KEY_PING_TIME));
		config.put(KEY_PING_PACKET_LOSS, manager.getInt(type, KEY_PING_PACKET_LOSS));
		// The rtt thresholds are stored as Float even though they are read as int, which matches
		// the types getEthernetStaticIp produces.
		config.put(KEY_PING_RTT_MIN, (float) (manager.getInt(type, KEY_PING_RTT_MIN)));
		config.put(KEY_PING_RTT_MAX, (float) (manager.getInt(type, KEY_PING_RTT_MAX)));
		config.put(KEY_PING_RTT_AVG, (float) (manager.getInt(type, KEY_PING_RTT_AVG)));
		config.put(KEY_PING_RTT_MDEV, (float) (manager.getInt(type, KEY_PING_RTT_MDEV)));
		String ping_ip = manager.getString(type, KEY_PING_IP);
		config.put(KEY_PING_IP, ping_ip);

		return config;
	}

	/**
	 * Returns the ftp server fields and the wifi credentials in one String map. The two sections
	 * use distinct field names, so no entry overwrites another.
	 */
	public static HashMap<String, String> getFtpConfig() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		HashMap<String, String> config = new HashMap<String, String>();

		String ftpIP = manager.getString(KEY_FTP, KEY_FTP_IP);
		config.put(KEY_FTP_IP, ftpIP);
		String ftpUSER = manager.getString(KEY_FTP, KEY_FTP_USER);
		config.put(KEY_FTP_USER, ftpUSER);
		String ftpPWD = manager.getString(KEY_FTP, KEY_FTP_PASSWORD);
		config.put(KEY_FTP_PASSWORD, ftpPWD);
		String remoteFilePath = manager.getString(KEY_FTP, KEY_FTP_REMOTE_FILE_PATH);
		config.put(KEY_FTP_REMOTE_FILE_PATH, remoteFilePath);

		String wifi_ssid = manager.getString(KEY_WIFI, KEY_CONNECT_SSID);
		config.put(KEY_CONNECT_SSID, wifi_ssid);
		String wifi_pwd = manager.getString(KEY_WIFI, KEY_CONNECT_PASSWORD);
		config.put(KEY_CONNECT_PASSWORD, wifi_pwd);
		String autoConnect = manager.getString(KEY_WIFI, KEY_CONNECT_KEY_MGMT);
		config.put(KEY_CONNECT_KEY_MGMT, autoConnect);

		return config;
	}

	/**
	 * Logs each key and its value under the Config_print tag. The raw Map type lets a map of any
	 * value type be passed in.
	 */
	private static void printMapConfig(Map config)
	{
		Iterator entries = config.keySet().iterator();
		while (entries.hasNext())
		{
			Object entry = entries.next();
			Log.i("Config_print", String.valueOf(entry) + " -- " + config.get(entry));
		}

	}

	/**
	 * Number read from the usbhost section as an int.
	 */
	public static int getUsbhostNumber() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);
		return manager.getInt(KEY_USBHOST, KEY_USBHOST_NUMBER);
	}

	public static boolean isShowExportButton() throws FileNotFoundException, TestConfigException
	{
		ConfigManager manager = getConfigManager(CONFIG_TYPE.DATA);

		return manager.getBoolean(KEY_IS_SHOW_EXPORT, KEY_IS_SHOW_EXPORT_SHOW);
	}
}
