package com.product.test.testcase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.product.test.R;

/**
 * Passes once the pen's side button has been released KEY_PRESS_TIME times. The button comes as
 * the button state of the pen's motion events, hovering or touching; the volume views of the shared
 * key_test layout are hidden.
 */
public class PenButtonTest extends ProductTest {
    private static final int KEY_PRESS_TIME = 3;
    // BUTTON_SECONDARY and BUTTON_TERTIARY are how stylus buttons came before the STYLUS ones.
    private static final int PEN_BUTTONS = MotionEvent.BUTTON_STYLUS_PRIMARY | MotionEvent.BUTTON_STYLUS_SECONDARY
            | MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_TERTIARY;
    private TextView mPenKey;
    private TextView mPenKeyTextView;
    private int mPenKeyTime = 0;
    private boolean isPenKeyDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_test);
        findViewById(R.id.volume_down_info).setVisibility(View.GONE);
        findViewById(R.id.volume_up_info).setVisibility(View.GONE);
        findViewById(R.id.volume_down).setVisibility(View.GONE);
        findViewById(R.id.volume_up).setVisibility(View.GONE);
        mPenKeyTextView = (TextView) findViewById(R.id.Menu_info);
        mPenKeyTextView.setText(getString(R.string.pen_test_step, KEY_PRESS_TIME, mPenKeyTime));
        mPenKey = (TextView) findViewById(R.id.MenuKey);
        mPenKey.setText(R.string.pen_test_label);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return onPenEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return onPenEvent(event) || super.dispatchGenericMotionEvent(event);
    }

    /**
     * A press is counted when the pen's button state goes back to released, as the key tests count
     * key-ups.
     */
    private boolean onPenEvent(MotionEvent event) {
        if (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            return false;
        }
        if ((event.getButtonState() & PEN_BUTTONS) != 0) {
            mPenKey.setTextColor(Color.RED);
            isPenKeyDown = true;
        } else if (isPenKeyDown) {
            isPenKeyDown = false;
            mPenKey.setTextColor(Color.BLACK);
            mPenKeyTime++;
            mPenKeyTextView.setText(getString(R.string.pen_test_step, KEY_PRESS_TIME, mPenKeyTime));
            if (mPenKeyTime >= KEY_PRESS_TIME) {
                testPass("Pen button press " + KEY_PRESS_TIME + " time is ok");
            }
        }
        return true;
    }

    @Override
    public String getName() {
        return "PenButtonTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 20;
    }
}
