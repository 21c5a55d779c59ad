/*
 * Shows on screen whether a fixed directory path exists, checking once each time the activity is
 * created.
 */
package com.product.test.thirdparty;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.product.test.R;

import java.io.File;

public class CheckKizipadApps extends Activity {

    private static final String CHECK_PATH = "/data/apps/games";
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_secure_status);
		// Creating the File does not touch the filesystem; only exists() below does the check.
		File file = new File(CHECK_PATH);
		TextView tv = (TextView)findViewById(R.id.secure_status);
		// A green background means the path exists and red means exists() returned false; the text
		// is black in both cases.
		if (file.exists()) {
		    tv.setTextColor(Color.BLACK);
		    tv.setBackgroundColor(Color.GREEN);
		    tv.setText(file.getAbsolutePath() + " exits");
		} else {
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundColor(Color.RED);
		    tv.setText(file.getAbsolutePath() + " not exits");
		}
	}
}
