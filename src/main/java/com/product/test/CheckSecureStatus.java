/*
 * Shows whether the device's production-mode fuse is set and records the outcome in a text file on
 * external storage. Each time the fragment starts, update() makes sure the result file exists and
 * asks isSecureMode() to read the first line of a sysfs fuse node. It then paints the status view
 * green or red and writes a "Set Secure=" line ending in 1 or 0. onCreateView must run before
 * onStart, because update() looks up its view inside mContentView.
 */
package com.product.test;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CheckSecureStatus extends TestFragment {
	private static final String SECURE_RESULT = 
			"Set Secure=";
	/**
	 * Tried first; isSecureMode falls back to the second path only when this node does not exist.
	 */
	private static final String ODM_PRODUCTION_MDDE_PATH_T30 = 
			"/sys/firmware/fuse/odm_production_mode";
	private static final String ODM_PRODUCTION_MDDE_PATH_T40 = 
			"/sys/devices/platform/tegra-fuse/odm_production_mode";
	private String fileName = "Secure-Result.txt";
	
	private View mContentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mContentView = inflater.inflate(R.layout.check_secure_status, null);
		
		return mContentView;	
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the view and the result file are refreshed each time, not only
		// on creation.
		update();
	}

	void update() {
		
		final File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // A failed create is only logged, and the write below still goes ahead with the same File.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		
		TextView text = (TextView) mContentView.findViewById(R.id.secure_status);
		
		if (isSecureMode()) {
			
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.GREEN);
			text.setText("Secure Mode ON");
			
			// Writes for example "Set Secure=1"; how existing file content is handled is up to
			// Utils.writeToFile.
			Utils.writeToFile(file, (SECURE_RESULT + "1"));
		} else {
			
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.RED);
			text.setText("Secure Mode OFF");
			
			Utils.writeToFile(file, (SECURE_RESULT + "0"));
		}
	}
	
	boolean isSecureMode() {
		
		File file = new File(ODM_PRODUCTION_MDDE_PATH_T30);
		
		// The fallback path is not checked; if it is missing too, the FileNotFoundException is
		// caught below and the result is false.
		if (!file.exists()) 
			file = new File(ODM_PRODUCTION_MDDE_PATH_T40);

		FileReader fr;
		try {
			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String result = br.readLine();
			br.close();
			// Only an exact text match of the first line counts. Other text, a null from an empty
			// file, or any read error all give false.
			if ("0x00000001".equals(result)) {
				return true;
			} else {
				return false;
			}		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public String getName() {
		return "Secure Status";
	}

}
