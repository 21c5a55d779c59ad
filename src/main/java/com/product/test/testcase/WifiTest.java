/*
 * Checks Wi-Fi signal strength against required minimum levels, taking the expected routers and
 * levels from intent extras or from the test config and showing a wait dialog while scans are
 * collected. onCreate fills the expected map, then either starts a scan or asks the handler to
 * switch Wi-Fi on. The receiver registered in onResume passes scan broadcasts through handleEvent
 * to updateWifiScan, which keeps the strongest level per SSID in scanMap. After enough rounds,
 * compareMap checks every expected router against scanMap, stores the levels it saw in a
 * preference keyed by test type, and reports pass or fail with a line per router. onPause
 * unregisters the receiver, cancels enable retries and drops the dialog.
 */
package com.product.test.testcase;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiTest extends ProductTest {
    private static final String TAG = WifiRssiTest.class.getSimpleName();
    
    private static final int TEST_TIME = 3;// scan rounds collected before the results are compared
    private static final int MAX_RSSI=-55,MIN_RSSI=-100; 
    
    /**
     * Overall time limit from the timeout extra; 0, the value when the extra is absent, makes
     * getTimeout fall back to 60.
     */
    private int mTimeout;
    private static final int OPEN_WIFI_INTERVAL_MS = 2000;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private Resources res;
    private static final String EXTRA_ROUTER = "router";
    private static final String EXTRA_LEVEL = "level";
    private static final String EXTRA_TIMEOUT = "timeout";
    ProgressDialog dialog;
    
    TestCommon.TEST_TYPE mType = TestCommon.TEST_TYPE.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("test_type")) {
            mType = (TestCommon.TEST_TYPE) intent.getExtra("test_type", TestCommon.TEST_TYPE.NONE);
        }
        boolean isReadConfig = true;
        String strRouters[] = null;
        // A router extra replaces the config file: its comma-separated SSIDs are paired with the
        // level extra instead.
        if (intent.hasExtra(EXTRA_ROUTER)) {
            strRouters = intent.getStringExtra(EXTRA_ROUTER).split(",");
            isReadConfig = false;
        }
        int strLevels[] = null;
        if (intent.hasExtra(EXTRA_LEVEL)) {
            strLevels = intent.getIntArrayExtra(EXTRA_LEVEL);
        }
        if (intent.hasExtra(EXTRA_TIMEOUT)) {
            mTimeout = intent.getIntExtra(EXTRA_TIMEOUT, 0);
        }

        res = getResources();
        // If the config cannot be read the test is failed, but onCreate carries on with whatever
        // map holds.
        if (isReadConfig) {
            try {
            	map =TestConfig.getWifiRssiConfig();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                testFail(e.getMessage());
            } catch (TestConfig.TestConfigException e) {
                e.printStackTrace();
                testFail(e.getMessage());
            }
        } else {
            if (strRouters == null || strRouters.length == 0) {
                Log.e("BluetoothTestActivity", "extra input router is null");
                return;
            }
            if (strLevels == null || strLevels.length == 0) {
                Log.e("BluetoothTestActivity", "extra input level is null");
                testFail("extra input level is null");
            } else {
            // Router i is paired with level i; when the level array is shorter, the out-of-range
            // index is caught and the first level is used, so routers "A,B,C" with levels {-60}
            // all require -60.
            for (int i = 0; i < strRouters.length; i++) {
            	int level;
            	String router = strRouters[i];
            	try{
            	 level = strLevels[i];
            	} catch(Exception e){
            		e.printStackTrace();
            		level = strLevels[0];
            	}
            	map.put(router, level);
            }
            }
        }

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) testFail("wifimanager is null");
        mWifiInfo = mWifiManager.getConnectionInfo();
        // If Wi-Fi is already on, a scan starts now; otherwise message 0 goes to mHandler, which
        // retries enabling Wi-Fi.
        if(mWifiManager.isWifiEnabled()){
        	mWifiManager.startScan(); 
        	
        }else{
        	mHandler.sendEmptyMessage(0);
        }
        try {
			dialog = new ProgressDialog(this,ProgressDialog.THEME_TRADITIONAL);
			dialog.setMessage(getResources().getString(R.string.wait));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
        mFilter = new IntentFilter();
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);// indicate a change in the list of available networks
        mFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
        mFilter.addAction(WifiManager.LINK_CONFIGURATION_CHANGED_ACTION);
        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(context, intent);
            }
        };
    }

    /**
     * Only scan-result, configured-network and link-configuration broadcasts advance the test, and
     * each one counts as a round in updateWifiScan; the other registered actions are received and
     * ignored.
     */
    protected void handleEvent(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) //
                || WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION.equals(action) //
                || WifiManager.LINK_CONFIGURATION_CHANGED_ACTION.equals(action)) {
            updateWifiScan();
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {

        }
    }  
    @Override  
  public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // While the wait dialog is still up, Back dismisses it, finishes and consumes the key, so
      // onBackPressed is not reached; once onPause has cleared the dialog, the key falls through
      // to the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK && dialog!=null){
              dialog.dismiss();
              finish();  
              return true;  
      }
      	return super.onKeyDown(keyCode, event);  
  }  
    
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		if (dialog != null)
			dialog.dismiss();
		finish();
	}
    
    /**
     * Counts consecutive failed enable attempts; it is reset on success or after the third
     * failure.
     */
    int mOpenRetry = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each failed setWifiEnabled call reschedules message 0 after OPEN_WIFI_INTERVAL_MS,
            // so Wi-Fi is tried three times over about 4 seconds before the test fails; success
            // only resets the counter, and the test then waits for scan broadcasts.
            if (mWifiManager.setWifiEnabled(true)) {
                mOpenRetry = 0;
            } else {
                if (++mOpenRetry >= 3) {
                    mOpenRetry = 0;
                    testFail(res.getString(R.string.open_wifi_fail));
                } else {
                    sendEmptyMessageDelayed(0, OPEN_WIFI_INTERVAL_MS);
                }
            }
        };
    };

    
    
    /**
     * Counts the rounds handled by updateWifiScan while Wi-Fi is enabled.
     */
    int count = 0;
    
    /**
     * map holds the required minimum level per router SSID; scanMap holds the strongest level seen
     * so far per SSID across all rounds.
     */
    Map<String,Integer> map=new HashMap<String,Integer>(),scanMap= new HashMap<String,Integer>();
    
    /*
     * Keeps the strongest level seen per SSID and compares once enough scan rounds have been collected.
     */
    	private void updateWifiScan() {
        List<ScanResult> scanResults = null;
        // Results are merged only while Wi-Fi is enabled; a broadcast in any other state neither
        // merges nor counts as a round.
        int state = mWifiManager.getWifiState();
        switch (state) {
        case WifiManager.WIFI_STATE_ENABLED:
        	   scanResults = mWifiManager.getScanResults();
            if (scanResults != null ) {
            	 for (ScanResult result : scanResults) {
            		 String key=result.SSID;
            		 int levle = result.level;
            		 
            		 // Levels are negative dBm values, so Math.max keeps the strongest: -70
            		 // followed by -62 leaves -62.
            		 if(scanMap.containsKey(key)){
            			 int levlePre=scanMap.get(key);
            			 scanMap.put(key, Math.max(levle, levlePre));
            		 }else{
            		 scanMap.put(key, levle);
            		 }
            		 
            	 }
            }
            // Each round requests the next scan so that broadcasts keep arriving until the
            // comparison runs.
            mWifiManager.startScan();
            // The post-increment compares the old value, so compareMap runs on the fourth enabled
            // round (count 3) and not again, because count then keeps climbing past TEST_TIME.
            if(count++ == TEST_TIME){
            	compareMap();
            }
            break;
        case WifiManager.WIFI_STATE_ENABLING:
            break;
        case WifiManager.WIFI_STATE_DISABLED:
            break;
        case WifiManager.WIFI_STATE_DISABLING:
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            break;
        }
    }
    
    private void storegTestVlue(String value) {
	String key = null;
	// NONE stores nothing; PCBA and PRODUCTION select the preference key for the value string.
	switch (mType) {
	case NONE:
		return;
	case PCBA:
		key = "pcba_wifi_rssi";
		break;
	case PRODUCTION:
		key = "product_wifi_rssi";
		break;
	default:
		break;
	}
	ProductUtils.putStringIntoPreference(getBaseContext(), key, value);

	}
    
    /**
     * Walks the required routers rather than the scan results, so SSIDs that were seen but not
     * configured are ignored.
     */
    private void compareMap(){
    	boolean isFail = false;
    	StringBuffer result=new StringBuffer();
    	
    	StringBuffer value =new StringBuffer();
    	int levlePre=MIN_RSSI,levle=MAX_RSSI;
    	Iterator<?> it = map.entrySet().iterator();  
    	while (it.hasNext()) {  
    	Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)it.next();
    	String key=entry.getKey();
    	levle = entry.getValue();
    	// A router passes when its best scanned level is at least the required one: with -70
    	// required, -65 seen passes and -75 fails; a router that was never seen fails.
    	if(scanMap.containsKey(key)){
    		levlePre=scanMap.get(key);
    		Log.i("====", "levle="+levle+"#"+"scanLevle="+levlePre);
    		// Only routers that were found add to the stored string, as "SSID:level#" pairs.
    		value.append(key+":"+levlePre+"#");
    		if(levlePre< levle){
    			isFail= true;
    			result.append(String.format(res.getString(R.string.signal_too_low),key, levlePre,levle)+"\n");
    		}else{
    			// isFail is never set back to false, so one failing router fails the whole test.
    			if(!isFail)
    				isFail= false;
            result.append(key+" router is Passed! The rssi is "+levlePre+" more than given "+levle+"\n");
    	}
    	}else{
    		isFail= true;
    		result.append(String.format(res.getString(R.string.router_could_not_find),key)+"\n");
    	}
    	
    	}
    	
    	// Storage errors are caught so that the verdict below is still reported.
    	try {
			storegTestVlue(value.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
			// With an empty required map the loop does nothing and the test passes with an empty
			// report.
			if (isFail)
				testFail(result.toString());
			else
				testPass(result.toString());
    }
    
    /**
     * Builds a router-to-pass-level map from the JSON config's "wifi" array, where each element
     * gives router_name and pass_level; any read or parse error fails the test, and the map is
     * returned with whatever entries were added before the error.
     */
    private Map<String, Integer> getPresets() {
        JSONArray routers;
        Map<String, Integer> preset_router_data = new HashMap<String, Integer>();
        try {
            File file = TestUtils.getJsonConfigFile();
            String json = Utils.readFromFile(file);
            JSONObject object = new JSONObject(json);
            routers = object.getJSONArray("wifi");
            for (int i = 0; i < routers.length(); i++) {
                JSONObject router = (JSONObject) routers.opt(i);
                preset_router_data.put(router.getString("router_name"), router.getInt("pass_level"));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            testFail(res.getString(R.string.could_not_find_config_file));
        } catch (IOException e) {
            e.printStackTrace();
            testFail(res.getString(R.string.read_config_file_error) + "\n" + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            testFail(res.getString(R.string.read_config_file_error) + "/n" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            testFail(res.getString(R.string.read_config_file_error) + "/n" + e.getMessage());
        }
        return preset_router_data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering pairs with registerReceiver in onResume; removing message 0 stops pending
        // enable retries from firing while paused.
        unregisterReceiver(mReceiver);
        mHandler.removeMessages(0);
        if(dialog!=null){
        dialog.dismiss();
        // Nulling the dialog makes onKeyDown let Back fall through after a pause.
        dialog=null;}
    }

    @Override
    public int getTimeout() {
        // A missing or zero timeout extra yields the default of 60.
        return mTimeout != 0 ? mTimeout : 60;
    }

    @Override
    public String getName() {
        return "WifiTest";
    }

    @Override
    public String getCode() {
        return null;
    }
    
    
}
