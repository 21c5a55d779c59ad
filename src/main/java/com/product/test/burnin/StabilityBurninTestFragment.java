/*
 * Shows a form for a stability burn-in run: a loop count, minutes for the CPU, GPU and video
 * stages, and a video URL, prefilled from TestConfig's stability settings. The start button checks
 * the form and starts BurninFloatService with the values as intent extras; a disabled stage is
 * sent as 0. The same button stops the service when pressed again. A broadcast receiver registered
 * for ACTION_BURNIN_SERVICE logs the run's result and loop into a scrolling debug view. serverFlag
 * is the state that lets the button switch between start and stop, and onDestroyView unregisters
 * the receiver and stops the service.
 */
package com.product.test.burnin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestConfig;
import com.product.test.TestFragment;
import com.product.test.TestUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class StabilityBurninTestFragment extends TestFragment {
    /**
     * This is the action the receiver is registered for. handleIntent reads the result and loop
     * extras from these broadcasts.
     */
    public static final String ACTION_BURNIN_SERVICE = "com.product.test.burnin.BurninService";
    private static final String TAG = StabilityBurninTestFragment.class.getSimpleName();

    FloatTextView tempTextView;
    List<BurnIn> burnIns;
    WindowManager wm = null;
    WindowManager.LayoutParams layoutParams = null;

    Button mStartButton = null;

    EditText mLoopCountEditText = null;

    EditText mCpuCountEditText = null;

    EditText mGpuCountEditText = null;

    EditText mVideoCountEditText = null;
    EditText mVideoUrlEditText = null;
    CheckBox mCpuCheckBox = null;
    CheckBox mGpuCheckBox = null;
    CheckBox mVideoCheckBox = null;
    TextView debugTextView = null;
    /**
     * Prints log lines into debugTextView. It is created in getContentView, so it is null before
     * the view exists.
     */
    Debug mDebug = null;
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * True from a successful start click until a stop click, a broadcast carrying a result, or
     * onDestroyView. It decides which branch of the button handler runs.
     */
    boolean serverFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = getContentView(inflater);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BURNIN_SERVICE);
        getActivity().registerReceiver(mReceiver, filter);
        // readConfig writes into the form's views, so it must run after getContentView has looked
        // them up.
        readConfig();
        return contentView;
    }

    private void readConfig() {
        try {
            HashMap<String, Object> config = TestConfig.getStabilityConfigs();
            int loop = (Integer) config.get("loop");
            mLoopCountEditText.setText(loop + "");
            
            int cpuTime = (Integer) config.get("cpu_time");
            mCpuCountEditText.setText(cpuTime + "");
            // The checkboxes start checked, so unchecking one here fires checkListener and
            // disables its fields. For example, cpu_time 0 disables the CPU minutes field.
            mCpuCheckBox.setChecked(cpuTime > 0);
            
            int gpuTime = (Integer) config.get("gpu_time");
            mGpuCountEditText.setText(gpuTime + "");
            mGpuCheckBox.setChecked(gpuTime > 0);
            
            int videoTime = (Integer) config.get("video_time");
            mVideoCountEditText.setText(videoTime + "");
            mVideoCheckBox.setChecked(videoTime > 0);
            
            String video_url = (String) config.get("video_url");
            mVideoUrlEditText.setText(video_url);
            // The video stage stays enabled only if it has time and a URL. For example, video_time
            // 30 with an empty url leaves the box unchecked.
            mVideoCheckBox.setChecked(mVideoCheckBox.isChecked() && !TextUtils.isEmpty(video_url));
            Log.i(TAG, "loop=" + loop + " cpu=" + cpuTime + " gpu=" + gpuTime + " video=" + videoTime + " url=" + video_url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("Read config error." + e.getMessage());
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
            showToast("Read config error." + e.getMessage());
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver in onCreateView. The service is stopped too, so a run
        // does not outlive the form that controls it.
        getActivity().unregisterReceiver(mReceiver);
        getActivity().stopService(new Intent(getActivity(), BurninFloatService.class));
        serverFlag = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label comes from whether the service is actually running, not from serverFlag.
        if (isFloatServiceRunning()) {
            mStartButton.setText(R.string.stop_btn);
        } else {
            mStartButton.setText(R.string.start_btn);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    private boolean isFloatServiceRunning() {
        return com.product.test.Utils.isServiceRunning(getActivity(), BurninFloatService.class.getName());
    }
    
    private View getContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.burn_in_ly, null);
        mStartButton = (Button) contentView.findViewById(R.id.id_start_stop_bt);
        mStartButton.setText(R.string.start_btn);
        mStartButton.setOnClickListener(clickLiestener);
        mLoopCountEditText = (EditText) contentView.findViewById(R.id.id_Looper_et);
        mCpuCountEditText = (EditText) contentView.findViewById(R.id.id_CPU_et);
        mGpuCountEditText = (EditText) contentView.findViewById(R.id.id_GPU_et);
        mVideoCountEditText = (EditText) contentView.findViewById(R.id.id_Online_et);
        mVideoUrlEditText = (EditText) contentView.findViewById(R.id.id_url_et);
        mCpuCheckBox = (CheckBox) contentView.findViewById(R.id.id_CPU_cb);
        // Starting checked means readConfig's setChecked(false) is a real change, so the listener
        // runs and disables the matching fields.
        mCpuCheckBox.setChecked(true);
        mCpuCheckBox.setOnCheckedChangeListener(checkListener);
        mGpuCheckBox = (CheckBox) contentView.findViewById(R.id.id_GPU_cb);
        mGpuCheckBox.setChecked(true);
        mGpuCheckBox.setOnCheckedChangeListener(checkListener);
        mVideoCheckBox = (CheckBox) contentView.findViewById(R.id.id_Online_cb);
        mVideoCheckBox.setChecked(true);
        mVideoCheckBox.setOnCheckedChangeListener(checkListener);
        debugTextView = (TextView) contentView.findViewById(R.id.id_xml_show_result_tv);
        debugTextView.setText("");
        debugTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mDebug = new Debug(debugTextView);
        return contentView;
        
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean checked) {
            // Every stage's fields follow its checkbox. Video has two fields, its minutes and its
            // URL.
            if (cb == mCpuCheckBox) {
                mCpuCountEditText.setEnabled(checked);
            }
            if (cb == mGpuCheckBox) {
                mGpuCountEditText.setEnabled(checked);
            }
            if (cb == mVideoCheckBox) {
                mVideoCountEditText.setEnabled(checked);
                mVideoUrlEditText.setEnabled(checked);
            }

        }
    };

    protected void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt gives 0 when the loop extra is absent. Only broadcasts that carry a result change
        // the screen.
        String result = bundle.getString("result");
        int loop = bundle.getInt("loop");
        if (result != null) { // Test stopped
            mDebug.print_log("The burnin result = " + result);
            mDebug.print_log("The loop = " + loop);
            mStartButton.setText(R.string.on);
            serverFlag = false;
        }
    }

    // Looks on the sdcard, then in the device's media folder, then in the media store.
    protected String searchVideo() {
        ArrayList<File> videoList = new ArrayList<File>();
        String sdcardPath = TestUtils.getSdcardPath();
        File sdcard = new File(sdcardPath);

        try {
            // listFiles returns null for a missing or unreadable folder. The resulting exception
            // is caught, so the search goes on to the next source.
            File[] files = sdcard.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (com.product.test.Utils.isVideoFile(files[i])) {
                    videoList.add(files[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoList.isEmpty()) {
            File videoPath = null;
            // The second source is a fixed folder chosen by device type; it is searched only if
            // the sdcard gave no video.
            if (TestUtils.isTp770()) {
                videoPath = new File("/system/vendor/test/media");
            } else if (TestUtils.isBirch() || TestUtils.isW1011a()) {
                videoPath = new File("/vendor/test/test/Movies");
            } else {
                videoPath = new File("/sdcard/Movies");
            }
            try {
                File[] files = videoPath.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (com.product.test.Utils.isVideoFile(files[i])) {
                        videoList.add(files[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (videoList.isEmpty()) {
            // The media store is asked only when both folders gave nothing. Every row's DATA
            // column is taken as a file path, with no video-type check.
            Cursor cursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                List<String> mlist = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String videoPath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    mlist.add(videoPath);
                    videoList.add(new File(videoPath));
                }
                cursor.close();
            } else {
                Toast.makeText(getActivity().getBaseContext(),
                        "Not video found.", Toast.LENGTH_SHORT).show();
            }

        }
        // Returns the first match in search order, or null if none of the three sources found a
        // video.
        return videoList.isEmpty() ? null : videoList.get(0).getAbsolutePath();
    }

    /**
     * Only checks that the fields are not empty. The CPU and GPU checks form one else-if chain, so
     * only the first missing one is reported.
     */
    protected boolean checkInput() {
        if (TextUtils.isEmpty(mLoopCountEditText.getText())) {
            showToast("Please input loop.");
            return false;
        }
        if (mCpuCheckBox.isChecked() && TextUtils.isEmpty(mCpuCountEditText.getText())) {
            showToast("Please input CPU burnin minute.");
            return false;
        } else if (mGpuCheckBox.isChecked() && TextUtils.isEmpty(mGpuCountEditText.getText())) {
            showToast("Please input GPU burnin minute.");
            return false;
        }

        // The URL is not required here, because a blank URL makes the click handler search for a
        // video instead.
        if (mVideoCheckBox.isChecked() && TextUtils.isEmpty(mVideoCountEditText.getText())) {
            showToast("Please input play video burnin minute.");
            return false;
        }

        return true;
    }
    private View.OnClickListener clickLiestener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == mStartButton) {

                if (serverFlag == false) {
                    debugTextView.setText("");
                    if (!checkInput()) {
                        return;
                    }
                    // The flag is set only after checkInput passes, so a rejected form leaves the
                    // button in its start state.
                    serverFlag = true;
                    mStartButton.setText(R.string.stop_btn);
                    Intent intent = new Intent(getActivity(), BurninFloatService.class);

                    int loop = Integer.valueOf(mLoopCountEditText.getText().toString()).intValue();
                    intent.putExtra("loop_count", loop);

                    // A disabled stage sends 0 without reading its field. For example, with CPU
                    // unchecked and GPU at 10, cpu_count is 0 and gpu_count is 10.
                    int cpuCount = mCpuCheckBox.isChecked() ? Integer.valueOf(mCpuCountEditText.getText().toString())
                            .intValue() : 0;
                    intent.putExtra("cpu_count", cpuCount);

                    int gpuCount = mGpuCheckBox.isChecked() ? Integer.valueOf(mGpuCountEditText.getText().toString())
                            .intValue() : 0;
                    intent.putExtra("gpu_count", gpuCount);

                    int videoCount = mVideoCheckBox.isChecked() ? Integer.valueOf(
                            mVideoCountEditText.getText().toString()).intValue() : 0;
                    String videoUrl = mVideoCheckBox.isChecked() ? mVideoUrlEditText.getText()
                            .toString() : "";
                    intent.putExtra("video_count", videoCount);
                    // searchVideo runs only for an enabled video stage with a blank URL, and its
                    // null result is passed on as is when nothing is found.
                    if (mVideoCheckBox.isChecked() && StringUtils.isBlank(videoUrl)) {
                        videoUrl = searchVideo();
                    }
                    intent.putExtra("video_url", videoUrl);
                    Log.i(TAG, "video url = " + videoUrl);

                    getActivity().startService(intent);
                } else {
                    // The stop branch also covers a service that is still running after a restart,
                    // since it stops the service by its class.
                    serverFlag = false;
                    mStartButton.setText(R.string.start_btn);
                    getActivity().stopService(new Intent(getActivity(), BurninFloatService.class));
                }
            }
        }
    };

    @Override
    public String getName() {
        return "StablilityBurninTest";
    }
    
}
