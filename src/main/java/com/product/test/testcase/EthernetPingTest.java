/*
 * Runs an Ethernet connectivity test: it turns Wi-Fi off, tries to switch Ethernet on, and may
 * write a static IP setup taken from intent extras or from TestConfig. It then waits for Ethernet
 * state broadcasts. On the "connected" state it shows the address details and starts a background
 * thread that runs the system ping command and parses the packet loss and round-trip times from
 * its output. A pass or fail follows from those numbers and from limits set in the config. The
 * broadcast receiver is registered in onResume and unregistered in onPause, using the filter that
 * onCreate builds, so onCreate must run first.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.product.test.LOG;
import com.product.test.R;
import com.product.test.TestConfig;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Test screen whose verdict comes from the ping summary in ping mode, or from the operator's
 * confirmation in LED mode.
 */
public class EthernetPingTest extends ProductTest {

    /**
     * Intent extra that chooses the mode; if it is absent the mode stays TYPE_PING.
     */
    private static final String EXTRA_TEST_TYPE = "type";
    private static final String TAG = EthernetPingTest.class.getSimpleName();
    private static final String TYPE_LED = "led";
    private static final String TYPE_PING = "ping";
    /**
     * Placeholder address; the ping thread uses it when no gateway is known and refuses to ping
     * it.
     */
    private static final String nullIpInfo = "0.0.0.0";
    /**
     * These address fields are static, so every instance shares them. They are written on the main
     * thread by the getEthInfo helpers and read by the ping thread.
     */
    private static String mEthIpAddress = null;
    private static String mEthNetmask = null;
    private static String mEthGateway = null;
    private static String mEthdns1 = null;
    private static String mEthdns2 = null;
    private static String mEthmac = null;
    private ConnectivityManager mConnectivityManager;
    private TextView mInfoTextView;
    private TextView mStatusTextView;
    private WifiManager mWifiManager;
    private TextView mPingTextView;
    IntentFilter ethFilter;
    boolean startAddPing;
    private StringBuilder pingBuffer;
    private Thread mPingThread;
    private String mTestType = TYPE_PING;
    private String ethStaticIp;
    private String ethStaticGateway;
    private String ethStaticNetmask;
    private String ethStaticDns1;
    private String ethStaticDns2;
    private String ethMac;
    /**
     * Settings keys in the same order as the values added to staticIpInfos (ip, gateway, netmask,
     * dns1, dns2), so setEthernetStaticIpInfo can pair them by index.
     */
    private String[] staticIpInfoNames = { "ethernet_static_ip",
            "ethernet_static_gateway", "ethernet_static_netmask",
            "ethernet_static_dns1", "ethernet_static_dns2" };
    private ArrayList<String> staticIpInfos = new ArrayList<String>();
    private int mPingCount;
    private String mPingIp;
    /**
     * Set first from the config's packet_loss value, then replaced by the percentage parsed from
     * ping's "packet loss" line.
     */
    private int mPacketLoss = 0;
    /**
     * Configured limits in the order min, avg, max, mdev; handelResult uses them only when exactly
     * four entries are present.
     */
    private ArrayList<Float> mRttConfigList = new ArrayList<Float>();
    /**
     * Measured times appended by parseRtt in the order min, avg, max, mdev; handelResult compares
     * the first four entries with the limits.
     */
    private ArrayList<Float> mRttList = new ArrayList<Float>();

    public EthernetPingTest() {
        startAddPing = false;
        // Default number of echo requests, also restored later if the config sets a count of 0.
        mPingCount = 4;
    }

    /**
     * Takes the comma-separated field that ends at the '%'. For example, "4 packets transmitted, 4
     * received, 25% packet loss, time 3004ms" yields 25. A line without '%', or a non-numeric
     * value, throws.
     */
    private int parsePacketLoss(String line) {
        String head = line.substring(0, line.indexOf('%'));
        return Integer.valueOf(head.substring(head.lastIndexOf(',') + 1).trim())
                .intValue();
    }

    /**
     * Takes the text after '=', drops "ms", and splits on '/'. For example, "rtt min/avg/max/mdev
     * = 0.321/0.456/0.789/0.100 ms" appends 0.321, 0.456, 0.789 and 0.100.
     */
    private void parseRtt(String line) {
        for (String f : line.split("=")[1].trim().replace("ms", "").trim()
                .split("/"))
            mRttList.add(Float.valueOf(f));
    }

    public int getTimeout() {
        return 60;
    }

