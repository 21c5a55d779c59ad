package com.product.test.testcase;

import android.content.Context;
import android.net.ethernet.EthernetManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EthManager {

	EthernetManager ethManager1 ;
	int sdkLevel = android.os.Build.VERSION.SDK_INT;

	public EthManager(Context context) throws NullPointerException{
		if(sdkLevel < Build.VERSION_CODES.LOLLIPOP){
			ethManager1 = (EthernetManager) context.getSystemService(Context.ETHERNET_SERVICE);
		}
	}
	
	public Class<?> getEthManagerClass(){
		
		String string = null;
		// The class moved to a different package at Lollipop, so the SDK level picks which name to
		// load.
		if(sdkLevel >= Build.VERSION_CODES.LOLLIPOP){
			string = "android.net.EthernetManager";
		}else{
			string = "android.net.ethernet.EthernetManager";
		}
	
		Class<?> clazz = null;
		try {
			clazz = Class.forName(string);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// This is null when the class is absent, and callers must check for it.
		return clazz;
	}
	
	public boolean setEthernetEnabled(boolean enabled) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, InstantiationException {
		
		Class<?> clazz = getEthManagerClass();
		Object mirror = clazz.newInstance();
		boolean status = false;
		
		// Only a method whose parameter is declared as boxed Boolean matches this lookup.
		// Otherwise it throws NoSuchMethodException.
		Method setEthernetEnabled = clazz.getDeclaredMethod("setEthernetEnabled", Boolean.class );
		status = (Boolean) setEthernetEnabled.invoke(mirror, enabled);

		return status;
	}
	
	public String getEthernetIfaceName(){
		// Lollipop and later always report an empty name.
		if(sdkLevel >= Build.VERSION_CODES.LOLLIPOP){
			String name = "";
            return name;
		}else{
			return ethManager1.getEthernetIfaceName();
		}	
	}
}
