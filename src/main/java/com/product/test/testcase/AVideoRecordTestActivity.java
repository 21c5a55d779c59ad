/*
 * Runs a step-by-step camera check: the operator walks through Visual Inspection, Focus and Title
 * steps for the subclass's camera and marks each step with Pass or Fail. onCreate reads the test
 * type and the camera info, onResume opens the camera through setUpCamera, and the preview starts
 * once both the camera and the TextureView surface exist, whichever arrives second. Each button
 * press records the step result in errorcode, adds a failure note to sb, advances status and lets
 * UpdateCameraTestInfo show the next instructions or the final result. onPause shuts the camera
 * and the focus timer down, and the focus step recreates the timer.
 */
package com.product.test.testcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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
import android.widget.VideoView;

import com.product.test.LOG;
import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestConfig;
import com.product.test.TestUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public abstract class AVideoRecordTestActivity extends ProductTest implements
		View.OnClickListener, 
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,TextureView.SurfaceTextureListener,
		MediaPlayer.OnCompletionListener {

protected static String TAG = "Camera Test";

	static final int MSG_COUNTER = 0;
	TestCommon.TEST_TYPE mTestType;
	AVideoRecordTestActivity mThis; // used as context for toasts
	VideoView mVideoView;
	LinearLayout mainLayout;
	private TextureView mPreviewView;
	TextView mTitel;
	TextView mTestTip;
	TextView mTestTip1;
	TextView mTestExpect;
	Button mbtnPass;
	Button mbtnFail;

	LineView lineView;
	CamcorderProfile mProfile;
	Camera mCamera;

	private Timer timer;

	private boolean mAction = false;
	/**
	 * startPreview sets STATE_PREVIEW when it configures the camera; STATE_OFF marks a shutdown or
	 * a pending delayed retry.
	 */
	private int mState = STATE_OFF;
	private static final int STATE_OFF = 0, STATE_PREVIEW = 1,
			STATE_NO_CALLBACKS = 2;

	private Camera.Size mPreviewSize, mNextPreviewSize; // Selected one
	private List<Camera.Size> mPreviewSizes; // Full list
	private static final String ACTION_OPEN_TEST = "open_test";
	private TextView mDreamtabCameraTypeView;
	private String mDreamtabCameraType;
	private SurfaceTexture mPreviewTexture;
	private int mPreviewTexWidth;
	private int mPreviewTexHeight;
    
	/**
	 * Index of the current step: it picks the instructions in UpdateCameraTestInfo, the errorcode
	 * slot written on each click, and the point at which the result is shown.
	 */
	int status = 0;
	boolean isPreview = false;
	boolean istryOpened  = false;
	/**
	 * Upper bound on how often setDreamtabType reopens the camera while the sensor type reads
	 * unknown; openTime counts those reopens.
	 */
	private static final int  OPEN_TRY_TIME = 10;
	int openTime = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		mTestType = (TestCommon.TEST_TYPE) intent.getExtra("test_type");
    	// When the open_test extra is true, setUpCamera passes or fails the test as soon as
    	// Camera.open returns.
    	if(intent.hasExtra(ACTION_OPEN_TEST)){
    		mAction = intent.getBooleanExtra(ACTION_OPEN_TEST, false);
    	}
		mThis = this;
		timer = new Timer();
		setupView();
		// Info for every camera is cached so UpdateCameraTestInfo can choose the step flow by the
		// facing of the chosen camera; a device with no camera fails at once.
		int CamNum = Camera.getNumberOfCameras();
		if (CamNum >= 1) {
			mCameraInfo = new Camera.CameraInfo[CamNum];
			for (int i = 0; i < CamNum; i++) {
				mCameraInfo[i] = new Camera.CameraInfo();
				Camera.getCameraInfo(i, mCameraInfo[i]);
			}
		} else {
			String errorInfo = "Camera number < 1, Number = " + CamNum;
			testFail(errorInfo);
			return ;
		}
		mCurrentCameraId = getCurrentCameraId();
		if (mCurrentCameraId < 0) {
			testFail("invalid camera id : " + mCurrentCameraId);
			return ;
		}

		// One slot per status value a click can write; slots that are never written stay 0 and
		// count as a pass in showCameraResult.
		errorcode = new int[5];
		UpdateCameraTestInfo();
		// The focus steps only trigger autofocus, and this callback ignores the result.
		myAutoFocusCallback = new Camera.AutoFocusCallback() {
			 @Override
       		 public void onAutoFocus(boolean success, Camera camera) {
       		};
		};
	}
	
	private void setupView(){
		setContentView(R.layout.avideo_record_test_activity);
		mainLayout = (LinearLayout) findViewById(R.id.BackGround);
		mPreviewView = (TextureView) findViewById(R.id.VideoSurfaceView);
		mPreviewView.setSurfaceTextureListener(this);
		
		mTitel = (TextView) findViewById(R.id.VideoTextViewFrontRearCamera);
		mTestTip = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraMethod);
		mTestTip1 = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraMethod1);
		mTestExpect = (TextView) findViewById(R.id.VideoTextViewFrontRearCameraResult);
		lineView = new LineView(this);
		mbtnPass = (Button) findViewById(R.id.Pass);
		mbtnPass.setOnClickListener(this);
		mbtnFail = (Button) findViewById(R.id.Fail);
		mbtnFail.setOnClickListener(this);
		mDreamtabCameraTypeView = (TextView) findViewById(R.id.dreamtab_cameta_type);
	}
	
	int[] errorcode;

	Camera.CameraInfo mCameraInfo[];

	int mCurrentCameraId;
	private StringBuffer sb = new StringBuffer();
	
	private TimerTask task = new TimerTask() {
		public void run() {
			mCamera.autoFocus(myAutoFocusCallback);
		}
	};

	private Camera.AutoFocusCallback myAutoFocusCallback;// 自动对焦回调函数(空实现)

	protected void UpdateCameraTestInfo() {
		// Back camera with the assemble-product type: steps 0 to 2 show instructions and status 3
		// shows the result; with any other type the result appears at status 1. The front camera
		// shows the result at status 1. Example: assemble type, back camera, Pass, Fail, Pass
		// gives errorcode {0,1,0,0,0}, status 3 and a failed test carrying the focus note.
		final Camera.CameraInfo camerainfo = mCameraInfo[mCurrentCameraId];
		if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			if((mTestType != TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT) && status == 1){
				showCameraResult();
			}else if(status == 3){
				showCameraResult();
			} else {
				switch (status) {
				case 0:
					if (TestUtils.is4Kserial()) {
						mTitel.setText(R.string.HMIDIN_Test);
			    	} else {
			    		mTitel.setText(R.string.BC_Test1);
			    	}
					mTestTip.setText(R.string.Test1_Method);
					mTestTip1.setText(R.string.Test1_Method1);
					mTestExpect.setText(R.string.Test1_Result);
					break;
				case 1:
					if(timer == null){
						timer = new Timer();
					}
					// Focus step: the timer is recreated if onPause cancelled it, then autofocus
					// runs after 1000 ms and every 3000 ms after that until onPause; the line
					// overlay is removed for this step.
					timer.schedule(new TimerTask() {
			 			 public void run(){
	 							 try {
	 								 mCamera.autoFocus(myAutoFocusCallback);
	 							 }catch(Exception e) {
	 								 e.printStackTrace();
	 							 }
	 					 }
					}, 1000, 3000);
					mainLayout.removeView(lineView);
					mTitel.setText(R.string.BC_Test2);
					mTestTip.setText(R.string.Test2_Method);
					mTestTip1.setText(R.string.Test2_Method1);
					mTestExpect.setText(R.string.Test2_Result);
					break;
				case 2:
					// Adds the black line overlay for the Title step; the front branch adds it in
					// the same step.
					mainLayout.addView(lineView);
					mTitel.setText(R.string.BC_Test3);
					mTestTip.setText(R.string.Test3_Method);
					mTestTip1.setText(R.string.Test3_Method1);
					mTestExpect.setText(R.string.Test3_Result);
					break;
				}
			}
			
		} else {
			if(status == 1){
				showCameraResult();
			}else if(status == 4){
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

		// setUpCamera releases any open camera first, so the second call on 4K serial devices
		// starts again from a fresh open of the same id.
		setUpCamera(getCurrentCameraId());
		if(TestUtils.is4Kserial()){
			setUpCamera(getCurrentCameraId());
		}
		// Restart the focus timer that onPause cancelled while the back camera is on the focus step.
		if (status == 1 && timer == null
				&& mCameraInfo[mCurrentCameraId].facing == Camera.CameraInfo.CAMERA_FACING_BACK
				&& mTestType == TestCommon.TEST_TYPE.ASSEMBLE_PRODUCT) {
			UpdateCameraTestInfo();
		}
	}
	
	private void setUpCamera(int camera){
		
		// The camera is always released first so that only one Camera instance is held at a time.
		shutdownCamera();

		mCurrentCameraId = camera;
		try {
			try {
				mCamera = Camera.open(camera);
				if(mAction){
					if(mCamera != null){
						testPass("Open camera success!");
					}else{
						testFail("Counld not open camera!");
					}
				}
				// Any asynchronous camera error fails the whole test with its code.
				mCamera.setErrorCallback(new Camera.ErrorCallback() {
					@Override
					public void onError(int error, Camera camera) {
						testFail("occur error. code:" + error);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				testFail("open camera fail. " + e.getMessage());
				// Returning here keeps the rest of the method from using a camera that never
				// opened.
				return;
			}
			
			if(TestUtils.isDreamtab() && mCurrentCameraId == 0){
				setDreamtabType();
			}
			List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
			// Sorts ascending by width, then by height; the TreeSet also drops sizes with the same
			// width and height. Example: 1280x720, 640x480, 640x360 becomes 640x360, 640x480,
			// 1280x720.
			TreeSet<Camera.Size> sortedTree = new TreeSet<Camera.Size>(new Comparator<Camera.Size>() {
			    @Override
			    public int compare(Camera.Size s1, Camera.Size s2) {
			        if (s1.width < s2.width){
			            return -1;
			        }else if (s1.width > s2.width){
			            return 1;
			        }else if (s1.height < s2.height){
			            return -1;
			        }else if (s1.height > s2.height){
			            return 1;
			        }else {
			            return 0;
			        }
			    }
			});
			sortedTree.addAll(sizes);
			mPreviewSizes = new ArrayList<Camera.Size>(sortedTree);			
			// First in the list is the smallest
			mNextPreviewSize = mPreviewSizes.get(0);

			// If the TextureView surface already exists, the preview starts now; otherwise
			// onSurfaceTextureAvailable starts it.
			if (mPreviewTexture != null) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			testFail("open camera fail. " + e.getMessage());
		}
	}
	
	private void setDreamtabType() {
		mDreamtabCameraTypeView.setVisibility(View.VISIBLE);
		String cameraType = TestUtils.getDreamtabCameraType();
		if(cameraType != null){
			// An unknown type triggers a reopen through setUpCamera, which calls back here for
			// camera 0. This repeats until the type is known or openTime reaches OPEN_TRY_TIME.
			if("unknown".equals(cameraType)){
				Toast.makeText(mThis, "camera sensor : "+ cameraType+" make sure the camera is open ", 2000).show();
				if(openTime < OPEN_TRY_TIME){
					openTime++;
					setUpCamera(mCurrentCameraId);
					Log.e(TAG +" ---------------" ,"camera sensor : "+ cameraType+" ,try open again... time : " + openTime );
				}
			}
			mDreamtabCameraTypeView.setText("Camera Type : "+ cameraType);
			
			// The detected type is written to the persistent property only when it differs from
			// the stored one; an absent property reads as unknown.
			final String rearType = SystemProperties.get("persist.tegra.rear.cameraType","unknown");
			if(!cameraType.equals(rearType)){
				SystemProperties.set("persist.tegra.rear.cameraType", cameraType);
			}
		}		
	}
	
	private void startPreview() {
        // A preview that is already set up is torn down, and startPreview is retried 300 ms later
        // through a Handler on the calling thread, when mState is STATE_OFF and the normal path
        // runs.
        if (mState != STATE_OFF) {
        	// Stop the running preview first and retry shortly
        	if (isPreview) {
				mCamera.stopPreview();
				isPreview = false;
			}
        	mState = STATE_OFF;
        	new Handler().postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			startPreview();
        		}
        	}, 300);
            return;
        }
        mState = STATE_PREVIEW;
        mPreviewSize = mNextPreviewSize;
		Camera.Parameters parames = mCamera.getParameters();
		// Uses the second-largest sorted size: 640x360, 640x480, 1280x720 gives 640x480. With
		// fewer than two sizes the get throws, and the outer catch fails the test.
		parames.setPreviewSize(mPreviewSizes.get(mPreviewSizes.size()-2).width,mPreviewSizes.get(mPreviewSizes.size()-2).height);
		int extraDegree = 0;
		// Adds 180 degrees when the id equals the back-facing constant on the two device models
		// that TestUtils checks.
		if(mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
			&& (TestUtils.isT7440n()
			|| TestUtils.isNS15at10())){
			extraDegree = 180;
		}
		try{
			int rotation = getCameraOrientation(mCurrentCameraId);
			LOG.i(TAG,"orientation:" + rotation + "  # extraOrientation:" + extraDegree);
			// The sum is wrapped into 0..359: a configured 270 plus 180 gives 450, which is set as
			// 90.
			mCamera.setDisplayOrientation((rotation+extraDegree)%360);
			mCamera.setParameters(parames);
			try {
				if (mPreviewTexture != null) {
					mCamera.setPreviewTexture(mPreviewTexture);
					mCamera.startPreview();
					isPreview = true;
				}
			} catch (Exception e) {
				// A failed start releases the camera, so nothing holds it open after the test has
				// failed.
				isPreview = false;
				shutdownCamera();
				e.printStackTrace();
				Log.e(TAG, "Unable to start up preview." + e.getMessage());
				testFail("Unable to start up preview."
						+ e.getMessage());
			}	
		} catch (Exception e) {
			e.printStackTrace();
			testFail("Unable to start up preview." + e.getMessage());
		}
    }
	
 private void shutdownCamera() {
        if (mCamera != null) {
            // isPreview decides whether stopPreview is needed; resetting mState to STATE_OFF lets
            // the next startPreview take the direct path.
            if (isPreview) {
    			mCamera.stopPreview();
    			isPreview = false;
    		}
            mCamera.release();
            mCamera = null;
            mState = STATE_OFF;
        }
    }	
	
	private int getCameraOrientation(int cameraId){
		// Falls back to 0 degrees when the config file is missing or cannot be read.
		int degrees = 0;
		try{
			degrees = TestConfig.getCameraOrientation(cameraId);
		}catch (FileNotFoundException e){
			e.printStackTrace();
		} catch (TestConfig.TestConfigException e) {
			e.printStackTrace();
		}
		return degrees;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		shutdownCamera();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks at status 5 are ignored, which keeps errorcode[status] within its five slots;
		// otherwise the result is stored before the step advances.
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
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e(TAG + "onError", mr.toString() + " " + what + " " + extra);
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Reaching the maximum duration ends the run: the preview is stopped, the camera is
		// released, Pass is disabled and only Fail stays enabled.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			Log.e(TAG + "onInfo", mr.toString() + " " + what + " " + extra);
			Log.e(TAG + "onInfo", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
			if (isPreview) {
				mCamera.stopPreview();
				isPreview = false;
			}
			mCamera.release();
			mbtnPass.setEnabled(false);
			mbtnFail.setEnabled(true);
		}
	}

	private class LineView extends View {

		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawLine(0, 390, 10000, 390, paint);
		}

		Paint paint = new Paint();

		public LineView(Context context) {
			super(context);
			paint.setColor(android.graphics.Color.BLACK);
			paint.setStrokeWidth(5);
		}
	}
	private void showCameraResult() {
		mbtnPass.setEnabled(false);
		mbtnFail.setEnabled(false);
		int failNum = 0;
		// Disables both buttons, then fails the test with the collected step notes at the first
		// slot set to 1; if all slots are 0 the test passes. Example: {0,0,1,0,0} fails with the
		// step 3 note.
		for (int i = 0; i < 5; i++) {
			failNum += errorcode[i];
			if (errorcode[i] == 1) {			
				testFail(sb.toString());
				break;
			
			}
		};
    	if(failNum == 0){
        	testPass("");
        }
    }
	
	@Override
	public void onCompletion(MediaPlayer mp) {	
	}

	@Override
	public int getTimeout() {
		return 0;
	}
	
	abstract public int getCurrentCameraId();

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		
		// The texture is kept so that setUpCamera can start the preview when the camera opens
		// after the surface; if the camera is already open, the preview starts here.
		mPreviewTexture = surface;
		mPreviewTexWidth = width;
		mPreviewTexHeight = height;
		Log.i(TAG, "width = " + width + " , height = " + height);
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
	
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
		
	}
}
