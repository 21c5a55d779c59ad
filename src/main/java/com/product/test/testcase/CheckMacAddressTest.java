/*
 * Checks that the device's MAC address for one interface type lies inside an inclusive range.
 * onCreate reads the type and both bounds from the intent extras "mac_type", "mac_min" and
 * "mac_max". If either bound is still empty, it loads both from TestConfig for that type through
 * readFromConfig. onStart then fetches the live MAC through TestUtils, strips the colons and
 * parses all three values as base-16 BigIntegers. It reports pass or fail by numeric comparison,
 * so both bounds must be set in onCreate before onStart runs.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.product.test.LOG;
import com.product.test.TestConfig;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.util.HashMap;

public class CheckMacAddressTest extends ProductTest{

	private static final String TYPE_BLUETOOTH="bluetooth";
	private static final String TYPE_WIFI="wifi";
	private static final String TYPE_WLAN="ethernet";
	
	/**
	 * Bounds are hex strings that may contain colons; values taken from intent extras are
	 * uppercased.
	 */
	String minMac;
	String maxMac;
	/**
	 * Stays "wifi" unless the type constructor or a "mac_type" extra replaces it.
	 */
	String macType = TYPE_WIFI;
	
	public CheckMacAddressTest() {
	}
	
	/**
	 * The type is also put into the intent, so onCreate reads it back as "mac_type" and names the
	 * output file.
	 */
	public CheckMacAddressTest(String type) {
		macType = type;
		setIntent(new Intent().putExtra("mac_type", type));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent(); 

		if (intent.hasExtra("mac_type")) {
			macType = intent.getStringExtra("mac_type");
			LOG.e("==========", "MAC TYPE :"+macType);
			// The file name comes from getName, e.g. "WifiMacCheckTest.txt" for type "wifi", or
			// "CheckWifiMacTest.txt" in that subclass.
			setOutputFileName(getName()+".txt");
		}
		if (intent.hasExtra("mac_min")) {
			minMac = intent.getStringExtra("mac_min").toUpperCase();
		}
		if (intent.hasExtra("mac_max")) {
			maxMac = intent.getStringExtra("mac_max").toUpperCase();
		}

		// The config fallback overwrites both bounds, even when only one extra was missing.
		if(TextUtils.isEmpty(minMac) || TextUtils.isEmpty(maxMac)){
			readFromConfig(macType);
		}

	}
	
	/**
	 * On a config exception testFail is called, and the empty check below can then call testFail a
	 * second time.
	 */
	private  void  readFromConfig(String type){
		try {
			HashMap<String, String> map = TestConfig.getMacRange(type);
			minMac = map.get("start_mac");
			LOG.e("==========", "isEmpty minMac :"+minMac);
			maxMac = map.get("end_mac");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			testFail("Config File Not Found."+e.getMessage());
		} catch (TestConfig.TestConfigException e) {
			e.printStackTrace();
			testFail("Parse Config File Error! "+e.getMessage());
		}
		if(TextUtils.isEmpty(minMac) || TextUtils.isEmpty(maxMac)){
			testFail("read config mac is null. start_mac="+minMac + " ,  end_mac="+maxMac);
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		String mac = TestUtils.getMacAddress(getBaseContext(),macType);
		if (Utils.isBlank(mac)) {
			testFail("get "+macType+" mac null.");
		} else {
			// "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E"; parsing in base 16 makes the comparison
			// numeric, so case and leading zeros do not matter.
			String macHex = mac.replace(":", "");
			String min = minMac.replace(":", "");
			String max = maxMac.replace(":", "");
			BigInteger source = new BigInteger(macHex, 16); // BigInteger用于实现任意精度整数运算
			BigInteger bMin = new BigInteger(min, 16);
			BigInteger bMax = new BigInteger(max, 16);
			Log.i(getName(), "source:" + source + " # min: " + bMin+ " # max: " + bMax);
			// Both ends are inclusive: with min 001A2B3C4D00 and max 001A2B3C4DFF, a MAC ending in
			// 4D5E passes and one ending in 4E00 fails.
			boolean result = source.compareTo(bMin) >= 0 && source.compareTo(bMax) <= 0;
			if(result){
				testPass(macType+" mac: "+mac+" , contain in the rang [" + minMac + " , " + maxMac+"]");
			}else {
				testFail(macType+" mac: "+mac+" , not contain in the rang [" + minMac + " , " + maxMac+"]");
			}
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		// Any type other than the three constants gives "MacCheckTest".
		return TYPE_WIFI.equals (macType) ? "WifiMacCheckTest" :
				TYPE_BLUETOOTH.equals(macType) ? "BlutoothMacCheckTest" :
				TYPE_WLAN.equals(macType) ? "EthernetMacCheckTest": "MacCheckTest";
	}

	@Override
	public String getCode() {
		return null;
	}

}
