/*
 * Joins a Wi-Fi network by SSID, password and security type string, reusing a saved configuration
 * when one matches. access2Wifi first waits for Wi-Fi to be on. It then either updates the
 * matching saved network's key or adds and saves a new configuration, and finally enables that
 * network alone. It returns 1 on success or when already connected to that SSID, and 0 otherwise.
 * getKeyMgmtType maps the type string to the key management bit used for both new and updated
 * configurations.
 */
package com.product.test.thirdparty;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.List;

public class WifiOperator
{

    private Context mContext = null;

    private WifiManager wm = null;

    public WifiOperator(Context context)
    {
        this.mContext = context;
        // Uses the application context so the WifiManager is not tied to the caller's context.
        this.wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public int access2Wifi(String ssid, String password, String type)
    {
        boolean ret = true;

            // Waits until Wi-Fi is on or turning on, calling setWifiEnabled every 100 ms in the
            // meantime, and returns 0 if the platform refuses the request.
            while (!wm.isWifiEnabled() && (WifiManager.WIFI_STATE_ENABLING!=wm.getWifiState())) 
            {
                if (!wm.setWifiEnabled(true))
                {
                    return 0;
                }
                SystemClock.sleep(100);
            }
        
        // Saved configurations and WifiInfo report SSIDs inside double quotes, so the equality
        // checks below compare like with like. The quoted form is also what preSharedKey and
        // wepKeys take for ASCII keys.
        ssid  = "\"" + ssid + "\"";
        password = "\"" + password + "\"";
        int encryptionType = getKeyMgmtType(type);

        boolean isExisted = false;

        int networkId = -1;

        WifiConfiguration temp = null;

        List<WifiConfiguration> configurations = wm.getConfiguredNetworks();
        // Scans from the last configured network backwards and stops at the first SSID match. A
        // null list skips the loop, so a new configuration is added.
        for (int i = (configurations == null) ? -1 : configurations.size() - 1; i >= 0; i--)
        {
            temp = configurations.get(i);

            if (temp.SSID.equals(ssid))
            {
                networkId = temp.networkId;
                isExisted = true;

                break;
            }
        }

        if (isExisted == false)
        {
            WifiConfiguration wc = new WifiConfiguration();

            wc.SSID = ssid;
            // For example, type "WPA2-PSK" sets the WPA_PSK bit and stores the quoted password as
            // preSharedKey. An unknown type gives 0 and, not being "WEP", sets no key, so the
            // network is added as open.
            wc.allowedKeyManagement.set(encryptionType);
            // 0 is KeyMgmt.NONE, an open or WEP network, which takes no pre-shared key.
            if (encryptionType != 0)
            {
                wc.preSharedKey = password;
            }
            else if ("WEP".equals(type))
            {
                wc.wepKeys[0] = password;
                wc.wepTxKeyIndex = 0;
            }
            wc.hiddenSSID = false;
            wc.priority = 30;
            wc.status = 2;

            // All these group and pairwise ciphers plus both WPA and RSN protocols are allowed, so
            // one configuration fits WPA and WPA2 access points.
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            // addNetwork returns -1 on failure; then nothing is saved and the method returns 0.
            networkId = wm.addNetwork(wc);
            if (networkId != -1)
            {
                wm.saveConfiguration();
            }
        }
        else
        {
            WifiInfo curConnection = wm.getConnectionInfo();
            // Already connected to this SSID: returns 1 without touching the saved configuration.
            if ((curConnection != null) && (ssid.equals(curConnection.getSSID())))
            {
                return 1;
            }
            // Clearing first leaves only the newly chosen key management bit on the reused
            // configuration.
            temp.allowedKeyManagement.clear();
            temp.allowedKeyManagement.set(encryptionType);
            if (encryptionType != 0)
            {
                temp.preSharedKey = password;
            }
            else if ("WEP".equals(type))
            {
                temp.wepKeys[0] = password;
                temp.wepTxKeyIndex = 0;
            }

            wm.updateNetwork(temp);
        }

        if (networkId != -1)
        {
            // enableNetwork with true disables the other configured networks, so after
            // disconnecting the device associates with this one.
            wm.disconnect();
            
            ret = wm.enableNetwork(networkId, true);

            return ret ? 1 : 0;
        }

        return 0;
    }

    private int getKeyMgmtType(String capabilities)
    {
        // Default 0, which is KeyMgmt.NONE, is returned for null or any unrecognised string.
        int index = 0;

        if (capabilities != null)
        {
        	if ("WEP".equals(capabilities))
        	{
                index = WifiConfiguration.KeyMgmt.NONE;
        	}
        	else if("WPA-PSK".equals(capabilities))
        	{
        		index = WifiConfiguration.KeyMgmt.WPA_PSK;
        	}
        	else if("WPA2-PSK".equals(capabilities))
        	{
        		index = WifiConfiguration.KeyMgmt.WPA_PSK;
        	}
        }
        
        return index;
    }
}
