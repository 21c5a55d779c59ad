/*
 * Lists the manufacturing test items for one test type, launches each item as an activity, and
 * stores Pass or Fail results in a content provider table chosen by that type. Items come from the
 * host TestActivity's ProductTest list for the type or, when that list is null, from installed
 * activities in a test category, expanded by their metadata and sorted by priority. mDataList is
 * built once and then refreshed in place: initDatabase copies each item's stored result and detail
 * into its row, inserts untested rows for new items, updates the counters and writes summary
 * files. A row's list position is the request code, so onActivityResult finds the row and, in
 * test-all mode, starts the next position.
 */
package com.product.test.testcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.Features;
import com.product.test.KHTestProvider;
import com.product.test.LOG;
import com.product.test.R;
import com.product.test.TestActivity;
import com.product.test.TestCommon;
import com.product.test.TestFragment;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ManufacturingFragment extends TestFragment {
    private static final String TAG = ManufacturingFragment.class.getSimpleName();

    /**
     * Sorts by ascending test_priority, then by title using the default-locale Collator. Example:
     * priorities 2 and 1 put the priority-1 item first; two items that both have priority 1 are
     * ordered by their titles.
     */
    private static final Comparator<Map<String, Object>> iPriorityComparator = new Comparator<Map<String, Object>>() {
        private final Collator   collator = Collator.getInstance();

        @Override
        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
            return compareInt((Integer) object1.get("test_priority"), (Integer) object2.get("test_priority")) == 0 ? collator.compare(object1.get("test_titel"),
                    object2.get("test_titel")) : compareInt((Integer) object1.get("test_priority"), (Integer) object2.get("test_priority"));
        }
    };

    /**
     * Holds the same list object as mDataList, so refilling the maps and calling
     * notifyDataSetChanged redraws the rows without building a new adapter.
     */
    private ResultAdapter mAdapter;

    private TextView passTextView;
    private TextView failTextView;
    private TextView noTestTextView;
    private CheckBox allSelectCheckBox;
    private Button mStartButton;
    private Button mClearButton;
    private Button mExportButton;
    private ListView resultListView;

    View mContentView;
    private TextView titleTextView;
    private TextView totalTextView;
    /**
     * Each row map holds test_titel, test_result, test_detail and intent, plus test_priority for
     * category-discovered items. A row's index is the request code used to launch its test.
     */
    List<Map<String, Object>> mDataList;
    /**
     * Set once in the constructor; it picks both where the items come from and which provider
     * table holds their results.
     */
    TestCommon.TEST_TYPE mType = TestCommon.TEST_TYPE.NONE;
    /**
     * True from testAll until the chain passes the last row; onActivityResult checks it to start
     * the next item.
     */
    boolean misTestAll = false;

    public ManufacturingFragment() {
        super();
        // getTestType runs while the base constructor is still executing, before any subclass
        // field initializers, so its result cannot rely on subclass instance state.
        mType = getTestType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; onCreateView returns the view and the fragment attaches it.
        mContentView = inflater.inflate(R.layout.kh_test_layout, null);
        setupView();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupView() {
        passTextView = (TextView) mContentView.findViewById(R.id.test_item_pass);
        failTextView = (TextView) mContentView.findViewById(R.id.test_item_fail);
        noTestTextView = (TextView) mContentView.findViewById(R.id.test_item_no_test);
        allSelectCheckBox = (CheckBox) mContentView.findViewById(R.id.select_all_item);

        // Runs after the counter TextViews are found, because updateTestNumber writes to them. It
        // also runs before the adapter is created, because it builds mDataList, which the adapter
        // keeps.
        initDatabase(mType);

        // The layout's button ids are reused: fail_button becomes Start, pass_button becomes
        // Clear, and info_button becomes Export. The shared listener switches on these ids.
        mStartButton = (Button) mContentView.findViewById(R.id.fail_button);
        mStartButton.setText(R.string.start);
        mStartButton.setOnClickListener(listener);

        mClearButton = (Button) mContentView.findViewById(R.id.pass_button);
        mClearButton.setText(R.string.clean_result_btn);
        mClearButton.setOnClickListener(listener);

        mExportButton = (Button) mContentView.findViewById(R.id.info_button);
        // The Export button is hidden or shown here, but it is labelled and wired either way.
        if (TestUtils.isShowExortButton()) {
            mExportButton.setVisibility(View.VISIBLE);
        } else {
            mExportButton.setVisibility(View.GONE);
        }
        mExportButton.setText(R.string.export_result_btn);
        mExportButton.setOnClickListener(listener);

        resultListView = (ListView) mContentView.findViewById(R.id.test_list);
        mAdapter = new ResultAdapter(getActivity(), mDataList);
        resultListView.setAdapter(mAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // The clicked position goes on to become the request code for that item's test
                // activity.
                testitem(position);
                LOG.e("==========", "onItemClick : ");
            }
        });
        resultListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is captured now because the item column of the provider table is keyed
                // by title.
                final String[] selectionArgs = {
                    (String) mDataList.get(position).get("test_titel")
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.whether_clear_result);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Deleting the row and then refreshing makes queryResult find no row, so
                        // it inserts a fresh "--" row and the item shows as untested.
                        getActivity().getContentResolver().delete(getContentUri(mType), "item=?", selectionArgs);
                        reflashListview();
                    }
                });
                builder.show();
                return false;
            }
        });

        titleTextView = (TextView) mContentView.findViewById(R.id.product_test_title);
        titleTextView.setText(R.string.test_title);
        totalTextView = (TextView) mContentView.findViewById(R.id.test_item_total);
        totalTextView.setText(getActivity().getString(R.string.test_item_total_text) + mDataList.size());
    }

    /**
     * Handles Start, Clear and Export. Each action runs only after the user confirms it in a
     * dialog.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder;
            switch (v.getId()) {
                case R.id.pass_button:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.whether_clear_result);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Passing a null selection deletes every row in this type's table. The
                            // refresh then re-inserts "--" rows for all listed items.
                            getActivity().getContentResolver().delete(getContentUri(mType), null, null);
                            reflashListview();
                        }
                    });
                    builder.show();
                    break;
                case R.id.fail_button:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.whether_start_all_test);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            testAll();
                        }
                    });
                    builder.show();
                    break;
                case R.id.info_button:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.whether_export_result);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Exports the results for this fragment's type. An IOException is
                            // logged and shown in a short toast and is not rethrown.
                            ExportResult er = new ExportResult(getActivity().getBaseContext(), mType);
                            try {
                                er.exportResult();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e(TAG, "expor result error." + e.getMessage());
                                Toast.makeText(getActivity().getBaseContext(), "expor result error." + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.show();
                    break;
            }

        }
    };

    /**
     * The stored Intent object is reused on every launch, so the test_type extra is simply
     * overwritten each time. An index outside mDataList throws.
     */
    public void testitem(int index) {
        Intent intent = (Intent) mDataList.get(index).get("intent");
        LOG.e("==========", "intent : " + intent);
        intent.putExtra("test_type", mType);
        LOG.e("==========", "TestCommon.EXTRA_TEST_TYPE : " + "test_type");
        LOG.e("==========", "mType : " + mType);
        LOG.e("==========", "position : " + index);
        startActivityForResult(intent, index);
    }

    /**
     * RESULT_OK maps to "Pass" and RESULT_CANCELED to "Fail". Any other code leaves itemResult
     * null, which updateTestResult stores as "--". Nothing is recorded when data is null, and in
     * that case test-all mode does not advance.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.e("==========", "onActivityResult : ");
        if (data != null) {
            String detailString = data.getStringExtra("detail");
            int time = data.getIntExtra("time", 0);
            if (detailString == null) {
                // A missing detail becomes "not detail". Unlike "no detail", the list treats this
                // as real detail and shows the detail icon.
                detailString = "not detail";
            }
            String itemResult = null;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    itemResult = "Pass";
                    break;
                case Activity.RESULT_CANCELED:
                    itemResult = "Fail";
                    break;
            }
            LOG.e("==========", "result : " + itemResult);
            LOG.e("==========", "detail : " + detailString);
            LOG.e("==========", "requestCode : " + requestCode);
            LOG.e("==========", "time : " + time);
            updateTestResult(itemResult, detailString, requestCode, time);
            // When running all tests, continue with the next item in the list
            if (misTestAll && !detailString.equals("Watch Dog test is passed!")) {
                // Example: with 5 rows, requestCode 3 launches index 4; requestCode 4 gives index
                // 5, which is at least 5, so test-all mode ends there.
                int index = requestCode + 1;
                if (index >= mDataList.size()) {
                    misTestAll = false;
                    Log.e(TAG, "misTestAll: " + misTestAll);
                    return;
                }
                Log.e(TAG, "next test item : " + mDataList.get(index).get("test_titel"));
                testitem(index);
            }
            // This specific detail string launches WatchDogSetFailTest with the same request code,
            // so that activity's result overwrites the same row. The chain skips this case, so in
            // test-all mode the next item starts from that follow-up's result.
            if (detailString.equals("Watch Dog test is passed!")) {
                LOG.e("==========", "11111111111detail : " + detailString);
                Intent intentLong = new Intent();
                intentLong.setClass(getActivity().getBaseContext(), WatchDogSetFailTest.class);
                intentLong.putExtra("test_type", mType);
                startActivityForResult(intentLong, requestCode);
            }
        }
    }

    public void testAll() {
        misTestAll = true;
        testitem(0);
    }

    /**
     * Maps each test type to its provider table URI. For NONE it logs and returns null.
     */
    private Uri getContentUri(TestCommon.TEST_TYPE test_type) {
        Uri uri = null;
        switch (test_type) {
            case NONE:
                Log.e(TAG, "test type is not set");
                break;
            case PCBA:
                uri = KHTestProvider.PCBATestColumns.CONTENT_URI;
                break;
            case PRODUCTION:
                uri = KHTestProvider.TestColumns.CONTENT_URI;
                break;
            case ASSEMBLE_PRODUCT:
                uri = KHTestProvider.AssembleTestColumns.CONTENT_URI;
                break;
            case RF_TEST:
                uri = KHTestProvider.RfTestColumns.CONTENT_URI;
                break;
        }
        return uri;
    }

    /**
     * mDataList already exists at this point, so initDatabase only re-reads results into the
     * current rows and does not rebuild the list.
     */
    public void reflashListview() {
        initDatabase(mType);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the list on the first call and, on every call, loads each row's stored result.
     * passNum and failNum are counted before the loop inserts rows for new items.
     */
    private void initDatabase(TestCommon.TEST_TYPE type) {
        if (mDataList == null) {
            mDataList = getData(type);
        }
        if (mDataList != null) {
            long passNum = getCount("Pass");
            long failNum = getCount("Fail");
            int lengh = mDataList.size();
            StringBuffer sb = new StringBuffer();
            // The summary starts with a CPU id line and then adds one "title : result" line per
            // item.
            sb.append("cpuId : " + TestUtils.getCpuId() + "\n");
            for (int i = 0; i < lengh; i++) {
                Map<String, Object> data = mDataList.get(i);
                String item = (String) data.get("test_titel");
                String[] result = queryResult(item);
                String itemResult = result[0];
                String itemDetail = result[1];
                data.put("test_result", itemResult);
                data.put("test_detail", itemDetail);
                sb.append(item + " : " + itemResult + "\n");
            }
            // Counted once every listed item has its row, so new items count as untested.
            updateTestNumber();
            // Example: with 10 items, 7 Pass and 3 Fail sum to 10, so the total file is written.
            // With 2 items still "--", it is not written.
            if ((passNum + failNum) == lengh) {
                Utils.writeToFile(sb.toString(), false, new File(TestResult.RESULT_FOLDER, type + "_total.txt"));
            }
            // The all-pass file exists only while every listed item is counted as Pass; on any
            // other outcome it is deleted.
            if (passNum == lengh) {
                Utils.writeToFile("Test All Pass!\n" + "Test Cases = " + lengh, false, new File(TestResult.RESULT_FOLDER, type + "_all_pass.txt"));
            } else {
                File file = new File(TestResult.RESULT_FOLDER, type + "_all_pass.txt");
                file.delete();
            }
        }
    }

    /**
     * Each counter runs its own count query against the same table, so the three labels reflect
     * the table at the moment they are refreshed.
     */
    private void updateTestNumber() {
        String passedText = getActivity().getString(R.string.test_item_pass_text);
        passTextView.setText(passedText + getCount("Pass"));
        String failedText = getActivity().getString(R.string.test_item_fail_text);
        failTextView.setText(failedText + getCount("Fail"));
        String noTestText = getActivity().getString(R.string.test_item_no_test_text);
        long noTestNum = getCount("--");
        noTestTextView.setText(noTestText + noTestNum);
    }

    /**
     * The projection is an SQL aggregate over rows whose result equals the argument. If the query
     * throws or returns a null or empty cursor, the method returns 0.
     */
    private long getCount(String result) {
        long count = 0;
        String[] projection = {
            "COUNT(result)"
        };
        String selection = "result=?";
        String[] selectionArgs = {
            result
        };
        String sortOrder = "result";
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(getContentUri(mType), projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                count = cursor.getLong(0);
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns {result, detail} for the given title. If the query throws and the cursor is null,
     * both entries stay null and no row is inserted.
     */
    private String[] queryResult(String item) {
        String[] projection = null;
        String selection = "item=?";
        String[] selectionArgs = {
            item
        };
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(getContentUri(mType), projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[2];
        if (cursor != null) {
            if (cursor != null && cursor.moveToFirst()) {
                result[0] = cursor.getString(cursor.getColumnIndex("result"));
                result[1] = cursor.getString(cursor.getColumnIndex("detail"));
            } else {
                // No stored row for this item yet: insert an untested entry
                ContentValues cv = new ContentValues();
                cv.put("item", item);
                cv.put("result", "--");
                cv.put("detail", "no detail");
                getActivity().getContentResolver().insert(getContentUri(mType), cv);
                result[0] = "--";
                result[1] = "no detail";
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The list source is chosen by mType, and the host activity must be a TestActivity for the
     * casts to succeed. For NONE, or when the host returns null, the items come from
     * getCommonData.
     */
    private List<Map<String, Object>> getData(TestCommon.TEST_TYPE test_type) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        List<ProductTest> productTests = null;
        switch (mType) {
            case PCBA:
                productTests = ((TestActivity) getActivity()).getPcbaActivitys();
                break;
            case PRODUCTION:
                productTests = ((TestActivity) getActivity()).getProductActivitys();
                break;
            case ASSEMBLE_PRODUCT:
                productTests = ((TestActivity) getActivity()).getAssembleActivities();
                break;
            case RF_TEST:
                productTests = ((TestActivity) getActivity()).getRfTestActivitys();
                break;
        }
        if (productTests == null) {
            data = getCommonData();
        } else {
            ProductTest activity;
            int size = productTests.size();
            for (int i = 0; i < size; i++) {
                activity = productTests.get(i);
                // Builds an explicit intent for the ProductTest's own class; the instance itself
                // is used only for its name and extras.
                Intent intent = new Intent(getActivity(), activity.getClass());
                // A plan's constructor arguments travel as the extras of the instance's own intent.
                if (activity.getIntent() != null) {
                    intent.putExtras(activity.getIntent());
                }
                Map<String, Object> temp = new HashMap<String, Object>();
                temp.put("test_titel", activity.getName());
                temp.put("test_result", "--");
                temp.put("test_detail", "no detail");
                temp.put("intent", intent);
                data.add(temp);
            }
        }
        return data;
    }

    // Collects the installed activities registered under the test category
    private List<Map<String, Object>> getCommonData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory("com.valdalio.test.category.VALDALIO_TEST");
        final PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                ResolveInfo info = list.get(i);
                String cls_titel = info.loadLabel(pm).toString();
                Intent cls_intent = activityIntent(info.activityInfo.packageName, info.activityInfo.name);
                Bundle metaData = null;
                try {
                    metaData = pm.getActivityInfo(new ComponentName(info.activityInfo.packageName, info.activityInfo.name), PackageManager.GET_META_DATA).metaData;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Used when the activity has no metadata, and also as the fallback when metadata
                // lacks test_priority.
                int priority = 1;
                if (metaData != null) {
                    String fuction_feature = (String) metaData.get("feature");
                    // An activity is skipped when it names a feature that Features reports as
                    // unsupported; an activity that names no feature is kept.
                    if ((fuction_feature == null) || Features.isFeatureSupport(getActivity().getBaseContext(), fuction_feature)) {
                        int fuction_count = metaData.getInt("fuction_count");
                        String fuction_pcba = (String) metaData.get("pcba");
                        priority = Integer.valueOf(metaData.getInt("test_priority", 1));
                        // The PCBA type drops activities whose pcba flag is "F", and every other
                        // type drops those flagged "T". An activity without the flag appears under
                        // every type.
                        if ((mType == TestCommon.TEST_TYPE.PCBA && !"F".equals(fuction_pcba)) || (mType != TestCommon.TEST_TYPE.PCBA && !"T".equals(fuction_pcba))) {
                            processData(data, metaData, cls_titel, cls_intent, fuction_count, priority);
                        }
                    }
                } else {
                    addItem(data, cls_titel, priority, cls_intent);
                }
            }
            // Sorting happens only for category-discovered items; items from the host list keep
            // the host's order.
            Collections.sort(data, iPriorityComparator);
        }
        return data;
    }

    /**
     * Unboxes both values and returns -1, 0 or 1.
     */
    private static final int compareInt(Integer o1, Integer o2) {
        return (o1 < o2) ? -1 : ((o1.intValue() == o2.intValue()) ? 0 : 1);
    }

    /**
     * A positive fuction_count turns one activity into that many rows, read from keys
     * fuction_1_label, fuction_1_action and so on. Example: a count of 2 with labels A and B gives
     * the titles "Title#A" and "Title#B". A count of zero or less adds a single row.
     */
    private void processData(List<Map<String, Object>> data, Bundle metaData, String cls_titel, Intent cls_intent, int fuction_count, int priority) {
        if (fuction_count > 0) {
            String[] fuction_label = new String[fuction_count];
            String[] fuction_action = new String[fuction_count];
            for (int j = 0; j < fuction_count; j++) {
                String label = "fuction_" + (j + 1) + "_label";
                String action = "fuction_" + (j + 1) + "_action";
                try {
                    fuction_label[j] = metaData.getString(label);
                    fuction_action[j] = metaData.getString(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each function row gets its own copy of the intent, carrying its own action.
                addItem(data, cls_titel + "#" + fuction_label[j], priority, new Intent(cls_intent).putExtra("action", metaData.getString(action)));
            }
        } else {
            addItem(data, cls_titel, priority, cls_intent);
        }
    }

    /**
     * New rows start as untested with no detail; initDatabase later replaces these values with
     * stored ones.
     */
    private void addItem(List<Map<String, Object>> data, String cls_titel, int priority, Intent cls_intent) {
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("test_titel", cls_titel);
        temp.put("test_result", "--");
        temp.put("test_detail", "no detail");
        temp.put("test_priority", priority);
        temp.put("intent", cls_intent);
        data.add(temp);
    }

    /**
     * Builds an explicit intent from package and class names for a discovered activity. It is
     * protected, so a subclass can supply a different intent.
     */
    protected Intent activityIntent(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        return intent;
    }

    /**
     * position indexes mDataList, the same index used as the request code. A null result or detail
     * is stored as "--" or "no detail", and the run time is saved too. The update changes only
     * existing rows whose item matches the title, so rows that share a title share one stored
     * result.
     */
    public void updateTestResult(String result, String detail, int position, int time) {
        if (mDataList == null) {
            mDataList = getData(mType);
        }
        String item = (String) mDataList.get(position).get("test_titel");
        String itemResult = result;
        String itemDetail = detail;
        int testTime = time;
        ContentValues cv = new ContentValues();
        cv.put("item", item);
        cv.put("result", itemResult == null ? "--" : itemResult);
        cv.put("detail", itemDetail == null ? "no detail" : itemDetail);
        cv.put("time", testTime);
        String whereClause = "item=?";
        String[] whereArgs = {
            item
        };
        getActivity().getContentResolver().update(getContentUri(mType), cv, whereClause, whereArgs);
        reflashListview();
    }

    /**
     * Same update keyed directly by title, without a time value. It changes nothing if no row
     * exists for that title yet.
     */
    public void updateTestResult(String result, String detail, String item) {
        String itemResult = result;
        String itemDetail = detail;
        String itemName = item;
        ContentValues cv = new ContentValues();
        cv.put("item", itemName);
        cv.put("result", itemResult == null ? "--" : itemResult);
        cv.put("detail", itemDetail == null ? "no detail" : itemDetail);
        String whereClause = "item=?";
        String[] whereArgs = {
            itemName
        };
        getActivity().getContentResolver().update(getContentUri(mType), cv, whereClause, whereArgs);
        reflashListview();
    }

    /**
     * Returns the display label for this fragment's type. The ASSEMBLE_PRODUCT label depends on a
     * TestUtils device check.
     */
    @Override
    public String getName() {
        String name = null;
        switch (mType) {
            case NONE:
                name = "";
                break;
            case PCBA:
                name = "PCBA Test";
                break;
            case PRODUCTION:
                name = "Product Test";
                break;
            case ASSEMBLE_PRODUCT:
                if (TestUtils.isTb610n()) {
                    name = "MMI test";
                } else {
                    name = "Assemble Product Test";
                }
                break;
            case RF_TEST:
                name = "Rf Test";
                break;
            default:
                name = "Undefine";
                break;
        }
        return name;
    }

    /**
     * Reads the same list as mDataList, so each redraw shows the results that initDatabase last
     * copied into it.
     */
    private class ResultAdapter extends BaseAdapter {
        private List<Map<String, Object>> data;
        private Context mContext;
        ViewHolder vh;

        public ResultAdapter(Context context, List<Map<String, Object>> data) {
            this.data = data;
            mContext = context;
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, but looks up the child views again on every call.
         * Fail is drawn in red, Pass in green, and anything else in black.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.test_list_item, null);
            }

            vh = new ViewHolder();
            vh.itemTextView = (TextView) convertView.findViewById(R.id.test_item);
            vh.resultTextView = (TextView) convertView.findViewById(R.id.test_result);
            vh.detailImageView = (ImageView) convertView.findViewById(R.id.test_detail);
            vh.itemCheckBox = (CheckBox) convertView.findViewById(R.id.select_item_box);
            final String testItem = (String) data.get(position).get("test_titel");
            vh.itemTextView.setText(testItem);
            String result = (String) data.get(position).get("test_result");
            if ("Fail".equals(result)) {
                vh.resultTextView.setTextColor(Color.RED);
            } else if ("Pass".equals(result)) {
                vh.resultTextView.setTextColor(Color.GREEN);
            } else {
                vh.resultTextView.setTextColor(Color.BLACK);
            }
            vh.resultTextView.setText(result);
            final String detail = (String) data.get(position).get("test_detail");
            // The divider and detail arrow appear only when a real detail exists. They are made
            // invisible rather than gone so that row layouts stay aligned.
            int visibility = (detail != null && !detail.equals("no detail")) ? View.VISIBLE : View.INVISIBLE;
            convertView.findViewById(R.id.line).setVisibility(visibility);
            vh.detailImageView.setVisibility(visibility);
            vh.detailImageView.setImageResource(R.drawable.ic_find_next_holo_dark);
            // The listener captures this position's title and detail, so a recycled row always
            // shows the detail of the item it is currently bound to.
            vh.detailImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(testItem);
                    dialog.setMessage(detail);
                    dialog.setNegativeButton(R.string.ok, null);
                    dialog.show();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView    itemTextView;
            TextView    resultTextView;
            ImageView   detailImageView;
            CheckBox    itemCheckBox;
        }
    }

    /**
     * Subclasses return a fixed type. It is read once, during construction.
     */
    public abstract TestCommon.TEST_TYPE getTestType();
}
