/*
 * Checks the accelerometer and gyroscope by listening to both at the fastest rate while the
 * activity is resumed. The test_type extra picks the mode. Normally each sensor passes once its
 * vector magnitude is in range and is then unregistered, and the test passes when both have
 * passed. In PCBA mode it counts changing gyroscope readings and passes with a log of sampled
 * values. isTestFinished makes sure testPass is called at most once.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestCommon;

public class GyroscopeSensorTest extends ProductTest implements SensorEventListener {

    SensorManager mSensorManager;
    Sensor accelSensor, gyroscopeSensor;

    float acceleration;
    float yawRate;

    TextView accleTextView;
    TextView gyroTextView;

    boolean isAccelPass = false;
    boolean isGyroPass = false;
    boolean isPcba = false;

    int acceCount = 0;
    int gyroCount = 0;

    int i;
    int j = 0;

    boolean isTestFinished = false;

    StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        accelSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscopeSensor=mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A missing sensor reports failure, but setup continues below.
        if (accelSensor == null ) {
            testFail( "get accelerometer error!");
        }
        if (gyroscopeSensor == null ) {
            testFail( "get gyrometer error!");
        }
        setContentView(R.layout.gyroscope_test);

        accleTextView = (TextView) findViewById(R.id.accle_value);
        accleTextView.setTextColor(Color.RED);
        accleTextView.setText("- m/s^2");
        gyroTextView = (TextView) findViewById(R.id.gyro_value);
        gyroTextView.setTextColor(Color.RED);
        gyroTextView.setText("- rad/s^2");

        Intent intent = getIntent();
        TestCommon.TEST_TYPE test_type = TestCommon.TEST_TYPE.NONE;
        if (intent.hasExtra("test_type")) {
            test_type = (TestCommon.TEST_TYPE) intent.getExtra("test_type",TestCommon.TEST_TYPE.NONE);
        }
        // A missing extra or any type other than PCBA takes the normal pass path.
        isPcba = (test_type == TestCommon.TEST_TYPE.PCBA);

    }
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Drops both sensors, including any not yet passed. onResume registers them again.
        mSensorManager.unregisterListener(this);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int arg1) {
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
        {

            // The previous magnitude. The zero check skips the first reading, so only a change
            // between two real readings counts.
            float tmp = acceleration;
            // Vector length of the three axes. A device lying still reads about 9.8 from gravity,
            // inside the (5, 15) pass window.
            acceleration = (float)Math.sqrt(Math.pow(event.values[0], 2) + Math.pow(event.values[1], 2) + Math.pow(event.values[2], 2));
            accleTextView.setText(acceleration + " m/s^2");
            if (isPcba && tmp != 0.0f && tmp != acceleration) {
                if (i++ % 5 == 0) acceCount++;
            }
            if (!isPcba && acceleration > 5 && acceleration < 15) {
                isAccelPass = true;
                accleTextView.setTextColor(Color.GREEN);
                // Stops accelerometer events only. Gyroscope updates keep arriving.
                mSensorManager.unregisterListener(this, accelSensor);
            }
        }
        break;
        case Sensor.TYPE_GYROSCOPE:
        {
            float tmp = yawRate;
            yawRate = (float)Math.sqrt(Math.pow(event.values[0], 2) + Math.pow(event.values[1], 2) + Math.pow(event.values[2], 2));
            gyroTextView.setText(yawRate + " rad/s^2");
            // Example: j advances on each changed reading, so every fifth one adds a sampled line.
            // After 25 changes gyroCount reaches 5 and the test passes with five lines.
            if (isPcba && tmp != 0.0f && tmp != yawRate) {
                if (++j % 5 == 0) {
                    gyroCount++;
                    sb.append("yawRate-"+gyroCount +" : "+yawRate+" rad/s^2 \n");
                }
            }
            // A magnitude above 5 needs the device to be turned quickly, since lying still reads
            // near 0.
            if (!isPcba && yawRate > 5) {
                isGyroPass = true;
                gyroTextView.setTextColor(Color.GREEN);
                mSensorManager.unregisterListener(this, gyroscopeSensor);
            }
        }
        break;
        }
        // Guards against repeated testPass calls as later events keep arriving.
        if(!isTestFinished){
            if(!isPcba && isAccelPass && isGyroPass){
                isTestFinished = true;
                testPass("accel : "+acceleration + "\t gyro : "+yawRate);
            }
        }

        if(!isTestFinished && (gyroCount >= 5)){
            isTestFinished = true;
            testPass(sb.toString());
        }


    }

    @Override
    public int getTimeout() {
        return 10;
    }

    @Override
    public String getName() {
        return "GyroscopeTest";
    }

    @Override
    public String getCode() {
        return null;
    }

}
