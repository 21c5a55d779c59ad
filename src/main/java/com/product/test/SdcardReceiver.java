/*
 * Reacts to media broadcasts for the SD card root and the two USB disk folders, and uses files on
 * those volumes to update and launch the factory test app. On a mount it looks for a
 * ProductTest.apk under a folder named after Build.MODEL, checking the SD card, USB_DISK1 and
 * USB_DISK2 in that order. It installs the first one isUpgrade accepts through the pm shell
 * command, then opens TestActivity. Otherwise a producttool.flag file on any of the three
 * locations opens TestActivity. Other media actions are ignored.
 */
package com.product.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class SdcardReceiver extends BroadcastReceiver {
	private static final String TAG = SdcardReceiver.class.getSimpleName();
	/**
	 * All paths are built once when the class loads, from the storage roots and device model at
	 * that time.
	 */
	private static final String FLAG_FILE_PATH = TestUtils.getSdcardPath() + "/producttool.flag";
	
	private static final String USB1_FLAG_FILE_PATH = TestUtils.getUsbDrivePath() + "/USB_DISK1" + "/producttool.flag";
	private static final String USB2_FLAG_FILE_PATH = TestUtils.getUsbDrivePath() + "/USB_DISK2" + "/producttool.flag";
	private static final String FLAG_UPGRADDE_PACKAGE_PATH = TestUtils.getSdcardPath() + "/" + Build.MODEL.toString() + "/ProductTest.apk";
	private static final String USB1_FLAG_UPGRADDE_PACKAGE_PATH = TestUtils.getUsbDrivePath() + "/USB_DISK1" + "/" + Build.MODEL.toString() + "/ProductTest.apk";
	private static final String USB2_FLAG_UPGRADDE_PACKAGE_PATH = TestUtils.getUsbDrivePath() + "/USB_DISK2" + "/" + Build.MODEL.toString() + "/ProductTest.apk";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		String mountPath = intent.getData().getPath();
		String USB1_path = TestUtils.getUsbDrivePath() + "/USB_DISK1";
		String USB2_path = TestUtils.getUsbDrivePath() + "/USB_DISK2";
		final boolean sdCard = TestUtils.getSdcardPath().equals(mountPath);
		final boolean usb1 = USB1_path.equals(mountPath);
		final boolean usb2 = USB2_path.equals(mountPath);
		
		// A mount of any one of the three volumes triggers a check of all three locations, not
		// only the one just mounted.
		if (sdCard || usb1 || usb2) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				// isUpgrade is evaluated again in each branch, re-reading each archive. The same
				// order decides which file is installed.
				if(isUpgrade(context, FLAG_UPGRADDE_PACKAGE_PATH) || isUpgrade(context, USB1_FLAG_UPGRADDE_PACKAGE_PATH) || isUpgrade(context, USB2_FLAG_UPGRADDE_PACKAGE_PATH)){
					if(isUpgrade(context, FLAG_UPGRADDE_PACKAGE_PATH))
						installApk(context, FLAG_UPGRADDE_PACKAGE_PATH);
					else if(isUpgrade(context, USB1_FLAG_UPGRADDE_PACKAGE_PATH))
						installApk(context, USB1_FLAG_UPGRADDE_PACKAGE_PATH);
					else
						installApk(context, USB2_FLAG_UPGRADDE_PACKAGE_PATH);
						
					// TestActivity opens after the install call returns, whether or not pm
					// reported success.
					openTestActivity(context);
				}else if(new File(FLAG_FILE_PATH).exists() 
						|| new File(USB1_FLAG_FILE_PATH).exists() 
						|| new File(USB2_FLAG_FILE_PATH).exists()){
					if (!isTestActivityOpened()) {
						openTestActivity(context);
					}
				}
				
			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)) {
			} else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
			}

		}
	}

	private boolean isTestActivityOpened() {
		boolean opened = false;

		return opened;
	}

	/**
	 * Runs pm install -r as a child process and blocks until both of its output streams close.
	 * Standard error is read to the end before standard output, and both are logged together,
	 * separated by a newline. Failures are only logged, and the caller gets no result.
	 */
	private void installApk(Context context, String apkpath) {
		String[] args = { "pm", "install", "-r", apkpath };
		String result = "";
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		LOG.e("===================", "installApk");
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
			errIs = process.getErrorStream();
			int read = -1;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			result = new String(data);
			Log.i(TAG, result);
		} catch (Exception e) {
			Log.e(TAG, "installApk failed for " + apkpath, e);
		} finally {
			// Streams are closed and the process destroyed even when starting or reading it
			// failed.
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Returns true only for an existing, parseable archive that has this app's package name, a
	 * non-empty signature set equal to the installed one, and a strictly higher versionCode.
	 * Example: installed 12 and archive 13 gives true; archive 12 or 11 gives false.
	 */
	private boolean isUpgrade(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		PackageInfo apkInfo = null;
		String apkPath = path;
		File file = new File(apkPath);
		if (!file.exists()) {
			return false;
		}

		try {
			info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			apkInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			// an unreadable or incomplete package yields no info
			if (apkInfo == null) {
				return false;
			}
			// only a newer build of this same package, signed with the same certificates, is installed
			if (!context.getPackageName().equals(apkInfo.packageName)) {
				return false;
			}
			if (info.signatures == null || info.signatures.length == 0
					|| apkInfo.signatures == null || apkInfo.signatures.length == 0
					|| !Arrays.equals(info.signatures, apkInfo.signatures)) {
				return false;
			}
			LOG.e("==================", "current versioin = " + info.versionCode + ";  target vertion = "
					+ apkInfo.versionCode);
			if (info.versionCode < apkInfo.versionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void openTestActivity(Context context) {
		Intent i = new Intent();
		i.setClass(context, TestActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
