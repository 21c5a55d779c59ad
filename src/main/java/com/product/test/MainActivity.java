/*
 * Each list row is a map with the keys title, priority and intent, and SimpleAdapter shows only
 * the title. Meta-data read per activity sets the sort priority and can split one activity into
 * several rows, each with its own action extra. A click starts the row's intent with the row's
 * unfiltered index as the request code. onActivityResult uses that index to find the title and
 * toasts Pass or Fail with the returned "detail" extra. getData queries PackageManager again on
 * every call.
 */
package com.product.test;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists every activity answering ACTION_MAIN with CATEGORY_VALDALIO_TEST, sorted, and starts the
 * chosen one for a result.
 */
public class MainActivity extends ListActivity {
	
	public final static String EXTRA_AUTO_TEST    = "auto_test";
	public final static String CATEGORY_VALDALIO_TEST = "com.valdalio.test.category.VALDALIO_TEST";
	
	private static final String CONFIG_FILE_PATH = "sdcard/test_config.txt";
	
	/**
	 * Sorts by ascending priority and breaks ties with a locale Collator on the title. For
	 * example, priority 1 "Wifi" comes before priority 2 "Audio", and among priority 1 rows
	 * "Audio" comes before "Wifi".
	 */
	private static final Comparator<Map<String, Object>> iPriorityComparator = new Comparator<Map<String, Object>>() {
		private final Collator collator = Collator.getInstance();

		public int compare(Map<String, Object> map1, Map<String, Object> map2) {
            return MainActivity.compareInt((Integer)map1.get("priority"), ((Integer)map2.get("priority"))) == 0 ?
            		collator.compare(map1.get("title"), map2.get("title")) :  
            		MainActivity.compareInt((Integer)map1.get("priority"), ((Integer)map2.get("priority")));
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setListAdapter(new SimpleAdapter(this, getData(), 
				android.R.layout.simple_list_item_1, 
				new String[] {"title"}, 
				new int[]{android.R.id.text1}));
		// Typing filters the visible rows, so a click position can differ from the unfiltered
		// index; onListItemClick maps it back by title.
		getListView().setTextFilterEnabled(true);
	}
	
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(CATEGORY_VALDALIO_TEST);
		
		PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0); 
		// With no matching activities the list is empty.
		if (null == list) return myData;
		
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ResolveInfo info = list.get(i);
			String title       = info.loadLabel(pm).toString();
			
			Intent intent = activityIntent(info.activityInfo.packageName, info.activityInfo.name);
			Bundle data = null;
			try {
				// A second lookup with GET_META_DATA is needed because the query above uses flags
				// 0 and does not fill in meta-data. If the lookup fails, data stays null and the
				// activity gets a single row.
				ActivityInfo activityInfo = getPackageManager().getActivityInfo(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), PackageManager.GET_META_DATA);
				data = activityInfo.metaData;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// Activities without meta-data, or without a "priority" in it, get priority 1.
			int priority = 1;
			if (null != data) {
				priority = data.getInt("priority", 1);
				
				// A missing "fuction_count" reads as 0, which gives one plain row.
				int fuctionCount = data.getInt("fuction_count");
				if (fuctionCount > 0) {
					String fuctionLabels[] = new String[fuctionCount];
					String fuctionActions[] = new String[fuctionCount];
					
					for (int j = 0; j < fuctionCount; j++) {
						// Keys are numbered from 1. A count of 2 reads
						// fuction_1_label/fuction_1_action and fuction_2_label/fuction_2_action,
						// giving the rows "Title#label1" and "Title#label2". A missing label
						// leaves "#null" in the title.
						String key1 = "fuction_" + (j+1) + "_label";
						String key2 = "fuction_" + (j+1) + "_action";
						try {
							fuctionLabels[j] = data.getString(key1);
							fuctionActions[j] = data.getString(key2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// each function item gets its own intent copy
						Intent itemIntent = new Intent(intent);
						// The row's intent carries the value of fuction_N_action under the extra
						// "action".
						itemIntent.putExtra("action", data.getString(key2)); // 存放 实际Action 名字
						addItem(myData, (title + "#" + fuctionLabels[j]), priority, itemIntent);
					}
					
				} else addItem(myData, title, priority,
						activityIntent(info.activityInfo.packageName, info.activityInfo.name));	
			} else  addItem(myData, title, priority,
					activityIntent(info.activityInfo.packageName, info.activityInfo.name));
		}
		
		Collections.sort(myData, iPriorityComparator);
		
		return myData;
	}
	
	private static final int compareInt(Integer o1, Integer o2) {
		// Compares by intValue for equality because == on two Integer objects compares identity,
		// not value; returns -1, 0 or 1.
		return o1 < o2 ? -1 : (o1.intValue() == o2.intValue() ? 0 : 1);
	}

	private void addItem(List<Map<String, Object>> data, String name, int priority, Intent intent) {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("title", name);
        temp.put("priority", priority);
        temp.put("intent", intent);
        data.add(temp);
    }
	
	/**
	 * Builds an explicit intent that targets the activity by package and class name.
	 */
	protected Intent activityIntent(String pkg, String componentName) {
       Intent result = new Intent();
       result.setClassName(pkg, componentName);
       return result;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {	
		// A result without an intent is not reported.
		if (null != data) {
			List<Map<String, Object>> aData = getData();
			
			// requestCode is the clicked row's index in the unfiltered list. The title is found by rebuilding and
			// re-sorting the list, so it only matches while the set of test activities is
			// unchanged.
			Map  cMap = aData.get(requestCode);
			String title = (String)cMap.get("title");
			String detail = data.getStringExtra("detail");
			// Only RESULT_OK counts as Pass; RESULT_CANCELED and any other code count as Fail.
			String result = resultCode == Activity.RESULT_OK ? "Pass" : "Fail";
			
			Log.i("===onActivityResult===", title + ":" + result + "-" + detail);
			Toast.makeText(getBaseContext(), new StringBuilder(String.valueOf(title)).append(":").append(result).append("-").append(detail).toString(), Toast.LENGTH_LONG).show();
			switch (resultCode) {
			case Activity.RESULT_OK: break;
			case Activity.RESULT_CANCELED: break;
			case Activity.RESULT_FIRST_USER: break;
			}
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The item comes from the possibly filtered list, so its position is not used directly as
		// the request code.
		Map map = (Map)listView.getItemAtPosition(position);
		Intent intent = (Intent)map.get("intent");
		// The row's index in the unfiltered list becomes the request code that onActivityResult uses to find the title.
		List<Map<String, Object>> aData = getData();
		int requestCode = position;
		// The first row with an equal title wins, so duplicate titles map to the earlier index. If
		// no title matches, the visible position is kept.
		for (int i = 0; i < aData.size(); i++) {
			if (map.get("title").equals(aData.get(i).get("title"))) {
				requestCode = i;
				break;
			}
		}
		startActivityForResult(intent, requestCode);
	}

}
