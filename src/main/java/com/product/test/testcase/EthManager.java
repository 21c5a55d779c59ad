/*
 * Gives access to the platform Ethernet manager, whose package differs by SDK level. Before
 * Lollipop the constructor fetches the system service directly. getEthernetIfaceName uses that
 * service on those versions and returns an empty string from Lollipop on, where the field stays
 * null. setEthernetEnabled works by reflection: it loads the class chosen by getEthManagerClass,
 * creates an instance and invokes setEthernetEnabled on it.
 */
package com.product.test.testcase;

import android.content.Context;
import android.net.ethernet.EthernetManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EthManager {

	EthernetManager mEthernetManager ;
	int sdkLevel = android.os.Build.VERSION.SDK_INT;

	public EthManager(Context context) throws NullPointerException{
		if(sdkLevel < Build.VERSION_CODES.LOLLIPOP){
			mEthernetManager = (EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);
		}
	}
	
	/**
	 * Returns null when the class for the current SDK level cannot be loaded.
	 */
	public Class<?> getEthManagerClass(){
		
		String className = null;
		if(sdkLevel >= Build.VERSION_CODES.LOLLIPOP){
			className = "android.net.EthernetManager";
		}else{
			className = "android.net.ethernet.EthernetManager";
		}
	
		Class<?> clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return clazz;
	}
	
	public boolean setEthernetEnabled(boolean enabled) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, InstantiationException {
		
		Class<?> clazz = getEthManagerClass();
		Object manager = clazz.newInstance();
		boolean status = false;
		
		// The method is looked up with a Boolean.class parameter, so it matches only a declared
		// method whose parameter is the boxed type.
		Method setEthernetEnabled = clazz.getDeclaredMethod("setEthernetEnabled", Boolean.class );
		status = (Boolean) setEthernetEnabled.invoke(manager, enabled);

		return status;
	}
	
	public String getEthernetIfaceName(){
		if(sdkLevel >= Build.VERSION_CODES.LOLLIPOP){
			return "";
		}else{
			return mEthernetManager.getEthernetIfaceName();
		}	
	}
}
