/*
 * Gathers unrelated static helpers. These cover UTF-8 file writing and reading built on a shared
 * copy loop and a close that tolerates null, shell execution, blank checks, a system property
 * read, QR and text bitmaps and their joining, and file type and size formatting. They also hold a
 * range test, a running-service lookup and a character shift. The write, save and shell helpers
 * log and swallow their errors, while readFromFile and copyAssetFileToPath throw IOException to
 * the caller.
 */
package com.product.test;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemProperties;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.product.test.thirdparty.ZxingUtil;

import org.apache.commons.lang.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/** Static helpers shared by the host screen and the test activities. */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final String[] VIDEO_EXTENSIONS = {
        "mp4", "3gp", "mkv", "avi", "ts", "webm", "mov", "flv", "wmv", "mpg", "mpeg", "rmvb", "m4v"
    };

    /** Overwrites the file (a result file or a sysfs node) with the text. */
    public static void writeToFile(File file, String text) {
        writeToFile(text, false, file);
    }

    public static void writeToFile(String path, String text) {
        writeToFile(text, false, new File(path));
    }

    /** Writes or appends the text, creating the parent folders first. */
    public static void writeToFile(String text, boolean append, File file) {
        File parent = file.getParentFile();
        // If the folders cannot be made, opening the stream below throws, and that IOException is
        // logged.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            // Always encodes as UTF-8, matching the decoding in readFromFile whatever the platform
            // default is.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " error: " + e.getMessage());
        } finally {
            // Runs even when the open failed, since close skips a null stream.
            close(out);
        }
    }

    /** The whole content, trimmed. */
    public static String readFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            // The content is buffered whole before decoding, so multi-byte characters are never
            // split across reads. Trimming means a value written with a trailing newline reads
            // back without it.
            return new String(bytes.toByteArray(), "UTF-8").trim();
        } finally {
            close(in);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // Copies up to 8 KB per read until read returns -1 at the end of the stream.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // A failure to close is only printed, so it never replaces the result or the
                // exception of the caller's try block.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readFromFile(String path) throws IOException {
        return readFromFile(new File(path));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt is swallowed, so the call just returns early, and the thread's
            // interrupted status stays cleared.
            e.printStackTrace();
        }
    }

    /** Runs a shell command or script and waits for it. */
    public static void executeComand(String command) {
        try {
            // Runs through sh -c, so pipes and redirections in the string work. waitFor blocks the
            // calling thread until the shell exits.
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "execute " + command + " error: " + e.getMessage());
        }
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    /** The image's sum date, shown after the version; blank when the image has none. */
    public static String getSumdata() {
        // The empty default makes isBlank true when the property is unset.
        return SystemProperties.get("ro.sum.date", "");
    }

    public static Bitmap createQRCode(String text, int width, int height) throws WriterException {
        // Encodes the text as a width-by-height QR matrix and hands it to ZxingUtil.toBitmap. A
        // WriterException reaches the caller.
        return ZxingUtil.toBitmap(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height));
    }

    /** Draws the lines one under another with the given text size and margin. */
    public static Bitmap textToBitmap(List<String> lines, int textSize, int margin, int width, int textColor, int bgColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // Each line takes 1.5 times the text size with integer division, so size 20 gives 30
        // pixels and size 21 gives 31.
        int lineHeight = textSize + textSize / 2;
        // The height is two margins plus one line per entry, with at least one line so an empty
        // list still makes a valid bitmap. Three lines at size 20 with margin 10 give 20 + 90 =
        // 110 pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, margin * 2 + lineHeight * Math.max(lines.size(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), margin, margin + lineHeight * i + textSize, paint);
        }
        return bitmap;
    }

    /** Puts the bottom bitmap under the top one. */
    public static Bitmap joinBitmap(Bitmap top, Bitmap bottom) {
        // The width is the wider of the two and the height is their sum. The white fill shows
        // beside the narrower bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()), top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return bitmap;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality of 100. compress returns false
            // when encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + file + " error: " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean isVideoFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Requires an existing regular file whose name has a dot. "clip.MP4" matches because the
        // extension is lowercased, while a file named just "mp4" does not.
        if (!file.isFile() || dot < 0) {
            return false;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Copies an asset to the target path; a null asset name copies nothing. */
    public static void copyAssetFileToPath(Context context, String asset, String targetPath) throws IOException {
        if (asset == null) {
            return;
        }
        // The asset opens before the try, so a missing asset throws with nothing to close. Once it
        // is open, the finally closes both streams even when the target cannot be opened.
        InputStream in = context.getAssets().open(asset);
        OutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            copy(in, out);
        } finally {
            close(in);
            close(out);
        }
    }

    /** For example, 1536 gives "1.50 KB". */
    public static String FormatFileSize(long size) {
        String[] units = { "B", "KB", "MB", "GB", "TB", "PB" };
        double value = size;
        int i = 0;
        // Divides by 1024 until the value drops under 1024 or the last unit is reached. 5242880
        // takes two steps and gives "5.00 MB", and a negative size never enters the loop and stays
        // in B.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // DecimalFormat uses the default locale's symbols, so the separator may be a comma.
        return new DecimalFormat("0.00").format(value) + " " + units[i];
    }

    public static boolean whetherIn(double value, double min, double max) {
        // Both ends are inclusive: 5 lies within 5 to 10.
        return value >= min && value <= max;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match needs the full class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Shifts every character by the given amount, e.g. "AB" by 3 gives "DE". */
    public static String encryptionShift(String text, int shift) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // The char cast wraps modulo 65536, so a negative shift undoes a positive one: "DE"
            // shifted by -3 gives "AB".
            sb.append((char) (c + shift));
        }
        return sb.toString();
    }
}
