/*
 * Drives a manual, operator-judged camera preview check inside an activity whose concrete subclass
 * picks the camera through getCameraId. onCreate reads the test type from the intent, builds the
 * views, creates a CameraHelper on the preview texture, gathers CameraInfo for every camera and
 * shows the first step. Each Pass or Fail press records a verdict in errorcode, appends a failure
 * message to sb, advances status and calls UpdateCameraTestInfo, which either shows the next
 * step's texts or ends with showCameraResult. A shared Timer drives periodic autofocus during the
 * back-camera focus step and is cancelled when the result is shown or the activity is destroyed.
 */
package com.product.test.testcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestConfig;
import com.product.test.TestUtils;

import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class CameraPreviewTest extends ProductTest {
    private static final String TAG = CameraPreviewTest.class.getSimpleName();
    private static final String ACTION_OPEN_TEST = "open_test";

    // Test text views
    TextView mTitel, mTestTip, mTestTip1, mTestExpect;
    /**
     * Made visible and filled only by setDreamtabType.
     */
    private TextView mDreamtabCameraTypeView;
    // Main view
    LinearLayout mainLayout;

    /**
     * Horizontal guide line, attached to mainLayout for step 3 and detached in step 2.
     */
    LineView lineView;
    // Buttons
    Button mPassButton, mFailButton;
    // Camera information
    Camera.CameraInfo[] mCameraInfo;

    private TextureView mPreviewTexture;
    private CameraHelper mCameraHelper;
    static final int MSG_COUNTER = 0;
    // For auto focus
    private Timer timer;

    /**
     * Copied from the "open_test" intent extra when present, otherwise false.
     */
    private boolean mAction = false;
    // Test status
    int status = 0;
    /**
     * One slot per step, 1 meaning the operator pressed Fail; allocated only when the camera id is
     * valid.
     */
    int[] errorcode;
    /**
     * Accumulates one line per failed step and becomes the failure message in showCameraResult.
     */
    private StringBuffer sb = new StringBuffer();
    TestCommon.TEST_TYPE mTestType;

    private int mCurrentCameraId = 0;
    private Handler mHandler = new Handler();

    /**
     * The focus outcome is not used; the focus step's verdict comes only from the operator's Pass
     * or Fail press.
     */
    private CameraManager.CameraAFCallback mAutoFocusCallback = new CameraManager.CameraAFCallback() {
        @Override
        public void onAutoFocus(boolean success, CameraManager.CameraProxy camera) {

        }
    };

    /**
     * Any open, reconnection or disabled-camera failure ends the whole test as failed.
     */
    CameraManager.CameraOpenErrorCallback mOpenErrorCallback = new CameraManager.CameraOpenErrorCallback() {
        @Override
        public void onDeviceOpenFailure(int cameraId) {
            Log.e(TAG, "Open : cannot connect camera");
            testFail("Open : cannot connect camera");
        }

        @Override
        public void onReconnectionFailure(CameraManager mgr) {
            Log.e(TAG, "Reconnection : cannot connect camera");
            testFail("Reconnection : cannot connect camera");
        }

        @Override
        public void onCameraDisabled(int cameraId) {
            Log.e(TAG, "camera_disabled");
            testFail("camera disabled");
        }
    };

    Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, android.hardware.Camera camera) {
            // The failure is reported before the exception is thrown, so the result is recorded
            // even though the throw aborts the callback.
            if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
                testFail("Media server died.");
                throw new RuntimeException("Media server died.");
            } else {
                testFail("Camera occur error. error code = " + error);
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        int numOfCamera;
        // The id is later used to index mCameraInfo, so it must be at least 0 and below
        // Camera.getNumberOfCameras().
        mCurrentCameraId = getCameraId();
        Intent intent = getIntent();
        mTestType = (TestCommon.TEST_TYPE) intent.getExtra("test_type");
        if (intent.hasExtra(ACTION_OPEN_TEST)) {
            mAction = intent.getBooleanExtra(ACTION_OPEN_TEST, false);
        }
        // Must run before the CameraHelper is built, because it looks up mPreviewTexture, which
        // the helper receives.
        setupView();
        mCameraHelper = new CameraHelper(this, getCameraId(),
                mPreviewTexture, mOpenErrorCallback, mErrorCallback);

        // Get camera information
        numOfCamera = Camera.getNumberOfCameras();
        mCameraInfo = new Camera.CameraInfo[numOfCamera];
        for (int i = 0; i < numOfCamera; i++) {
            mCameraInfo[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mCameraInfo[i]);
        }
        // On a negative id the test fails right away and timer and errorcode stay null, so no
        // steps are shown.
        if (mCurrentCameraId < 0) {
            testFail("invalid camera id");
        } else {
            timer = new Timer();
            errorcode = new int[5];
            UpdateCameraTestInfo();

            // Only the rear camera, id 0, has its type reported on these devices.
            if (TestUtils.isDreamtab() && mCurrentCameraId == 0) {
                setDreamtabType();
            }
        }
    }

    private void setDreamtabType() {
        mDreamtabCameraTypeView.setVisibility(View.VISIBLE);
        String type = TestUtils.getDreamtabCameraType();
        if (type != null) {
            if ("unknown".equals(type)) {
                Toast.makeText(this, "camera sensor : " + type + " make sure the camera is open ", 2000).show();
            }
            mDreamtabCameraTypeView.setText("Camera Type : " + type);
            String propType = SystemProperties.get("persist.tegra.rear.cameraType",
                    "unknown");
            // The property is written only when it differs, and an unset property reads as
            // "unknown", so a detected "unknown" type is never written.
            if (!type.equals(propType)) {
                SystemProperties.set("persist.tegra.rear.cameraType",
                        type);
            }
        }
    }

    abstract int getCameraId();
    @Override
    protected void onResume() {
        super.onResume();
        int extraOrientation = 0;
        // On the listed device models, camera 0 needs an extra 180-degree turn. For example, a
        // configured 270 becomes (270 + 180) % 360 = 90.
        if (mCurrentCameraId == 0) {
            if (TestUtils.isT7440n() || TestUtils.isNS15at10()) {
                extraOrientation = 180;
            }
        }

        // Any failure while reading the orientation or getting the camera is printed and ignored,
        // so the preview keeps its default orientation.
        try {
            int orientation = getCameraOritation(mCurrentCameraId);
            CameraManager.CameraProxy camera = mCameraHelper.getCamera();
            camera.setDisplayOrientation((orientation + extraOrientation) % 360);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Timer can be null when onCreate rejected the camera id.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void setupView() {
        // Setup view
        setContentView(R.layout.avideo_record_test_activity);
        mainLayout = (LinearLayout) findViewById(R.id.BackGround);
        mPreviewTexture = (TextureView) findViewById(R.id.VideoSurfaceView);
        mTitel = (TextView) findViewById(R.id.VideoTextViewFrontRearCamera);
        mTestTip = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraMethod);
        mTestTip1 = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraMethod1);
        mTestExpect = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraResult);
        mDreamtabCameraTypeView = (TextView) findViewById(R.id.dreamtab_cameta_type);

        lineView = new LineView(this);

        mPassButton = (Button) findViewById(R.id.Pass);
        mPassButton.setOnClickListener(mClickListener);
        mFailButton = (Button) findViewById(R.id.Fail);
        mFailButton.setOnClickListener(mClickListener);
    }

    // Test LineView
    private class LineView extends View {
        Paint paint = new Paint();

        public LineView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(5);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The 10000-pixel end point makes the 5-pixel line run across the whole view width at
            // y = 390.
            canvas.drawLine(0, 390, 10000, 390, paint);
        }
    };

    protected void UpdateCameraTestInfo() {
        // Facing decides the step flow: the back camera uses statuses 0 to 2 and gives its result
        // at 3; the front camera gives its result as soon as status reaches 1.
        Camera.CameraInfo camerainfo = mCameraInfo[mCurrentCameraId];

        if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // For Assemble Product or status other than Focus,
            // show status content
            if ((mTestType == TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT) || (status != 1)) {
                if (status == 3) {
                    showCameraResult();
                } else {
                    switch (status) {
                        case 0:
                            mTitel.setText(R.string.BC_Test1);
                            mTestTip.setText(R.string.Test1_Method);
                            mTestTip1.setText(R.string.Test1_Method1);
                            mTestExpect.setText(R.string.Test1_Result);
                            break;
                        case 1:
                            // onCreate creates the Timer for a valid camera id, so the second
                            // branch normally runs. Both branches schedule the same task.
                            if (timer == null) {
                                timer = new Timer();
                                // Autofocus is first triggered after 1 second and then every 3
                                // seconds on the Timer thread. Exceptions are caught so that one
                                // failed call does not end the Timer thread and stop later runs.
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        try {
                                            CameraManager.CameraProxy camera = mCameraHelper.getCamera();
                                            camera.autoFocus(mHandler, mAutoFocusCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000, 3000);
                            } else {
                                timer.schedule(new TimerTask() {
                                    public void run() {
                                        try {
                                            CameraManager.CameraProxy camera = mCameraHelper.getCamera();
                                            camera.autoFocus(mHandler, mAutoFocusCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000, 3000);
                            }
                            // Remove lineView in activity layout
                            mainLayout.removeView(lineView);
                            mTitel.setText(R.string.BC_Test2);
                            mTestTip.setText(R.string.Test2_Method);
                            mTestTip1.setText(R.string.Test2_Method1);
                            mTestExpect.setText(R.string.Test2_Result);
                            break;
                        case 2:
                            // Add lineView in activity layout
                            mainLayout.addView(lineView);
                            mTitel.setText(R.string.BC_Test3);
                            mTestTip.setText(R.string.Test3_Method);
                            mTestTip1.setText(R.string.Test3_Method1);
                            mTestExpect.setText(R.string.Test3_Result);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // For other test types and status is Focus,
                // directly show the test result
                showCameraResult();
            }

        } else {
            // Status is on 2nd test, show the test result
            if (status == 1) {
                // The front camera ends after its first step, so status 1 already yields the
                // verdict.
                showCameraResult();
            } else {
                // For any other testing, show status content
                if (status == 4) {
                    showCameraResult();
                } else {
                    switch (status) {
                        case 0:
                            mTitel.setText(R.string.FC_Test1);
                            mTestTip.setText(R.string.Test1_Method);
                            mTestTip1.setText(R.string.Test1_Method1);
                            mTestExpect.setText(R.string.Test1_Result);
                            break;
                        case 1:
                            mTitel.setText(R.string.FC_Test2);
                            mTestTip.setText(R.string.Test2_Method);
                            mTestTip1.setText(R.string.Test2_Result);
                            mTestExpect.setText(R.string.Test2_Method1);
                            break;
                        case 2:
                            // Add lineView in activity layout
                            mainLayout.addView(lineView);
                            mTitel.setText(R.string.FC_Test3);
                            mTestTip.setText(R.string.Test3_Method);
                            mTestTip1.setText(R.string.Test3_Method1);
                            mTestExpect.setText(R.string.Test3_Result);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Show camera result
    private void showCameraResult() {

        // Disabling both buttons stops further clicks, so status cannot pass the end of errorcode.
        mPassButton.setEnabled(false);
        mFailButton.setEnabled(false);
        if (timer != null) {
            timer.cancel();
        }

        int i;
        // i reaches 5 only when no slot holds 1. For example, with {0,1,0,0,0} the loop stops at i
        // = 1 and fails with the text in sb. With all zeros, the loop ends at i = 5 and the test
        // passes.
        for (i = 0; i < 5; i++) {
            if (errorcode[i] == 1) {
                testFail(sb.toString());
                break;
            }
        }
        if (i == 5) {
            testPass("");
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            // Status 5 is past the last errorcode slot, so clicks are ignored there to avoid
            // indexing out of range.
            if (status == 5) {
                // All steps are done, ignore clicks
            } else {

                // Pass writes 0 explicitly and Fail writes 1. Only steps 0 to 2 add a failure
                // message, matching the back camera's three steps.
                if (view.getId() == R.id.Pass)
                    errorcode[status] = 0;
                if (view.getId() == R.id.Fail) {
                    errorcode[status] = 1;
                    switch (status) {
                        case 0:
                            sb.append("FAIL in step 1 : Visual Inspection and Uniformity\n");
                            break;
                        case 1:
                            sb.append("FAIL in step 2 :  Focus Test \n");
                            break;
                        case 2:
                            sb.append("FAIL in step 3 : Title Test\n");
                            break;
                        default:
                            break;
                    }
                }
                // Status must advance before the refresh, because UpdateCameraTestInfo reads it to
                // choose the next step or the result.
                status++;
                UpdateCameraTestInfo();
            }
        }
    };

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "CameraPreviewTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    /**
     * Falls back to 0 degrees when the configuration is missing or cannot be read, so onResume
     * still sets an orientation.
     */
    private int getCameraOritation(int id) {
        int ori = 0;
        try {
            ori = TestConfig.getCameraOrientation(id);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TestConfig.TestConfigException e) {
            e.printStackTrace();
        }
        return ori;
    }

}
