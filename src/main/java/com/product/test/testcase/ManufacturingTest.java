/*
 * Lists every installed activity that answers a custom test category, keeps one result record per
 * list title in a content provider, and shows the titles in a ListView with pass, fail and
 * untested totals. The boolean passed to the constructor picks the PCBA table or the regular
 * table, and every query, insert, update and delete here uses that same choice. The constructor
 * runs initDatabase, then setupView, then updateTestNumber, so the list is built and seeded before
 * the adapter is attached and the counts are read once the views exist. Result changes are written
 * to the provider first and then pulled back into the shared list by reflashListview.
 */
package com.product.test.testcase;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.product.test.Features;
import com.product.test.KHTestProvider;
import com.product.test.R;
import com.product.test.TestActivity;
import com.product.test.TestCommon;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManufacturingTest{
    TestCommon.TEST_TYPE mType;
    /**
     * Result string of an item with no recorded run; getCount with this value gives the untested
     * total.
     */
    private static final String TEST_DEFAULT_RESULT = "--";
    /**
     * Detail sentinel: the adapter hides the detail icon and divider for it, as it does for a null
     * detail.
     */
    private static final String TEST_DEFAULT_DETAIL = "no detail";
    private static final String TEST_RESULT_PASS = "Pass";
    private static final String TEST_RESULT_FAIL = "Fail";
    private TestActivity activity;
    private View parentView;
    private ListView resultListView;
    private TextView passTextView;
    private TextView failTextView;
    private TextView noTestTextView;
    private Button clearButton;
    private Button startButton;
    private TextView titleTextView;
    private TextView totalTextView;
    private ResultAdapter mAdapter;
    private ContentResolver mResolver;
    private Resources mResources;
    /**
     * Set once by the constructor and read by every provider call to choose between the PCBA and
     * the regular table URI.
     */
    boolean isPCBATest = false;
    /**
     * Only the pass_button id is handled, and it asks for confirmation before deleting every row
     * of the selected table.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.pass_button:{
                     AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                     builder.setMessage(R.string.whether_clear_result);
                     builder.setNegativeButton(R.string.cancel, null);
                     builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             Uri uri;
                             if(isPCBATest){
                               uri = KHTestProvider.PCBATestColumns.CONTENT_URI;
                             }else{
                               uri = KHTestProvider.TestColumns.CONTENT_URI;
                             }
                             // After every row is gone, reflashListview makes queryResult find no
                             // row for each title and insert the default one, so every item
                             // returns to untested.
                             activity.getContentResolver().delete(uri, null, null);
                             reflashListview();
                         }
                     });
                     builder.show();
                }
                 break;
            }
        }
    };
    public ManufacturingTest(TestActivity activity, View parentView, boolean isPCBA) {
        this.activity = activity;
        this.parentView = parentView;
        isPCBATest = isPCBA;
        mResolver = activity.getContentResolver();
        mResources = activity.getResources();
        initDatabase(isPCBA);
        setupView();
        updateTestNumber();
    }
    private void setupView() {
        passTextView = (TextView) parentView.findViewById(R.id.test_item_pass);
        failTextView = (TextView) parentView.findViewById(R.id.test_item_fail);
        noTestTextView = (TextView) parentView.findViewById(R.id.test_item_no_test);
        startButton = (Button) parentView.findViewById(R.id.fail_button);
        startButton.setText(R.string.start);
        startButton.setOnClickListener(listener);
        clearButton = (Button) parentView.findViewById(R.id.pass_button);
        clearButton.setText(R.string.clean_result_btn);
        clearButton.setOnClickListener(listener);
        resultListView = (ListView) parentView.findViewById(R.id.test_list);
        // The adapter holds the same list object as mDataList, so the in-place map updates made by
        // initDatabase appear once notifyDataSetChanged is called.
        mAdapter = new ResultAdapter(activity, mDataList);
        resultListView.setAdapter(mAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                  // The title is read at press time and used as the delete argument; the refresh
                  // then re-inserts a default row for that title alone, resetting just this item.
                  final String[] selectionArgs = new String[]{(String) mDataList.get(position).get("title")};
                  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                  builder.setMessage(R.string.whether_clear_result);
                  builder.setNegativeButton(R.string.cancel, null);
                  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                          Uri uri;
                          if(isPCBATest){
                            uri = KHTestProvider.PCBATestColumns.CONTENT_URI;
                          }else{
                            uri = KHTestProvider.TestColumns.CONTENT_URI;
                          }
                          activity.getContentResolver().delete(uri, "item=?", selectionArgs);
                          reflashListview();
                      }
                  });
                 builder.show();
                return false;
            }
        });
        titleTextView = (TextView) parentView.findViewById(R.id.product_test_title);
        titleTextView.setText(R.string.test_title);
        totalTextView = (TextView) parentView.findViewById(R.id.test_item_total);
        // The total comes from the list size, which later refreshes never change because mDataList
        // is built only once.
        totalTextView.setText(mResources.getString(R.string.test_item_total_text) + mDataList.size());
    }
    /**
     * Builds the list only on the first call; each call then re-reads result and detail for every
     * title from the provider, and queryResult inserts a default row for any title the table
     * lacks.
     */
    private void initDatabase(boolean isPCBA){
         if(mDataList == null){
             mDataList = getData(isPCBA);
         }
         int lengh = mDataList.size();
         for(int i=0;i<lengh;i++){
             Map<String, Object> map = mDataList.get(i);
             String item = (String) map.get("title");
             String[] result = queryResult(item);
             String result_str = result[0];
             String detail = result[1];
             map.put("result", result_str);
             map.put("detail", detail);
         }
         // On the constructor's call the count views are not bound yet, so updateTestNumber throws
         // and the exception is caught here; the constructor sets the counts after setupView, and
         // calls from reflashListview find the views in place.
         try {
            updateTestNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only the exact strings "Pass", "Fail" and "--" are counted; with 10 items split 4, 2 and 4,
     * the three labels show those numbers, and a row holding any other result string is in none of
     * them.
     */
    private void updateTestNumber() {
        passTextView.setText(mResources.getString(R.string.test_item_pass_text) + getCount(TEST_RESULT_PASS));
        failTextView.setText(mResources.getString(R.string.test_item_fail_text) + getCount(TEST_RESULT_FAIL));
        noTestTextView.setText(mResources.getString(R.string.test_item_no_test_text) + getCount(TEST_DEFAULT_RESULT));
    }
    /**
     * Counts provider rows whose result equals condition through a single COUNT(result) row; for
     * "Fail" with two such rows it returns 2, and 0 when the cursor is null or empty.
     */
    private long getCount(String condition) {
        long count = 0;
        String[] countProjection = { "COUNT(result)" };
        String selection = "result=?";
        String[] selectionArgs = { condition };
        String orderBy = "result";
        Uri uri;
        if(isPCBATest){
          uri = KHTestProvider.PCBATestColumns.CONTENT_URI;
        }else{
          uri = KHTestProvider.TestColumns.CONTENT_URI;
        }
        Cursor countCursor = mResolver.query(uri, countProjection, selection, selectionArgs, orderBy);
        if (countCursor != null && countCursor.getCount() != 0) {
            countCursor.moveToFirst();
            count = countCursor.getLong(0);
            countCursor.close();
        }
        return count;
    }
    /**
     * Returns {result, detail} for the first row matching the title; when there is none, it
     * inserts a "--" / "no detail" row so later counts of "--" include this item.
     */
    private String[] queryResult(String item) {
        Uri uri;
        if(isPCBATest){
          uri = KHTestProvider.PCBATestColumns.CONTENT_URI;
        }else{
          uri = KHTestProvider.TestColumns.CONTENT_URI;
        }
        String result[] = new String[2];
        Cursor cursor = null;
        cursor = mResolver.query(uri, null, "item=?",new String[] { item }, null);
        if (cursor != null && cursor.moveToFirst()) {
            result[0] =  cursor.getString(cursor.getColumnIndex("result"));
            result[1] =  cursor.getString(cursor.getColumnIndex("detail"));
        } else {
            ContentValues values = new ContentValues();
            values.put("item", item);
            values.put("result", TEST_DEFAULT_RESULT);
            values.put("detail", TEST_DEFAULT_DETAIL);
            mResolver.insert(uri, values);
            result[0] =  TEST_DEFAULT_RESULT;
            result[1] =  TEST_DEFAULT_DETAIL;
        }
        if (cursor != null) {
            cursor.close();
        }
        return result; 
    }
    /**
     * Does not rebuild the list; it refreshes the existing maps from the provider and then redraws
     * the ListView.
     */
    public void reflashListview(){
        initDatabase(isPCBATest);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * position indexes the sorted mDataList, so it must match the list order the user sees. A null
     * result or detail is stored as the default, which turns a missing detail into a hidden icon.
     * The update matches rows by title, and the row exists because initDatabase has seeded every
     * title.
     */
    public void updateTestResult(String result,String detail,int position){
       String item = (String) mDataList.get(position).get("title");
       Uri uri;
       if(isPCBATest){
          uri = KHTestProvider.PCBATestColumns.CONTENT_URI;
       }else{
          uri = KHTestProvider.TestColumns.CONTENT_URI;
       }
       ContentValues values = new ContentValues();
       values.put("item", item);
       values.put("result", result == null ?TEST_DEFAULT_RESULT:result);
       values.put("detail", detail == null ?TEST_DEFAULT_DETAIL:detail);
       String whereClause = "item=?";
       String[] whereArgs = new String[]{item};
       mResolver.update(uri, values, whereClause, whereArgs);
       reflashListview();
    }
    /**
     * Each map holds title, result, detail, priority and intent; titles double as provider keys in
     * the item column.
     */
    List<Map<String, Object>> mDataList;
    /**
     * Gathers matching activities and turns each into one or more list entries, filtered by its
     * meta-data, then sorts by priority and title.
     */
    private List<Map<String, Object>> getData(boolean isPCBA) {
        List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        // Only activities that declare this custom category in a main-action filter are returned.
        mainIntent.addCategory("com.valdalio.test.category.VALDALIO_TEST");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(
                mainIntent, 0);
        // A null result yields an empty list, so the screen shows no items and a total of 0.
        if (null == list){return myData;}
        int len = list.size();
        for (int i = 0; i < len; i++) {
          ResolveInfo info = list.get(i);
          String label = info.loadLabel(pm).toString();
          Intent intent = activityIntent(
          info.activityInfo.packageName,
          info.activityInfo.name);
          // If the meta-data lookup fails, metaData stays null and the activity is added as a
          // plain entry with priority 1.
          Bundle metaData = null;
          try{
            ComponentName cn = new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name);
            ActivityInfo ai = pm.getActivityInfo(cn,PackageManager.GET_META_DATA);
            metaData = ai.metaData;
          }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
          }
          int priority = 1;
          if(metaData != null){
            String feature = (String)metaData.get("feature");
            // An activity whose required feature is unsupported is dropped entirely; one with no
            // feature key is kept.
            if(feature == null || Features.isFeatureSupport(activity.getBaseContext(), feature)){//filter by feature
              // A missing fuction_count reads as 0, which makes processData add a single entry
              // under the plain label.
              int fuction_count = metaData.getInt("fuction_count");
              String pcba = (String)metaData.get("pcba");
              priority = Integer.valueOf(metaData.getInt("priority", 1)).intValue();
              // The pcba value "F" keeps an activity off the PCBA list and "T" keeps it off the
              // regular list; any other value, or none, shows it in both.
              if(isPCBA&&!"F".equals(pcba)){
                processData(myData,metaData,label,intent,fuction_count,priority);
              }else if(!isPCBA &&!"T".equals(pcba)){
                processData(myData,metaData,label,intent,fuction_count,priority);
              }
            }
          }else{
            addItem(myData, label, priority, intent);
          } 
        }
        // Sorted by ascending priority, so priority 1 comes before 2, with ties ordered by title.
        Collections.sort(myData, iPriorityComparator);
        return myData;
    }
    /**
     * For fuction_count n, adds n entries using the 1-based keys fuction_1_label to
     * fuction_n_label. With label "X" and n = 2, the titles are "X#" plus each key's value. A
     * missing key gives "X#null". Each entry gets its own copy of the intent passed in.
     */
    private void processData(List<Map<String, Object>> myData,
        Bundle metaData,String label,Intent intent,int fuction_count,int priority){
      if(fuction_count > 0){
        String[] fuction_label = new String[fuction_count];
        String[] fuction_action = new String[fuction_count];
        for(int j = 0; j < fuction_count; j++){
          String lable_name = "fuction_" + (j+1) + "_label";
          String action_name = "fuction_" + (j+1) + "_action";
          try{
            fuction_label[j] = metaData.getString(lable_name);
            fuction_action[j] = metaData.getString(action_name);
          }catch(Exception e){
            e.printStackTrace();
          }
          // Each entry gets its own copy so that putExtra below does not change intents already
          // stored; each copy carries over the previous extras, and putExtra replaces "action"
          // with this entry's value.
          intent = new Intent(intent);
          intent.putExtra("action", metaData.getString(action_name));
          addItem(myData, label + "#" + fuction_label[j], priority, intent);
        }
      }else{
        addItem(myData, label, priority, intent);
      }
    }
    /**
     * Compares priority first and falls back to the locale Collator on title only on a tie; two
     * priority-1 items "Camera" and "Audio" come out as "Audio", "Camera".
     */
    private final static Comparator<Map<String, Object>> iPriorityComparator = new Comparator<Map<String, Object>>() {
      private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Map<String, Object> map1,Map<String, Object> map2) {
          return compareInt((Integer) map1.get("priority"), (Integer) map2.get("priority")) == 0 ?
                          collator.compare(map1.get("title"), map2.get("title")) :
                          compareInt((Integer) map1.get("priority"), (Integer) map2.get("priority"));
        }
        
    };
    /**
     * Unboxes both values, which works here because addItem always stores a priority; returns -1,
     * 0 or 1.
     */
    private final static int compareInt(Integer o1, Integer o2) {
      int val1 = o1;
      int val2 = o2;
      return val1 < val2 ? -1 : val1 == val2 ? 0 : 1;
    }
    /**
     * A new entry starts untested; initDatabase then overwrites result and detail with the stored
     * values.
     */
    private void addItem(List<Map<String, Object>> data, String name, int priority,
            Intent intent) {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("title", name);
        temp.put("result", TEST_DEFAULT_RESULT);
        temp.put("detail", TEST_DEFAULT_DETAIL);
        /**add priority tag*/
        temp.put("priority", priority);
        temp.put("intent", intent);
        data.add(temp);
    }
    /**
     * Builds an explicit intent naming the package and class, so it launches exactly that
     * activity.
     */
    protected Intent activityIntent(String pkg, String componentName) {
        Intent result = new Intent();
        result.setClassName(pkg, componentName);
        return result;
    }

    /**
     * Renders each map of the shared list as a row showing its title, a colored result and an
     * optional detail icon.
     */
    private class ResultAdapter extends BaseAdapter {
        private List<Map<String, Object>> data;
        private Context mContext;
        class ViewHolder{
            TextView itemTextView;
            TextView resultTextView;
            ImageView detailImageView;
        }
        ViewHolder vh;
  
        public ResultAdapter(Context c, List<Map<String, Object>> list) {
            data = list;
            mContext = c;
        }
  
        /**
         * Returns null when given the current list; otherwise it returns the previous list. A null
         * argument keeps the old data and only marks the views invalid.
         */
        public List<Map<String, Object>> swapData(List<Map<String, Object>> list) {
            if (data == list) {
                return null;
            }
            List<Map<String, Object>> oldData = data;
            if (list != null) {
                data = list;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            return oldData;
        }
  
        @Override
        public int getCount() {
            return data.size();
        }
  
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
  
        @Override
        public long getItemId(int position) {
          return position;
        }
  
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.test_list_item, null);
            }
            // A fresh holder is filled on every bind, so recycled rows are looked up again each
            // time.
            vh = new ViewHolder();
            vh.itemTextView = (TextView) convertView.findViewById(R.id.test_item);
            vh.resultTextView = (TextView) convertView.findViewById(R.id.test_result);
            vh.detailImageView = (ImageView)convertView.findViewById(R.id.test_detail);
            final String testItem = (String) data.get(position).get("title");
            vh.itemTextView.setText(testItem);
            String result = (String) data.get(position).get("result");
            // Fail is shown in red, Pass in green, and anything else, such as "--", in black.
            if(TEST_RESULT_FAIL.equals(result)){
              vh.resultTextView.setTextColor(Color.RED);
            }else if(TEST_RESULT_PASS.equals(result)){
              vh.resultTextView.setTextColor(Color.GREEN);
            }else{
              vh.resultTextView.setTextColor(Color.BLACK);
            }
            vh.resultTextView.setText(result);
            final String detail = (String) data.get(position).get("detail");
            int state;
            // The icon and divider are hidden, not removed, so rows keep the same layout whether
            // or not they have detail.
            if(detail == null || detail.equals(TEST_DEFAULT_DETAIL)){
              state = View.INVISIBLE;
            }else{
              state = View.VISIBLE;
            }
            convertView.findViewById(R.id.line).setVisibility(state);
            vh.detailImageView.setVisibility(state);
            vh.detailImageView.setImageResource(R.drawable.ic_find_next_holo_dark);
            // The listener captures this row's title and detail, so the dialog shows the values
            // from the time the row was bound.
            vh.detailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog2 = new AlertDialog.Builder(mContext);
                    dialog2.setTitle(testItem);
                    dialog2.setMessage(detail);
                    dialog2.setNegativeButton(R.string.ok, null);
                    dialog2.show();
                }
            });
            return convertView;
        }
    }
}
