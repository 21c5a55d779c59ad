/*
 * Puts a full-screen translucent overlay window over everything while the service runs, and uses
 * it as a pen line-drawing test. onCreate works out the screen width and height from two system
 * properties and the current orientation, then enableDrawView adds a DrawView built from those
 * sizes; onDestroy removes it through disableDrawView. DrawView paints a diagonal guide line and a
 * row of Circle targets onto an offscreen bitmap. It removes each target the pen touches and
 * broadcasts "draw_line_finish" once none remain. DrawViewInputEventReceiver can feed pointer
 * events from an input channel into the same addTouchEvent path the view uses for its own touches.
 */
package com.product.test.testcase;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;
import android.view.InputChannel;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;

public class DrawLineService extends Service {

    WindowManager wm;
    DrawView mDrawView;

    /**
     * Optional channel and receiver pair; when present, disableDrawView disposes the receiver,
     * then the channel, and only then removes the view.
     */
    InputChannel mDrawViewInputChannel;
    DrawViewInputEventReceiver mDrawViewInputEventReceiver;

    private static final int HEIGHT_CIRCLE_NUMBER = 18;
    private static final int WIDTH_CIRCLE_NUMBER = 29;
    /**
     * Logical screen size used for the guide line and circle layout: the longer side becomes the
     * width in landscape and the height in portrait, and both stay zero for any other orientation
     * value.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private static final int SCREEN_WIDTH  = 1920;
    private static final int SCREEN_HEIGHT = 1200;
    private static final String DISPLAY_X_RESOLUTION = "persist.sys.NV_DISPXRES";
    private static final String DISPLAY_Y_RESOLUTION = "persist.sys.NV_DISPYRES";
    private String mTestInfo;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface; the call only records the intent's
        // "info" extra.
        mTestInfo = intent.getStringExtra("info");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int orientation = getResources().getConfiguration().orientation;
        // Example: with neither property set, w=1920 and h=1200, so landscape gives 1920x1200 and
        // portrait gives 1200x1920.
        int w = SystemProperties.getInt(DISPLAY_X_RESOLUTION, SCREEN_WIDTH);
        int h = SystemProperties.getInt(DISPLAY_Y_RESOLUTION, SCREEN_HEIGHT);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScreenWidth = Math.max(w, h);
            mScreenHeight = Math.min(w, h);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenWidth = Math.min(w, h);
            mScreenHeight = Math.max(w, h);
        }
        Log.i("DrawLineService", "mScreenWidth = " + mScreenWidth + " mScreenHeight = " + mScreenHeight);
        // The sizes must be set before this call, because the DrawView constructor lays out its
        // circles from them.
        enableDrawView();
    }

    private void enableDrawView() {
        // The null check keeps a repeated call from adding a second overlay.
        if (mDrawView == null) {
              mDrawView = new DrawView(getBaseContext());
              LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
              // A system-error window type places the overlay above ordinary application windows,
              // and MATCH_PARENT with TRANSLUCENT makes it cover the whole screen while untouched
              // areas show through.
              lp.type = LayoutParams.TYPE_SYSTEM_ERROR;
              lp.flags = 1288;
              lp.format =PixelFormat.TRANSLUCENT;
              lp.setTitle("PenDrawLine");
              wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
              wm.addView(mDrawView, lp);
          }
    }

    /**
     * Each reference is nulled after release, so a second call does nothing.
     */
    private void disableDrawView() {
        if (mDrawViewInputEventReceiver != null) {
            mDrawViewInputEventReceiver.dispose();
            mDrawViewInputEventReceiver = null;
        }

        if (mDrawViewInputChannel != null) {
            mDrawViewInputChannel.dispose();
            mDrawViewInputChannel = null;
        }

        if (mDrawView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mDrawView);
            mDrawView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception thrown while tearing down the overlay is printed instead of escaping
        // onDestroy.
        try {
            disableDrawView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class DrawView extends View {

        /**
         * Offscreen bitmap, drawn through the canvas field. The touch handlers paint committed
         * strokes and hit circles into it, and onDraw copies it to the screen each frame.
         */
        private Bitmap bitmap;

        private Canvas canvas;

        private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);

        private Path path = new Path();

        private Paint paintPath = new Paint();

        /**
         * Red while the constructor draws the untouched circles, then switched to green, so
         * circles redrawn when hit show in green.
         */
        private Paint paintRect = new Paint();

        private ArrayList<RectF> rectfs;

        /**
         * Remaining target circles; entries are removed as the pen touches them, and the test
         * finishes when the list is empty.
         */
        private ArrayList<Circle> mCircles;

        private static final float TOUCH_TOLERANCE = 4;

        /**
         * Last pen position: the control point of the next curve segment, and the end point on
         * release.
         */
        private float mX, mY;

        Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @SuppressLint("NewApi")
        public DrawView(Context context) {
            super(context);
            infoPaint.setARGB(255, 0, 0, 0);
            infoPaint.setTextSize(16 * getResources().getDisplayMetrics().density);

            // 构造视图(DrawView)
            Point size = new Point(mScreenWidth,mScreenHeight);
            Display display =((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getSize(size);
            display.getRealSize(size);
            bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
            canvas = new Canvas(bitmap);
            // 画笔成员变量
            paintPath.setAntiAlias(true);
            paintPath.setDither(true);
            paintPath.setColor(Color.BLUE);
            paintPath.setStyle(Paint.Style.STROKE);
            paintPath.setStrokeJoin(Paint.Join.ROUND);
            paintPath.setStrokeCap(Paint.Cap.ROUND);
            paintPath.setStrokeWidth(2);

            paintRect.setColor(Color.RED);
            paintRect.setStyle(Paint.Style.STROKE);
            paintRect.setStrokeWidth(5);

            mCircles = new ArrayList<Circle>();
            // k is the slope of the diagonal from bottom-left to top-right, and initial is the
            // radius, chosen so that 29 circles of diameter 2*initial span the width exactly.
            float k = (float) mScreenHeight/mScreenWidth;
            float initial = mScreenWidth/(float)(WIDTH_CIRCLE_NUMBER*2);
            Log.e("View","mScreenWidth = "+ mScreenWidth +"  mScreenHeight = "
                    + mScreenHeight + "  slope = "+k + "  radius="+initial);
            // Circle i is centred at x=(2i+1)r, y=H-(2i+1)r*k, so all centres sit on the diagonal
            // and neighbours touch horizontally. Example at 1920x1200: r=1920/58≈33.1 and k=0.625,
            // so the first centre is ≈(33.1, 1179.3) and the last (i=28) is ≈(1886.9, 20.7).
            for (int i = 0; i < WIDTH_CIRCLE_NUMBER; i++) {
                mCircles.add(new Circle((i*2+1)*initial, mScreenHeight-(i*2+1)*initial*k,initial));
            }
            for (Circle circle : mCircles) {
                canvas.drawCircle(circle.mCenterX, circle.mCenterY, circle.mRadius, paintRect);
            }
            // Guide line through every circle centre, from the bottom-left corner to the top-right
            // corner.
            canvas.drawLine(0, mScreenHeight, mScreenWidth, 0, paintPath);
            paintRect.setColor(Color.GREEN);
        }

        protected void onDraw(Canvas canvas) {
            // 画布, 画笔
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.drawPath(path, paintPath);
            canvas.drawText("remain : " + mCircles.size(), 400, 300, infoPaint);
            // Once every circle has been hit, this broadcast is sent again on each later redraw.
            if (mCircles.isEmpty()) {
                Intent intent = new Intent("draw_line_finish");
                intent.putExtra("result", true);
                sendBroadcast(intent);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            addTouchEvent(event);
            // Returning true for every event, including those addTouchEvent ignores, keeps the
            // rest of each gesture coming to this view.
            return true;
        }

        private void touch_start(float x, float y) {
            path.reset();
            path.moveTo(x, y);
            mX = x;
            mY = y;
            // Only the first circle containing the point is removed. Breaking right after the
            // removal stops the for-each loop from continuing over the modified list, which would
            // throw ConcurrentModificationException.
            for (Circle c : mCircles) {
                if (c.contains(x, y)) {
                    canvas.drawCircle(c.mCenterX, c.mCenterY, c.mRadius, paintRect);
                    mCircles.remove(c);
                    break;
                }
            }
        }

        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // 二次函数的贝塞尔曲线
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;

            for (Circle c : mCircles) {
                if (c.contains(x, y)) {
                    canvas.drawCircle(c.mCenterX, c.mCenterY, c.mRadius, paintRect);
                    mCircles.remove(c);
                    break;
                }
            }
        }

        private void touch_up() {
            path.lineTo(mX, mY);
            // Commits the stroke to the bitmap so it persists, then clears the live path.
            canvas.drawPath(path, paintPath);
            path.reset();
        }

        public void addTouchEvent(MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            String touchname = motionEvent.getDevice().getName();
            // Only events from the device named "wacom-i2c" are acted on; events from other
            // devices are ignored.
            if ("wacom-i2c".equals(touchname)){
                switch (motionEvent.getAction()) {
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
            }
          }

    }

    class Circle {

        private float mCenterX;
        private float mCenterY;
        private float mRadius;

        public Circle(float cx, float cy, float radius) {
            this.mCenterX = cx;
            this.mCenterY = cy;
            this.mRadius = radius;
        }

        public boolean contains(float x, float y) {
            double length = Math.sqrt(Math.pow(mCenterX - x, 2)
                    + Math.pow(mCenterY - y, 2));
            // A distance exactly equal to the radius counts as inside, so a touch on the border
            // removes the circle.
            return length <= mRadius;
        }

        public String toString() {
            return "circle center (x,y) = ( " + mCenterX + "," + mCenterY
                    + " ), radius = " + mRadius;
        }
    }

    /**
     * Forwards pointer-class motion events from an InputChannel to a DrawView on the given
     * looper's thread.
     */
    private static final class DrawViewInputEventReceiver extends InputEventReceiver {
        private final DrawView mView;

        public DrawViewInputEventReceiver(InputChannel inputChannel, Looper looper, DrawView view) {
            super(inputChannel, looper);
            mView = view;
        }

        @Override
        public void onInputEvent(InputEvent event) {
            Log.e("@@@@@@@@@@@","onInputEvent");
            boolean handled = false;
            // finishInputEvent runs in finally, so every event is acknowledged even if
            // addTouchEvent throws; handled is true only for events passed to the view.
            try {
                if (event instanceof MotionEvent
                        && (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    final MotionEvent motionEvent = (MotionEvent)event;
                    mView.addTouchEvent(motionEvent);
                    handled = true;
                }
            } finally {
                finishInputEvent(event, handled);
            }
        }

        /**
         * Growable char buffer with appends for strings, zero-padded ints and fixed-precision
         * floats; toString copies out the first mLength chars.
         */
        private static final class FasterStringBuilder {
            private char[] mChars;
            private int mLength;

            public FasterStringBuilder() {
                mChars = new char[64];
            }

            public FasterStringBuilder clear() {
                mLength = 0;
                return this;
            }

            public FasterStringBuilder append(String value) {
                final int valueLength = value.length();
                final int index = reserve(valueLength);
                value.getChars(0, valueLength, mChars, index);
                mLength += valueLength;
                return this;
            }

            public FasterStringBuilder append(int value) {
                return append(value, 0);
            }

            public FasterStringBuilder append(int value, int zeroPaddingWidth) {
                final boolean negative = value < 0;
                if (negative) {
                    value = - value;
                    // Negating Integer.MIN_VALUE overflows back to a negative number, so that one
                    // value is written from its literal text.
                    if (value < 0) {
                        append("-2147483648");
                        return this;
                    }
                }

                // Eleven chars cover a sign plus the ten digits of the largest int.
                int index = reserve(11);
                final char[] chars = mChars;

                if (value == 0) {
                    chars[index++] = '0';
                    mLength += 1;
                    return this;
                }

                if (negative) {
                    chars[index++] = '-';
                }

                // Shrinks the divisor to the highest power of ten not above value, writing a zero
                // for each dropped place narrower than zeroPaddingWidth. Example: for 42 with
                // width 4, the drops to 100 (width 3) and 10 (width 2) write two zeros, and the
                // digit loop then gives "0042".
                int divisor = 1000000000;
                int numberWidth = 10;
                while (value < divisor) {
                    divisor /= 10;
                    numberWidth -= 1;
                    if (numberWidth < zeroPaddingWidth) {
                        chars[index++] = '0';
                    }
                }

                do {
                    int digit = value / divisor;
                    value -= digit * divisor;
                    divisor /= 10;
                    chars[index++] = (char) (digit + '0');
                } while (divisor != 0);

                // index is an absolute position in mChars, so it becomes the new length directly.
                mLength = index;
                return this;
            }

            /**
             * Example: 2.5 with precision 1 gives scale 10 and rounds to 2.5. It writes the
             * integer part "2", then ".", then the fraction 0.5*10=5 padded to one digit, giving
             * "2.5".
             */
            public FasterStringBuilder append(float value, int precision) {
                int scale = 1;
                for (int i = 0; i < precision; i++) {
                    scale *= 10;
                }
                value = (float) (Math.rint(value * scale) / scale);

                append((int) value);

                if (precision != 0) {
                    append(".");
                    // The integer part already carries the sign, so the fraction comes from the
                    // absolute value and is padded to precision digits to keep its leading zeros.
                    value = Math.abs(value);
                    value -= Math.floor(value);
                    append((int) (value * scale), precision);
                }

                return this;
            }

            @Override
            public String toString() {
                return new String(mChars, 0, mLength);
            }

            /**
             * Returns the current length as the write index. When length more chars would not fit,
             * the buffer is replaced by one of twice the old capacity, with the existing chars
             * copied over.
             */
            private int reserve(int length) {
                final int oldLength = mLength;
                final int newLength = mLength + length;
                final char[] oldChars = mChars;
                final int oldCapacity = oldChars.length;
                if (newLength > oldCapacity) {
                    final int newCapacity = oldCapacity * 2;
                    final char[] newChars = new char[newCapacity];
                    System.arraycopy(oldChars, 0, newChars, 0, oldLength);
                    mChars = newChars;
                }
                return oldLength;
            }
        }
    }
}
