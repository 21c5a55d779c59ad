/*
 * An Application that holds one WindowManager.LayoutParams instance and hands the same object to
 * every caller of getLayoutParams.
 */
package com.product.test;

import android.app.Application;
import android.view.WindowManager;

/** 全局变量 */
public class KHTestApp extends Application {

	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	public WindowManager.LayoutParams getLayoutParams() {
		return wmParams;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}	
}
