/*
 * Shows a live compass needle, the raw magnetometer readings and manual pass/fail buttons.
 * onSensorChanged keeps the latest accelerometer and magnetometer arrays. Once both exist, it
 * builds a rotation matrix, takes the azimuth from getOrientation and invalidates
 * CustomDrawableView, whose onDraw rotates the needle by that azimuth. In PCBA or "auto" mode it
 * also passes by itself once three sampled magnetometer readings with all axes changed have been
 * logged. Sensors are registered in onResume and unregistered in onPause.
 */
package com.product.test.testcase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;
import com.product.test.TestCommon.TEST_TYPE;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class CompassFigureTest extends ProductTest implements SensorEventListener {
	Sensor accelerometer;
	Sensor magnetometer;

	/**
	 * Each of these holds the event's values array by reference, not a copy.
	 */
	float[] mGravity;//重力
	float[] mGeomagnetic;//地磁场

	/**
	 * Azimuth in radians; it stays null until the first successful rotation matrix, and onDraw
	 * skips the rotation while it is null.
	 */
	Float azimut; // 当前方位角

	int[] presetAngle = new int[2];
	/**
	 * Float.MIN_VALUE is the smallest positive float, not zero, and getAvgStartAngle adds its
	 * samples onto it.
	 */
	float mStartAngle = Float.MIN_VALUE; //初始化一个默认值

	boolean mStartTest = false; 

	ArrayList<Float> angles = new ArrayList<Float>(); // 方向角度的集合
	CustomDrawableView mCustomDrawableView;
	TextView mTextView;

	private SensorManager mSensorManager;
	private static final String EXTRA_AUTO = "auto";

	private boolean isPcba ;

	private View passFailButton;

	/**
	 * -999 marks that no magnetometer reading has been seen yet; only the previous Mz is tested
	 * against it.
	 */
	private float Mx = -999;  
	private float My = -999;  
	private float Mz = -999;  

	private StringBuilder result = new StringBuilder();

	private int mPassCount = 0;
	private int mCount = 0;

	boolean isTestFihished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mCustomDrawableView = new CustomDrawableView(this);
		setContentView(R.layout.compass_test_figure);

		Intent intent = getIntent();

		TestCommon.TEST_TYPE testType = TEST_TYPE.NONE;
		if (intent.hasExtra("test_type")) {
			testType = (TEST_TYPE) intent.getExtra("test_type", TestCommon.TEST_TYPE.NONE);
		}
		// An explicit "auto" extra takes precedence over the test_type check.
		if (intent.hasExtra(EXTRA_AUTO)) {
			isPcba = intent.getBooleanExtra(EXTRA_AUTO, false);
		} else {
			isPcba = (testType == TEST_TYPE.PCBA);
		}
		mTextView = (TextView) findViewById(R.id.compass_test_info);

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.compass_layout);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLp.weight = 1;
		// Weight 1 lets the drawing view take the height left over above the button row.
		mLayout.addView(mCustomDrawableView, mLp);

		passFailButton = mInflater.inflate(R.layout.pass_fail_buttons,
				null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayout.addView(passFailButton, lp);
		passFailButton.findViewById(R.id.pass_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						testPass("Pass");
					}
				});
		passFailButton.findViewById(R.id.fail_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						testFail("Fail");
					}
				});

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if(magnetometer == null){
			testFail("get magnetometer sensor return null.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(this, magnetometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes this listener from both sensors at once.
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Each event updates only its own sensor's array, so orientation is computed only after
		// both kinds have arrived.
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			mGravity = event.values;
		}
		if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
			mGeomagnetic = event.values;

			mTextView.setText("Mx : " + mGeomagnetic[0] + " μT\n" + "My : " + mGeomagnetic[1] + " μT\n" + "Mz : " + mGeomagnetic[2] + " μT");

			// pcba test 
			if (isPcba) {
				float lastX = Mx;
				float lastY = My;
				float lastZ = Mz;
				Mx = mGeomagnetic[0];
				My = mGeomagnetic[1];
				Mz = mGeomagnetic[2];
				// A sample qualifies only after a previous reading exists and all three axes
				// differ from it. mCount++ % 5 records qualifying changes 0, 5 and 10, so the pass
				// comes on the 11th qualifying change. testPass is then called again on every
				// later magnetometer event.
				if (lastZ != -999 && lastX != Mx && lastY != My && lastZ != Mz) {
					if (mCount++ % 5 == 0) {
						mPassCount++;
						result.append("Mx" + mPassCount + " : " + Mx + "μT\n"
								+ "My" + mPassCount + " : " + My + "μT\n" + "Mz"
								+ mPassCount + " : " + Mz + "μT\n");
						result.append("--------------------------\n");
					}
				}
				if (mPassCount >= 3) {
					Utils.sleep(100);
					testPass("get Geomagnetic value success");
				}
			}

		}

		if(mGravity!=null && mGeomagnetic!=null){

			float[] R = new float[9];
			float[] I = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
			if(success){
				float[] values = new float[3];
				SensorManager.getOrientation(R, values);  
				azimut = values[0];
				mCustomDrawableView.invalidate();
			}   
		}
	}

	/**
	 * 取方向角度集合的平均值
	 * */
	private boolean getAvgStartAngle(float angle){
		angles.add(angle);

		if (angles.size() == 20) {
			Float[] mArray = angles.toArray(new Float[20]);
			Arrays.sort(mArray); // Array 排序 升序

			for (int i = 4; i < mArray.length - 14; i++) {
				mStartAngle += mArray[i];
				Log.e("====", mArray[i]+"");
			}

			mStartAngle = mStartAngle / 10;
			Log.e("==mStartAngle==", mStartAngle+"");
			return true;
		}
		return false;
	}

	/**
	 * Falls back to 75 and 105 when the JSON file or its keys cannot be read. If the minimum is
	 * read but the maximum throws, the configured minimum is kept with the default maximum.
	 */
	private int[] getCompassRotationAnglePresets(){
		int presetAngleMin = 75;
		int presetAngleMax = 105;
		try {			
			File file = TestUtils.getJsonConfigFile();
			String result = Utils.readFromFile(file);
			JSONObject js = new JSONObject(result) ;
			presetAngleMin = js.getInt("compass_rotation_angle_min");
			presetAngleMax = js.getInt("compass_rotation_angle_max");
			Log.e("CompassTest_tegra", "preset compass rotation angle = " + presetAngleMin +" ~ " + presetAngleMax);
		} catch(Exception e){
			e.printStackTrace();
		}		

		int[] presetAngle = new int[2];
		presetAngle[0] = presetAngleMin;
		presetAngle[1] = presetAngleMax;

		return presetAngle;
	}

	/**
	 * 自定义控件 绘图
	 */
	public class CustomDrawableView extends View {

		Paint paint = new Paint();
		Paint textPaint = new Paint();
		String mAngela = "";

		public CustomDrawableView(Context context) {
			super(context);

			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);

			textPaint.setColor(Color.BLACK);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setStrokeWidth(1);
			textPaint.setTextSize(20);
			textPaint.setAntiAlias(true);
		}

		public void setAngela(String angela) {
			mAngela = angela;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();//控件的宽度
			int height = getHeight();//控件的高度
			int centerx = width / 2;
			int centery = height / 2;

			canvas.drawText(getString(R.string.compass_test_operation), 20 , 50, textPaint);
			canvas.drawText(getString(R.string.compass_test_operation_), 20 , 80, textPaint);
			//绘制一个圆圈
			canvas.drawCircle(centerx, centery, 300, paint);

			if (azimut != null) {
				// The negated azimuth is turned into degrees, e.g. 0.5 rad gives about -28.6, and
				// the canvas rotates about the center by that amount so the needle drawn next
				// points north.
				float degree = (float) Math.toDegrees(-azimut);
				canvas.drawText(degree + "", 120, 120, textPaint);
				canvas.rotate(degree, centerx, centery);
			}

			// 绘制蓝色箭头三角
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.FILL); 
			Path path = new Path();
			// The filled blue triangle, tipped 200 px above the center, is the north half; the
			// outlined triangle below it is the south half.
			path.moveTo(centerx - 30, centery);// 此点为多边形的起点  
			path.lineTo(centerx , centery - 200);  
			path.lineTo(centerx + 30, centery);  
			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.STROKE); 
			Path path2 = new Path();
			path2.moveTo(centerx - 30, centery);// 此点为多边形的起点  
			path2.lineTo(centerx , centery + 200);  
			path2.lineTo(centerx + 30, centery);  
			canvas.drawPath(path2, paint);

			// paint is shared across draws; resetting it to green here keeps the outer ring green
			// on the next onDraw.
			paint.setColor(Color.GREEN);
			canvas.drawCircle(centerx, centery, 30, paint);
			canvas.drawText("N", centerx, centery - 10, paint);
			canvas.drawText("S", centerx, centery + 15, paint);

			paint.setColor(Color.GREEN);

		}

	}

	@Override
	public int getTimeout() {
		// Auto mode gets a 10 timeout and manual mode 0.
		return isPcba ? 10 : 0;
	}

	@Override
	public String getName() {
		return "CompassTest";
	}

	@Override
	public String getCode() {
		return null;
	}
}
