package com.product.test.testcase;

import static java.nio.charset.StandardCharsets.UTF_8;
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
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Ping over Ethernet and Wi-Fi, and FTP transfers, against this machine as the configs set it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTestsTest {

    private static final String PING_LIMITS = "<ping_time>2</ping_time><packet_loss>0</packet_loss>"
            + "<rtt_min>0</rtt_min><rtt_avg>0</rtt_avg><rtt_max>0</rtt_max><rtt_mdev>0</rtt_mdev>";
    private static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();
    private static final String WIFI = "<connect_ssid>LabAP</connect_ssid><connect_password>secret</connect_password>"
            + "<connect_key_mgmt>WPA2-PSK</connect_key_mgmt>";

    @Before
    public void setUp() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
    }

    @After
    public void tearDown() {
        HwTests.deleteConfig();
    }

    private static void wifiConnected() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        HwTests.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    @Test
    public void ethernetPingTestPingsTheConfiguredAddressOnceEthernetIsConnected() throws Exception {
        HwTests.writeConfig("<ethernet><ping_ip>" + LOOPBACK + "</ping_ip>" + PING_LIMITS + "</ethernet>");
        Activity test = Robolectric.buildActivity(EthernetPingTest.class, HwTests.launch(EthernetPingTest.class, "EthernetPingTest")).setup().get();
        HwTests.broadcast(new Intent("android.net.ethernet.ETHERNET_STATE_CHANGED").putExtra("ethernet_state", 2));
        HwTests.awaitFinish(test, 15000);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test).startsWith("Ping pass!\n--- " + LOOPBACK + " ping statistics ---"));
        assertTrue(HwTests.result("EthernetPingTest").contains("Result:Pass"));
    }

    @Test
    public void wifiPingTestConnectsToTheConfiguredNetworkThenPings() throws Exception {
        HwTests.writeConfig("<wifi>" + WIFI + "<ping_ip>" + LOOPBACK + "</ping_ip>" + PING_LIMITS + "</wifi>");
        Activity test = Robolectric.buildActivity(WifiPingTest.class, HwTests.launch(WifiPingTest.class, "WifiPingTest")).setup().get();
        WifiManager wifi = (WifiManager) test.getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"LabAP\"", wifi.getConfiguredNetworks().get(0).SSID);
        wifiConnected();
        HwTests.awaitFinish(test, 15000);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test).startsWith("Ping pass!\n--- " + LOOPBACK + " ping statistics ---"));
        assertTrue(HwTests.result("WifiPingTest").contains("Result:Pass"));
    }

    @Test
    public void downloadUploadTestFetchesTheRemoteFileAndSendsItBack() throws Exception {
        byte[] file = new byte[50000];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        FtpServer server = new FtpServer("/pub/test.bin", file);
        new Thread(server).start();
        HwTests.writeConfig("<wifi>" + WIFI + "</wifi><ftp><ftp_ip>" + LOOPBACK + ":" + server.control.getLocalPort()
                + "</ftp_ip><ftp_user>tester</ftp_user><ftp_password>pw</ftp_password>"
                + "<ftp_remote_file_path>/pub/test.bin</ftp_remote_file_path></ftp>");
        Activity test = Robolectric.buildActivity(DownloadUploadTest.class,
                HwTests.launch(DownloadUploadTest.class, "DownloadUploadTest")).setup().get();
        wifiConnected();
        HwTests.awaitFinish(test, 15000);
        assertEquals(HwTests.detail(test), Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(HwTests.detail(test).contains("Upload /pub/upload_test.bin : 50000 bytes"));
        assertEquals("/pub/upload_test.bin", server.uploadedPath);
        assertArrayEquals(file, server.uploaded);
        assertTrue(HwTests.result("DownloadUploadTest").contains("Result:Pass"));
    }

    /** A one-session FTP server on the loopback address: passive mode, SIZE, RETR of one file, STOR. */
    static class FtpServer implements Runnable {
        final ServerSocket control;
        final String path;
        final byte[] file;
        volatile String uploadedPath;
        volatile byte[] uploaded;

        FtpServer(String path, byte[] file) throws IOException {
            this.control = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            this.path = path;
            this.file = file;
        }

        @Override
        public void run() {
            try (Socket socket = control.accept(); ServerSocket data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
                OutputStream out = socket.getOutputStream();
                reply(out, "220 ready");
                for (String line; (line = in.readLine()) != null; ) {
                    String[] cmd = line.split(" ", 2);
                    String arg = cmd.length > 1 ? cmd[1] : "";
                    switch (cmd[0].toUpperCase()) {
                        case "USER": reply(out, "331 password please"); break;
                        case "PASS": reply(out, "230 logged in"); break;
                        case "TYPE": reply(out, "200 type set"); break;
                        case "PASV":
                            byte[] a = data.getInetAddress().getAddress();
                            int port = data.getLocalPort();
                            reply(out, "227 Entering Passive Mode (" + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255)
                                    + "," + (a[3] & 255) + "," + (port >> 8) + "," + (port & 255) + ")");
                            break;
                        case "SIZE": reply(out, path.equals(arg) ? "213 " + file.length : "550 no such file"); break;
                        case "RETR":
                            reply(out, "150 sending");
                            try (Socket d = data.accept()) {
                                d.getOutputStream().write(file);
                            }
                            reply(out, "226 sent");
                            break;
                        case "STOR":
                            reply(out, "150 receiving");
                            try (Socket d = data.accept()) {
                                uploaded = readAll(d.getInputStream());
                                uploadedPath = arg;
                            }
                            reply(out, "226 received");
                            break;
                        case "QUIT": reply(out, "221 bye"); return;
                        default: reply(out, "502 not implemented");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private static void reply(OutputStream out, String line) throws IOException {
            out.write((line + "\r\n").getBytes(UTF_8));
            out.flush();
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
