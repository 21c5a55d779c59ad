/*
 * Opens the camera chosen by the subclass and shows its live preview on a SurfaceView in
 * landscape, so the operator can judge it with Pass and Fail buttons. onCreate wires the surface
 * callback and the buttons. onResume opens and configures the camera and, in auto focus mode,
 * starts a timer loop of autofocus calls. onPause releases the camera and cancels that timer, so
 * each resume starts from a fresh open. The preview starts in onResume when the surface already
 * exists, or in surfaceChanged when the surface appears later.
 */
package com.product.test.testcase;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ACameraTestActivity extends ProductTest implements
		View.OnClickListener, SurfaceHolder.Callback,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
		MediaPlayer.OnCompletionListener {
	SurfaceView mSurfaceView;
	SurfaceHolder mHolder;
	CamcorderProfile mProfile;
	Camera mCamera;
	String mFileName;
	Button mPassButton;
	Button mFailButton;

	private Camera.AutoFocusCallback mAutoFocusCallback;

	boolean openError = false;

	private Timer mTimer;

	Camera.CameraInfo mCameraInfo[];

	int mCurrentCameraId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_test_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Creating a "frame";
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);

		// Create a buttons
		mPassButton = (Button) findViewById(R.id.pass_button);
		mPassButton.setOnClickListener(this);
		mFailButton = (Button) findViewById(R.id.fail_button);
		mFailButton.setOnClickListener(this);

		// The subclass decides which camera is tested; a negative id fails the test right away.
		mCurrentCameraId = getCurrentCameraId();
		if (mCurrentCameraId < 0) {
			testFail("invalid camera id : " + mCurrentCameraId);
		}
		
	}

	protected void UpdateCameraTestInfo(){
		
	}
	
	abstract public int getCurrentCameraId();

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open(mCurrentCameraId);
 			Camera.Parameters parm = mCamera.getParameters();
 			// A focus loop runs only in auto focus mode: the first autofocus fires 2000 ms after
 			// resume, and each completed focus schedules the next one 3000 ms later on the same
 			// timer, until onPause cancels it.
 			if(parm.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO))
 			{
 				mAutoFocusCallback = new Camera.AutoFocusCallback() {
	 				 @Override
	 				 public void onAutoFocus(boolean success, Camera camera) {
	 					 // onPause sets mCamera to null, so a focus result that arrives after
	 					 // release schedules no further focus.
	 					 if(mCamera != null){
	 						 try{
	 							 mTimer.schedule(new TimerTask() {				 
	 	 		 					public void run(){
	 	 		 						try {
	 	 		 							mCamera.autoFocus(mAutoFocusCallback);
	 	 		 						}catch(Exception e) {
	 	 		 							e.printStackTrace();
	 	 		 						}
	 	 		 						
	 	 		 					}
	 							 }, 3000);
	 						 } catch (Exception e) {
	 							 e.printStackTrace();
	 						 }
	 					 }
	 				 }
	 				 };
	 			  // The timer is created before any focus callback can fire, so mTimer is set by
	 			  // the time onAutoFocus uses it.
	 			  mTimer = new Timer();
	 			 mTimer.schedule(new TimerTask() {
						
						 public void run(){
		 					try {
		 						mCamera.autoFocus(mAutoFocusCallback);
		 						}catch(Exception e) {
		 							e.printStackTrace();
		 						}			
		 				}
	 			 }, 2000);
 			  }
				// The preview uses the last size in the list the driver reports; an empty list
				// throws here, and the outer catch fails the test.
				List<Camera.Size> SupportedPreviewSizes = parm.getSupportedPreviewSizes();
				parm.getSupportedPictureSizes();
				int i = SupportedPreviewSizes.size();
				parm.setPreviewSize(SupportedPreviewSizes.get(i -1).width,SupportedPreviewSizes.get(i -1).height);
     			parm.setRecordingHint(true);
     			// The camera with id 1 is turned 180 degrees on every device except those for
     			// which TestUtils.isBirch is true.
     			if(mCurrentCameraId == 1 && !TestUtils.isBirch()){
     				mCamera.setDisplayOrientation(180);
 				}
				mCamera.setParameters(parm);
				mCamera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				 public void onError(int error, Camera camera) {
				 // The message carries the raw error code, with a name appended for the two codes
				 // handled below; any camera error fails the test.
				 String errorInfo = "camera \tERROR = " + " " + error;
				
				 switch (error)
				 {
				 case 100:
				 errorInfo += "  " + "CAMERA_ERROR_SERVER_DIED";
				 break;
				 case Camera.CAMERA_ERROR_UNKNOWN:
				 errorInfo += "  " + "CAMERA_ERROR_UNKNOWN";
				 break;
				 }
				 Toast.makeText(getBaseContext(), errorInfo, 2000).show();
				 testFail(errorInfo);
				 }
			});
			// When the surface survived the pause, surfaceChanged is not called again, so the
			// preview is restarted here.
			if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
				try {
					mCamera.setPreviewDisplay(mHolder);
					mCamera.startPreview();
				} catch (Exception e) {
					// ignore: preview could not be started
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			testFail(e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try{
			// Releasing the camera and setting mCamera to null lets onResume open it again and
			// stops the focus callback from rescheduling.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pass_button) {
			testPass("");
		}
		if (v.getId() == R.id.fail_button) {
			testFail("");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		// The preview is stopped first so it can be bound to the holder again after a size or
		// format change; stopping throws when no preview is running, which is ignored.
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
		try{
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			// ignore: preview could not be started
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// When recording reaches its maximum duration, the preview is stopped and the camera is
		// released.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
			mCamera.stopPreview();
			mCamera.release();
		}	
	}
	@Override
	public int getTimeout() {
		return 0;
	}
}
