/*
 * Draws a level needle for a MediaRecorder over a background drawable. setRecorder stores the
 * recorder and triggers a draw. Each onDraw reads the peak amplitude, turns it into an angle and
 * smooths the fall. It schedules the next draw while a recorder is set, so the animation stops
 * once the recorder is cleared or fails.
 */
package com.product.test.testcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

import com.product.test.R;

/** A needle that shows the recorder's input level, redrawn while a recorder is set. */
public class VUMeter extends View {
    private static final float PIVOT_RADIUS = 3.5f;
    /**
     * The needle sweeps from pi/8 at silence to 7pi/8 at full scale.
     */
    private static final float MIN_ANGLE = (float) Math.PI / 8;
    private static final float MAX_ANGLE = (float) Math.PI * 7 / 8;
    /**
     * The delay in milliseconds between redraws.
     */
    private static final long ANIMATION_INTERVAL = 70;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCurrentAngle;
    private MediaRecorder mRecorder;

    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.vumeter);
        mPaint.setColor(Color.WHITE);
    }

    public void setRecorder(MediaRecorder recorder) {
        mRecorder = recorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float angle = MIN_ANGLE;
        if (mRecorder != null) {
            try {
                // Peak amplitude is scaled over 32768. For example, 16384 gives pi/8 +
                // (3pi/4)(0.5) = pi/2, with the needle pointing straight up.
                angle += (MAX_ANGLE - MIN_ANGLE) * mRecorder.getMaxAmplitude() / 32768;
            } catch (IllegalStateException e) {
                // the recorder was stopped or released: the needle falls back
                mRecorder = null;
            }
        }
        // rises at once, falls slowly
        mCurrentAngle = angle > mCurrentAngle ? angle : Math.max(angle, mCurrentAngle - 0.18f);
        // The angle is clamped so the needle never passes full scale.
        mCurrentAngle = Math.min(MAX_ANGLE, mCurrentAngle);

        float w = getWidth();
        float h = getHeight();
        float pivotX = w / 2;
        // The pivot sits PIVOT_RADIUS plus 10 pixels above the bottom edge and is centered
        // horizontally.
        float pivotY = h - PIVOT_RADIUS - 10;
        float l = h * 4 / 5;
        float sin = (float) Math.sin(mCurrentAngle);
        float cos = (float) Math.cos(mCurrentAngle);
        mPaint.setStrokeWidth(3);
        // The tip is at minus cos, so small angles point left and larger ones sweep to the right.
        canvas.drawLine(pivotX - l * cos, pivotY - l * sin, pivotX, pivotY, mPaint);
        canvas.drawCircle(pivotX, pivotY, PIVOT_RADIUS, mPaint);
        if (mRecorder != null) {
            // The next frame is scheduled only while a recorder is set, so clearing it or an
            // IllegalStateException ends the loop.
            postInvalidateDelayed(ANIMATION_INTERVAL);
        }
    }
}
