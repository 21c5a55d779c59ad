/*
 * A factory-test screen that switches Bluetooth on, runs a discovery scan and checks that each
 * expected device name is seen with a signal at or above its own minimum RSSI. The expected names
 * and thresholds come either from the "router" and "level" intent extras or, when no router extra
 * is given, from TestConfig. onResume registers the receiver, starts discovery and posts message 0
 * to run ten seconds later. The receiver records signal strengths of matching names into scanMap,
 * and the handler then calls setTestResult, which compares scanMap with map and reports pass or
 * fail. onPause cancels the pending message, so a result is produced only if the screen stays
 * resumed for the whole window.
 */
package com.product.test.testcase;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestConfig;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothTest extends ProductTest {
	
	private static final String EXTRA_ROUTER = "router";
	private static final String EXTRA_LEVEL = "level";
	private static final String EXTRA_TIMEOUT ="timeout";

	private Resources res;
	
	private int mTimeout;
	
	TestCommon.TEST_TYPE mType = TestCommon.TEST_TYPE.NONE;
	
	private static final int START_ENABLE_BLUETOOTH_REQUEST = 1;
	
	BluetoothAdapter mAdapter = null;
	
	
	/**
	 * map holds expected name to minimum RSSI; scanMap holds name to the last RSSI seen, and only
	 * ever gets keys that are already in map.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>();
	Map<String, Integer> scanMap = new HashMap<String, Integer>();
	
	private static final int BLUETOOTH_RSSI_MAX = -93;
	private static final int BLUETOOTH_RSSI_MIN = -113;

	final Map<String, Integer> mCachedDevices = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	
		res = getResources();
		
		mAdapter = BluetoothAdapter.getDefaultAdapter();	
		// A null default adapter means the device has no Bluetooth, so the test fails before any
		// extras are read.
		if (mAdapter == null) {
			testFail("bluetooth adapter is null");
			return;
		}
		
		boolean dynamic = true;
		
		Intent intent = getIntent();
		int level[] = null;
		String routers[] = null;
		if (intent.hasExtra("test_type")) {
			mType = (TestCommon.TEST_TYPE) intent.getExtra("test_type",
					TestCommon.TEST_TYPE.NONE);
		}
		
		// enable() only starts an asynchronous switch-on; the receiver restarts discovery once
		// STATE_ON arrives.
		setBluetoothEnabled(true);
		
		if (intent.hasExtra(EXTRA_ROUTER)) {
			// A comma-separated list such as "A,B" gives names A and B and switches to fixed
			// thresholds instead of the config file.
			routers = intent.getStringExtra(EXTRA_ROUTER).split(",");
			dynamic = false;
		} 
		
		if (intent.hasExtra(EXTRA_LEVEL)) {
			level = intent.getIntArrayExtra(EXTRA_LEVEL);
		}
		
		if(intent.hasExtra(EXTRA_TIMEOUT)){
			mTimeout = intent.getIntExtra(EXTRA_TIMEOUT,0);
		}
		
		if (dynamic) {
			try {
				// If loading fails, testFail is reported but map stays the empty initial HashMap.
				map = TestConfig.getBluetoothRssiConfig();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				testFail(e.getMessage());
			} catch (TestConfig.TestConfigException e) {
				e.printStackTrace();
				testFail(e.getMessage());
			}
			
		} else {
			
			if (routers != null && routers.length != 0) {
				for (int i = 0; i < routers.length; i++) {
					String router_name = routers[i];
					
					// With routers "A,B,C" and levels {-70,-80}, C throws on level[2] and falls
					// back to -70; with no level extra, every threshold stays 0.
					int signal_level = 0;
					try {
						signal_level = level[i];
					} catch (Exception e) {
						// fewer levels than routers: fall back to the first level
						e.printStackTrace();
						if (level != null && level.length != 0) {
							signal_level = level[0];
						}
					}
					
					map.put(router_name, signal_level);
				}
				
			} else {
				Log.e("BluetoothTestActivity", "extra input router is null");
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter mIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, mIntentFilter);
		
		scanDevice();
		// Ten-second scan window; when it ends, message 0 makes the handler evaluate the result.
		handler.sendEmptyMessageDelayed(0, 10000);
		
		dialog  = new ProgressDialog(this,1);
		dialog.setMessage(getResources().getString(R.string.wait));
		// Touches outside the dialog are ignored, so only the back key can abort the wait.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
	private ProgressDialog dialog;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// dialog is non-null only between onResume and onPause, so back during the scan aborts
			// the whole test.
			if(dialog!=null){
				dialog.dismiss();
				finish();
			}else{
				keyHandled = super.onKeyDown(keyCode, event);
			}
			break;
		
		default:
			keyHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return keyHandled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(mReceiver);
		
		if(dialog != null){
			dialog.dismiss();
			dialog =null;
		}
		
		// Removing message 0 stops setTestResult from running after the screen has gone to the
		// background.
		if(handler.hasMessages(0)){
			handler.removeMessages(0);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int mBluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Discovery requested while the adapter was still turning on may not run, so it is
				// restarted and the ten-second timer is reset from now.
				if (mBluetoothState == BluetoothAdapter.STATE_ON) {
					scanDevice();
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 10000);
				}
				
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)){
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI reads as Short.MIN_VALUE, which is below any threshold.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                
                // Unlisted names are ignored; a later sighting of the same name overwrites the
                // earlier RSSI.
                if(findDevice(name)) {
                	scanMap.put(name, (int)rssi);
                }
			}

		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			setTestResult(); 
		};
	};

	/**
	 * Sets value to true, meaning failure, when any expected name is missing or weaker than its
	 * threshold, and collects one message line per problem or success.
	 */
	protected void setTestResult() {
		boolean value = false;
		
		StringBuffer result = new StringBuffer();
		
		StringBuilder btValue = new StringBuilder();
		
		int expectedCount = map.size();
		int foundCount = scanMap.size();
		
		// Because scanMap keys are a subset of map keys, a size difference means at least one
		// expected name was never seen.
		if (expectedCount != foundCount) {
			value = true;
			Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
			
			while(iterator.hasNext()){
				while(iterator.hasNext()){
					Map.Entry<String, Integer> entry = iterator.next();
					String name = entry.getKey();
					if(!scanMap.containsKey(name)){
						result.append(String.format(res.getString(R.string.router_could_not_find), name) + "\n");
					}
				}
			}
		}
		
		Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
		
		while(iterator.hasNext()){
			while(iterator.hasNext()){
				Map.Entry<String, Integer> entry = iterator.next();
				String name = entry.getKey();
				if(scanMap.containsKey(name)){
					// Only a strictly lower reading fails: with threshold -80, a reading of -85
					// fails, while -80 or -75 passes.
					if(scanMap.get(name) < entry.getValue()){
						value = true;
						result.append(String.format(res.getString(R.string.signal_too_low), name, scanMap.get(name),entry.getValue()) + "\n");
					}else{
						result.append(name + " signal level:" + scanMap.get(name) + " more than given : " + entry.getValue() + "\n");
					}
					// Builds the stored value as "name:rssi#" per seen device, for example
					// "A:-75#B:-85#".
					btValue.append(name+":"+scanMap.get(name)+"#");
				}
			}
		}
		
		// Readings are stored before the verdict, whether the test passes or fails.
		storegTestVlue(btValue.toString());
		
		if(value){
			testFail(result.toString());
		}else{
			testPass(result.toString());
		}	
	}
	
	
	/**
	 * The preference key depends on whether the run is a PCBA or a production test.
	 */
	private void storegTestVlue(String feature){
		String KEY_MODE = null;
		if(mType != null){
			switch (mType) {
			case PCBA:
				KEY_MODE = "pcba_bt_value";
				break;
			case PRODUCTION:
				KEY_MODE = "product_bt_value";
				break;

			default:
				break;
			}
			ProductUtils.putStringIntoPreference(this.getBaseContext(), KEY_MODE, feature);
		}
		
	}

	public void setBluetoothEnabled(boolean enable) {
		boolean success = false;
		if (enable) {
			success = mAdapter.enable();
		} else {
			success = mAdapter.disable();
		}
		// enable() and disable() return true when the request is accepted; otherwise the state is
		// read back from the adapter.
		if (success) {
			setBluetoothStateInt(enable ? BluetoothAdapter.STATE_TURNING_ON
					: BluetoothAdapter.STATE_TURNING_OFF);
		} else {
			syncBluetoothState();
		}
	}
	
	void setBluetoothStateInt(int state) {
	}
	
	private void syncBluetoothState() {
		int currentState;
		if (mAdapter != null) {
			// Reports ON or OFF from isEnabled, or ERROR when there is no adapter.
			if (mAdapter.isEnabled()) {
				currentState = BluetoothAdapter.STATE_ON;
			} else {
				currentState = BluetoothAdapter.STATE_OFF;
			}
		} else {
			currentState = BluetoothAdapter.ERROR;
		}
		setBluetoothStateInt(currentState);
	}
	
	private void scanDevice() {

		// Results arrive asynchronously as ACTION_FOUND broadcasts to mReceiver.
		mAdapter.startDiscovery();
	}
	
	/**
	 * Linear search over the expected names; a null name never matches, since equals returns
	 * false.
	 */
	public synchronized boolean findDevice(String name) {
		boolean value = false;
		Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Integer> entry = iterator.next();
			String router = entry.getKey();
			if(router.equals(name)){
				value = true;
				break;
			}
		}
			
		return value;
	}
	
	/**
	 * Reads the "bluetooth" array from the JSON config, adding each router_name with its
	 * pass_level to map; any failure is reported through testFail, and map is returned either way.
	 */
	private Map<String, Integer> getBluetoothPresets(){
		
		try {
			
			File file = TestUtils.getJsonConfigFile();
			String presetsJsonString = Utils.readFromFile(file);
			
			JSONObject jsonObject = new JSONObject(presetsJsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("bluetooth");
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject JO = (JSONObject)jsonArray.opt(i);
				map.put(JO.getString("router_name"), JO.getInt("pass_level"));
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			testFail(res.getString(R.string.could_not_find_config_file));
		} catch (IOException e) {
			e.printStackTrace();
			testFail(res.getString(R.string.read_config_file_error));
		} catch (JSONException e) {
			e.printStackTrace();
			testFail(res.getString(R.string.read_config_file_error) + ":" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			testFail(res.getString(R.string.read_config_file_error));
		}
		return map;
	}

	@Override
	public int getTimeout() {
		// This is the timeout extra, or 0 when the extra is absent.
		return mTimeout;
	}
	
	@Override
	public String getName() {
		return "BluetoothTest";
	}

	@Override
	public String getCode() {
		return null;
	}
}