    /**
     * A broadcast without the ethernet_state extra counts as state 0, which is handled as
     * disconnected.
     */
    protected void handleIntent(Intent intent) {
        int i = intent.getIntExtra("ethernet_state", 0);
        Log.d(TAG, (new StringBuilder(
                "BroadcastReceiver: Ethernet current state:")).append(i)
                .toString());
        getEthInfo(i);
    }

    public void getEthInfoFromDhcp() {
        String activeName = "eth0";
        String ipAddressResult = SystemProperties.get("dhcp." + activeName + ".ipaddress");
        if (ipAddressResult != null && !ipAddressResult.equals(""))
            mEthIpAddress = ipAddressResult;
        else
            mEthIpAddress = "0.0.0.0";
        String netMask = SystemProperties.get("dhcp." + activeName + ".mask");
        if (netMask != null && !netMask.equals(""))
            mEthNetmask = netMask;
        else
            mEthNetmask = "0.0.0.0";
        String gateWay = SystemProperties.get("dhcp." + activeName + ".gateway");
        if (gateWay != null && !gateWay.equals(""))
            mEthGateway = gateWay;
        else
            mEthGateway = "0.0.0.0";
        String dns1 = SystemProperties.get("dhcp." + activeName + ".dns1");
        if (dns1 != null && !dns1.equals(""))
            mEthdns1 = dns1;
        else
            mEthdns1 = "0.0.0.0";
        String dns2 = SystemProperties.get("dhcp." + activeName + ".dns2");
        if (dns2 != null && !dns2.equals(""))
            mEthdns2 = dns2;
        else
            mEthdns2 = "0.0.0.0";
        showIpInfo();
    }

    /**
     * Rebuilds the whole info text from the shared address fields and the MAC; a field that is
     * still null shows as "null".
     */
    private void showIpInfo() {
        mInfoTextView.setText((new StringBuilder("EthIpAddress:")).append(
                mEthIpAddress).append("\nEthNetmask:").append(mEthNetmask)
                .append("\nEthGateway:").append(mEthGateway)
                .append("\nEthdns1:").append(mEthdns1)
                .append("\nEthdns2:").append(mEthdns2).append("\nEthmac:")
                .append(mEthmac).toString());
    }

    /**
     * Resets every shared address field to its placeholder while the link is down, so that a later
     * ping cannot reuse an old gateway.
     */
    private void clearIpInfo() {
        mEthIpAddress = "0.0.0.0";
        mEthNetmask = "0.0.0.0";
        mEthGateway = "0.0.0.0";
        mEthdns1 = "0.0.0.0";
        mEthdns2 = "0.0.0.0";
        mEthmac = "00.00.00.00.00.00";
    }

    /**
     * Values come straight from Settings.System with no placeholder substitution; a missing
     * setting stays null, and for the gateway the ping thread then falls back to nullIpInfo.
     */
    public void getEthInfoFromStaticIP() {
        ContentResolver cr = getContentResolver();
        mEthIpAddress = Settings.System.getString(cr, "ethernet_static_ip");
        mEthNetmask = Settings.System.getString(cr, "ethernet_static_netmask");
        mEthGateway = Settings.System.getString(cr, "ethernet_static_gateway");
        mEthdns1 = Settings.System.getString(cr, "ethernet_static_dns1");
        mEthdns2 = Settings.System.getString(cr, "ethernet_static_dns2");
        showIpInfo();
    }

