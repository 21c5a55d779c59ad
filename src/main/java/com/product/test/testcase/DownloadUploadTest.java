/*
 * Runs a Wi-Fi FTP round trip as a test. onCreate reads and checks the FTP config, then starts
 * joining the configured network. While the activity is resumed, mWifiReceiver forwards
 * network-state broadcasts to handleIntent. The first broadcast showing a connection starts a
 * worker thread running downloadUpload. That method connects, logs in, downloads into the cache
 * directory, uploads the copy, and reports pass with byte counts and times, or fails at the first
 * bad reply. copy posts progress to the UI thread through showProgress.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.product.test.LOG;
import com.product.test.R;
import com.product.test.TestConfig;
import com.product.test.Utils;
import com.product.test.thirdparty.WifiOperator;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Connects to the configured Wi-Fi network, downloads the configured file from the FTP server and
 * uploads it back beside the original as "upload_<name>", showing the progress of both. Passes
 * when both transfers complete with every byte.
 */
public class DownloadUploadTest extends ProductTest {

    private static final String TAG = DownloadUploadTest.class.getSimpleName();
    private static final String UPLOAD_PREFIX = "upload_";
    private static final int BUFFER_SIZE = 8192;

    private TextView mTitleView;
    private ProgressBar mDownloadProgressBar;
    private ProgressBar mUploadProgressBar;
    private TextView mDownloadInfoView;
    private TextView mUploadInfoView;
    private IntentFilter mWifiFilter;
    /**
     * Set once and never cleared, so the transfers run at most once per activity instance.
     */
    private boolean mTransferStarted = false;
    /** ftp_ip is the server's address, optionally followed by ":port". */
    private String mFtpIp;
    private String mFtpUser;
    private String mFtpPassword;
    private String mRemoteFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_upload);
        mTitleView = (TextView) findViewById(R.id.download_upload_title);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.download_progress_bar);
        mUploadProgressBar = (ProgressBar) findViewById(R.id.upload_progress_bar);
        mDownloadInfoView = (TextView) findViewById(R.id.download_info);
        mUploadInfoView = (TextView) findViewById(R.id.upload_info);
        mWifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        HashMap<String, String> config;
        try {
            config = TestConfig.getFtpConfig();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            testFail("Config File Not Found." + e.getMessage());
            return;
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
            testFail("Parse Config File Error! " + e.getMessage());
            return;
        }
        mFtpIp = config.get(TestConfig.KEY_FTP_IP);
        mFtpUser = config.get(TestConfig.KEY_FTP_USER);
        mFtpPassword = config.get(TestConfig.KEY_FTP_PASSWORD);
        mRemoteFilePath = config.get(TestConfig.KEY_FTP_REMOTE_FILE_PATH);
        String ssid = config.get(TestConfig.KEY_CONNECT_SSID);
        // Only these three values are required. An empty user or password is passed to login as it
        // is.
        if (TextUtils.isEmpty(mFtpIp) || TextUtils.isEmpty(mRemoteFilePath) || TextUtils.isEmpty(ssid)) {
            testFail("ftp_ip, ftp_remote_file_path or connect_ssid is not set. ftp_ip=" + mFtpIp
                    + " , ftp_remote_file_path=" + mRemoteFilePath + " , connect_ssid=" + ssid);
            return;
        }
        mTitleView.setText("FTP " + mFtpIp + " : " + mRemoteFilePath + "\nConnecting to " + ssid + "...");
        // The transfers start once the network state broadcast reports the connection.
        if (new WifiOperator(this).access2Wifi(ssid, config.get(TestConfig.KEY_CONNECT_PASSWORD),
                config.get(TestConfig.KEY_CONNECT_KEY_MGMT)) != 1) {
            testFail("Connect wifi " + ssid + " fail!");
        }
    }

    protected void handleIntent(Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // Later broadcasts of the same connection do not start the transfers again.
        if (info == null || !info.isConnected() || mTransferStarted) {
            return;
        }
        mTransferStarted = true;
        mTitleView.append("\nWifi connected.");
        // Network transfers block, so they run on their own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadUpload();
            }
        }).start();
    }

    private void downloadUpload() {
        FTPClient ftp = new FTPClient();
        // For a remote path "/data/test.bin", the local copy is cacheDir/test.bin and the upload
        // path is "/data/upload_test.bin".
        File localFile = new File(getCacheDir(), new File(mRemoteFilePath).getName());
        // If the remote path has no parent directory, getParentFile is null and File then uses the
        // child alone. For example, "test.bin" uploads as "upload_test.bin".
        String uploadPath = new File(new File(mRemoteFilePath).getParentFile(),
                UPLOAD_PREFIX + localFile.getName()).getPath();
        try {
            String[] address = mFtpIp.split(":");
            // "host:2121" connects to port 2121. A value with no colon uses FTP.DEFAULT_PORT,
            // which is 21.
            ftp.connect(address[0], address.length > 1 ? Integer.parseInt(address[1]) : FTP.DEFAULT_PORT);
            // Only a 2xx greeting counts as accepted.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                testFail("FTP server " + mFtpIp + " refused connection: " + ftp.getReplyString());
                return;
            }
            if (!ftp.login(mFtpUser, mFtpPassword)) {
                testFail("FTP login fail: " + ftp.getReplyString());
                return;
            }
            // Passive mode makes the device open the data connections itself.
            ftp.enterLocalPassiveMode();
            // Binary type keeps bytes unchanged, so the downloaded count can be compared with the
            // server's size.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            // -1 when the server does not tell the size.
            String sizeReply = ftp.getSize(mRemoteFilePath);
            // getSize yields the SIZE reply text or null. The text is trimmed before parsing.
            long size = sizeReply == null ? -1 : Long.parseLong(sizeReply.trim());
            long start = System.currentTimeMillis();
            InputStream in = ftp.retrieveFileStream(mRemoteFilePath);
            if (in == null) {
                testFail("Download " + mRemoteFilePath + " fail: " + ftp.getReplyString());
                return;
            }
            // copy closes the data stream. Only after that can completePendingCommand read the
            // server's final reply for the transfer.
            long downloaded = copy(in, new FileOutputStream(localFile), size, mDownloadProgressBar, mDownloadInfoView, "Download");
            // With size -1 any length is accepted. Otherwise the byte count must match exactly,
            // for example 1048576 of 1048576.
            if (!ftp.completePendingCommand() || (size >= 0 && downloaded != size)) {
                testFail("Download " + mRemoteFilePath + " fail: " + downloaded + " of " + size
                        + " bytes. " + ftp.getReplyString());
                return;
            }
            long downloadTime = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();
            OutputStream out = ftp.storeFileStream(uploadPath);
            if (out == null) {
                testFail("Upload " + uploadPath + " fail: " + ftp.getReplyString());
                return;
            }
            // Passing downloaded as the size lets the upload show a percentage.
            long uploaded = copy(new FileInputStream(localFile), out, downloaded, mUploadProgressBar, mUploadInfoView, "Upload");
            if (!ftp.completePendingCommand()) {
                testFail("Upload " + uploadPath + " fail: " + ftp.getReplyString());
                return;
            }
            long uploadTime = System.currentTimeMillis() - start;
            testPass("Download " + mRemoteFilePath + " : " + downloaded + " bytes in " + downloadTime
                    + " ms.\nUpload " + uploadPath + " : " + uploaded + " bytes in " + uploadTime + " ms.");
        } catch (IOException e) {
            e.printStackTrace();
            testFail("FTP " + mFtpIp + " error: " + e.getMessage());
        } finally {
            // The local copy is deleted on every path, including the failures above.
            localFile.delete();
            try {
                if (ftp.isConnected()) {
                    ftp.logout();
                    ftp.disconnect();
                }
            } catch (IOException e) {
                LOG.e(TAG, "ftp disconnect fail: " + e);
            }
        }
    }

    /**
     * Copies and closes both streams, showing the bytes done and, when the size is known, the
     * percentage.
     */
    private long copy(InputStream in, OutputStream out, long size, ProgressBar bar, TextView info,
            String label) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int len;
        try {
            // read returns -1 at end of stream. It can't return 0 here because the buffer is never
            // empty, so the loop stops only at the end.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                total += len;
                // Each chunk of up to 8192 bytes posts one UI update.
                showProgress(bar, info, label, total, size);
            }
        } finally {
            in.close();
            out.close();
        }
        // A final report with size equal to total shows 100% and "total / total", even when the
        // server gave no size. With total 0 the bar is left unchanged.
        showProgress(bar, info, label, total, total);
        return total;
    }

    private void showProgress(final ProgressBar bar, final TextView info, final String label,
            final long done, final long size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (size > 0) {
                    // For example, done 4096 and size 8192 give 409600 / 8192 = 50. The
                    // multiplication is done in long arithmetic.
                    bar.setProgress((int) (done * 100 / size));
                }
                info.setText(label + " : " + Utils.FormatFileSize(done)
                        + (size >= 0 ? " / " + Utils.FormatFileSize(size) : ""));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NETWORK_STATE_CHANGED_ACTION is sticky, so registering delivers the current state at
        // once. If Wi-Fi is already connected, the transfers start immediately.
        registerReceiver(mWifiReceiver, mWifiFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while the activity is paused are not seen. The next resume receives the
        // latest sticky state.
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
        return 120;
    }

    @Override
    public String getName() {
        return "DownloadUploadTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
