/*
 * Display check that fills the screen with a series of solid colours and test patterns for the
 * operator to inspect. In manual mode, the start button and then each touch on the image step
 * through screenBgColors. After the last entry, the normal UI comes back and pass or fail can be
 * chosen. Launch extras can preselect one entry by name, or start a timer that cycles through all
 * entries every mAutoChangeInterval milliseconds. index drives the manual sequence and startIndex
 * the timed one.
 */
package com.product.test.testcase;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.product.test.R;
import com.product.test.TestUtils;

public class ScreenTest extends ProductTest {

    private static final String EXTRA_COLOR = "color";
    private static final String EXTRA_AUTO = "auto";
    private Button startBtn;
    private ImageView imageView;
    private Button failButton;
    private Button passButton;
    private TextView title;
    private TextView content;
    private View infoLayout;
    /**
     * The first five entries are colour values and the last two are drawable ids; showImage(int)
     * relies on this split at 5.
     */
    private int[] screenBgColors = { Color.RED, Color.GREEN, Color.BLUE,
            Color.BLACK, Color.WHITE, R.drawable.horizontal_10_ire,
            R.drawable.vertical_10_ire };
    private int index;
    private int mAutoChangeInterval = 1000;
    /**
     * True until start is pressed and again after the sequence ends; while it is true, touches on
     * the image do nothing.
     */
    private boolean isTestFinish = true;
    boolean isAutoChangeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.screen_test, null);
        setContentView(view);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.screen_title);
        content = (TextView) findViewById(R.id.content);
        content.setText(R.string.screen_test_info);

        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showImage();
                return false;
            }
        });

        startBtn = (Button) findViewById(R.id.start_btn);
        startBtn.setText(R.string.start);
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isTestFinish = false;
                showImage();
            }
        });

        ((Button) findViewById(R.id.fail_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFail("screen test fail");
            }
        });

        ((Button) findViewById(R.id.pass_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPass("screen test pass");
            }
        });

        infoLayout = findViewById(R.id.info_layout);
        passButton = (Button) findViewById(R.id.pass_button);
        failButton = (Button) findViewById(R.id.fail_button);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_COLOR)) {
            String color = intent.getStringExtra(EXTRA_COLOR);
            showImage(color);
        }
        if (intent.hasExtra(EXTRA_AUTO)) {
            isAutoChangeColor = intent.getBooleanExtra(EXTRA_AUTO, false);
            if (isAutoChangeColor) {
                // The first change comes one interval after creation; the runnable then reposts
                // itself until onDestroy removes it.
                handler.postDelayed(autoChangeRunnable, mAutoChangeInterval);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(autoChangeRunnable);
    }

    /**
     * Advances one step per call. With all seven entries, start shows index 0, six touches show 1
     * to 6, and the next touch sees index 7 and ends the run, resetting index to 0. When isTb610n
     * is true, only the five colours are used.
     */
    protected void showImage() {
        int len;

        if (TestUtils.isTb610n()) {
            len = 5;
        } else {
            len = screenBgColors.length;
        }

        if (index < len && !isTestFinish) {
            showImage(index++);
        } else if (index >= len && !isTestFinish) {
            // Clearing the flags restores the status and navigation bars hidden by showImage(int).
            getWindow().getDecorView().setSystemUiVisibility(0);
            isTestFinish = true;
            index = 0;
            infoLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            showText(getResources().getString(R.string.screen_test_finish));
            passButton.setEnabled(true);
            failButton.setEnabled(true);
        }

    }

    /**
     * Sleeps 500 ms on the calling thread before each switch; from the start button, touches and
     * the timer, this is the UI thread.
     */
    private void showImage(int num) {
        // Short delay before switching to fullscreen.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        infoLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        // Indices below 5 are colours; 5 and 6 are drawable resources.
        if (num < 5) {
            imageView.setBackgroundColor(screenBgColors[num]);
        } else {
            imageView.setBackgroundResource(screenBgColors[num]);
        }
    }

    /**
     * Unknown or missing names fall back to red. index is set but not advanced, so pressing start
     * afterwards shows the same entry again before moving on; for "blue" the sequence then
     * continues with black.
     */
    private void showImage(String color) {
        if ("red".equals(color)) {
            index = 0;
        } else if ("green".equals(color)) {
            index = 1;
        } else if ("blue".equals(color)) {
            index = 2;
        } else if ("black".equals(color)) {
            index = 3;
        } else if ("white".equals(color)) {
            index = 4;
        } else if ("hor".equals(color)) {
            index = 5;
        } else if ("ver".equals(color)) {
            index = 6;
        } else {
            index = 0;
        }
        showImage(index);

    }

    private void showText(String str) {
        title.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        title.setText(R.string.screen_title);
        if (str != null) {
            content.setText(str);
        }
    }

    int startIndex = 0;

    Handler handler = new Handler();
    Runnable autoChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps over all seven entries whatever isTb610n returns; after index 6 is shown,
            // startIndex becomes 7 and is reduced to 0 on the next run.
            startIndex %= screenBgColors.length;
            showImage(startIndex);
            startIndex++;
            handler.postDelayed(this, mAutoChangeInterval);
        }
    };

    @Override
    protected void handleComfirm(Intent intent) {
        super.handleComfirm(intent);
        if (isTestPass) {
            testPass("Screen is ok.");
        } else {
            testFail("Screen is no ok.");
        }
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "ScreenTest";
    }

    @Override
    public String getCode() {
        return null;
    }
}