    /**
     * Returns the first line of the interface's address file. If opening or reading fails it logs
     * and returns "", and an empty file gives null from readLine.
     */
    public String getEthMac() {
        BufferedReader br = null;
        String str = "";
        try {
            br = new BufferedReader(new FileReader("sys/class/net/eth0/address"));
            str = br.readLine();
        } catch (Exception e) {
            Log.e(TAG, "open sys/class/net/eth0/address failed : " + e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                    Log.e(TAG, "close sys/class/net/eth0/address failed : " + e2);
                }
            }
        }
        return str;
    }

    /**
     * State 0 means disconnected and state 1 means connecting; both clear the address fields.
     * State 2 means connected and starts the ping. Any other value only blanks the info text.
     */
    private void getEthInfo(int state) {
        mInfoTextView.setText("");
        if (state == 1) {
            mStatusTextView.setText("Ethernet connecting...");
            clearIpInfo();
        } else if (state == 0) {
            mStatusTextView.setText("Ethernet disconnected.");
            clearIpInfo();
        } else if (state == 2) {
            mStatusTextView.setText("Ethernet connected.");
            mEthmac = getEthMac();
            // The ethernet_use_static_ip setting chooses the source of the details;
            // setEthernetStaticIpInfo sets it to 1 when a static IP was supplied.
            if (isUsingStaticIp()) {
                getEthInfoFromStaticIP();
            } else {
                getEthInfoFromDhcp();
            }
            // Blocks the calling thread (the receiver's) for one second before the ping thread
            // starts.
            Utils.sleep(1000);
            // Only one ping runs at a time; repeated "connected" broadcasts during a run are
            // ignored.
            if (mPingThread != null && mPingThread.isAlive()) {
                return;
            }
            mPingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String ip;
                    // A configured ping_ip takes priority; otherwise the current gateway is the
                    // target.
                    if (TextUtils.isEmpty(mPingIp)) {
                        ip = mEthGateway == null ? nullIpInfo : mEthGateway;
                    } else {
                        ip = mPingIp;
                    }
                    if (mTestType.equals(TYPE_LED)) {
                        // LED mode sends 100 pings without judging them, because pingTest only
                        // calls handelResult in ping mode; the verdict comes from handleComfirm
                        // instead.
                        pingTest(ip, 100);
                    } else { // ping test
                        // A count of 0 from config ping_time would run no useful ping, so it falls
                        // back to 4.
                        if (mPingCount == 0) {
                            mPingCount = 4;
                        }
                        if ("0.0.0.0".equals(ip)) {
                            testFail("Ping ip :0.0.0.0 is not a real Ip.");
                        } else {
                            pingTest(ip, mPingCount);
                        }
                    }
                }
            });
            mPingThread.start();
        }
    }

    /**
     * Loads the "ethernet" section of TestConfig. The five address values are added in the order
     * of staticIpInfoNames. Only a missing file or a TestConfigException is caught; either one is
     * logged, and the fields keep their earlier values.
     */
    private void getEthernetStaticIpFromConfig() {
        try {
            HashMap<String, Object> ipInfo = TestConfig
                    .getEthernetStaticIp("ethernet");
            staticIpInfos.clear();
            ethStaticIp = (String) ipInfo.get("static_ip");
            staticIpInfos.add(ethStaticIp);
            ethStaticGateway = (String) ipInfo.get("gateway");
            staticIpInfos.add(ethStaticGateway);
            ethStaticNetmask = (String) ipInfo.get("netmask");
            staticIpInfos.add(ethStaticNetmask);
            ethStaticDns1 = (String) ipInfo.get("dns1");
            staticIpInfos.add(ethStaticDns1);
            ethStaticDns2 = (String) ipInfo.get("dns2");
            staticIpInfos.add(ethStaticDns2);
            mPacketLoss = ((Integer) ipInfo.get("packet_loss"))
                    .intValue();
            mPingCount = ((Integer) ipInfo.get("ping_time"))
                    .intValue();
            mPingIp = (String) ipInfo.get("ping_ip");
            float rtt_min = ((Float) ipInfo.get("rtt_min"))
                    .floatValue();
            // Limits are added in the same min/avg/max/mdev order in which parseRtt appends its
            // measurements.
            mRttConfigList.add(Float.valueOf(rtt_min));
            float rtt_avg = ((Float) ipInfo.get("rtt_avg"))
                    .floatValue();
            mRttConfigList.add(Float.valueOf(rtt_avg));
            float rtt_max = ((Float) ipInfo.get("rtt_max"))
                    .floatValue();
            mRttConfigList.add(Float.valueOf(rtt_max));
            float rtt_mdev = ((Float) ipInfo.get("rtt_mdev"))
                    .floatValue();
            mRttConfigList.add(Float.valueOf(rtt_mdev));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty buffer means no "ping statistics" line was seen, so there is nothing to judge.
     */
    private void handelResult(StringBuilder sb) {
        if (sb.length() == 0) {
            testFail("Could not get ping info");
            return;
        }
        float conf_rtt_min = 0, conf_rtt_avg = 0, conf_rtt_max = 0, conf_rtt_mdev = 0;
        // Without four configured limits, every limit stays 0 and no round-trip time is checked.
        if (mRttConfigList.size() == 4) {
            conf_rtt_min = mRttConfigList.get(0).floatValue();
            conf_rtt_avg = mRttConfigList.get(1).floatValue();
            conf_rtt_max = mRttConfigList.get(2).floatValue();
            conf_rtt_mdev = mRttConfigList.get(3).floatValue();
        }
        // Each measured RTT is held to its configured limit in the same order; a limit of 0
        // leaves that figure unchecked.
        float[] limits = { conf_rtt_min, conf_rtt_avg, conf_rtt_max, conf_rtt_mdev };
        StringBuilder over = new StringBuilder();
        for (int i = 0; i < limits.length && i < mRttList.size(); i++) {
            if (limits[i] > 0 && mRttList.get(i).floatValue() > limits[i]) {
                over.append("rtt " + mRttList.get(i) + " ms > " + limits[i] + " ms\n");
            }
        }
        // Any loss fails the test before the times are looked at; for example, "25% packet loss"
        // fails even when all times are within their limits.
        if (mPacketLoss > 0) {
            testFail((new StringBuilder("Ping fail, package loss precent > 0\n"))
                    .append(sb.toString()).toString());
        } else if (over.length() > 0) {
            testFail("Ping fail, " + over + sb);
        } else {
            testPass(new StringBuilder("Ping pass!\n").append(
                    sb.toString()).toString());
        }
    }

    /**
     * Turns Wi-Fi off, then writes each static value under its key. It expects staticIpInfos to
     * hold five entries, which both onCreate branches add whenever ethStaticIp is set.
     */
    private void setEthernetStaticIpInfo() {
        mWifiManager.setWifiEnabled(false);
        ContentResolver cr = getContentResolver();
        for (int i = 0; i < staticIpInfoNames.length; i++) {
            String info = staticIpInfos.get(i);
            // An empty value is stored as null rather than as an empty string.
            if (info != null && !TextUtils.isEmpty(info)) {
                Settings.System.putString(cr, staticIpInfoNames[i], info);
            } else {
                Settings.System.putString(cr, staticIpInfoNames[i], null);
            }
        }
        Settings.System.putInt(cr, "ethernet_use_static_ip", 1);
        // A missing ethernet_on setting counts as enabled, matching isEthernetEnabled.
        boolean enable = (Settings.Secure.getInt(getContentResolver(), "ethernet_on", 1) == 1);
        LOG.i(TAG, "notify Secure.ETHERNET_ON changed. enable = " + enable);
        // Sets ethernet_on to 0 and back to 1, half a second apart, so that writing the static
        // settings is followed by an off/on change of that key.
        if (enable) {
            LOG.i(TAG, "first disable");
            Settings.Secure.putInt(getContentResolver(),
                    "ethernet_on", 0);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            LOG.i(TAG, "second enable");
            Settings.Secure.putInt(getContentResolver(),
                    "ethernet_on", 1);
        }
    }

    private boolean isEthernetEnabled() {
        return (Settings.Secure.getInt(getContentResolver(),
                "ethernet_on", 1) == 1);
    }

    private boolean isUsingStaticIp() {
        return (Settings.System.getInt(getContentResolver(),
                "ethernet_use_static_ip", 0) == 1);
    }

    /**
     * Runs on the ping thread. It starts "ping -c <count> <ip>", reads its output line by line,
     * shows each line on screen and parses the loss and time lines. The lines from the statistics
     * header onward are kept for the result text. The process is destroyed in finally on every
     * path.
     */
    private void pingTest(String ip, int pingCount) {
        LOG.e(TAG, "START ping " + ip);
        setText(mPingTextView, "", false);
        // Resets the collection flag so that only this run's summary is gathered.
        startAddPing = false;
        pingBuffer = new StringBuilder();
        ArrayList<String> CMD = new ArrayList<String>();
        CMD.add("ping");
        CMD.add("-c");
        CMD.add(String.valueOf(pingCount));
        CMD.add(ip);
        Process p = null;
        setText(mPingTextView, CMD.toString(), false);
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(CMD);
            p = processBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str;
            while ((str = reader.readLine()) != null) {
                Log.e("===============", str);
                setText(mPingTextView, "\n" + str, true);
                // The summary starts at the "ping statistics" header; that line and every line
                // after it go into pingBuffer.
                if (str.contains("ping statistics")) {
                    startAddPing = true;
                }
                if (str.contains("packet loss")) {
                    mPacketLoss = parsePacketLoss(str);
                }
                if (str.contains("rtt min/avg/max/mdev")) {
                    parseRtt(str);
                }
                if (startAddPing) {
                    pingBuffer.append(str + "\n");
                }
            }
            // A non-zero exit status is reported as a failure in ping mode, even when output was
            // parsed.
            int status = p.waitFor();
            LOG.e(TAG, CMD.toString() + " = " + (status == 0));
            Utils.sleep(1000);
            // In LED mode the exit status and the output are only logged and shown.
            if (mTestType.equals(TYPE_PING)) {
                if (status == 0) {
                    handelResult(pingBuffer);
                } else {
                    testFail("Run Conmand " + CMD.toString()
                            + " ,return status = " + status);
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
    }

    /**
     * Views may only be changed on the UI thread, so the ping thread posts its text updates
     * through runOnUiThread.
     */
    private void setText(final TextView textView, final String string,
            final boolean append) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (append) {
                    textView.append(string);
                } else {
                    textView.setText(string);
                }
            }
        });
    }

    public String getName() {
        return "EthernetPingTest";
    }

    public String getCode() {
        return null;
    }

    /**
     * The base class sets isTestPass from the confirmation intent; the message names the mode, for
     * example "led is ok.".
     */
    protected void handleComfirm(Intent intent) {
        super.handleComfirm(intent);
        if (isTestPass) {
            testPass(new StringBuilder(String.valueOf(mTestType)).append(
                    " is ok.").toString());
        } else {
            testFail(new StringBuilder(String.valueOf(mTestType)).append(
                    " is not ok.").toString());
        }
    }

    /**
     * Reads the mode and sets up the views. It tries to switch Ethernet on, takes the static
     * settings from intent extras or from config, applies them if a static IP is present, and
     * builds the broadcast filter.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TEST_TYPE)) {
            mTestType = intent.getStringExtra(EXTRA_TEST_TYPE);
            // LED mode writes its result to a separate output file.
            if (TYPE_LED.equals(mTestType)) {
                setOutputFileName("eth_led.txt");
            }
        }
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mWifiManager.setWifiEnabled(false);
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        setContentView(R.layout.activity_ethernet_ping_test);
        mStatusTextView = (TextView) findViewById(R.id.test_status_text);
        mStatusTextView.setText("Ethernet Disconnect");
        mInfoTextView = (TextView) findViewById(R.id.ethernet_info_text);
        mInfoTextView.setText("");
        mPingTextView = (TextView) findViewById(R.id.ping_text);
        mPingTextView.setText("");
        // Up to five attempts, one second apart; the loop ends early once ethernet_on reads as
        // enabled.
        for (int i = 0; !isEthernetEnabled() && i < 5; i++) {
            Log.i(TAG, (new StringBuilder(String.valueOf(i + 1))).append(
                    " try to enable ethernet.").toString());
            try {
                TestUtils.setEthernetEnabled(getBaseContext(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mStatusTextView.setText("Enable Ethernet");
            Utils.sleep(1000);
        }

        // On failure the result is reported, but setup still continues.
        if (!isEthernetEnabled()) {
            testFail("Enable ethernet fail!");
        }
        // A static_ip extra takes priority over the config file, and in that case ping_ip also
        // comes from the intent.
        if (intent.hasExtra("static_ip")) {
            staticIpInfos.clear();
            ethStaticIp = intent.getStringExtra("static_ip");
            staticIpInfos.add(ethStaticIp);
            ethStaticGateway = intent
                    .getStringExtra("gateway");
            staticIpInfos.add(ethStaticGateway);
            ethStaticNetmask = intent
                    .getStringExtra("netmask");
            staticIpInfos.add(ethStaticNetmask);
            ethStaticDns1 = intent.getStringExtra("dns1");
            staticIpInfos.add(ethStaticDns1);
            ethStaticDns2 = intent.getStringExtra("dns2");
            staticIpInfos.add(ethStaticDns2);
            mPingIp = intent.getStringExtra("ping_ip");
        } else {
            getEthernetStaticIpFromConfig();
        }

        // A static setup is applied only when a static IP is non-empty; otherwise the current
        // addressing mode is left as it is.
        if (!(ethStaticIp == null || "".equals(ethStaticIp))) {
            setEthernetStaticIpInfo();
        }
        // Only this action reaches the receiver; the ethernet_state extra that handleIntent reads
        // comes with it.
        ethFilter = new IntentFilter(
                "android.net.ethernet.ETHERNET_STATE_CHANGED");
    }

    protected void onResume() {
        super.onResume();
        // The receiver is active only while the screen is in the foreground, paired with the
        // unregister call in onPause.
        registerReceiver(mEthReceiver, ethFilter);
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(mEthReceiver);
    }

    /**
     * Forwards each state broadcast to handleIntent, which runs on the main thread.
     */
    private BroadcastReceiver mEthReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        };
    };
}
