/*
 * Draws satellite signal strength as a bar chart: blue axes with arrowheads, a vertical scale
 * labeled 0 to 100 in steps of 25, and one bar per satellite at its PRN tick. A bar is green when
 * its SNR exceeds the threshold and red otherwise. setData stores the list and invalidates the
 * view, so onDraw redraws everything from the current list and threshold. Each bar is drawn by a
 * Char object given its position, size and label.
 */
package com.product.test.testcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class GpsSatelliteCharView extends View {

    /**
     * Label step for the vertical ticks. With five ticks the labels are 0, 25, 50, 75 and 100.
     */
    private static final int Y_AXIS_SCALE = 25;
    private static final int Y_AXIS_SCALE_NUMBER = 5;

    private static final int PADDING_RIGHT = 30;
    private static final int PADDING_LEFT = 40;
    private static final int PADDING_TOP = 10;
    private static final int PADDING_BOTTOM = 50;

    /**
     * Widest slot given to one satellite. Slots shrink below this when many satellites must fit.
     */
    private static final int CHAR_VIEW_WIDTH = 80;

    /**
     * Compared with a strict greater-than, so an SNR equal to the threshold draws red.
     */
    private int mThreshold;
    List<GpsSatellite> mSatellites;

    public GpsSatelliteCharView(Context context) {
        super(context);
    }


    public GpsSatelliteCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpsSatelliteCharView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setThreshold(int threshold) {
        this.mThreshold = threshold;
    }

    /**
     * The list is kept by reference and read again on every draw, which invalidate schedules.
     */
    public void setData(List<GpsSatellite> list) {
        mSatellites = list;
        invalidate();
    }

    public void drawAxis(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();;
        // With no data, count falls back to 1 so the slot division below never divides by zero.
        int count = mSatellites != null ? mSatellites.size() : 1;

        Paint paint = new Paint();
        int color = Color.BLUE;
        paint.setColor(color);
        paint.setStrokeWidth(2);

        // draw vertical axis line
        canvas.drawLine(PADDING_LEFT, PADDING_TOP, PADDING_LEFT, height, paint);
        // draw vertical axis arrow line
        canvas.drawLine(PADDING_LEFT, PADDING_TOP, PADDING_LEFT - 7, PADDING_TOP + 7, paint);
        canvas.drawLine(PADDING_LEFT, PADDING_TOP, PADDING_LEFT + 7, PADDING_TOP + 7, paint);
        // draw horizontal axis line
        canvas.drawLine(0, height - PADDING_BOTTOM, width - PADDING_RIGHT, height - PADDING_BOTTOM, paint);
        // draw horizontal axis arrow line
        canvas.drawLine(width - PADDING_RIGHT, height - PADDING_BOTTOM,
                width - PADDING_RIGHT - 7, height - PADDING_BOTTOM - 7, paint);
        canvas.drawLine(width - PADDING_RIGHT, height - PADDING_BOTTOM,
                width - PADDING_RIGHT - 7, height - PADDING_BOTTOM + 7, paint);


        // spacing of the bars along the horizontal axis
        float singleAxisXLength = CHAR_VIEW_WIDTH;
        // Example: a 400-pixel-wide view with 4 satellites gives (400 - 40) / 4 = 90, capped at
        // 80. With 10 satellites the slot is 36.
        float tmpX = (width - PADDING_LEFT) / count;
        if (tmpX < CHAR_VIEW_WIDTH) {
            singleAxisXLength = tmpX;
        }

        float curHeight = height - PADDING_BOTTOM;
        for (int i = 0; i < Y_AXIS_SCALE_NUMBER; i++) {
            // draw vertical axis scale text
            canvas.drawText(i * Y_AXIS_SCALE+"", PADDING_LEFT - 20, curHeight, paint);
            // draw vertical axis scale line
            canvas.drawLine(PADDING_LEFT - 2, curHeight, PADDING_LEFT + 2,
                    curHeight, paint);
            // Ticks climb from the horizontal axis in equal steps. For a 550-pixel-high view the
            // step is 100, so ticks sit at y = 500, 400, 300, 200 and 100.
            curHeight -= (height - PADDING_BOTTOM) / Y_AXIS_SCALE_NUMBER;
        }

        // draw axis name
        canvas.drawText("Snr", PADDING_LEFT - 20, PADDING_TOP, paint);
        canvas.drawText("Pnr", width - PADDING_RIGHT - 20, height - PADDING_BOTTOM + 20, paint);

        if (mSatellites != null) {
            // Pixel height that an SNR of 100 fills. For a 550-pixel-high view it is 490 * 4 / 5 =
            // 392, so an SNR of 50 gives a 196-pixel bar.
            float unitHeight = (height - PADDING_BOTTOM - PADDING_TOP) * (Y_AXIS_SCALE_NUMBER - 1)
                    / Y_AXIS_SCALE_NUMBER;
            for (int i = 0; i < count; i++) {
                GpsSatellite satellite = mSatellites.get(i);
                float snr = satellite.getSnr();
                // draw horizontal axis scale text
                canvas.drawText(satellite.getPrn() + "", (i + 1) * singleAxisXLength - 5,
                        height - PADDING_BOTTOM + 20, paint);
                // draw horizontal axis scale line
                canvas.drawLine(singleAxisXLength * (i + 1), height - PADDING_BOTTOM - 2,
                        singleAxisXLength * (i + 1), height - PADDING_BOTTOM + 2, paint);
                Char chart = new Char();
                // Half the slot width, so neighbouring bars keep a gap.
                chart.setWidth(singleAxisXLength / 2);
                chart.setHeight(snr * unitHeight / 100);
                // Same x as the tick of satellite i, so each bar lines up with its PRN label.
                chart.setX(singleAxisXLength * i + singleAxisXLength);
                chart.setY(height - PADDING_BOTTOM);
                chart.setText(satellite.getSnr() + "");
                Paint charPaint = new Paint();
                charPaint.setColor(snr > mThreshold ? Color.GREEN : Color.RED);
                charPaint.setStrokeWidth(2);
                chart.drawSelf(canvas, charPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);
    }


}
