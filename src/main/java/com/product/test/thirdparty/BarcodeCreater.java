/*
 * Builds a CODE 128 bitmap with ZXing, turned into pixels by ZxingUtil.toBitmap. When displayText
 * is set, it copies the bar code onto a taller white bitmap and writes the contents, centred, in
 * the added strip below.
 */
package com.product.test.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

public class BarcodeCreater {

    /** A CODE 128 bar code of the contents, with the contents written under it when asked. */
    public static Bitmap creatBarcode(Context context, String contents, int width, int height, boolean displayText) throws WriterException {
        Bitmap barcode = ZxingUtil.toBitmap(new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height));
        // The size comes from the encoded bitmap, so the canvas below matches what was actually
        // drawn.
        int w = barcode.getWidth();
        int h = barcode.getHeight();
        if (!displayText) {
            return barcode;
        }
        // 14 scaled pixels turned into real pixels; at a scaledDensity of 2 this is 28 px.
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Adds 1.5 text sizes of height, for example 42 px for a 28 px text size.
        Bitmap bitmap = Bitmap.createBitmap(w, h + (int) (textSize * 1.5f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(barcode, 0, 0, null);
        // The text baseline sits one text size below the bar code, which leaves half a text size
        // of the added strip for descenders.
        canvas.drawText(contents, w / 2f, h + textSize, paint);
        return bitmap;
    }
}
