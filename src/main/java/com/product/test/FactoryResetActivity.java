/*
 * Screen that starts a device factory reset, with an option to also format external storage. The
 * button opens a confirmation dialog whose OK calls confirmMasterClear. An intent with "immediate"
 * set to true skips the dialog and calls it straight from onCreate. The "erase_sd" extra chooses
 * the path: a format-and-reset service request, or a master-clear broadcast.
 */
package com.product.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.internal.os.storage.ExternalStorageFormatter;

public class FactoryResetActivity extends Activity {

	private View mContentView;
	/**
	 * Read once from the launching intent in onCreate; it is false when the extra or the intent is
	 * absent.
	 */
	private boolean mEraseSdCard;
	private Button mFinalButton;
	private boolean mIsImmediate;

	private View.OnClickListener mFinalClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Dialog dialog = new AlertDialog.Builder(FactoryResetActivity.this).setTitle(
					R.string.master_clear_dialog_title).setMessage(
					R.string.master_clear_dialog_msg).setNegativeButton(
					R.string.cancel, null).setPositiveButton(
					R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							confirmMasterClear(mEraseSdCard);
						}
					}).create();
			dialog.show();
		}
	};

	void confirmMasterClear(boolean isErase) {
		// Does nothing while ActivityManager reports a monkey test run, so monkey input cannot
		// start a reset from here.
		if (!isMonkeyRunning()) {
			Intent resetIntent;
			// The erase path starts the storage formatter service by explicit component; otherwise
			// only a broadcast is sent.
			if (isErase) {
				resetIntent = new Intent(
						"com.android.internal.os.storage.FORMAT_AND_FACTORY_RESET");
				resetIntent.setComponent(ExternalStorageFormatter.COMPONENT_NAME);
				startService(resetIntent);
			} else {
				resetIntent = new Intent("android.intent.action.MASTER_CLEAR");
				sendBroadcast(resetIntent);
			}
		}
	}

	public static boolean isMonkeyRunning() {
		return ActivityManager.isUserAMonkey();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_factory_reset);
		mFinalButton = (Button) findViewById(R.id.execute_master_clear);
		mFinalButton.setOnClickListener(mFinalClickListener);

		Intent i = getIntent();
		mEraseSdCard = (i != null) ? i.getBooleanExtra("erase_sd", false)
				: false;
		mIsImmediate = (i != null) ? i.getBooleanExtra("immediate", false)
				: false;

		// Runs before the user can touch the layout, so the confirmation dialog is bypassed
		// entirely.
		if (mIsImmediate) {
			confirmMasterClear(mEraseSdCard);
		}
	}

}
