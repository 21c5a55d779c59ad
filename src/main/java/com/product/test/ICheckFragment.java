/*
 * Runs a factory self-check screen that reports whether the SD card has been removed and whether a
 * serial number has been written, colouring each line green or red. selftCheck runs in onStart and
 * again on every media mount or unmount broadcast. The receiver is registered in onStart and
 * unregistered in onDestroy. selftCheck reads its views from mContentView, so onCreateView must
 * have run first.
 */
package com.product.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ICheckFragment extends TestFragment {

	private View      mContentView;
	private TextView  sdcardInsertCheckTextView;
	private TextView  systemCheckTextView;
	
	/**
	 * Any mount or unmount broadcast recomputes both checks, so the screen follows the card being
	 * inserted or pulled.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	selftCheck();
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	    
		// The inflated view is kept because selftCheck looks up its text views from it.
		mContentView = inflater.inflate(R.layout.selft_check_layout, null);
		return mContentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		selftCheck();
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry file: URIs, so without this scheme the filter would not match
		// them.
		iFilter.addDataScheme("file");
		this.getActivity().registerReceiver(mReceiver, iFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getActivity().unregisterReceiver(mReceiver);
	}
	
	/**
	 * Red marks something the operator must act on: a card still inserted or a serial that was not
	 * written. The raw cpuid, serialno and product version are appended under the status line for
	 * reference.
	 */
	private void selftCheck() {
		sdcardInsertCheckTextView = (TextView) mContentView.findViewById(R.id.sdcard_insert_check_text);
		if (isSdcardInsert()) {
			sdcardInsertCheckTextView.setText("SDCard已经插入，请拔出");
			sdcardInsertCheckTextView.setBackgroundColor(Color.RED);
		} else {
			sdcardInsertCheckTextView.setText("SDCard已经拔出");
			sdcardInsertCheckTextView.setBackgroundColor(Color.GREEN);
		}
		
		systemCheckTextView = (TextView) mContentView.findViewById(R.id.system_check_text);
		if(hasSn()) {
			systemCheckTextView.setText("序列号SN已经烧录\n");
			systemCheckTextView.setBackgroundColor(Color.GREEN);
		} else {
			systemCheckTextView.setText("序列号SN为CPU id的后20位，SN没有烧录进系统！\n");
			systemCheckTextView.setBackgroundColor(Color.RED);
		}
		
		systemCheckTextView.append("CPU ID : " + SystemProperties.get("ro.cpuid") + "\n");
		systemCheckTextView.append("SN : " + SystemProperties.get("ro.serialno") + "\n");
		systemCheckTextView.append("Product Version : " + TestUtils.getProductVersion());
		
	}
	
	boolean isSdcardInsert() {
		// Checks the mounted state of the volume at TestUtils.getSdcardPath.
		return isVolumMounted(getActivity(), TestUtils.getSdcardPath());
	}

	/**
	 * Only an exact path match is checked, and the search stops at the first match. The volume
	 * counts as mounted only when its state is exactly MEDIA_MOUNTED. No matching volume gives
	 * false.
	 */
	private boolean isVolumMounted(Context context, String volumPath) {
		boolean isMounted = false;
		
		StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		StorageVolume[] vols = sm.getVolumeList();
		
		StringBuffer sb = new StringBuffer();
		Log.i("=============", vols.toString());
		for (StorageVolume volume : vols) {
			String path = volume.getPath();
			sb.append(path + "; ");
			if(path.equals(volumPath)) {
				String stat = sm.getVolumeState(path);
		        if(stat.equals(Environment.MEDIA_MOUNTED)) {
		            isMounted = true;
		        }
		        break;
			}
		}
		
		return isMounted;
	}
	
	boolean hasSn() {
		String sn = null;
		String cpuId = null;
		
		cpuId = SystemProperties.get("ro.cpuid");
		sn = SystemProperties.get("ro.serialno");
		
		// A serial equal to the cpuid minus its first five characters counts as unwritten. For
		// example, cpuid "ABCDE12345" with serialno "12345" gives false. A cpuid shorter than five
		// characters counts as written.
		if (cpuId.length() >= 5 && cpuId.substring(5).equals(sn)) return false;
		return true; 
	}

	@Override
	public String getName() {
		return "I CHECK";
	}

}
