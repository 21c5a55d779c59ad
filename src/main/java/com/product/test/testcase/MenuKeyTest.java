/*
 * Counts releases of the Menu key and reports a pass after three. The volume views of the shared
 * key layout are hidden, and the info text is rebuilt after each Menu release from the target and
 * the current count. onKeyDown only marks the Menu key red while held, and onKeyUp resets the
 * color, raises the count and checks it against the target. Key events are consumed in both
 * handlers, whatever the key.
 */
package com.product.test.testcase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.product.test.R;

public class MenuKeyTest extends ProductTest {
    private TextView mMenuKey;
    private TextView mVolumeKeyDown;
    private TextView mVolumeKeyUp;
    private TextView mMenuKeyTextView;
    private TextView mVolumeKeyDownTextView;
    private TextView mVolumeKeyUpTextView;
    /**
     * Required number of Menu releases; it fills the second format argument of the info string.
     */
    private static final int KEY_PRESS_TIME = 3;
    private int mMenuKeyTime = 0;
    private boolean isMenuKeyUp = false;
    private boolean isMenuKeyDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.key_test);
        mVolumeKeyDownTextView = (TextView) findViewById(R.id.volume_down_info);
        mVolumeKeyDownTextView.setVisibility(View.GONE);
        mVolumeKeyUpTextView = (TextView) findViewById(R.id.volume_up_info);
        mVolumeKeyUpTextView.setVisibility(View.GONE);
        mMenuKeyTextView = (TextView) findViewById(R.id.Menu_info);
        // With no presses yet the format arguments are "Menu", 3 and 0; after two releases they
        // become "Menu", 3 and 2.
        mMenuKeyTextView.setText(getString(R.string.menu_key_test_info, "Menu",
                KEY_PRESS_TIME, mMenuKeyTime));
        mVolumeKeyDown = (TextView) findViewById(R.id.volume_down);
        mVolumeKeyDown.setVisibility(View.GONE);
        mVolumeKeyUp = (TextView) findViewById(R.id.volume_up);
        mVolumeKeyUp.setVisibility(View.GONE);
        mMenuKey = (TextView) findViewById(R.id.MenuKey);
        mMenuKey.setText(R.string.volume_key_test_down);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_MENU:
            mMenuKey.setTextColor(Color.RED);
            isMenuKeyDown = true;
            break;
        default:
            break;
        }
        // Returning true consumes every key press, so no key reaches the default handling.
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_MENU:
            isMenuKeyUp = true;
            mMenuKey.setTextColor(Color.BLACK);
            mMenuKeyTime++;
            mMenuKeyTextView.setText(getString(R.string.menu_key_test_info, "Menu",
                    KEY_PRESS_TIME, mMenuKeyTime));
            break;
        default:
            break;
        }
        // Checked after every key release of any kind, so once three Menu releases are counted,
        // each later release calls testPass again.
        if (mMenuKeyTime >= KEY_PRESS_TIME){
            testPass("Menu key(up , down ) press "+KEY_PRESS_TIME+" time is ok");
        }
        return true;
    }
    
    @Override
    public int getTimeout() {
        return 20;
    }

    @Override
    public String getName() {
        return "MenuKey";
    }

    @Override
    public String getCode() {
        return null;
    }

}
