/*
 * Runs a camera capture test: a preview is shown on a TextureView through CameraHelper, and a JPEG
 * is taken when the shutter button is tapped or when the take-picture broadcast arrives while the
 * activity is resumed. Each captured image goes to a background task that writes it under
 * ProductTestResult/<test name> on external storage, but only after checking that the resolved
 * path stays inside that folder. mMemoryUse counts the bytes of saves still pending. Reaching the
 * limit disables the shutter button, and the save task enables it again once the total drops back
 * below the limit. Camera open errors and runtime errors fail the test, and a confirm intent ends
 * the test as passed or failed according to its extras.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoTest extends ProductTest {
	private static final String TAG = TakePhotoTest.class.getSimpleName();
	/**
	 * Byte budget for images still waiting to be written: 20 * 1048576 = 20 MiB.
	 */
	private static final int SAVE_TASK_MEMORY_LIMIT = 20 * 1048576;
	/**
	 * Broadcast action that triggers a capture; the receiver listens for it only between onResume
	 * and onPause.
	 */
	private static final  String ACTION_TAKE_PICTURE = "com.valdalio.test.ACTION_TAKE_PICTURE";


    Camera mCamera;
    
    CameraHelper mCameraHelper;
    CameraOpenedListener mListener;
    ImageButton mShutterButton;
    TextureView mTextureView;
    
    private long mMemoryUse;
    private String mPictureName;
    /**
     * Stays the back camera unless the launching intent carries a camera id extra.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static final String EXTRA_CAMERAID = "camera_id";
    private static final String EXTRA_AUTOFOCUS = "autofocus";
    private static final String EXTRA_PICTRUE_NAME = "name";
    private boolean mAutofocus = false;
    /**
     * Set only when a camera id extra is present; the shutter button is then hidden, so captures
     * come only from the broadcast.
     */
    private boolean isCleanScreen = false;
	boolean isPreview = false;
    
	
	/**
	 * Any matching broadcast triggers a capture; its extras are ignored.
	 */
	private BroadcastReceiver mrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	takePicture();
        }
    };
    
    
	/**
	 * Every open-time failure reported by the camera manager ends the test as failed.
	 */
	CameraManager.CameraOpenErrorCallback mOpenErrorCallback = new CameraManager.CameraOpenErrorCallback() {

		@Override
		public void onReconnectionFailure(CameraManager mgr) {
			Log.e(TAG, "Reconnection : cannot connect camera");
			testFail("Reconnection : cannot connect camera");
		}

		@Override
		public void onDeviceOpenFailure(int cameraId) {
			Log.e(TAG, "Open : cannot connect camera");
			testFail("Open : cannot connect camera");
		}

		@Override
		public void onCameraDisabled(int cameraId) {
			Log.e(TAG, "camera_disabled");
			testFail("camera disabled");
		}
	};

	/**
	 * Runtime camera errors fail the test, with a distinct message when the media server has died.
	 */
	Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {

		@Override
		public void onError(int error, Camera camera) {
			 if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
				 testFail("Media server died.");
			 } else {
				 testFail("Camera occur error. error code = " + error);
			 }
		}
	};
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_CAMERAID)) {
        	Log.e(TAG, "mCameraId:" + mCameraId);
        	// The extra is reduced modulo the camera count, so on a device with two cameras an id
        	// of 3 becomes 1.
        	mCameraId = intent.getIntExtra(EXTRA_CAMERAID, Camera.CameraInfo.CAMERA_FACING_BACK) % Camera.getNumberOfCameras();
        	Log.e(TAG, "mCameraId:" + mCameraId);
            isCleanScreen = true;
        }
        if (intent.hasExtra(EXTRA_AUTOFOCUS)) {
            mAutofocus = intent.getBooleanExtra(EXTRA_AUTOFOCUS, false);
        }
        
        if (intent.hasExtra(EXTRA_PICTRUE_NAME)) {
            mPictureName =  intent.getStringExtra(EXTRA_PICTRUE_NAME);
        }
        
        // A default name is chosen only when no non-empty name extra was given: 0 gives
        // "back_photo", 1 gives "front_photo", any other id gives "photo".
        if(TextUtils.isEmpty(mPictureName)) {
			switch (mCameraId) {
			case 0:// Back camera
				mPictureName = "back_photo";
				
				break;
			case 1:// Front camera
				mPictureName = "front_photo";
				
				break;
			default:
				mPictureName = "photo";
				break;
			}
        }
        
		StringBuffer sbfName = new StringBuffer(getName())
        .append("_")
        ;
        // Only id 0 counts as back here, so the output name is "TakePhotoTest_back.txt" for 0 and
        // "TakePhotoTest_front.txt" for every other id.
        if(mCameraId == 0){
        	sbfName.append("back.txt");
        }else{
        	sbfName.append("front.txt");
        }
		setOutputFileName(sbfName.toString());
		
        setContentView(R.layout.activity_take_photo_test);
        FrameLayout layout = (FrameLayout) findViewById(R.id.preview_layout);
        mTextureView = (TextureView) findViewById(R.id.texture_view);

        mShutterButton = (ImageButton)findViewById(R.id.shutter_btn);
        mShutterButton.setVisibility(isCleanScreen?View.GONE:View.VISIBLE);
        mShutterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

        // The helper receives both error callbacks, and it supplies the camera and handler that
        // takePicture uses.
        mCameraHelper = new CameraHelper(this,mCameraId,mTextureView,mOpenErrorCallback,mErrorCallback);
    }
    

	/**
	 * Retry counter shared across calls to setupCamera; it only grows, so at most ten retries
	 * happen over the activity's life.
	 */
	int openTime = 0;
	private static final int OPEN_TRY_TIME = 10;

	@SuppressWarnings("deprecation")
	private void setupCamera(int cameraId) {
		releaseCamera();
		try {
			mCamera = Camera.open(cameraId);
	        Log.i("===="+TAG+"====", "open camera");
		} catch (Exception e) {
			Log.e(TAG + "---------------", "open camera error : " + e.getMessage());
			e.printStackTrace();
		}
		String type = TestUtils.getDreamtabCameraType();

		if (Camera.CameraInfo.CAMERA_FACING_BACK == cameraId && "unknown".equals(type)) {
			Toast.makeText(this, "camera sensor : " + type + " make sure the camera is open ", 2000)
					.show();
			if (openTime < OPEN_TRY_TIME) {
				openTime++;

				releaseCamera();
				Log.e(TAG + " ---------------", "camera sensor : " + type + " ,try open again... time : "+openTime);
				setupCamera(cameraId);
			}
		}
	}
	
	private void releaseCamera(){
		if (mCamera != null) {
	        Log.i("===="+TAG+"====", "release camera");
	        try {
				// mCamera is cleared only when release succeeds; if release throws, the reference
				// is kept.
				mCamera.release();
				mCamera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    protected void takePicture() {
    	Log.e(TAG,mCameraHelper.toString());
    	Log.e(TAG,mCameraHelper.getHandler().toString());
    	// Callbacks run on the helper's handler; the shutter callback does nothing, and the raw
    	// and postview callbacks are null, so only the JPEG bytes arrive.
    	mCameraHelper.getCamera().takePicture(mCameraHelper.getHandler(), new CameraManager.CameraShutterCallback() {
			
			@Override
			public void onShutter(CameraManager.CameraProxy camera) {
			}
		}, null, null, new CameraManager.CameraPictureCallback() {
			
			@Override
			public void onPictureTaken(byte[] data, CameraManager.CameraProxy camera) {
				SavePhotoTask t = new SavePhotoTask(data);
				// Bytes are counted before the check, so with 8 MiB images the third pending shot
				// makes 24 MiB, at least 20 MiB, and disables the button.
				mMemoryUse += data.length;
                if (isQueueFull()) {
                    onQueueFull();
                }
                // The save still runs when the queue is full; only the shutter button is disabled,
                // so broadcast captures are not held back.
                t.execute();
                // Restarts the preview so the next shot can be taken.
                mCameraHelper.startPreview();
			}
		});
    }
    
    
	@Override
	protected void onResume() {
		super.onResume();
		// Registration here pairs with unregistration in onPause, so broadcasts are handled only
		// while the activity is in the foreground.
		registerReceiver(mrReceiver, new IntentFilter(ACTION_TAKE_PICTURE));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mrReceiver);
	}
    /**
     * Returns true if the compute result queue is full; false otherwise.
     */
    protected boolean isQueueFull() {
        // Exactly 20 MiB pending already counts as full.
        return (mMemoryUse >= SAVE_TASK_MEMORY_LIMIT);
    }

    /**
     * Writes one image off the UI thread, then updates the pending-byte count in onPostExecute on
     * the UI thread. The path depends only on mPictureName, so each save overwrites the previous
     * one.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Void> {
        byte[] mData;

        public SavePhotoTask(byte[] data) {
            mData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final Date date = new Date();
        	
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            String format = sf.format(date);
            File file = new File(Environment.getExternalStorageDirectory()+"/ProductTestResult/"+getName());
            if(!file.exists()){
            	file.mkdirs();
            }
            StringBuffer sbfImgFilePath = new StringBuffer(file.getAbsolutePath())
    		.append("/")
    		.append(mPictureName)
    		.append(".jpg");
            String imgFilePath = sbfImgFilePath.toString();
            // A name such as "../x" resolves outside the result folder; such a save is logged and
            // skipped.
            if (!isInsideFolder(file, new File(imgFilePath))) {
                Log.e(TAG, "Invalid picture name: " + mPictureName);
                return null;
            }
    		writeFile(imgFilePath, mData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Comparing the state before and after the subtraction fires onQueueAvailable only on
            // the full-to-not-full transition, for example 24 MiB minus 8 MiB leaves 16 MiB and
            // re-enables the button.
            boolean previouslyFull = isQueueFull();
            mMemoryUse -= mData.length;
            if (isQueueFull() != previouslyFull) {
                onQueueAvailable();
            }
        }
    }
    
    private static boolean isInsideFolder(File folder, File target) {
        try {
            // The trailing separator keeps a sibling such as ".../TakePhotoTestX/a.jpg" from
            // matching the prefix ".../TakePhotoTest". Canonical paths resolve ".." and symlinks.
            // A resolution failure counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(TAG, "Failed to resolve path", e);
            return false;
        }
    }

    /**
     * Failures are logged, not thrown. If opening fails, fos is still null and the close attempt
     * throws, which the inner catch logs.
     */
    public static void writeFile(String absolutePath, byte[] data) {
        FileOutputStream fos = null;
        try {
        	fos = new FileOutputStream(absolutePath);
            fos.write(data);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write data", e);
        } finally {
            try {
            	fos.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to close file after write", e);
            }
        }
    }
    
    
    
    public void onQueueAvailable() {
    	mShutterButton.setEnabled(true);
    }

    protected void onQueueFull() {
    	mShutterButton.setEnabled(false);
    }
    
    /**
	 * This method is used to handle com.product.action.CONFIRM Intent.
	 * @param intent
	 */
	@Override
	protected void handleComfirm(Intent intent) {

		if ("com.product.action.CONFIRM".equals(intent.getAction())) {
			// Without a "passed" extra, isTestPass keeps whatever value it held before.
			if (intent.hasExtra("passed")) {
				isTestPass = intent.getBooleanExtra("passed", false);
			}
			
			mResult = intent.getStringExtra("result");
			Log.e(TAG,String.valueOf(mResult));
			// A missing result becomes an empty string before it is reported.
			mResult = TextUtils.isEmpty(mResult) ? "" : mResult;
			if (isTestPass) {
				testPass(mResult);
			} else {
				testFail(mResult);
			}
		}
	}
	
	public interface CameraOpenedListener {
		void onCameraOpened();
	}


	@Override
	public int getTimeout() {
		return 0;
	}


	@Override
	public String getName() {
		return "TakePhotoTest";
	}


	@Override
	public String getCode() {
		return null;
	}

}
