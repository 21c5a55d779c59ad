/*
 * Runs the Ethernet and Wi-Fi ping tests and the FTP download-upload test against the loopback
 * address, using XML configs written through HwTests and removed after each test. A test first
 * starts the activity, then broadcasts the connectivity change it waits for, then waits up to
 * 15000 for it to finish. It then checks the result code and detail, and that the stored result
 * reads Pass. The FTP case starts an in-process FTP server so that real bytes travel both ways.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;

/** Ping over Ethernet and Wi-Fi, and FTP transfers, against this machine as the configs set it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestsTest {

    /**
     * Shared ping limits: a ping_time of 2, no packet loss, and 0 for every round-trip limit. The
     * first Ethernet case expects a pass even with these zeros.
     */
    private static final String PING_LIMITS = "<ping_time>2</ping_time><packet_loss>0</packet_loss>"
            + "<rtt_min>0</rtt_min><rtt_avg>0</rtt_avg><rtt_max>0</rtt_max><rtt_mdev>0</rtt_mdev>";
    /**
     * The loopback address of this machine is used as the ping and FTP target, so no outside host
     * is needed.
     */
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * The Wi-Fi network the Wi-Fi-based tests save and connect to, with WPA2-PSK key management.
     */
    private static final String WIFI = "<connect_ssid>LabAP</connect_ssid><connect_password>secret</connect_password>"
            + "<connect_key_mgmt>WPA2-PSK</connect_key_mgmt>";

    /**
     * The FTP user's home directory, created fresh for each test and deleted afterwards.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Before
    public void setUp() {
        // Every test starts with the Wi-Fi manager reporting a freshly built DhcpInfo whose fields
        // keep their defaults.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
    }

    @After
    public void tearDown() {
        // Each test writes its own config, so the file is deleted to keep it from leaking into the
        // next test.
        HwTests.deleteConfig();
    }

    private static void wifiConnected() {
        // A connected Wi-Fi NetworkInfo, broadcast as a network-state change. This is the event
        // the Wi-Fi ping and FTP tests wait for before doing their work.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        HwTests.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void ethernetPingTestPingsTheConfiguredAddressOnceEthernetIsConnected() throws Exception {
        HwTests.writeConfig("<ethernet><ping_ip>" + LOOPBACK + "</ping_ip>" + PING_LIMITS + "</ethernet>");
        Activity test = Robolectric.buildActivity(EthernetPingTest.class, HwTests.launch(EthernetPingTest.class, "EthernetPingTest")).setup().get();
        // An ethernet_state of 2 is what the test takes as Ethernet being connected. Only then
        // does it ping.
        HwTests.broadcast(new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED").putExtra("ethernet_state", 2));
        HwTests.awaitFinish(test, 15000);
        // The detail is passed as the assertion message, so a failing run shows what the test
        // reported.
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test).startsWith("Ping pass!\n--- " + LOOPBACK + " ping statistics ---"));
        assertTrue(HwTests.result("EthernetPingTest").contains("Result:Pass"));
    }

    @Test
    public void ethernetPingTestPassesWhenTheRoundTripTimesStayWithinTheConfiguredLimits() throws Exception {
        // The same as the shared limits, except that rtt_avg is raised to 1000. The run is still
        // expected to pass.
        HwTests.writeConfig("<ethernet><ping_ip>" + LOOPBACK + "</ping_ip><ping_time>2</ping_time><packet_loss>0</packet_loss>"
                + "<rtt_min>0</rtt_min><rtt_avg>1000</rtt_avg><rtt_max>0</rtt_max><rtt_mdev>0</rtt_mdev></ethernet>");
        Activity test = Robolectric.buildActivity(EthernetPingTest.class, HwTests.launch(EthernetPingTest.class, "EthernetPingTest")).setup().get();
        HwTests.broadcast(new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED").putExtra("ethernet_state", 2));
        HwTests.awaitFinish(test, 15000);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
    }

    @Test
    public void wifiPingTestConnectsToTheConfiguredNetworkThenPings() throws Exception {
        HwTests.writeConfig("<wifi>" + WIFI + "<ping_ip>" + LOOPBACK + "</ping_ip>" + PING_LIMITS + "</wifi>");
        Activity test = Robolectric.buildActivity(WifiPingTest.class, HwTests.launch(WifiPingTest.class, "WifiPingTest")).setup().get();
        WifiManager wifi = (WifiManager) test.getSystemService(Context.WIFI_SERVICE);
        // The network is saved while the activity starts, before any connect broadcast arrives.
        // Its SSID is stored wrapped in double quotes.
        assertEquals("\"LabAP\"", wifi.getConfiguredNetworks().get(0).SSID);
        wifiConnected();
        HwTests.awaitFinish(test, 15000);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test).startsWith("Ping pass!\n--- " + LOOPBACK + " ping statistics ---"));
        assertTrue(HwTests.result("WifiPingTest").contains("Result:Pass"));
    }

    @Test
    public void aWepNetworkIsSavedWithItsPasswordAsTheFirstWepKey() throws Exception {
        HwTests.writeConfig("<wifi><connect_ssid>LabAP</connect_ssid><connect_password>secret</connect_password>"
                + "<connect_key_mgmt>WEP</connect_key_mgmt><ping_ip>" + LOOPBACK + "</ping_ip>" + PING_LIMITS + "</wifi>");
        Activity test = Robolectric.buildActivity(WifiPingTest.class, HwTests.launch(WifiPingTest.class, "WifiPingTest")).setup().get();
        WifiConfiguration saved = ((WifiManager) test.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        // For WEP, key management holds only NONE, and the password is stored quoted as the first
        // WEP key.
        assertEquals(1, saved.allowedKeyManagement.cardinality());
        assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("\"secret\"", saved.wepKeys[0]);
    }

    @Test
    public void downloadUploadTestFetchesTheRemoteFileAndSendsItBack() throws Exception {
        // The payload is 50000 bytes, each the low 8 bits of its index, so the bytes cycle 0 to
        // 255 (byte 300 is 44). A shifted or truncated copy will not match.
        byte[] file = new byte[50000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        File pub = home.newFolder("pub");
        Files.write(new File(pub, "test.bin").toPath(), file);
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("pw");
        // The user's home directory is the temporary folder's root, so the remote path
        // /pub/test.bin resolves to the file just written. WritePermission is needed for the
        // upload.
        user.setHomeDirectory(home.getRoot().getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        factory.getUserManager().save(user);
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress(LOOPBACK);
        // Port 0 lets the system pick a free port. The port actually bound is read back from the
        // listener once the server has started.
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        FtpServer server = factory.createServer();
        server.start();
        try {
            // The Wi-Fi section is needed because the test waits for a Wi-Fi connection. ftp_ip
            // carries the address and port joined by a colon.
            HwTests.writeConfig("<wifi>" + WIFI + "</wifi><ftp><ftp_ip>" + LOOPBACK + ":" + listener.getPort()
                    + "</ftp_ip><ftp_user>tester</ftp_user><ftp_password>pw</ftp_password>"
                    + "<ftp_remote_file_path>/pub/test.bin</ftp_remote_file_path></ftp>");
            Activity test = Robolectric.buildActivity(DownloadUploadTest.class,
                    HwTests.launch(DownloadUploadTest.class, "DownloadUploadTest")).setup().get();
            wifiConnected();
            HwTests.awaitFinish(test, 15000);
            assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
            // The upload goes to /pub/upload_test.bin next to the source file. It must be 50000
            // bytes long and byte-for-byte equal to what was downloaded.
            assertTrue(HwTests.detail(test).contains("Upload /pub/upload_test.bin : 50000 bytes"));
            assertArrayEquals(file, Files.readAllBytes(new File(pub, "upload_test.bin").toPath()));
            assertTrue(HwTests.result("DownloadUploadTest").contains("Result:Pass"));
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread do not
            // outlive the test.
            server.stop();
        }
    }
}
