/*
 * Runs the pen stroke test through DrawLineService. onCreate registers the finish receiver, then
 * binds the service with the prompt text as an extra. The receiver passes the test on the first
 * finish broadcast whose result extra is true. onDestroy undoes both steps. The two flags keep the
 * unbind and the pass each to a single time.
 */
package com.product.test.testcase;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.product.test.R;

/**
 * Binds DrawLineService, whose overlay asks for a pen stroke along the screen's diagonal, and
 * passes when the service broadcasts draw_line_finish with result true. Unbinding removes the
 * overlay again.
 */
public class PenDrawLineTest extends ProductTest {

    private static final String ACTION_DRAW_LINE_FINISH = "draw_line_finish";
    private static final String EXTRA_INFO = "info";
    /**
     * Set from bindService's return value, so unbindService is called only for a binding that was
     * made.
     */
    private boolean isBound = false;
    /**
     * Guards against repeated finish broadcasts, so testPass runs only once.
     */
    private boolean isFinished = false;

    /**
     * Both callbacks are empty, because the binding only serves to keep the service running.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private BroadcastReceiver mDrawLineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The service sends the broadcast on every redraw once all circles are hit, so only
            // the first one counts.
            if (!isFinished && intent.getBooleanExtra(EXTRA_RESULT, false)) {
                isFinished = true;
                testPass(getString(R.string.pen_draw_line_test) + " is ok");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pen_draw_line_test);
        TextView info = new TextView(getBaseContext());
        info.setTextSize(30);
        info.setTextColor(Color.BLACK);
        info.setText(R.string.pen_draw_line_test_info);
        setContentView(info);

        // The receiver is registered before binding, so a finish broadcast can never arrive before
        // there is anything to catch it.
        registerReceiver(mDrawLineReceiver, new IntentFilter(ACTION_DRAW_LINE_FINISH));
        Intent service = new Intent(this, DrawLineService.class);
        service.putExtra(EXTRA_INFO, getString(R.string.pen_draw_line_test_info));
        isBound = bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, and skipping it would leak the receiver.
        unregisterReceiver(mDrawLineReceiver);
        if (isBound) {
            unbindService(mConnection);
            isBound = false;
        }
    }

    @Override
    public String getName() {
        return "PenDrawLineTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 60;
    }
}
