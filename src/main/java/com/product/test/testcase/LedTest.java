/*
 * Runs a manual LED check: the operator presses buttons that write a colour code to the LED state
 * node, or to two brightness files when that node is absent, then judges by eye and presses pass
 * or fail. onCreate applies an optional color extra. It also reads an optional auto extra, which
 * starts a runnable that flips the LED between red and green every second. A battery-changed
 * receiver, live between onResume and onPause, enables or disables the colour buttons by charge
 * state and model. updateStatus and getLedStatus run after every write so the label and buttons
 * follow the hardware, and onDestroy leaves the LED green and stops the runnable.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.product.test.R;
import com.product.test.TestUtils;
import com.product.test.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 此测试用例是检测LED灯光的状态，这就需要操作人要有相应的观察能力，检测后如果灯的颜色与实际结果不符，就是不合格
 * 
 *
 */
public class LedTest extends ProductTest implements View.OnClickListener{
	
	/**
	 * Intent extra naming the start colour; only "red" and "green" are acted on, and anything else
	 * just raises a toast.
	 */
	private static final String EXTRA_LED_COLOR = "color";
	private static final String EXTRA_AUTO = "auto" ;
	/**
	 * Codes written to and read back from the LED state node: "0" is red and "1" is green, while
	 * "-1" read back means no state was detected.
	 */
	private static final String LED_GREEN_STATUS = "1";
	private static final String LED_RED_STATUS = "0";
	private static final String LED_STATUS_UNKNOW = "-1";
	/**
	 * Set from the auto extra; when true the pass and fail buttons are disabled and getTimeout
	 * returns 0 instead of 20.
	 */
	private boolean isAuto = false;

