/*
 * Holds the geometry of one chart bar and draws it as a rectangle with centred text above.
 */
package com.product.test.testcase;

import android.graphics.Canvas;
import android.graphics.Paint;

/** One bar of the satellite SNR chart: centred on x, standing on baseline y, its text above. */
public class Char {
    private float width;
    private float height;
    private float x;
    private float y;
    private String text;

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void drawSelf(Canvas canvas, Paint paint) {
        // The bar spans x ± width/2 and rises from y to y - height. For example, x = 50 and width
        // = 10 gives left 45 and right 55.
        canvas.drawRect(x - width / 2, y - height, x + width / 2, y, paint);
        if (text != null) {
            // The text is centred on x using its measured width, with its baseline 4 pixels above
            // the bar's top.
            canvas.drawText(text, x - paint.measureText(text) / 2, y - height - 4, paint);
        }
    }
}
