/*
 * Holds shared string constants and one enum: keys of the system-info map read by TestActivity,
 * the Bundle key for TitleFragment's selected row, result strings, extra names for the individual
 * tests, and test-case type names. At run time only the string values matter, so a sender and a
 * receiver must use the same constant or an identical literal.
 */
package com.product.test;

public class TestCommon {

    public final static String CATEGORY_KH_TEST = "com.valdalio.test.category.VALDALIO_TEST";

    /**
     * Bundle key under which TitleFragment saves and restores its selected row index.
     */
    public final static String CURRENT_CHOICE = "choice";

    public final static String TEST_RESULT_PASS = "Pass";

    public final static String TEST_RESULT_FAIL = "Fail";

    public final static String TEST_DEFAULT_RESULT = "--";

    public final static String TEST_DEFAULT_DETAIL = "no detail";

    /**
     * Keys of the map returned by TestUtils.getSystemInfo. TestActivity.getSystemInfo reads every
     * one of them, and a key missing from the map gives null there.
     */
    public final static String KEY_SYSTEM_INFO_BOARD_ID = "board_id";

    public final static String KEY_SYSTEM_INFO_PRODUCTON_ID = "product_id";

    public final static String KEY_SYSTEM_INFO_WIFI_MAC = "wifi_mac";

    public final static String KEY_SYSTEM_INFO_ETHERNET_MAC = "ethernet_mac";

    public final static String KEY_SYSTEM_INFO_BLUETOOTH_MAC = "bluetooth_mac";

    public final static String KEY_SYSTEM_INFO_SERIAL_NUMBER = "serial_number";

    public final static String KEY_SYSTEM_INFO_PRODUCTION_VERSION = "product_version";

    public final static String KEY_SYSTEM_INFO_BOOTLOADER_VERSION = "bootloader_version";

    public final static String KEY_SYSTEM_INFO_BATTERY_CAPACITY = "battery_capacity";

    public final static String KEY_SYSTEM_INFO_PRODUCTION_NAME = "production_name";

    public static final String KEY_TEST_TITEL = "test_titel";

    public static final String KEY_TEST_RESULT = "test_result";

    public static final String KEY_TEST_DETAIL = "test_detail";

    public static final String KEY_TEST_PRIORITY = "test_priority";

    /**
     * KEY_TEST_INTENT and EXTRA_INTENT share the value "intent", and KEY_TEST_PCBA shares "pcba"
     * with TEST_CASE_TYPE_PCBA, so within one Bundle or map each pair names the same entry.
     */
    public static final String KEY_TEST_INTENT = "intent";

    public static final String KEY_TEST_ACTION = "action";

    public static final String KEY_TEST_FEATURE = "feature";

    public static final String KEY_TEST_PCBA = "pcba";

    public static final String KEY_TEST_FUCTION_COUNT = "fuction_count";

    public static final String EXTRA_WIFI_SSID = "ssid";

    public static final String EXTRA_WIFI_PASSWORD = "password";

    public static final String EXTRA_WIFI_DOWNLOAD_URL = "download_url";

    public static final String EXTRA_WIFI_TYPE = "type";

    public static final String EXTRA_TEST_TYPE = "test_type";

    public static final String EXTRA_TEST_TIME = "time";

    public static final String EXTRA_TEST_RESULT_FILE_NEMA = "file_name";

    /**
     * EXTRA_TEST_DETAIL is "detail" while KEY_TEST_DETAIL is "test_detail", so the two stay
     * separate entries even in the same Bundle.
     */
    public static final String EXTRA_TEST_DETAIL = "detail";

    public static final String EXTRA_INTENT = "intent";

    public static final String EXTRA_PING_COUNT = "ping_count";

    public static final String EXTRA_PING_IP = "ping_ip";

    public static final String EXTRA_ETH_DNS2 = "dns2";

    public static final String EXTRA_ETH_DNS1 = "dns1";

    public static final String EXTRA_ETH_STATIC_IP = "static_ip";

    public static final String EXTRA_ETH_GATEWAY = "gateway";

    public static final String EXTRA_ETH_NETMASK = "netmask";

    public static final String EXTRA_MAC_MAX = "mac_max";

    public static final String EXTRA_MAC_MIN = "mac_min";

    public static final String EXTRA_MAC_TYPE = "mac_type";

    public static final String EXTRA_BURNIN_LOOP = "loop";

    public static final String EXTRA_BURNIN_CPU_COUNT = "cpu_count";

    public static final String EXTRA_BURNIN_GPU_COUNT = "gpu_count";

    public static final String EXTRA_BURNIN_LOOP_COUNT = "loop_count";

    public static final String EXTRA_BURNIN_RESULT = "result";

    public static final String EXTRA_BURNIN_BATTREY_LEVEL_GAP = "burnin_battery_level_gap";

    public static final String EXTRA_BURNIN_VIDEO_URL = "video_url";

    public static final String EXTRA_BURNIN_VIDEO_COUNT = "video_count";

    public static final String BURNIN_PREF_NAME = "burnin_pref";

    public static final String KEY_BURNIN_FLAG = "burnin_flag";

    public static final String EXTRA_BATTERY_CONTROL_LEVEL = "control_battery_level";

    public static final String EXTRA_MAX_LEVEL = "max_level";

    public static final String EXTRA_BATTERY_LEVEL_DELTA = "battery_level_delta";

    public static final String EXTRA_MIN_LEVEL = "min_level";

    public static final String EXTRA_BATTERY_UPPER_GAP = "control_uppper_gap";

    public static final String EXTRA_BATTERY_LOWER_GAP = "control_lower_gap";

    public static final String EXTRA_IS_CHARGING_CONTROL = "is_charging_control";

    public static final String EXTRA_CHRGING_INCREMENT_LEVEL = "charging_increment_level";
    
    public static final String EXTRA_CHARGING_TEST_TIME = "charging_test_time";

    public static final String EXTRA_WD_TYPE = "wdType";

    public static final String EXTRA_WD_VERSON = "wd_verson";

    /**
     * Renaming one of these constants changes nothing at run time. Editing a value, such as
     * "assembel", changes the text that every user of the constant produces and expects.
     */
    public static final String TEST_CASE_TYPE_ASSEMBLE = "assembel";

    public static final String TEST_CASE_TYPE_OTHER = "other";

    public static final String TEST_CASE_TYPE_STABILITY = "stability";

    public static final String TEST_CASE_TYPE_SECURE_STATUS = "secure_status";

    public static final String TEST_CASE_TYPE_FACTORY_RESET = "factory_reset";

    public static final String TEST_CASE_TYPE_PRODUCT = "product";

    public static final String TEST_CASE_TYPE_BURNIN = "burnin";

    public static final String TEST_CASE_TYPE_PCBA = "pcba";

    /**
     * Constants keep their declaration order, and ordinal() follows it: NONE is 0, and inserting
     * or reordering entries changes the ordinals of the entries after the change.
     */
    public static enum TEST_TYPE {
        NONE, PCBA, PRODUCTION, ASSEMBLE_PRODUCT, RF_TEST
    }
}
