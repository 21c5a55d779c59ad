/*
 * Runs a camera check as an Android activity: a subclass picks the camera id, onResume opens that
 * camera and previews it on the surface, and the operator steps through screens with Pass/Fail
 * buttons. Each click stores 0 or 1 in errorcode at the current status, adds a failure line to the
 * shared buffer for Fail, increments status and calls UpdateCameraTestInfo. That method either
 * shows the next step's texts or, at the final status for the camera's facing, calls
 * showCameraResult, which releases the camera and reports pass or fail. For the back camera a
 * Timer requests autofocus every 3 s. onPause cancels and nulls that timer and releases the
 * camera, and onResume reopens both.
 */
package com.product.test.testcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestConfig;
import com.product.test.TestUtils;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制测试
 */
public abstract class VideoRecordTestActivity extends ProductTest implements
		View.OnClickListener, SurfaceHolder.Callback,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
		MediaPlayer.OnCompletionListener {

	protected static String TAG = "Camera Test";
	final static int MSG_COUNTER = 0;

	/**
	 * Gets one line per failed step from onClick; its whole text becomes the failure message in
	 * showCameraResult.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Index of the current step: it selects the texts in UpdateCameraTestInfo and the errorcode
	 * slot in onClick. While it equals 5, clicks are ignored and no preview is started.
	 */
	int status = 0;
	/**
	 * Records whether startPreview succeeded, so that stopPreview is only attempted on a running
	 * preview.
	 */
	boolean isPreview = false;
	VideoRecordTestActivity mThis;
	Button mbtnPass, mbtnFail;
	SurfaceView msvPreview;
	VideoView mVideoView;
	TestCommon.TEST_TYPE mTestType;
	LinearLayout mainLayout;
	private Timer timer;

	TextView mTitel, mTestTip, mTestTip1, mTestExpect;
	CamcorderProfile mProfile;
	Camera mCamera;
	SurfaceHolder mHolder;
	String mFileName;
	Camera.CameraInfo[] mCameraInfo; // 存储摄像头信息
	int mCurrentCameraId; // 当前打开的摄像头id

	private Camera.AutoFocusCallback myAutoFocusCallback;

	/**
	 * One slot per step, where 1 means Fail. Its size of 5 lets status 0 to 4 index it, and
	 * showCameraResult scans all five slots.
	 */
	int[] errorcode;
	/**
	 * Reference line that is added to the layout for step 2.
	 */
	LineView lineView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The test type decides whether the back camera flow ends after one step or after three.
		mTestType = (TestCommon.TEST_TYPE) getIntent().getExtra(
				"test_type");
		mThis = this;
		setContentView(R.layout.video_record_test_activity);
		// Because the timer already exists here, case 1 of UpdateCameraTestInfo schedules on it
		// unless onPause has nulled it.
		timer = new Timer();
		mainLayout = (LinearLayout) findViewById(R.id.BackGround);
		msvPreview = (SurfaceView) findViewById(R.id.VideoSurfaceView);
		mHolder = msvPreview.getHolder();
		mHolder.addCallback(this);
		mTitel = (TextView) findViewById(R.id.VideoTextViewFrontRearCamera);
		mTestTip = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraMethod);
		mTestTip1 = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraMethod1);
		mTestExpect = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraResult);
		lineView = new LineView(this);

		mbtnPass = (Button) findViewById(R.id.Pass);
		mbtnPass.setOnClickListener(this);
		mbtnFail = (Button) findViewById(R.id.Fail);
		mbtnFail.setOnClickListener(this);

		// Caches the CameraInfo of every camera id from 0 to n-1, so that facing can be looked up
		// by id later.
		int numOfCamera = Camera.getNumberOfCameras();
		mCameraInfo = new Camera.CameraInfo[numOfCamera];
		for (int i = 0; i < numOfCamera; i++) {
			mCameraInfo[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, mCameraInfo[i]);
		}
		// A negative id from the subclass fails the test at once and skips the setup of errorcode
		// and the callback.
		mCurrentCameraId = getCurrentCameraId();
		if (mCurrentCameraId < 0) {
			testFail("Video recording invalid camera id");
		} else {
			errorcode = new int[5];

			// status is still 0 here, so this shows the texts of the first step.
			UpdateCameraTestInfo();
			// The focus result is ignored; the periodic requests only keep the preview sharp.
			myAutoFocusCallback = new Camera.AutoFocusCallback() {
				@Override
				// 对焦结果,看是否对焦成功
				public void onAutoFocus(boolean success, Camera camera) {

				}
			};
		}
	}

	// 更新摄像头录像时的信息
	protected void UpdateCameraTestInfo() {
		// mCurrentCameraId must be a valid index into mCameraInfo.
		Camera.CameraInfo camerainfo = mCameraInfo[mCurrentCameraId];
		if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)// 后置摄像头录像测试
		{
			// Back camera: unless the type is ASSEMBLE_PRODUCT, the flow ends as soon as status
			// reaches 1. For ASSEMBLE_PRODUCT it runs steps 0 to 2 and ends at status 3.
			if (mTestType != TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT && status == 1) {
				showCameraResult();
			} else if (status == 3) {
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
					// Both branches schedule autofocus first after 1000 ms and then every 3000 ms.
					// A new Timer is needed only after onPause cancelled and nulled the old one,
					// because a cancelled Timer cannot schedule.
					if (timer == null) {
						timer = new Timer();
						// 定时自动对焦
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								try {
									mCamera.autoFocus(myAutoFocusCallback);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000, 3000);
					} else {
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								try {
									mCamera.autoFocus(myAutoFocusCallback);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1000, 3000);
					}
					mainLayout.removeView(lineView);
					mTitel.setText(R.string.BC_Test2);
					mTestTip.setText(R.string.Test2_Method);
					mTestTip1.setText(R.string.Test2_Method1);
					mTestExpect.setText(R.string.Test2_Result);
					break;
				case 2:
					mainLayout.addView(lineView);
					mTitel.setText(R.string.BC_Test3);
					mTestTip.setText(R.string.Test3_Method);
					mTestTip1.setText(R.string.Test3_Method1);
					mTestExpect.setText(R.string.Test3_Result);
					break;
				}
			}
		} else {
			// The front camera ends once status reaches 1, so only the texts of step 0 are shown
			// for it.
			if (status == 1) {
				showCameraResult();
			} else if (status == 4) {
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
					mainLayout.addView(lineView);
					mTitel.setText(R.string.FC_Test3);
					mTestTip.setText(R.string.Test3_Method);
					mTestTip1.setText(R.string.Test3_Method1);
					mTestExpect.setText(R.string.Test3_Result);
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stops any preview left from before, because the camera is opened again below.
		if (isPreview && mCamera != null) {
			try {
				mCamera.stopPreview();
				isPreview = false;
			} catch (Exception e) {
			}
		}
		// onPause released the camera, so it is opened again on every resume.
		mCamera = Camera.open(mCurrentCameraId);
		Camera.Parameters parm = mCamera.getParameters();
		List<Camera.Size> sizes = parm.getSupportedPreviewSizes();
		parm.getSupportedPictureSizes();
		// Uses the last entry of the supported preview sizes; an empty list would make the index
		// -1 and throw.
		int len = sizes.size();
		parm.setPreviewSize(sizes.get(len - 1).width, sizes.get(len - 1).height);
		parm.setRecordingHint(true);
		int exOrientation = 0;
		// Camera 0 on the device matched by isT7440n gets 180 degrees more. For example, a
		// configured 270 gives (270 + 180) % 360 = 90.
		if (mCurrentCameraId == 0 && TestUtils.isT7440n()) {
			exOrientation = 180;
		} else {
			exOrientation = 0;
		}
		try {
			int orientation = getCameraOrientation(mCurrentCameraId);
			mCamera.setDisplayOrientation((orientation + exOrientation) % 360);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mCamera.setParameters(parm);
		try {
			// If setting the display or starting the preview throws, isPreview stays false.
			if (status != 5) {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				isPreview = true;
			}
		} catch (Exception e) {
			isPreview = false;
		}
		Camera.CameraInfo camerainfo = mCameraInfo[mCurrentCameraId];
		if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			// onPause nulls the timer, so the back camera's autofocus timer is recreated here for
			// status 1 to 4.
			if (status == 1 || status == 2 || status == 3 || status == 4){
				if (timer == null) {
					timer = new Timer();
					// 定时自动对焦
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mCamera.autoFocus(myAutoFocusCallback);
						}
					}, 1000, 3000);
				}
			}
		}
	}
	
	/**
	 * Returns the configured orientation for the camera, or 0 when the config file is missing or
	 * cannot be parsed.
	 */
	private int getCameraOrientation(int cameraId)
	{
		int orientation = 0;
		try {
			orientation = TestConfig.getCameraOrientation(cameraId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (TestConfig.TestConfigException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released whether or not a preview ran. isPreview is cleared only if
		// release does not throw.
		if (mCamera != null) {
			try {
				if (isPreview) {
					mCamera.stopPreview();
				}
				mCamera.release();
				isPreview = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cancelling stops the pending autofocus tasks, and nulling the field makes onResume build
		// a fresh Timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Example: Fail at status 1 stores errorcode[1] = 1, appends the step 2 message and moves
		// status to 2 before the screen is updated.
		if (status != 5) {
			if (v.getId() == R.id.Pass) {
				errorcode[status] = 0;
			}
			if (v.getId() == R.id.Fail) {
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
				}
			}
			status++;
			UpdateCameraTestInfo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// No surface exists yet, so there is nothing to attach a preview to.
		if (holder.getSurface() == null) {
			return;
		}
		// The preview is stopped and restarted so that it binds to the changed surface. If
		// stopping throws, isPreview is set to true.
		try {
			mCamera.stopPreview();
			isPreview = false;
		} catch (Exception e) {
			isPreview = true;
		}
		try {
			if (status != 5) {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				isPreview = true;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Recorder errors are only logged.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e(TAG + "onError", mr.toString() + " " + String.valueOf(what) + " "
				+ String.valueOf(extra));
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Only the max-duration event is handled: the camera is stopped and released, Pass is
		// disabled and Fail is left enabled.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			Log.e(TAG + "onInfo", mr.toString() + " " + String.valueOf(what)
					+ " " + String.valueOf(extra));
			Log.e(TAG + "onInfo", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
			mCamera.stopPreview();
			isPreview = false;
			mCamera.release();
			mbtnPass.setEnabled(false);
			mbtnFail.setEnabled(true);
		}
	}

	/**
	 * Final screen: it hides the preview, releases the camera and disables both buttons. The first
	 * slot equal to 1 fails the test with the buffered text. For example, {0,1,0,0,0} breaks at
	 * i=1, while all zeros run i to 5 and pass.
	 */
	private void showCameraResult() {
		msvPreview.setVisibility(View.INVISIBLE);
		mCamera.stopPreview();
		isPreview = false;
		mCamera.release();
		mbtnPass.setEnabled(false);
		mbtnFail.setEnabled(false);
		int i;
		for (i = 0; i < 5; i++) {
			if (errorcode[i] == 1) {
				testFail(sb.toString());
				break;
			}
		}

		if (i == 5){
			testPass("");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	private class LineView extends View {
		Paint paint = new Paint();

		public LineView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(5);
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Draws a 5-px black line at y=390 from x=0 to x=10000, so it spans any screen width.
			canvas.drawLine(0, 390, 10000, 390, paint);
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	/**
	 * The id must index mCameraInfo; a negative value fails the test in onCreate.
	 */
	public abstract int getCurrentCameraId();

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			mCamera.autoFocus(myAutoFocusCallback);
		}
	};
}
