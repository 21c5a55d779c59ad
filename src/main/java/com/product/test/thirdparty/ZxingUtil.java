/*
 * Turns text into CODE 128 or QR bitmaps. Both public encoders go through encode, which wraps
 * ZXing's MultiFormatWriter, and toBitmap maps each BitMatrix cell to one pixel.
 */
package com.product.test.thirdparty;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/** Bar codes and QR codes as bitmaps; empty or unencodable content gives null. */
public class ZxingUtil {

    public static Bitmap getBarCode(String content, int width, int height) {
        return encode(content, BarcodeFormat.CODE_128, width, height);
    }

    /**
     * Width and height are both size, so the code is square.
     */
    public static Bitmap getRQCode(String content, int size) {
        return encode(content, BarcodeFormat.QR_CODE, size, size);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        try {
            return toBitmap(new MultiFormatWriter().encode(content, format, width, height));
        } catch (Exception e) {
            return null;
        }
    }

    /** Black modules on white. */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row, the layout createBitmap reads: with w = 3, cell (x
                // 1, y 2) is index 7.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
