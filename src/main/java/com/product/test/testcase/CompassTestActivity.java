/*
 * Runs a factory magnetometer self-test command, then shows a live compass screen with pass and
 * fail buttons for a manual verdict. onCreate may run the command synchronously and parse its
 * output into TestCompass rows, which can end the activity through setTestResult. It then
 * registers the activity for magnetic-field events that fill the info text. CompassDialView draws
 * a rotating dial bitmap from orientation-sensor events on its own surface, registering in
 * onResume and unregistering in onPause. setTestResult returns the verdict to the caller, with a
 * detail string in the "detail" extra, and finishes.
 */
package com.product.test.testcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CompassTestActivity extends ProductTest implements SensorEventListener {

    private static final String TAG = CompassTestActivity.class
            .getSimpleName();
    private float[] mValues;

    private View passFailButton;
    private CompassView mCompassView;
    private SensorManager mSensorManager;
    private Sensor mAccelSensor;
    private Sensor mMagneticSensor;

    private TextView testInfo;

    private static final String COMMAND = "akmd8975_service -s -t";

    /**
     * Filled by execComand with one entry per parsed result row of the command output, and read
     * back when the summary line is reached.
     */
    private ArrayList<TestCompass> testCompasses = new ArrayList<TestCompass>();

    private boolean isCommonTest = false;

    private boolean DEBUG = true;

    private boolean mRegisteredSensor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to NONE when the caller sends no test_type extra; only PCBA lets a passing
        // command end the activity with a pass.
        TestCommon.TEST_TYPE type = TestCommon.TEST_TYPE.NONE;

        if (intent.hasExtra("test_type")) {
            type = (TestCommon.TEST_TYPE) intent.getExtra("test_type", TestCommon.TEST_TYPE.NONE);
        }

        // The self-test command is skipped when any of the three device checks below matches;
        // otherwise it runs here and blocks onCreate until its output ends.
        if (!TestUtils.isNs14t004() && 
        		!TestUtils.isTp770() &&
        		!TestUtils.isWikiPad()) {
            execComand("akmd8975_service -s -t", type);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagneticSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // setTestResult requests finish with a failure result, but the steps below still run.
        if (mAccelSensor == null || mMagneticSensor == null) {

            setTestResult(false, "get MAGNETIC FIELD sensor is null");
        }

        // Only the magnetic sensor is registered for this listener, so onSensorChanged receives
        // field values.
        mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_NORMAL);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Builds the screen: the dial view gets width FILL_PARENT and weight 1 for the spare height,
     * then the inflated pass/fail bar is appended below it.
     */
    private void initView() {
        setContentView(R.layout.compass_test);
        LinearLayout root = (LinearLayout) findViewById(R.id.compass_layout);
        testInfo = (TextView) findViewById(R.id.compass_test_info);
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;

        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();

        // The dial view is given the full display size, so its drawing centres on the display
        // centre rather than on the view's own measured size.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        compass = new CompassDialView(getBaseContext(), screenWidth, screenHeight);
        root.addView(compass, layoutParams);

        passFailButton = inflate.inflate(R.layout.pass_fail_buttons, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(passFailButton, lp);

        passFailButton.findViewById(R.id.pass_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTestResult(true, "Pass");
            }
        });
        passFailButton.findViewById(R.id.fail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTestResult(false, "Fail");
            }
        });
    }

    /**
     * Sets RESULT_OK for true or RESULT_CANCELED otherwise, puts the message in the "detail"
     * extra, then finishes; the pass/fail buttons and execComand both end the test here.
     */
    protected void setTestResult(boolean result, String errorMessage) {
        Intent intent = new Intent();
        intent.putExtra("detail", errorMessage);
        CompassTestActivity.this.setResult(result?Activity.RESULT_OK:Activity.RESULT_CANCELED, intent);
        CompassTestActivity.this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The dial listens to the orientation sensor only while resumed; compass is created in
        // initView, which onCreate calls before onResume.
        compass.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        compass.pause();
    }

    private String execComand(String comand, TestCommon.TEST_TYPE type) {
    	BufferedReader reader = null;
    	InputStream is = null;
    	Process process = null;
    	final StringBuffer sb = new StringBuffer();
    	try {
    		process =Runtime.getRuntime().exec(comand);
    		is = process.getInputStream();
    		reader = new BufferedReader(new InputStreamReader(is));
    		String line = null;
            
			int k = 0;
			while ((line = reader.readLine()) != null) {
				sb.append(line +"\n");
				k++;
				if (k > 5 && k < 33) {
					// Tokens map by position: for a row "1 NAME 0 10 [ 5 20]" the split gives
					// seven tokens, index 4 is the lone "[" and is skipped, and "20]" is cut at
					// its last ] to give high 20. A row with fewer tokens throws; the generic
					// catch absorbs this, and no further lines are read.
					String[] strs = line.trim().split("\\s+");
					//Test No.      Test Name Fail      Test Data [ Low   High]
					TestCompass testCompass = new TestCompass(strs[0],strs[1],strs[2],
							strs[3],strs[5],strs[6].substring(0,strs[6].lastIndexOf("]")));
					testCompasses.add(testCompass);
					Log.i("TestCompassResult", testCompass.toString());
				} else if (k == 34) {
					// The summary table is built from all rows parsed so far and sent as the
					// detail text in either outcome.
					StringBuilder detail = new StringBuilder();
					detail.append("TestNo. | TestName | Fail | TestData | [Low High]\n");
					detail.append("-------------------------------------------------\n");
					int lenght = testCompasses.size();
					for (int i = 0; i < lenght; i++) {
						TestCompass testCompass = testCompasses.get(i);
						detail.append(testCompass.toString() + "\n");
					}
					if("Factory shipment test was passed.".equals(line)){
						if(type == TestCommon.TEST_TYPE.PCBA){
							setTestResult(true, detail.toString());
						}
					}else {
						setTestResult(false, detail.toString());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// other failures (e.g. unexpected output lines) are ignored
		}	finally{
			// Waits for the command to exit before closing the streams; if exec itself threw,
			// process and streams are null and the resulting exception lands in the last catch.
			try {
				process.waitFor();
				is.close();
				reader.close();
				process.destroy();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
    }


    /**
     * One parsed result row; every field keeps its raw text token.
     */
    private class TestCompass {
    	private String  testNumber;
    	private String testName;
    	private String testResult;
    	private String testData;
    	private String low;
    	private String hight;

    	public TestCompass(String testNumber, String testName,
    			String testResult, String testData, String low, String hight) {
    		this.testNumber = testNumber;
    		this.testName = testName;
    		this.testResult = testResult;
    		this.testData = testData;
    		this.low = low;
    		this.hight = hight;

    	}

    	public String getTestNumber() {
    		return testNumber;
    	}

    	public void setTestNumber(String testNumber) {
    		this.testNumber = testNumber;
    	}

    	public String getTestName() {
    		return testName;
    	}

    	public void setTestName(String testName) {
    		this.testName = testName;
    	}

    	public String getTestResult() {
    		return testResult;
    	}

    	public void setTestResult(String testResult) {
    		this.testResult = testResult;
    	}

    	public String getTestData() {
    		return testData;
    	}

    	public void setTestData(String testData) {
    		this.testData = testData;
    	}

    	public String getLow() {
    		return low;
    	}

    	public void setLow(String low) {
    		this.low = low;
    	}

    	public String getHight() {
    		return hight;
    	}

    	public void setHight(String hight) {
    		this.hight = hight;
    	}
    	
    	/**
    	 * Lays the fields out tab-separated in the column order of the header written in
    	 * execComand, with low and high inside brackets.
    	 */
    	@Override
    	public String toString() {
    		return testNumber + "\t\t" 
    		+testName + "\t\t" 
    		+testResult+"\t\t" 
    		+testData +"\t\t[" 
    		+low + "\t"
    		+hight + "]";
    	}
    }


    @Override
    public void testFail(String errorMessage) {

    }

    @Override
    public void testPass(String passMesage) {

    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "CompassTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float bx = event.values[0];
        float by = event.values[1];
        float bz = event.values[2];
        
        String info =("X : " + bx + " μT\t Y : " + by + " μT\t Z : " + bz + " μT");
        testInfo.setText(info);
    }

    /**
     * Keeps the latest accelerometer and magnetometer arrays and, once both are present, derives
     * azimuth in radians from the rotation matrix.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = event.values;
            }
            // When getRotationMatrix reports failure, azimuth keeps its last value.
            if (mGravity != null && mGeomagnetic != null) {
                float R[] = new float[9];
                float I[] = new float[9];
               boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                if (success) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    azimuth = orientation[0]; // orientation contains: azimuth, pitch and roll
                }
            }
        }
    };
    
    /**
     * Fields shared with the inner classes: compass is set in initView, and mGravity, mGeomagnetic
     * and azimuth are written by mSensorEventListener.
     */
    CompassDialView compass;
    float[] mGravity;
    float[] mGeomagnetic;
    Float azimuth;
    /**
     * Draws the compass dial on a SurfaceView from orientation-sensor events, outside the normal
     * onDraw path; the holder it draws on is set and cleared by the surface callbacks.
     */
    class CompassDialView extends SurfaceView implements SurfaceHolder.Callback,
    SensorEventListener {
		int screenWidth = 0;
		int screenHeight = 0;
		
		SurfaceHolder mholder;
		/**
		 * Azimuth in degrees of the last dial frame drawn, used to skip redraws for small changes.
		 */
		float degree = 0;
		
		SensorManager sensorManager;

		Sensor orieSensor;
		/**
		 * Serialises access to mholder between the surface callbacks and sensor-driven drawing.
		 */
		private final Object LOCK = new Object();

		Bitmap dialBitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.compass);
							
		public CompassDialView(Context context, int width, int height) {
		super(context);
		getHolder().addCallback(this);
		screenWidth = width;
		screenHeight = height;
		
		sensorManager = (SensorManager) context
		.getSystemService(Context.SENSOR_SERVICE);
		
		
		// Orientation values are azimuth, pitch and roll in degrees; if no such sensor exists,
		// resume registers nothing and the dial is never drawn.
		orieSensor = sensorManager
		.getDefaultSensor(Sensor.TYPE_ORIENTATION);
							
		}

		public void resume() {
		if(orieSensor != null){
			sensorManager.registerListener(this, orieSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		}
							
		public void pause() {
		sensorManager.unregisterListener(this);
		}

		public void surfaceChanged(SurfaceHolder arg0, int format, int width,
		int height) {
		}
							
		public void surfaceCreated(SurfaceHolder arg0) {
			synchronized (LOCK) {
				this.mholder = arg0;
			}
		}
							
		public void surfaceDestroyed(SurfaceHolder arg0) {
			synchronized (LOCK) {
				this.mholder = null;
			}
		}
							
		public void removeSensorListener() {
			sensorManager.unregisterListener(this);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// values[1] is pitch and values[2] roll; tilting past 32 or 20 degrees replaces the
			// dial with two lines of text.
			if (Math.abs(event.values[1]) > 32 || Math.abs(event.values[2]) > 20) {
				synchronized (LOCK) {
					if (mholder != null) {
						Canvas can = mholder.lockCanvas();
						if (can != null) {
							can.drawRGB(0, 0, 0);
							Paint paint = new Paint();
							paint.setFlags(Paint.ANTI_ALIAS_FLAG);
							paint.setColor(Color.GREEN);
							can.drawText("指北针", 20, 20, paint);
							can.drawText("你的屏幕要水平放置！", 20, screenHeight / 2, paint);
							mholder.unlockCanvasAndPost(can);
						}
					}
				}
			} else {
				synchronized (LOCK) {
					if (mholder != null) {
						// Redraws only when azimuth moved more than 0.4 degrees from the last
						// drawn frame: from 10.0, a reading of 10.3 is skipped and 10.5 is drawn.
						// The tilt branch never updates degree, so after a warning a level reading
						// close to the old azimuth is not drawn.
						if (Math.abs(event.values[0] - degree) > 0.4) {
							degree = event.values[0];
							Canvas can = mholder.lockCanvas();
							if (can != null) {
								can.drawRGB(0, 0, 0);
								Paint paint = new Paint();
								paint.setFlags(Paint.ANTI_ALIAS_FLAG);
								paint.setColor(Color.GREEN);
								can.drawText("指北针", 20, 20, paint);
								can.save();
								// Rotating by minus the azimuth about the display centre turns the
								// dial against the device heading; save and restore keep the
								// rotation off any later drawing.
								can.rotate(-1 * event.values[0], screenWidth / 2,screenHeight / 2);
								// Offsetting by half the bitmap size puts its centre on the
								// rotation centre.
								can.drawBitmap(dialBitmap, screenWidth / 2- dialBitmap.getWidth() / 2, screenHeight / 2- dialBitmap.getHeight() / 2, null);
								can.restore();
								mholder.unlockCanvasAndPost(can);
							}
						}
					}
				}
			}
		}
    }
    
    /**
     * Plain View compass: cross lines, a circle, N/S/E/W labels and a red needle rotated by the
     * last position passed to updateData.
     */
    class CompassView extends View {
        private Paint paint;
        private Float position;
   
        public CompassView(Context context) {
            super(context);
            init();
        }
       
        private void init() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            paint.setTextSize(25);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GREEN);
        }
       
        @Override 
        protected void onDraw(Canvas canvas) {
 
            int width = getWidth();
            int height = getHeight();
            int centerx = width / 2;
            int centery = height / 2;
           
            // 画出四方位的辅助线
            canvas.drawLine(centerx, 0, centerx, height, paint);
            canvas.drawLine(0, centery, width, centery, paint);
            // Radius is 0.6 of the smaller half-dimension: a 480x800 view gives centre 240,400 and
            // radius 144.
            float radius =  (float) (Math.min(centerx, centery) * 0.6) ;
           
            // 画一个圆  
            canvas.drawCircle(centerx, centery, radius, paint);
 
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
 
            // Before any updateData call, position is null and is treated as 0 radians.
            if (position == null) {
                position = 0f;
            }
            // Converts radians to negated degrees: pi/2 becomes -90, which is both printed and
            // used to rotate the needle.
            float degree = (float) (-position * 180 / Math.PI);
            canvas.drawText(String.valueOf((int) degree), centerx, centery, paint);
            
            // 画指针  
            paint.setColor(Color.RED);
            canvas.drawText("S", centerx - 12, centery + radius + 25, paint);
            canvas.drawText("N", centerx, centery - radius, paint);
            canvas.drawText("E", centerx+radius, centery, paint);
            canvas.drawText("W", centerx-radius-25, centery, paint);
            // Only the needle line is drawn after rotate; the labels above stay unrotated.
            canvas.rotate(degree, centerx, centery);
            canvas.drawLine(centerx, centery, centerx, centery - radius, paint);
            // Restores green because the same Paint is reused, so the next onDraw starts its guide
            // lines and circle in green.
            paint.setColor(Color.GREEN);
        }
   
        /**
         * Stores the angle and schedules onDraw through invalidate.
         */
        public void updateData(float pos) {
            this.position = pos;
            invalidate();
        }
    }
}
