/*
 * Full-screen touch coverage test: the user must tap or drag through seventeen square targets laid
 * out in 1280x730 coordinates, and the test passes once every target has been hit. DrawView keeps
 * an offscreen bitmap that holds the grid, the targets and the finished strokes. Touch events
 * extend a live Path and remove hit targets from rectfs. Each redraw copies the bitmap and draws
 * the live path on top. When the launching intent carries test_enable, the touch-state node is
 * also checked before the view is built.
 */
package com.product.test.testcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.product.test.R;
import com.product.test.Utils;

import java.io.File;
import java.util.ArrayList;

public class TouchTest extends ProductTest {
    private static final String EXTRA_TEST_ENABLE = "test_enable";
    private boolean isTestEnable = false;
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        
        // Only the presence of the extra matters; its value is ignored.
        isTestEnable = getIntent().hasExtra(EXTRA_TEST_ENABLE);
        if (isTestEnable) {//此处添加TouchEnable功能
            touchEnable();
        }

        drawView = new DrawView(this);
        setContentView(drawView);
        drawView.requestFocus();
    }
    
    /**
     * Reads a single fixed node with no fallback; only the exact string "1" passes, and a read
     * error leaves state null so it fails too.
     */
    private void touchEnable(){
        File touch_enable = new File("/sys/devices/platform/tegra11-i2c.1/i2c-1/1-0001/touch_test");
        String state = null;
        try {
            state = Utils.readFromFile(touch_enable);
        } catch (Exception e) {
            e.printStackTrace();
            testFail(e.getMessage());
        }
        if("1".equals(state)){
            testPass("get the touch status is " + state);
        }else{
            testFail("get the touch status is " + state);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Showing the view again on resume lets onDraw run its completion check; onPause hides it
        // again.
        drawView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        drawView.setVisibility(View.GONE);
    }

    @Override
    public int getTimeout() {
        return 20;
    }
    
    @Override
    public String getName() {
        return "TouchTest";
    }
    
    @Override
    public String getCode() {
        return null;
    }

    DrawView drawView;

    class DrawView extends View {

        public DrawView(Context context) {
            super(context);

            // The 500x500 starting values are overwritten by getSize, so the bitmap matches the
            // current display size.
            Point mPoint = new Point(500, 500);
            
            Display mDisplay = getWindowManager().getDefaultDisplay();
            mDisplay.getSize(mPoint);

            bitmap = Bitmap.createBitmap(mPoint.x, mPoint.y, Bitmap.Config.ARGB_8888);  
            Bitmap bitmapS = Bitmap.createScaledBitmap(bitmap, mPoint.x, mPoint.y, true);    
            bitmap = bitmapS;

            paintPath.setAntiAlias(true);
            paintPath.setDither(true);
            paintPath.setColor(Color.BLUE);
            paintPath.setStyle(Style.STROKE);
            paintPath.setStrokeJoin(Join.ROUND);
            paintPath.setStrokeCap(Cap.ROUND);
            paintPath.setStrokeWidth(2); 

            paintRect.setColor(Color.RED);
            paintRect.setStyle(Style.STROKE);
            paintRect.setStrokeWidth(5);

            // Targets are 70-pixel squares; the first four sit in the corners, and the rest come
            // from newRectF around a centre point.
            rectfs = new ArrayList<RectF>();
            rectfs.add(new RectF( 0,                    0,                  70,                 70));
            rectfs.add(new RectF( 1210,                 0,                  1280,               70));
            rectfs.add(new RectF( 0,                    660,                70,                 730));
            rectfs.add(new RectF( 1210,                 660,                1280,               730));

            rectfs.add(newRectF(35,                     365));
            rectfs.add(newRectF(640,                    365));
            rectfs.add(newRectF(1245,                   365));

            rectfs.add(newRectF(640,                    35));
            rectfs.add(newRectF(640,                    695));

            rectfs.add(newRectF(320,                    35));
            rectfs.add(newRectF(320,                    190));
            rectfs.add(newRectF(320,                    540));
            rectfs.add(newRectF(320,                    695));

            rectfs.add(newRectF(960,                    35));
            rectfs.add(newRectF(960,                    190));
            rectfs.add(newRectF(960,                    540));
            rectfs.add(newRectF(960,                    695));

            canvas = new Canvas(bitmap);

            for (RectF rect : rectfs) {
                canvas.drawRect(rect, paintRect);
            }
            
            Paint msgPaint = new Paint();
            msgPaint.setTextSize(20.0f);
            msgPaint.setColor(Color.RED);
            msgPaint.setStyle(Style.STROKE);
            String msg = getString(R.string.tp_message);
            canvas.drawText(msg, 240, 85, msgPaint);

            Paint paint = new Paint();
            paint.setTextSize(20.0f);
            paint.setStrokeWidth(2);
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.WHITE);
            
            // White frame and guide lines: the 70-pixel margin bands along each edge and the
            // diagonal bands between opposite corners, all in the same fixed 1280x730 coordinates
            // as the targets.
            canvas.drawRect(new RectF(0, 0, 1280, 730), paint);

            canvas.drawLine(0,      70,     1280,       70,     paint);
            canvas.drawLine(0,      660,    1280,   660,    paint);

            canvas.drawLine(70,    0,    70,     730,    paint);
            canvas.drawLine(1210,   0,      1210,   730,    paint);
           
            canvas.drawLine(70,    0,       1280,   660,    paint);
            canvas.drawLine(0,      70,     1210,   730,    paint);

            canvas.drawLine(0,      660,    1210,   0,  paint);
            canvas.drawLine(70,    730,    1280,  70, paint);

            // Touched targets are redrawn in green
            paintRect.setColor(Color.GREEN);
   
        }

        /**
         * Builds a 70x70 square centred on (cx, cy); for example (35, 365) gives left 0, top 330,
         * right 70, bottom 400, flush with the left edge.
         */
        private RectF newRectF(float cx, float cy) {
            return new RectF(cx - 35, cy - 35, cx + 35, cy + 35);
        }
        
        
        /**
         * Offscreen bitmap that keeps everything drawn so far; canvas draws into it, so marks
         * survive across redraws.
         */
        private Bitmap bitmap;

        private Canvas canvas;

        /**
         * Stroke currently being drawn; it is reset on each touch down and after it is committed
         * on touch up.
         */
        private Path path = new Path();

        private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

        private Paint paintPath = new Paint();

        private Paint paintRect = new Paint();

        /**
         * Targets still to be hit; entries are removed as they are touched, and an empty list
         * means the test is complete.
         */
        private ArrayList<RectF> rectfs;

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

            canvas.drawPath(path, paintPath);
            // Hiding the view makes isShown false, so a redraw after the pass doesn't report it a
            // second time while hidden.
            if(rectfs.isEmpty() && drawView.isShown()){
                testPass("");
                drawView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }

            return true;
        }

        /**
         * Minimum movement in pixels along either axis before a move event is added to the stroke.
         */
        private static final float TOUCH_TOLERANCE = 4;

        private float mX, mY;

        private void touch_start(float x, float y) {
            path.reset();
            path.moveTo(x, y);
            mX = x;
            mY = y;
            
            // Marks and removes at most one target per call; the break right after remove is
            // required because continuing a for-each over an ArrayList after removing from it
            // throws ConcurrentModificationException.
            for (RectF rectf : rectfs) {
                if (rectf.contains(x, y)) {
                    canvas.drawRect(rectf, paintRect);
                    rectfs.remove(rectf);
                    break;
                }
            }
        }

        /**
         * Smooths the stroke by curving through the previous point to the midpoint; e.g. from
         * (100, 100) a move to (103, 102) is ignored, while (104, 102) adds a curve ending at
         * (102, 101) and becomes the new previous point.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;

                // Hit testing uses only moves that pass the tolerance, so a target crossed between
                // two samples of a fast drag is not counted.
                for (RectF rectf : rectfs) {
                    if (rectf.contains(x, y)) {
                        canvas.drawRect(rectf, paintRect);
                        rectfs.remove(rectf);
                        break;
                    }
                }
            }
        }

        /**
         * Ends the stroke at the last accepted point, burns it into the bitmap and clears the live
         * path so onDraw won't draw it twice; no hit test happens on touch up.
         */
        private void touch_up() {
            path.lineTo(mX, mY);
            canvas.drawPath(path, paintPath);
            path.reset();
        }
    }
}
