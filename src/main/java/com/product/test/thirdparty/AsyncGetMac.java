/*
 * Fetches a string off the UI thread through the subclass's getText and shows it in a TextView,
 * either as prefixed text or as a bar code or QR image drawn above the text. doInBackground runs
 * getText on a second thread and waits up to 50 seconds for it, so a slow getText leaves mResult
 * as it was, possibly null. onPostExecute turns null into an empty string and picks the display by
 * the code type given to the constructor.
 */
package com.product.test.thirdparty;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.TextView;

public abstract class AsyncGetMac extends AsyncTask<String, Integer, String>{

	private TextView mTextView;
	private String mPrefix;
	public static final int CODE_NONE = 0;
	public static final int CODE_BAR_CODE = 1;
	public static final int CODE_QR_CODE = 2;
	/**
	 * Defaults to CODE_NONE, so the two-argument constructor shows plain prefixed text.
	 */
	private int mCodeType = CODE_NONE;
	/**
	 * Written by the helper thread and read after join returns; after a timeout it still holds
	 * null or an earlier value.
	 */
	private String mResult;
	
	public AsyncGetMac(TextView textView, String prefix) {
		mTextView = textView;
		mPrefix = prefix;
	}
	public AsyncGetMac(TextView textView, String prefix,int codeType) {
		mTextView = textView;
		mPrefix = prefix;
		mCodeType = codeType;
	}
	
	@Override
	protected String doInBackground(String... params) {
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mResult = getText();
			}
		});
		loadThread.start();
		try {
			loadThread.join(50000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return mResult;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result == null){
			result = "";
		}
		// An unknown code type falls to default and leaves the TextView unchanged.
		switch(mCodeType){
		case CODE_NONE:
			mTextView.setText(mPrefix + result);
			break;
		case CODE_BAR_CODE:
			// setCompoundDrawables draws with the drawable's own bounds, so they are set here to
			// the bitmap's intrinsic size.
			BitmapDrawable barDB = new BitmapDrawable(ZxingUtil.getBarCode(result, 500, 100));
			barDB.setBounds(0, 0, barDB.getIntrinsicWidth(), barDB.getIntrinsicHeight());
			if(barDB != null){
				mTextView.setCompoundDrawables(null, barDB, null, null);
			}
			mTextView.setText(result);
			break;
		case CODE_QR_CODE:
			BitmapDrawable qrDB = new BitmapDrawable(ZxingUtil.getRQCode(result, 300));
			qrDB.setBounds(0, 0, qrDB.getIntrinsicWidth(), qrDB.getIntrinsicHeight());
			if(qrDB != null){
				mTextView.setCompoundDrawables(null, qrDB, null, null);
			}
			mTextView.setText(result);
			break;
		default:
			break;
	}
	}

	abstract public String getText();
}
