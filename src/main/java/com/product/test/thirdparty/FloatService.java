/*
 * Shows a small always-on-top text overlay with CPU, board and battery temperatures, and stores
 * each sample as a row through KHTestProvider. onCreate adds the view to the WindowManager and
 * sends message 1 to mHandler. Each message 1 that gets past the reads reads the sysfs file and
 * TestUtils, updates the text, and queues the next message one second later. The loop ends when
 * onDestroy removes pending messages and the view, or when a read failure calls stopSelf. The
 * static readeTemp overloads and getTemp are helpers that share no state with the overlay.
 */
package com.product.test.thirdparty;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.product.test.KHTestApp;
import com.product.test.KHTestProvider;
import com.product.test.TestUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FloatService extends Service {
    private static final String TAG = "FloatService";
    /**
     * The overlay view is created in onCreate and set to null in onDestroy, and every handler tick
     * writes into it.
     */
    private TextView mView;
    WindowManager wm = null;
    

    
    WindowManager.LayoutParams layoutParams = null;
    
    /**
     * These are two candidate sysfs paths. readeTemp() tries TEMP_PATH first and falls back to
     * TEMP_PATH_T40 only when the first does not exist.
     */
    private static final String TEMP_PATH="/sys/bus/i2c/devices/4-004c/temperature";
    private static final String TEMP_PATH_T40="/sys/devices/platform/tegra11-i2c.0/i2c-0/0-004c/temperature";
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * handleMessage runs there and may call setText on the view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                String temp = null;
                String batteyTemp = null;
                double dBatteyTemp = 0.0;
                try {
                    temp = readeTemp();
                    
                    // readeTemp returns null when neither path exists, and a missing file is then
                    // shown as two zero readings instead of stopping the service.
                    if (temp == null) {
                        temp = "0 0";
                    }
                    // The TestUtils value is divided by ten, so 325 displays as 32.5. Any
                    // exception here stops the service, and the break skips the rescheduling, so
                    // no further tick follows.
                    dBatteyTemp = Double.valueOf(TestUtils.getBattreyTemp());
                    batteyTemp = String.valueOf((dBatteyTemp / 10));
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                    break;
                }

                // The text is split on whitespace, with the first field as the board reading and
                // the second as the CPU reading. For example "45000 52000\n" gives board 45000 and
                // CPU 52000.
                String[] temps = temp.split("\\s+");
                double cpu_temp = 0.0f;
                double motherboard_temp = 0.0f;
                // A field that does not parse, or a file with one field only, leaves the readings
                // not yet taken at 0.0.
                try {
                    cpu_temp = Double.valueOf(temps[1]);
                    motherboard_temp = Double.valueOf(temps[0]);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "CPU:" + cpu_temp + "\tboard:" + motherboard_temp);
                
                // Large readings are in millidegrees
                if ( cpu_temp > 1000 ) {
                	 // Only the CPU value is tested, so the board value is also divided whenever
                	 // the CPU value exceeds 1000. For example 52000 and 45000 become 52.0 and
                	 // 45.0.
                	 cpu_temp = cpu_temp / 1000;
                     motherboard_temp = motherboard_temp / 1000;
                }
               
                mView.setText("Battery:" + batteyTemp +
                              "\ncpu:" + cpu_temp + "\nboard:" + motherboard_temp);
                // Requeuing message 1 one second ahead is what keeps the display refreshing, and
                // onDestroy's removeMessages(1) is what ends it.
                msg = obtainMessage(1);
                sendMessageDelayed(msg, 1000);
                
                // Each tick stores one row in the same units as the display. The battery value is
                // computed again from dBatteyTemp rather than parsed back from the display string.
                ContentValues values = new ContentValues();
                values.put("cpu_temp", Double.valueOf(cpu_temp));
                values.put("motherboard_temp", Double.valueOf(motherboard_temp));
                values.put("battery_temp", Double.valueOf(dBatteyTemp / 10));
                getContentResolver().insert(KHTestProvider.TemperatureColumns.CONTENT_URI, values);
                break;
            default:
                break;
            }
        };
    };

    @Override
    public IBinder onBind(Intent arg0) {
        // No binder is offered, so the service works only through being started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mView = new FloatTextView(this);

        wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = ((KHTestApp) getApplication()).getLayoutParams();
        // TYPE_PHONE draws the view above applications, and FLAG_NOT_FOCUSABLE lets key input
        // reach the window behind it. The flag is OR-ed in so flags already set on the params from
        // KHTestApp are kept.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, and the view
        // is a fixed 120 by 100 box.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 50;
        layoutParams.y = 80;
        
        layoutParams.width = 120;
        layoutParams.height = 100;

        mView.setText("HH-MM-SS");
        wm.addView(mView, layoutParams);
        
        // The view must be added before this call because the first tick writes into mView right
        // away.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * This shows the raw file text. When neither path exists it shows "null", since String.valueOf
     * turns a null reference into that word.
     */
    protected void displayUpdate() {
        mView.setText(String.valueOf(readeTemp()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        // The view is removed before mView and mHandler are cleared, and removeMessages runs
        // before mHandler is set to null.
        wm.removeView(mView);
        mHandler.removeMessages(1);
        mHandler = null;
        mView = null;
    }

    /**
     * Reads the whole file and appends a newline after each line, so two lines "a" and "b" give
     * "a\nb\n". A missing file returns null. On an IOException the method returns whatever was
     * read before it, which may be empty.
     */
    public static String readeTemp (String data_file){

        StringBuffer sb = new StringBuffer();
        File file = new File (data_file);
        if (file.exists() == false) {
            Log.w(TAG, "file :" + data_file + "  not exit.");
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            String line = reader.readLine();

            while (line != null) {
                sb.append(line + "\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.w("", "Exception opening TCP statistics file " + file.getAbsolutePath(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed " + file.getAbsolutePath(), e);
                }
            }
        }
        return sb.toString();
    }


    /**
     * Works like the one-argument overload but chooses the path itself: TEMP_PATH, else
     * TEMP_PATH_T40, else it returns null.
     */
    public static String readeTemp () {
        StringBuffer sb = new StringBuffer();
        File file = new File(TEMP_PATH);
        if (file.exists() == false) {
            Log.w(TAG, "file :" + file.getAbsolutePath() + "  not exit.");
            file = new File(TEMP_PATH_T40);
        }
        if (file.exists() == false) {
        	Log.w(TAG, "file :" + file.getAbsolutePath() + "  not exit.");
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while (line != null) {
                sb.append(line + "\n");
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.w("", "Exception opening TCP statistics file " + file.getAbsolutePath(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed " + file.getAbsolutePath(), e);
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Parses everything before the last 'c' or 'C', so "36.5C" gives 36.5, and any failure in that
     * branch returns 0. Without a 'c' the whole string is parsed and a NumberFormatException
     * propagates. A null input gives 0.
     */
    public static double getTemp(String templ) {
        double temp = 0;

        if (templ != null) {
            if (templ.toLowerCase().contains("c")) {
                try {
                    temp =
                            Double.valueOf(templ.substring(0, templ.toLowerCase().lastIndexOf("c")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            } else {
                temp = Double.valueOf(templ);
            }
        }
        return temp;
    }
    
    
}
