/*
 * Runs a manual camera check whose form depends on the device. On devices matched by the
 * Build.DEVICE and TestUtils checks, it shows a live preview in MyPreView and offers a camera
 * toggle when there are two cameras. It also shows a camera-direction reading from GPIO that the
 * Next button refreshes. On other devices it launches an external camera activity instead. The
 * camera is opened in onResume and released in onPause, and the Pass and Fail buttons report
 * through setTestResult.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CameraTest extends ProductTest {

    
	private SurfaceHolder mSurfaceHolder;
	Camera mCamera;
	boolean mPreviewRunning = false;
	/**
	 * Preview view; it is only looked up on the matched devices.
	 */
	private MyPreView mSurfaceView;
	/**
	 * Camera that onResume opens when there is more than one; set to the front-facing camera when
	 * there are two, and changed by the toggle.
	 */
	private int mCameraId = -1;
	private ToggleButton changeButton;
	private Button passButton, failButton;
    private TextView mCameraFaceTo;
    private View cameraView,juniorTestView;
    private int numberOfCameras ;
	String [] testInfos ;
    private Button nextButton;
	private TextView juniorTestInfo;
	private int cameraCurrentId;
    private  String TAG = CameraTest.class.getSimpleName();
    private static final String JUNIOR_CAMERA_GPIO_NAME = "hm2057_mirror";
    private static final String JUNIOR_CAMERA_GPIO_PATH = "/d/gpio";
    private static final String JUNIOR_ALOGIC_CAMARA_GPIO_NAME = "camera";
    /**
     * Next-button step: 0 before the first press and 1 after it; the second press resets it to 0
     * and enables Pass.
     */
    private int mJuniorTestStep = 0;
	private LinearLayout surfaceLayout;
	protected boolean mOpenCameraFail;
	private boolean mCameraDisabled;
	int defaultCameraId ; 
	private Button takePictrueButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_api_test);
        setupView();
    }
    
    
    
    /**
     * Launches an external camera activity by explicit class name; if it can't be started, the
     * test fails with a message.
     */
    private void openCamera(){
    	try {
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.setClassName("com.android.gallery3d", "com.android.camera.CameraLauncher");
            startActivity(startIntent);
		} catch (Exception e) {
			e.printStackTrace();
			setTestResult(false, "open camera fail");
		}
    }
	 
    @Override
    protected void onResume() {
    	super.onResume();
    	// Only the matched devices open a camera here; with one camera id 0 is used, otherwise the
    	// id chosen in setupView or by the toggle.
    	if (Build.DEVICE.equals("junior") || TestUtils.isNabiJuniorAlogic()) {
    		try {
    			if(numberOfCameras == 1){
    				mCamera = Camera.open(0);
    			}else{
    				mCamera = Camera.open(mCameraId) ;
    			}
    			mSurfaceView.setCamera(mCamera);
    			cameraCurrentId = mCameraId;
    		} catch (Exception e) {
    			setTestResult(false, "Fail to connect to camera service.");
    			e.printStackTrace();
    		}
		}
    }
    @Override
    protected void onPause() {
    	// Detaches the preview, then releases the camera so that the next onResume can open it
    	// again.
    	if (mCamera != null) {
    		mSurfaceView.setCamera(null);
    		mCamera.release();
    		mCamera = null;
    	}
    	super.onPause();
    }
	/**
	 * init the view
	 */
	private void setupView() {
		// The toggle stays hidden unless exactly two cameras are found.
		changeButton = (ToggleButton) findViewById(R.id.back_front_btn);
		changeButton.setVisibility(View.GONE);
		changeButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// Using the toggle enables Pass.
						passButton.setEnabled(true);
						if (mCamera != null) {
			                mCamera.stopPreview();
				            mCamera.release();
				            mCamera = null;
				        }
				        // Cycles through the cameras: with two, 0 becomes 1 and 1 becomes 0.
				        mCameraId = (mCameraId + 1) % numberOfCameras;
			            try {
			                mCamera = Camera.open(mCameraId);
			                mSurfaceView.switchCamera(mCamera);
			                mCamera.startPreview();
			            } catch (Exception e) {
			                setTestResult(false, "Fail to connect to camera service.");
			                e.printStackTrace();
			            }
					}
				});
		passButton = (Button) findViewById(R.id.pass_button);
		passButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setTestResult(true, "");
			}
		});
		failButton = (Button) findViewById(R.id.fail_button);
		failButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setTestResult(false, "");
			}

		});
		mCameraFaceTo = (TextView) findViewById(R.id.camera_type);

		// The GPIO reading is shown once at start, whichever branch follows.
		mCameraFaceTo.setText(getCameraGpioStatus());
    	if (Build.DEVICE.equals("junior") || TestUtils.isNabiJuniorAlogic()) {
			cameraView = findViewById(R.id.camera_layout);
			cameraView.setVisibility(View.VISIBLE);

			mSurfaceView = (MyPreView) findViewById(R.id.surface);
			mSurfaceView.setVisibility(View.VISIBLE);
			numberOfCameras = Camera.getNumberOfCameras();
			// With two cameras, the last front-facing index found becomes the starting camera.
			if(numberOfCameras == 2){
				changeButton.setVisibility(View.VISIBLE) ;
				passButton.setEnabled(false);
				Camera.CameraInfo cam = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cam);
					if (cam.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mCameraId =i;
					}
				}
			}
			juniorTestView = findViewById(R.id.junior_camera_test);
			juniorTestView.setVisibility(View.VISIBLE);
			// Pass stays disabled until Next has been pressed twice or the toggle has been used.
			passButton.setEnabled(false);
			testInfos  = getResources().getStringArray(R.array.junior_camera_info_array);
			juniorTestInfo = (TextView) findViewById(R.id.junior_camera_test_info);
			juniorTestInfo.setText(R.string.junior_camera_test_step);
			nextButton = (Button) findViewById(R.id.next_button);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String cameraFaceto ;
					if (mJuniorTestStep == 0) {
						mJuniorTestStep = 1;
						cameraFaceto = getCameraGpioStatus();
						mCameraFaceTo.setText(cameraFaceto);
					} else if (mJuniorTestStep == 1) {
						mJuniorTestStep = 0;
						cameraFaceto = getCameraGpioStatus();
						mCameraFaceTo.setText(cameraFaceto);
						passButton.setEnabled(true);
					}
				}
			});
		} else {
			openCamera();
		}
		
	}

	/**
	 * Maps the boolean onto the inherited testPass or testFail, passing the text through.
	 */
	private void setTestResult(boolean pass,String info){
		if(pass){
			testPass(info);
		}else{
			testFail(info);
		}
	}
	/**
	 * Reports which way the camera faces as FRONT, BACK or Unkown. One device variant reads a
	 * driver status file, where 0 means FRONT and 1 means BACK. The others run cat on the /d/gpio
	 * listing and look for the line of the named GPIO.
	 */
	private String getCameraGpioStatus() {
		String cameraType = "Unkown" ;
		if (TestUtils.isNabiJuniorAlogic()) {
			try {
	             String status = Utils.readFromFile(new File("/sys/bus/i2c/drivers/hm2057/4-0024-0/camera_gpio_status"));
	             if ("0".equals(status)) {
	            	 cameraType = "FRONT" ;
	             } else if ("1".equals(status)) {
	            	 cameraType = "BACK";
	             } else {
	            	 cameraType = "Unkown";
	             }
			} catch (Resources.NotFoundException e) {
				 cameraType = "Unkown" ;
				e.printStackTrace();
			} catch (IOException e) {
				cameraType = "Unkown" ;
				e.printStackTrace();
			}
			return cameraType;
		}
		String comand = "cat "+JUNIOR_CAMERA_GPIO_PATH;
		Process mProcess = null;
		BufferedReader br = null;
		try {
			mProcess = Runtime.getRuntime().exec(comand);
			InputStream is = mProcess.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			int counter = 0;
			while ((line = br.readLine()) != null) {
				Log.e(TAG, line);
				counter++;
				// the first line is the header
				if (counter == 1)
					continue;
				// A line matches when its second token is "(" followed by the GPIO name; its fifth
				// token hi then gives BACK and lo gives FRONT, so a matching line ending in lo
				// returns FRONT.
				String[] str = line.trim().split("\\s+");
				String cameraName = JUNIOR_CAMERA_GPIO_NAME;
				if (TestUtils.isNabiJuniorAlogic()) {
					cameraName = JUNIOR_ALOGIC_CAMARA_GPIO_NAME;
				}
				if (str == null || str.length < 2
						|| !str[1].equals("(" + cameraName))
					continue;
				if (TestUtils.isNabiJuniorAlogic()) {
					if ("in".equals(str[3]) && str[4].equals("hi")) {
						return "BACK";
					} else if ("in".equals(str[3]) && str[4].equals("lo")) {
						return "FRONT";
					} else {
						return "Unkown";
					}
				} else {
					if (str[4].equals("hi")) {
						return "BACK";
					} else if (str[4].equals("lo")) {
						return "FRONT";
					} else {
						return "Unkown";
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader and the process are closed whether or not a line matched.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mProcess != null) {
				mProcess.destroy();
			}
		}
		// Reached when no line matched or the read failed.
		return cameraType ;
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public String getName() {
		return "Camera";
	}

	@Override
	public String getCode() {
		return null;
	}
}
