/*
 * Checks the running bootloader version against a required minimum, both read from system
 * properties. It marks the screen green for Pass or red for Fail. It writes the verdict and a
 * formatted notice to a text file on external storage, then shows the notice in a large TextView
 * added to the layout.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.Utils;

import java.io.File;

public class CheckBootloaderVersion extends Activity {
    private static final String TAG = CheckBootloaderVersion.class.getSimpleName();
    private LinearLayout mLayout;
    private Button mExitButton;
    private View mRootView;

    private static final String KEY_BOOTLOADER_VERSION = "ro.bootloader";
    private static final String KEY_REQUEST_BOOTLOADER_VERSION = "ro.sys.request.min_bootloader";

    /**
     * Built once, when the class loads, from the external storage directory at that moment.
     */
    private static final String LOG_PATH = Environment.getExternalStorageDirectory()
            + "/bootloader_version.txt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        mRootView = findViewById(R.id.root_layout);
        mExitButton = (Button) findViewById(R.id.exit_button);
        mExitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLayout = (LinearLayout) findViewById(R.id.root_view);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1.0f;

        TextView textView = new TextView(getBaseContext());
        textView.setLayoutParams(params);
        textView.setTextSize(30.0f);

        String bootloaderVersion = getProperty(KEY_BOOTLOADER_VERSION);
        String request_version = getProperty(KEY_REQUEST_BOOTLOADER_VERSION);

        String result = "";
        // Dot-separated parts are compared numerically where both are numbers, so "1.10" sorts
        // after "1.9"; other parts are compared as text.
        if (compareVersions(bootloaderVersion, request_version) >= 0) {
            result = "Pass";
            mRootView.setBackgroundColor(Color.GREEN);
        } else {
            result = "Fail";
            mRootView.setBackgroundColor(Color.RED);
        }

        // Both raw property strings fill the notice, including the "-1.2" default when a property
        // is missing.
        String info = getString(R.string.bootloader_version_notice, bootloaderVersion, request_version);

        // The Pass/Fail word goes on the first line and the notice after it.
        Utils.writeToFile(result + "\n" + info, false, new File(LOG_PATH));

        textView.setText(info);
        mLayout.addView(textView);
    }

    /**
     * Returns negative, zero or positive, like compareTo. When all shared parts match, the version
     * with more parts wins: "1.2" against "1.2.0" gives -1, so a shorter version fails a longer
     * requirement it prefixes. If either part is not a number, text order decides; "a" against "9"
     * is positive because 'a' sorts after '9'.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c;
            try {
                // Parsing drops leading zeros, so "01" equals "1".
                c = Long.compare(Long.parseLong(pa[i]), Long.parseLong(pb[i]));
            } catch (NumberFormatException e) {
                c = pa[i].compareTo(pb[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(pa.length, pb.length);
    }

    private String getProperty(String name) {
        // With both properties unset, both sides are "-1.2". The parts "-1" and "2" parse and
        // match, so the check passes.
        return SystemProperties.get(name, "-1.2");
    }
}
