/*
 * Connects to the configured network, then pings a target once and judges the result against
 * limits from the test config. onCreate reads the config and asks WifiOperator to connect. The
 * receiver, registered only while the activity is resumed, hands each network state broadcast to
 * handleIntent, which starts pingTest on a new thread the first time the network reports
 * connected. pingTest runs ping, shows each output line, and fills mPacketLoss and mRttList as
 * matching lines arrive. When ping exits with status 0, handelResult compares those values with
 * mPacketLossLimit and mRttConfigList and reports pass or fail.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.TextView;

import com.product.test.LOG;
import com.product.test.R;
import com.product.test.TestConfig;
import com.product.test.thirdparty.WifiOperator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Connects to the configured Wi-Fi network and pings the configured address, or else the
 * gateway. Passes when ping succeeds with no more packet loss than configured and, for every RTT
 * figure that has a non-zero limit, within that limit.
 */
public class WifiPingTest extends ProductTest {

    private static final String TAG = WifiPingTest.class.getSimpleName();
    /**
     * Each name is also the config key for that limit, so readConfig fills mRttConfigList in this
     * order and handelResult uses it to label each figure.
     */
    private static final String[] RTT_NAMES = { "rtt_min", "rtt_avg", "rtt_max", "rtt_mdev" };
    private WifiManager mWifiManager;
    private TextView mStatusTextView;
    private TextView mInfoTextView;
    private TextView mPingTextView;
    private IntentFilter mWifiFilter;
    /**
     * Set on the first connected broadcast and never cleared, so one activity instance runs at
     * most one ping.
     */
    private boolean mPingStarted = false;
    private String mSsid;
    private String mPassword;
    private String mKeyMgmt;
    private int mPingCount = 4;
    private String mPingIp;
    /**
     * Stays 0 when ping prints no packet loss line, so the loss check then passes.
     */
    private int mPacketLoss = 0;
    private int mPacketLossLimit = 0;
    /** Limits in the order ping prints them: min, avg, max, mdev. */
    private ArrayList<Float> mRttConfigList = new ArrayList<Float>();
    /**
     * Filled by parseRtt on the ping thread and never cleared; it stays empty when ping prints no
     * min/avg/max/mdev line, and then no RTT limit is checked.
     */
    private ArrayList<Float> mRttList = new ArrayList<Float>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ethernet_ping_test);
        mStatusTextView = (TextView) findViewById(R.id.test_status_text);
        mStatusTextView.setText("Wifi Disconnect");
        mInfoTextView = (TextView) findViewById(R.id.ethernet_info_text);
        mPingTextView = (TextView) findViewById(R.id.ping_text);
        mWifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // readConfig has already reported the failure, so nothing more is done here.
        if (!readConfig()) {
            return;
        }
        if (TextUtils.isEmpty(mSsid)) {
            testFail("connect_ssid is not set in the wifi config.");
            return;
        }
        mStatusTextView.setText("Connecting to " + mSsid + "...");
        // The ping starts once the network state broadcast reports the connection.
        if (new WifiOperator(this).access2Wifi(mSsid, mPassword, mKeyMgmt) != 1) {
            // Any result from access2Wifi other than 1 fails the test at once, and no ping will
            // follow.
            testFail("Connect wifi " + mSsid + " fail!");
        }
    }

    private boolean readConfig() {
        try {
            HashMap<String, Object> config = TestConfig.getPingConfig(TestConfig.KEY_WIFI);
            mSsid = (String) config.get(TestConfig.KEY_CONNECT_SSID);
            mPassword = (String) config.get(TestConfig.KEY_CONNECT_PASSWORD);
            mKeyMgmt = (String) config.get(TestConfig.KEY_CONNECT_KEY_MGMT);
            mPingIp = (String) config.get(TestConfig.KEY_PING_IP);
            // A ping_time of 0 would mean "-c 0", so the default of 4 stays.
            int pingCount = (Integer) config.get(TestConfig.KEY_PING_TIME);
            if (pingCount > 0) {
                mPingCount = pingCount;
            }
            mPacketLossLimit = (Integer) config.get(TestConfig.KEY_PING_PACKET_LOSS);
            // Adds one entry per name, so handelResult can index mRttConfigList by the same
            // position as RTT_NAMES.
            for (String name : RTT_NAMES) {
                mRttConfigList.add((Float) config.get(name));
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            testFail("Config File Not Found." + e.getMessage());
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
            testFail("Parse Config File Error! " + e.getMessage());
        }
        // Reached only after a catch block has already called testFail.
        return false;
    }

    protected void handleIntent(Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A missing extra or a network that is not yet connected only updates the status; the next
        // broadcast is checked again.
        if (info == null || !info.isConnected()) {
            mStatusTextView.setText("Wifi connecting...");
            return;
        }
        // Later broadcasts of the same connection do not start a second ping.
        if (mPingStarted) {
            return;
        }
        mPingStarted = true;
        mStatusTextView.setText("Wifi connected.");
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        String gateway = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().gateway);
        mInfoTextView.setText("SSID:" + (wifiInfo == null ? "" : wifiInfo.getSSID())
                + "\nIpAddress:" + (wifiInfo == null ? "" : Formatter.formatIpAddress(wifiInfo.getIpAddress()))
                + "\nGateway:" + gateway);
        // A configured ping_ip takes precedence over the gateway.
        final String ip = TextUtils.isEmpty(mPingIp) ? gateway : mPingIp;
        if ("0.0.0.0".equals(ip)) {
            testFail("Ping ip :0.0.0.0 is not a real Ip.");
            return;
        }
        // ping blocks until the process exits, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                pingTest(ip, mPingCount);
            }
        }).start();
    }

    /**
     * "4 packets transmitted, 4 received, 25% packet loss, time 3004ms" yields 25.
     */
    private int parsePacketLoss(String line) {
        for (String field : line.split(",")) {
            if (field.contains("packet loss")) {
                // Takes the text before "%" in the matching field, for example " 25% packet loss"
                // gives "25".
                return Integer.parseInt(field.split("%")[0].trim());
            }
        }
        // pingTest calls this only for lines containing "packet loss", so the field is normally
        // found; 100 is the fallback.
        return 100;
    }

    /**
     * "rtt min/avg/max/mdev = 0.321/0.402/0.512/0.070 ms" appends 0.321, 0.402, 0.512 and 0.070.
     */
    private void parseRtt(String line) {
        // Takes the text after "=", removes "ms", and splits on "/", so the four values land in
        // the same order as RTT_NAMES.
        for (String f : line.split("=")[1].trim().replace("ms", "").trim().split("/")) {
            mRttList.add(Float.valueOf(f));
        }
    }

    private void pingTest(String ip, int pingCount) {
        // Each argument is its own list entry, so ProcessBuilder passes them straight to ping with
        // no shell parsing.
        ArrayList<String> cmd = new ArrayList<String>();
        cmd.add("ping");
        cmd.add("-c");
        cmd.add(String.valueOf(pingCount));
        cmd.add(ip);
        setText(mPingTextView, cmd.toString(), false);
        StringBuilder pingBuffer = new StringBuilder();
        // Turns true at the "ping statistics" line and stays true, so pingBuffer holds that line
        // and every one after it, but not the per-reply lines.
        boolean statistics = false;
        Process p = null;
        try {
            // Merging stderr into stdout puts ping's error messages in the view and the failure
            // text, and leaves only one stream to read.
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str;
            while ((str = reader.readLine()) != null) {
                setText(mPingTextView, "\n" + str, true);
                if (str.contains("ping statistics")) {
                    statistics = true;
                }
                if (str.contains("packet loss")) {
                    mPacketLoss = parsePacketLoss(str);
                }
                if (str.contains("min/avg/max/mdev")) {
                    parseRtt(str);
                }
                if (statistics) {
                    pingBuffer.append(str + "\n");
                }
            }
            // Called after the output has been read to its end, so waitFor returns the exit status
            // of a finished process.
            int status = p.waitFor();
            LOG.e(TAG, cmd.toString() + " = " + status);
            // ping exits non-zero when no reply arrives.
            if (status == 0) {
                handelResult(pingBuffer);
            } else {
                testFail("Run Conmand " + cmd.toString() + " ,return status = " + status + "\n"
                        + pingBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            testFail("Run Conmand " + cmd.toString() + " fail! " + e.getMessage());
        } catch (InterruptedException e) {
            // An interrupted wait calls neither testPass nor testFail.
            e.printStackTrace();
        } finally {
            if (p != null) {
                // Runs on every path, including after an IOException while reading.
                p.destroy();
            }
        }
    }

    private void handelResult(StringBuilder sb) {
        // Empty when ping exited with 0 but printed no statistics line.
        if (sb.length() == 0) {
            testFail("Could not get ping info");
            return;
        }
        StringBuilder error = new StringBuilder();
        // Only loss above the limit fails: with a limit of 0, a loss of 0 passes and a loss of 25
        // fails.
        if (mPacketLoss > mPacketLossLimit) {
            error.append("package loss precent " + mPacketLoss + " > " + mPacketLossLimit + "\n");
        }
        // A limit of 0 leaves that figure unchecked.
        for (int i = 0; i < RTT_NAMES.length && i < mRttList.size(); i++) {
            float limit = mRttConfigList.get(i);
            if (limit > 0 && mRttList.get(i) > limit) {
                error.append(RTT_NAMES[i] + " " + mRttList.get(i) + " ms > " + limit + " ms\n");
            }
        }
        // Every breached limit is listed in one message, followed by the statistics text.
        if (error.length() > 0) {
            testFail("Ping fail, " + error + sb);
        } else {
            testPass("Ping pass!\n" + sb);
        }
    }

    /**
     * pingTest runs off the UI thread, so view updates are posted to it.
     */
    private void setText(final TextView textView, final String string, final boolean append) {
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

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts that arrive while the activity is resumed reach handleIntent.
        registerReceiver(mWifiReceiver, mWifiFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mWifiReceiver);
    }

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    @Override
    public int getTimeout() {
        return 60;
    }

    @Override
    public String getName() {
        return "WifiPingTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
