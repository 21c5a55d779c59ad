/*
 * Runs a screen-and-camera capture check. The screen shows a full-screen color or picture, and
 * after a delay the camera, reached through CameraHelper, takes a photo. SavePictrueTask writes
 * that photo as a JPEG named after the camera, color and backlight level. A first capture is
 * queued one second after each resume; later ones come from broadcasts that handleIntent turns
 * into a new color, brightness, delay and preview setting before scheduling the next shot. The
 * isTakingPictrue flag lets only one capture start at a time, and stepping past the last color
 * marks the test passed for handleComfirm to report.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.product.test.R;

import java.io.File;
import java.io.FileOutputStream;

public class CameraTakePictrueTest extends ProductTest {

	private static final String TAG = CameraTakePictrueTest.class.getSimpleName();
	/**
	 * Broadcast action that drives each later step; its extras reuse the same keys that onCreate
	 * reads from the launch intent.
	 */
	private static final String ACTION_SHOW_IMAGE = "com.keenhi.action.SHOW_IMAGE";
	private static final String EXTRA_CAMERA_ID = "camera_id";
	private static final String EXTRA_AUTOFOCUS = "autofocus";
	private static final String EXTRA_SHOW_COLOR = "show_color";
	private static final String EXTRA_PERCENTAGE = "percentage";
	private static final String EXTRA_DELAY = "delay";
	private static final String EXTRA_PREVIEW = "preview";
	/**
	 * Message codes for mHandler: MSG_SHOW_IMAGE puts the saved photo on screen, and
	 * MSG_TAKE_PICTRUE starts a capture unless one is already running.
	 */
	private static final int MSG_SHOW_IMAGE = 0;
	private static final int MSG_TAKE_PICTRUE = 1;
	private static final int OPEN_TRY_TIME = 10;
	/**
	 * Indexes into IMAGES; createImageFileName maps each one to the color word used in the file
	 * name.
	 */
	private static final int INDEX_RED = 0;
	private static final int INDEX_GREEN = 1;
	private static final int INDEX_BLUE = 2;
	private static final int INDEX_WHILT = 3;
	private static final int INDEX_BLACK = 4;
	private static final int INDEX_FIVE_COLOR = 5;
	CameraHelper mCameraHelper;
	/**
	 * Backlight percentage taken from the intent; -1 means not set, which leaves the brightness
	 * alone and leaves the percentage out of the file name.
	 */
	int mPercentage = -1;
	int mCameraId = 0;
	private boolean isAutoFocus = false;
	private int mColorIndex = 0;
	/**
	 * Milliseconds between showing a new color and taking its picture; only captures scheduled by
	 * a broadcast use it, while the first one waits a fixed second.
	 */
	private int mDelay = 1500;
	private boolean isPreview = false;
	private String mFilePrefix;
	/**
	 * Whether automatic brightness was on at start, so onDestroy can turn it back on.
	 */
	private boolean isAutoBrightness;
	private SurfaceTexture mSurfaceTexture;
	private TextureView mTextureView;
    private WindowManager.LayoutParams layoutParams;
    private Window mWindow;
	SurfaceView mSurfaceView;
	ImageView mImageView;
	/**
	 * Set when a capture starts and cleared when its JPEG bytes arrive or the activity stops; both
	 * takePictrue and the MSG_TAKE_PICTRUE case check it.
	 */
	private boolean isTakingPictrue = false;

	/**
	 * Created while the activity is constructed, so its messages and posted runnables run on the
	 * activity's thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_IMAGE:
				showPictrue();
				break;
			case MSG_TAKE_PICTRUE:
				if(!isTakingPictrue){
					takePictrue();
				}
				break;
			default:
				break;
			}
		}
		
	};

	BroadcastReceiver mrReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}
	};
	
	/**
	 * Posted by handleIntent after mDelay, so the new color has been on screen for that long
	 * before the shot.
	 */
	Runnable mTakePictrueRunnable = new Runnable() {
		
		@Override
		public void run() {
			takePictrue();
		}
	};
	/**
	 * Each open, reconnect or disabled-camera report from CameraManager fails the test with a
	 * short message.
	 */
	CameraManager.CameraOpenErrorCallback mOpenErrorCallback = new CameraManager.CameraOpenErrorCallback() {

		@Override
		public void onReconnectionFailure(CameraManager mgr) {
			String errorMsg = "Reconnection : cannot connect camera";
			Log.e(TAG, errorMsg);
			testFail(errorMsg);
		}

		@Override
		public void onDeviceOpenFailure(int cameraId) {
			String errorMsg = "Open : cannot connect camera";
			Log.e(TAG, errorMsg);
			testFail(errorMsg);
		}

		@Override
		public void onCameraDisabled(int cameraId) {
			String errorMsg = "camera_disabled";
			Log.e(TAG, errorMsg);
			testFail("camera disabled");
		}
	};
    Camera.ErrorCallback mErrorCallback = new Camera.ErrorCallback() {
		
		@Override
		public void onError(int error, Camera camera) {
			// A dead media server fails the test and then throws; any other error code only fails
			// the test with that code in the message.
			if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
				testFail("Media server died.");
				throw new RuntimeException("Media server died.");
			} else {
				testFail("Camera occur error. error code = " + error);
			}
		}
	};
	/**
	 * Entries 0 to 4 are color values and entry 5 is a drawable resource id, so INDEX_FIVE_COLOR
	 * has to go through setBackgroundResource rather than setBackgroundColor.
	 */
	private int[] IMAGES = new int[] { Color.RED, Color.GREEN, Color.BLUE,
			Color.WHITE, Color.BLACK, R.drawable.five_color_picture };
	int openTime = 0;
	boolean isAF = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status and navigation bars so the color fills the whole screen in front of the
		// camera.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        layoutParams = getWindow().getAttributes();  
        mWindow = getWindow();
		// Automatic brightness is switched off for the run; the saved flag lets onDestroy restore
		// it.
		isAutoBrightness = isAutoBrightness();
		if(isAutoBrightness){
			setAutoBrightness(false);
		}
		Intent intent = getIntent();
		if (intent.hasExtra(EXTRA_CAMERA_ID)) {
			mCameraId = intent.getIntExtra(EXTRA_CAMERA_ID, 0);
		}
		if (intent.hasExtra(EXTRA_AUTOFOCUS)) {
			isAutoFocus = intent.getBooleanExtra(EXTRA_AUTOFOCUS, false);
		}
		if (intent.hasExtra(EXTRA_PERCENTAGE)) {
			mPercentage = intent.getIntExtra(EXTRA_PERCENTAGE, -1);
			// A negative percentage keeps the current window brightness.
			if(mPercentage >= 0){
				setBacklight(mPercentage);
			}
		}
		if (intent.hasExtra(EXTRA_DELAY)) {
			mDelay = intent.getIntExtra(EXTRA_DELAY, 2000);
		}
		if (intent.hasExtra(EXTRA_PREVIEW)) {
			isPreview = intent.getBooleanExtra(EXTRA_PREVIEW, false);
		}
		Log.i(TAG,"preview = "+isPreview);
		if (intent.hasExtra(EXTRA_SHOW_COLOR)) {
			mColorIndex = intent.getIntExtra(EXTRA_SHOW_COLOR, 0);
			// Indexes past the end wrap around: with six entries, a show_color of 7 becomes 1,
			// which is green.
			if (mColorIndex >= IMAGES.length) {
				mColorIndex = mColorIndex % IMAGES.length;
			}
		}
		// File-name prefix: back_ for camera 0 and front_ for camera 1.
		switch (mCameraId) {
		case 0:
			mFilePrefix = "back_";
			break;
		case 1:
			mFilePrefix = "front_";
			break;
		default:
			break;
		}
		setContentView(R.layout.camera_tack_pictrue);
		intiView(savedInstanceState);
		// The helper is built after intiView so that it receives the layout's SurfaceView.
		mCameraHelper = new CameraHelper(this, mCameraId, mSurfaceView,
				mOpenErrorCallback,mErrorCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHOW_IMAGE);
		registerReceiver(mrReceiver, filter);
		// First capture of the run, sent one second after each resume; later captures are
		// scheduled by broadcasts.
		Message msg = new Message();
		msg.what = MSG_TAKE_PICTRUE;
		mHandler.sendMessageDelayed(msg,1000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mrReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The surface goes with the stop and closes the camera, so a capture in flight never reports back.
		isTakingPictrue = false;
	}

	@Override
	protected void onDestroy() {
		if (isAutoBrightness) {
			setAutoBrightness(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Advances the test by one step. Without show_color the index moves on to the next entry, and
	 * every other extra overwrites its setting only when it is present. Past the last entry the
	 * test is marked passed and the index wraps, but nothing new is shown or captured. Otherwise
	 * the new color is shown and a capture is posted after mDelay.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (ACTION_SHOW_IMAGE.equals(action)) {
			if (intent.hasExtra(EXTRA_AUTOFOCUS)) {
				isAutoFocus = intent.getBooleanExtra(EXTRA_AUTOFOCUS, false);
			}
			if (intent.hasExtra(EXTRA_SHOW_COLOR)) {
				mColorIndex = intent.getIntExtra(EXTRA_SHOW_COLOR, 0);
				Log.i(TAG, "index = " + mColorIndex);
			} else {
				++mColorIndex;
			}
			if (intent.hasExtra(EXTRA_PERCENTAGE)) {
				int _percentage = intent.getIntExtra(EXTRA_PERCENTAGE, -1);
				// Brightness changes only when the new value is non-negative and differs from the
				// current one.
				if (_percentage >= 0 && _percentage != mPercentage) {
					mPercentage = _percentage;
					setBacklight(mPercentage);
				}
			}
			if (intent.hasExtra(EXTRA_DELAY)) {
				mDelay = intent.getIntExtra(EXTRA_DELAY, 2000);
			}
			if (intent.hasExtra(EXTRA_PREVIEW)) {
				isPreview = intent.getBooleanExtra(EXTRA_PREVIEW, false);
			}
			Log.i(TAG,"preview = "+isPreview);
			// Example: at index 5, a broadcast without show_color gives 6; that sets the pass flag
			// and wraps the index to 0, with no capture.
			if(mColorIndex >= IMAGES.length){
				isTestPass = true;
				mColorIndex = mColorIndex % IMAGES.length;
				
			}else{
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				if (mColorIndex == INDEX_FIVE_COLOR) {
					mImageView.setBackgroundResource(IMAGES[mColorIndex]);
				} else {
					mImageView.setBackgroundColor(IMAGES[mColorIndex]);
				}
				mHandler.postDelayed(mTakePictrueRunnable, mDelay);
			}
		}
	}

	/**
	 * Looks up both views and shows the starting color or picture before the first capture.
	 */
	private void intiView(Bundle savedInstanceState) {
		mSurfaceView = (SurfaceView)findViewById(R.id.surfaceView);
 		mImageView = (ImageView) findViewById(R.id.imageView);
		if (mColorIndex == INDEX_FIVE_COLOR) {
			mImageView.setBackgroundResource(IMAGES[mColorIndex]);
		} else {
			mImageView.setBackgroundColor(IMAGES[mColorIndex]);
		}
	}

	/**
	 * Starts one capture through the helper's camera and hands the resulting bytes to
	 * SavePictrueTask; the flag blocks a second start until those bytes arrive.
	 */
	private void takePictrue() {
		if (isTakingPictrue) {
			return;
		}
		isTakingPictrue = true;
		mCameraHelper.getCamera().takePicture(mCameraHelper.getHandler(),
				new CameraManager.CameraShutterCallback() {

					@Override
					public void onShutter(CameraManager.CameraProxy camera) {
					}
				}, null, null, new CameraManager.CameraPictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, CameraManager.CameraProxy camera) {
						SavePictrueTask task = new SavePictrueTask();
						task.execute(data);
						// Cleared as soon as the bytes arrive and before the file is written, so
						// the next capture can start while the save runs in the background.
						isTakingPictrue = false;
					}
					
				});
	}

	@Override
	protected void handleComfirm(Intent intent) {
		super.handleComfirm(intent);
		if(isTestPass){
			testPass(mResult);
		}else{
			testFail(mResult);
		}
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "CameraTakePictrue";
	}

	@Override
	public String getCode() {
		return null;
	}

	/**
	 * Loads the saved file for the current color and percentage and shows it in place of the
	 * color; SavePictrueTask triggers this when preview is on.
	 */
	protected void showPictrue() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable)BitmapDrawable.createFromPath(createImageFileName());
		mImageView.setBackground(bitmapDrawable);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Builds the output path from camera, color and percentage, and creates the folder under
	 * external storage. Example: camera 0, index 0 and percentage 80 give back_image_red_80.jpg;
	 * with no percentage the name is back_image_red.jpg.
	 */
	private String createImageFileName() {
		File dir = new File(Environment.getExternalStorageDirectory()+"/ProductTestResult/"+getName());
		dir.deleteOnExit();
		dir.mkdirs();
		String filename = null;
		String color = null;
		switch (mColorIndex) {
		case INDEX_RED:
			color = "red";
			break;
		case INDEX_GREEN:
			color = "green";
			break;
		case INDEX_BLUE:
			color = "blue";
			break;
		case INDEX_WHILT:
			color = "whilt";
			break;
		case INDEX_BLACK:
			color = "black";
			break;
		case INDEX_FIVE_COLOR:
			color = "rgby";
			break;
		default:
			break;
		}
		if (mPercentage >= 0) {
			String percent = String.valueOf(mPercentage);
			filename = dir.getAbsolutePath() + "/" + mFilePrefix + "image_"
					+ color + "_" + percent + ".jpg";
		} else {
			filename = dir.getAbsolutePath() + "/" + mFilePrefix + "image_"
					+ color + ".jpg";
		}
		return filename;
	}

	/**
	 * Writes the system brightness mode; a failure is only printed and the run goes on.
	 */
	private void setAutoBrightness(boolean bautoBrightness) {
		int mode = bautoBrightness ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		try {
			Settings.System.putInt(getContentResolver(),	Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isAutoBrightness(){
		return getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}
	
    /**
     * Falls back to manual mode when the setting can't be read, so isAutoBrightness then returns
     * false.
     */
    public int getBrightnessMode() {
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
            brightnessMode = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightnessMode;
    }

    /**
     * Turns a percentage into a window brightness factor: 50 gives 0.5, 100 gives 1.0, and 150
     * wraps to 49, giving 0.49. A result of zero is raised to 0.05.
     */
    private void setBacklight(int level) {
    	float factor = (level % 101)/100f;
    	if(factor == 0){
    		factor = 0.05f;
    	}
    	Log.e("CameraTakePictrueTest", "brightness="+ factor);
        layoutParams.screenBrightness = factor;
        mWindow.setAttributes(layoutParams);
    }
    
	/**
	 * Decodes and writes the capture off the main thread, then asks for it to be shown if the
	 * settings haven't moved on since.
	 */
	class SavePictrueTask extends AsyncTask<byte[], Integer, Bitmap> {
		private String path;

		@Override
		protected Bitmap doInBackground(byte[]... arg0) {
			// The path is computed when the save runs, from the settings in force at that moment.
			path = createImageFileName();
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			Log.e(TAG, path);
			byte[] data = arg0[0];
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			Matrix matrix = new Matrix();
			// The identity matrix makes this a same-size copy of the decoded image.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			try {
				FileOutputStream fos = new FileOutputStream(path);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
					fos.close();
				}
				Log.i(TAG, "save image finish");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed write returns null; onPostExecute does not look at the result.
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			String lastFile = createImageFileName();
			// Shows the photo only when preview is on and the path still matches the current
			// settings; a step that changed color or percentage in the meantime suppresses it.
			if(lastFile.equals(path) && isPreview){
				Log.i(TAG,"onPostExecute show image");
				mHandler.sendEmptyMessage(MSG_SHOW_IMAGE);
			}
		}

	}

	class SaveThread extends Thread {
		byte[] mData;

		public SaveThread(byte[] data) {
			mData = data;
		}

		@Override
		public void run() {
			
			String path = createImageFileName();
			Log.e(TAG, path);
			Bitmap bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length);
			Matrix matrix = new Matrix();
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			try {
				FileOutputStream fos = new FileOutputStream(path);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				} finally {
					fos.close();
				}
				Log.i(TAG, "save image finish");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