	private Button mRedButton;
	private Button mGreenButton;
	private Button mBlueButton;
	private Button mPassButton;
	private Button mFailButton;
	private TextView mLedStatus;
	private TextView mTestInfo;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_led_test);
		
		//红
		mRedButton = (Button)findViewById(R.id.led_red_button);
		// On these models the red code is shown as orange, so only the button label changes; the
		// value written is still LED_RED_STATUS.
		if(TestUtils.isRa0181() || TestUtils.isIadea() || TestUtils.is4Kserial() || TestUtils.isEposter()) {
			mRedButton.setText("ORANGE");
		}
		mRedButton.setOnClickListener(this);

		//绿
		mGreenButton = (Button)findViewById(R.id.led_green_button);
		mGreenButton.setOnClickListener(this);
		
		//蓝
		mBlueButton = (Button)findViewById(R.id.led_blue_button);
		// The blue button is hidden and gets no click listener, though updateStatus and the
		// receiver still set its enabled state.
		mBlueButton.setVisibility(View.GONE);		
		mPassButton = (Button)findViewById(R.id.pass_button);
		mPassButton.setOnClickListener(this);
		mFailButton = (Button)findViewById(R.id.fail_button);
		mFailButton.setOnClickListener(this);
		
		//LED当前的状态
		mLedStatus = (TextView)findViewById(R.id.led_status);
		
		//用于提示LED当前测试该如何进行
		mTestInfo = (TextView)findViewById(R.id.led_test_info);
		mTestInfo.setText(R.string.led_test_info);
		
		//若外部传入参数，则响应改变led的颜色
		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_LED_COLOR)){
			String ledColor = intent.getStringExtra(EXTRA_LED_COLOR);
			
			// Matching is case-sensitive, so "Red" or "GREEN" falls through to the toast.
			if(ledColor.equals("red"))
				setLedColor(LED_RED_STATUS);
			else if(ledColor.equals("green"))
				setLedColor(LED_GREEN_STATUS);
			else
				Toast.makeText(getBaseContext(), "Led not this color of "+ledColor, Toast.LENGTH_SHORT).show();
		}
		
		if(intent.hasExtra(EXTRA_AUTO)) {
			isAuto = intent.getBooleanExtra(EXTRA_AUTO, false) ;
			if(isAuto) {
				mPassButton.setEnabled(false) ;
				mFailButton.setEnabled(false) ;
				// Starts the alternation after one second; the runnable reposts itself, so it
				// keeps running until onDestroy removes it.
				handler.postDelayed(autoChangeRunnable, 1000) ;
			}
		}
		
		//若电池电量大于98，则无法切换到绿灯，测试失败
		if(Integer.valueOf(TestUtils.getBatteryCapacity()) > 98&&!TestUtils.isIadea()&&!TestUtils.is4Kserial() && !TestUtils.isEposter() ){
			Toast.makeText(getBaseContext(), "Battery capaciti is over 98, the led could not change to Green,please make the capacity down and test again", Toast.LENGTH_SHORT).show();
			testFail("Battery capaciti is over 98, the led could not change to Green,please make the capacity down and test again");
		}
		
		// Shows the hardware state once even when no colour extra was given.
		updateStatus();
	}
	
	/* (non-Javadoc)
	 * @see com.product.test.testcase.ProductTest#handleComfirm(android.content.Intent)
	 */
	@Override
	protected void handleComfirm(Intent intent) {
		super.handleComfirm(intent);
		// Reports the outcome held in isTestPass after the base class has handled the confirmation
		// intent.
		if(isTestPass) testPass("LED is Ok.");
		else testFail("LED is not ok.");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取电池电量等充电状态等信息
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs right after
		// registration with the current battery state, not only on the next change.
		registerReceiver(mIntentReceiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mIntentReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//默认改变成原有的状态，即绿色
		setLedColor(LED_GREEN_STATUS);		
		try{
			// Removing the callback stops the auto runnable from rescheduling itself after the
			// activity is gone.
			handler.removeCallbacks(autoChangeRunnable) ;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getTimeout() {
		return isAuto ? 0 : 20;
	}

	@Override
	public String getName() {
		return "LedTest";
	}

	@Override
	public String getCode() {
		//灯光测试没有输入字符作为判断结果合格与否的依据,只能通过操作者肉眼观察
		return null;
	}
	
	//改变LED的颜色状态   0:Red 1:Green
	private void setLedColor(String ledColor){
		// The code is written unchanged to the state node when it exists. Both branches end in
		// updateStatus, so the label and buttons show what the hardware reports after the write.
		String ledPath = TestUtils.getLedStatePath();

		if(TestUtils.isFileExists(ledPath)){
			Utils.writeToFile(new File(ledPath), ledColor);
			updateStatus();
		}else{
			
			// The fallback drives the two brightness files directly, with the pairing inverted on
			// 4K-serial models. For example, red writes power=0, status=1 normally but power=1,
			// status=0 on 4K-serial. A code other than "0" or "1" writes nothing here.
			if(LED_RED_STATUS.equals(ledColor)){
				if(TestUtils.is4Kserial()) {
					Utils.writeToFile(new File("/sys/class/leds/power/brightness"), "1");
					Utils.writeToFile(new File("/sys/class/leds/status/brightness"), "0");
				}else {
					Utils.writeToFile(new File("/sys/class/leds/power/brightness"), "0");
					Utils.writeToFile(new File("/sys/class/leds/status/brightness"), "1");
				}
			}
			if(LED_GREEN_STATUS.equals(ledColor)){
				if(TestUtils.is4Kserial()) {
					Utils.writeToFile(new File("/sys/class/leds/power/brightness"), "0");
					Utils.writeToFile(new File("/sys/class/leds/status/brightness"), "1");
				}else {
					Utils.writeToFile(new File("/sys/class/leds/power/brightness"), "1");
					Utils.writeToFile(new File("/sys/class/leds/status/brightness"), "0");
				}
			}
		
			
			updateStatus();
		}
	}
	
	/**
	 * update the color buttons and the status text
	 */
	private void updateStatus(){
		// The button for the colour already showing is disabled, and orange and yellow count as
		// the red state. The unknown message disables every colour button and is replaced by a
		// cable prompt. Any other text, such as "Error" or unexpected file content, enables all of
		// them.
		String status = this.getLedStatus();
		
		if("Red".equals(status)||"Orange".equals(status)||"Yellow".equals(status)){
			mRedButton.setEnabled(false);
			mGreenButton.setEnabled(true);
			mBlueButton.setEnabled(true);
		}else if("Green".equals(status)){
			mRedButton.setEnabled(true);
			mGreenButton.setEnabled(false);
			mBlueButton.setEnabled(true);
		}else if(LED_STATUS_UNKNOW_MSG.equals(status)){
			status = "cable is disconnect,please plugin it";
			mRedButton.setEnabled(false);
			mGreenButton.setEnabled(false);
			mBlueButton.setEnabled(false);
		}else {
			mRedButton.setEnabled(true);
			mGreenButton.setEnabled(true);
			mBlueButton.setEnabled(true);
		}
		Log.e("LedTest", "updateStatus status = "+status);
		mLedStatus.setText(status);
	}
	
	/**
	 * Returned by getLedStatus when the state node reads "-1"; updateStatus compares against it to
	 * detect an unplugged cable.
	 */
	private static final String LED_STATUS_UNKNOW_MSG = "NoCharging/Unknow";
	/**
	 * get the led status
	 * @return the led is red or green
	 */
	private String getLedStatus(){
		// Reads the state node first and maps "0", "1" and "-1". Any other content is returned
		// unchanged, and only when the read throws does ledState stay "Unknow", which triggers the
		// brightness-file fallback below.
		String ledPath = TestUtils.getLedStatePath();
		
		String ledState = "Unknow";
		
		try {
			ledState = Utils.readFromFile(ledPath);
			
			if(LED_RED_STATUS.equals(ledState)){
				return TestUtils.isRa0181() ? "Orange" : "Red";
			//绿灯
			}else if(LED_GREEN_STATUS.equals(ledState)){
				return "Green";
			//没检测到状态
			}else if(LED_STATUS_UNKNOW.equals(ledState)){
				return LED_STATUS_UNKNOW_MSG;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(ledState.equals("Unknow")){
			try {
				// Each brightness is reduced to 0 or 1, and the two are joined as power then
				// status. For example, power 255 and status 0 give "10", which is Green normally
				// and Orange on 4K-serial; "11" is Yellow on both and "00" gives Error.
				int	 POWER = Integer.parseInt(Utils.readFromFile("/sys/class/leds/power/brightness"));
				if(POWER > 0 )
					POWER = 1;
				int	 STATUS = Integer.parseInt(Utils.readFromFile("/sys/class/leds/status/brightness"));
				if(STATUS > 0)
					STATUS = 1;
				
				String s = String.valueOf(POWER)+String.valueOf(STATUS);
				if(TestUtils.is4Kserial()) {
					ledState = "01".equals(s) ? "Green":"10".equals(s) ? "Orange":"11".equals(s) ? "Yellow":"Error";
				}else {
					Log.e("LedTest", "getLedStatus s = "+s);
					ledState = "01".equals(s) ? "Orange":"10".equals(s) ? "Green":"11".equals(s) ? "Yellow":"Error";
				}
				
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ledState;
	}
	
	Handler handler = new Handler() ;
	int startIndex = 0 ;
	/**
	 * The modulo keeps the written code at 0 or 1, so auto mode writes red, green, red and so on,
	 * once per second.
	 */
	Runnable autoChangeRunnable = new Runnable() {
		
		@Override
		public void run() {
			startIndex = startIndex % 2 ;	
			setLedColor(String.valueOf(startIndex)) ;
			startIndex ++ ;			
			handler.postDelayed(this, 1000) ;
		}
	};
	
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				// A missing level extra reads as 0 and so stays under the 98 limit; 4K-serial
				// models skip the limit entirely.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				//如果电量大于98则不能检测绿灯
				if ((TestUtils.is4Kserial()  || level <= 98)) {

					int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					//判断电源是否接入
					if (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING && plugType > 0) {
						mRedButton.setEnabled(true);
						mGreenButton.setEnabled(true);
						mBlueButton.setEnabled(false);
						mTestInfo.setText(R.string.led_test_info);
						updateStatus();
						// Overwrites the label updateStatus just set, so for the unknown state the
						// raw NoCharging/Unknow text shows instead of the cable prompt.
						mLedStatus.setText(getLedStatus());
					}else if(TestUtils.isQbic() || TestUtils.isIadea() || TestUtils.isRa0181() || TestUtils.is4Kserial() || TestUtils.isEposter()) {
						mRedButton.setEnabled(true);
						mGreenButton.setEnabled(true);
						mBlueButton.setEnabled(false);
						mTestInfo.setText("Click the button and see the power led color is right?");
						mLedStatus.setText("--");
						
					}else{
						mRedButton.setEnabled(false);
						mGreenButton.setEnabled(false);
						mBlueButton.setEnabled(false);
						mTestInfo.setText("cable is disconnect,please plugin it");
						mLedStatus.setText("--");
					}
				}else{
					// Above 98 percent the buttons are left as they were and only the instruction
					// text changes.
					mTestInfo.setText("Battery capaciti is over 98, the led could not change to Green,please make the capacity down and test again");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Red and green only change the LED; the verdict comes from the pass and fail buttons.
		if(v == mRedButton)
			setLedColor(LED_RED_STATUS);
		
		if(v == mGreenButton)
			setLedColor(LED_GREEN_STATUS);
		
		if(v == mPassButton)
			testPass("Led is ok");
		
		if(v == mFailButton)
			testFail("Led is not ok");
	}

}
