/*
 * Answers yes/no questions about the device's hardware by checking PackageManager feature flags,
 * querying system services and, for the flash, briefly opening the camera. isFeatureSupport is a
 * dispatcher keyed by a short feature word. It sends gyroscope, compass, phone and flash to the
 * helper methods below and answers the other words itself. The other public methods can also be
 * called on their own. No state is kept between calls, so each call queries the system afresh.
 */
package com.product.test;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;

/** 设备功能检测
 * 相机-camera
 * gps
 * 陀螺仪
 * 指南针
 * wifi
 * 蓝牙
 * 电话功能
 * flash功能
 * */
public class Features {

	/**
	 * Returns false for a null or unrecognised word. "camera" is matched case-sensitively and
	 * every other word case-insensitively, so "GPS" reaches the gps branch but "Camera" returns
	 * false.
	 */
	public static boolean isFeatureSupport(Context context, String feature) {
		boolean isSupport = false;
		if (null == feature)
			return isSupport;
		PackageManager pm = context.getPackageManager();
		if ("camera".equals(feature)) {
			isSupport = pm.hasSystemFeature("android.hardware.camera");
		} else if (feature.equalsIgnoreCase("gps")) {
			// On a device whose Build.DEVICE is "junior", gps stays false whatever the feature
			// flag says.
			if (!Build.DEVICE.equals("junior"))
				isSupport = pm.hasSystemFeature("android.hardware.location.gps");
			 
		} else if (feature.equalsIgnoreCase("gyroscope")) {
			// Gyroscope and compass are decided by whether at least one sensor of the type exists;
			// the compass is checked through the magnetic field sensor.
			isSupport = isSensorSupport(context, Sensor.TYPE_GYROSCOPE);
		} else if (feature.equalsIgnoreCase("compass")) {
			isSupport = isSensorSupport(context, Sensor.TYPE_MAGNETIC_FIELD);
		} else if (feature.equalsIgnoreCase("wifi")) { 
			isSupport = pm.hasSystemFeature("android.hardware.wifi");
		} else if (feature.equalsIgnoreCase("bluetooth")) {
			isSupport = pm.hasSystemFeature("android.hardware.bluetooth");
		} else if (feature.equalsIgnoreCase("phone")) {
			isSupport = isPhoneSupport(context);
		} else if (feature.equalsIgnoreCase("flash")) {
			isSupport = isFlashSupport(context);
		} else if (feature.equalsIgnoreCase("nfc")) {
			isSupport = pm.hasSystemFeature("android.hardware.nfc");
		} else if (feature.equalsIgnoreCase("vibrator")) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The null check keeps a missing vibrator service from throwing and reports it as
			// unsupported.
			isSupport = null != vibrator && vibrator.hasVibrator();
		} else if(feature.equalsIgnoreCase("usb")) { 
			// USB is not queried: it is true only for these two device names and false everywhere
			// else.
			if (Build.DEVICE.equals("qc750") || Build.DEVICE.equals("nabi2_xd")) isSupport = true;
		} else if(feature.equalsIgnoreCase("light")) {
			// On "junior" the empty branch leaves light false; elsewhere TestUtils.isTp770 forces
			// true before the feature flag is consulted.
			if (Build.DEVICE.equals("junior")) {
				
			} else { 
				isSupport = TestUtils.isTp770() ? true : pm.hasSystemFeature("android.hardware.sensor.light");
			}
			
		}
		
		return isSupport;
	}
	
	/**
	 * Looks for an exact, case-sensitive match of the given name among all system-available
	 * feature names, returning false when none matches.
	 */
	public static boolean isFeatureSupportByName(Context context, String featrue) {
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		for (int i = 0; i < features.length; i++) {
			FeatureInfo f = features[i];
			if (featrue.equals(f.name)) return true; 
		}
		
		return false;
	}
    /**
     * True when a GPS provider is listed among all location providers, whether or not it is
     * currently enabled.
     */
    public static boolean isGpsSupport(Context context) {
        boolean isEnabled = false;
        LocationManager locationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> l = locationManager.getAllProviders();
        for (Iterator<String> i = l.iterator(); i.hasNext();) {
            if (i.next().contentEquals(android.location.LocationManager.GPS_PROVIDER)) { 
                isEnabled = true;
                break;
            }
         }
        return isEnabled;
    }
    
    /**
     * Turns Wi-Fi on as a side effect when it is off and leaves it on afterwards. If Wi-Fi is
     * already enabled it returns true without any further check. Otherwise, after one second, any
     * known state counts as supported, and only UNKNOWN or an unlisted value gives false.
     */
    public static boolean isWifiSupport(Context context) {
		boolean isSupport = true;

		//先打开，再检测
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			try {
				// Blocks the calling thread for one second so the enable request has time to
				// change the reported state.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			int wifiState = wifiManager.getWifiState();
			
			switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLING:
				isSupport = true;
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				isSupport = true;
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				isSupport = true;
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				isSupport = true;
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				isSupport = false;
				break;
			default: isSupport = false;
			}
		}
		
		return isSupport;
	}
    
    public static boolean isBluetoothSupport(Context context) {
		// A null default adapter means the device has no Bluetooth radio.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) { 
			return false; // 设备不支持蓝牙
		} else {
			return true;
		}
	}
    
    public static boolean isNfcSupport(Context context) {
		boolean isNfcSupport = false;
		// Below API level 10 the result is always false without touching the NFC service.
		if (Build.VERSION.SDK_INT > 9) {
			NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
			NfcAdapter adapter = manager.getDefaultAdapter();
			if (null != adapter) {
				isNfcSupport = true;
			}
		}
		return isNfcSupport;
	}
    
    @SuppressWarnings("deprecation")
	public static boolean isFlashSupport(Context context) { 
		// Opens the default camera and treats a null flash mode as no flash. Any failure to open
		// or query it, such as the camera being held by another app, gives false. The finally
		// block releases the camera on every path, so other users can open it again.
		if (Build.VERSION.SDK_INT < 5) return false;
		
		Camera camera = null;
        try { 
            camera = Camera.open();
             if (camera.getParameters().getFlashMode() == null)
                 return false;     
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (camera != null) camera.release(); 
        }
        
        return true;
	}
    
    public static boolean isSensorSupport(Context context, int sensorType) {
    	SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    	// Any sensor of the requested type, for example Sensor.TYPE_GYROSCOPE, makes the list
    	// non-empty and the result true.
    	List<Sensor> list = sm.getSensorList(sensorType);  
        if (!list.isEmpty())  return true; 
		return false;
	}
    
    public static boolean isPhoneSupport(Context context){
    	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or PHONE_TYPE_NONE means the device cannot make calls.
		if (null != telephonyManager && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) { 
			return true;
		}
		return false;
	}
}
