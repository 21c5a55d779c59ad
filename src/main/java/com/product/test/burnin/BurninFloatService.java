/*
 * Runs the burn-in as a state machine on the main-thread Handler. onStartCommand resets the run
 * and calls nextPhase, which advances the phase index and counts a loop after the video phase.
 * nextPhase then either starts the next phase that has minutes or ends the run. Each started phase
 * schedules MSG_NEXT_PHASE after its minutes, while MSG_UPDATE refreshes the overlay every second
 * from mPhaseEnd. stopPhase tears down whichever load is active by stopping the CPU threads,
 * removing the GPU window and finishing the video activity through its static instance.
 */
package com.product.test.burnin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The stability burn-in run that StabilityBurninTestFragment starts and stops. Each loop runs the
 * CPU, GPU and video phases in turn for their minutes ("cpu_count", "gpu_count", "video_count"; 0
 * skips a phase), "loop_count" times. A floating window shows the loop and phase. Every finished
 * loop is broadcast as ACTION_BURNIN_SERVICE with "loop"; the end of the run also carries "result".
 */
public class BurninFloatService extends Service {
    private static final String TAG = "BurninFloatService";

    private static final int MSG_NEXT_PHASE = 1;
    private static final int MSG_UPDATE = 2;

    private static final int PHASE_CPU = 0;
    private static final int PHASE_GPU = 1;
    private static final int PHASE_VIDEO = 2;
    private static final String[] PHASE_NAMES = { "CPU", "GPU", "Video" };

    /**
     * nextPhase ends the run once mLoop reaches this count, so 0 and 1 both give a single loop.
     */
    private int mLoopCount;
    /**
     * Counts finished loops from 0. The overlay shows mLoop + 1 as the current loop.
     */
    private int mLoop;
    private final int[] mMinutes = new int[3];
    private String mVideoUrl;
    /**
     * Starts at -1, so the first increment in nextPhase selects PHASE_CPU.
     */
    private int mPhase = -1;
    /**
     * An elapsedRealtime deadline that only feeds the countdown. The phase switch itself comes
     * from the delayed MSG_NEXT_PHASE.
     */
    private long mPhaseEnd;
    /**
     * Guards the loop in nextPhase and the overlay. finishRun and onDestroy clear it, so "Stop" is
     * sent only for a run that had not ended.
     */
    private boolean mRunning = false;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private FloatTextView mFloatView;
    private View mGpuView;
    /**
     * Volatile, so the CPU threads see the false that stopCpuLoad writes on the main thread.
     */
    private volatile boolean mCpuLoad = false;
    private final List<Thread> mCpuThreads = new ArrayList<Thread>();

    /**
     * Built on the service's main thread, so every phase change and overlay update runs on one
     * thread without locking.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_NEXT_PHASE:
                nextPhase();
                break;
            case MSG_UPDATE:
                updateFloatView();
                // Reschedules itself. onStartCommand removes any pending update before sending a
                // new one, so two chains never run at once.
                sendEmptyMessageDelayed(MSG_UPDATE, 1000);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // With these flags, touches and keys pass to whatever lies beneath the overlay.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.x = 50;
        mLayoutParams.y = 80;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatView = new FloatTextView(this);
        mFloatView.setBackgroundColor(0xAA000000);
        mFloatView.setTextColor(Color.WHITE);
        mWindowManager.addView(mFloatView, mLayoutParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Restarted by the system without the settings: there is no run to continue.
            stopSelf();
            return START_NOT_STICKY;
        }
        // mPhase still holds the old phase at this point, which lets stopPhase finish a video that
        // is playing before a new run replaces it.
        stopPhase();
        mLoopCount = intent.getIntExtra("loop_count", 0);
        mMinutes[PHASE_CPU] = intent.getIntExtra("cpu_count", 0);
        mMinutes[PHASE_GPU] = intent.getIntExtra("gpu_count", 0);
        mMinutes[PHASE_VIDEO] = intent.getIntExtra("video_count", 0);
        mVideoUrl = intent.getStringExtra("video_url");
        Log.i(TAG, "loop=" + mLoopCount + " cpu=" + mMinutes[PHASE_CPU] + " gpu=" + mMinutes[PHASE_GPU]
                + " video=" + mMinutes[PHASE_VIDEO] + " url=" + mVideoUrl);
        mLoop = 0;
        mPhase = -1;
        mRunning = true;
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.sendEmptyMessage(MSG_UPDATE);
        nextPhase();
        return START_NOT_STICKY;
    }

    /** Ends the current phase and starts the next one with minutes, loop after loop. */
    private void nextPhase() {
        stopPhase();
        // Phases with 0 minutes are skipped. If all three are 0, each pass still counts a loop, so
        // the run ends after max(mLoopCount, 1) loop broadcasts without starting any load.
        while (mRunning) {
            mPhase++;
            if (mPhase > PHASE_VIDEO) {
                mLoop++;
                // Broadcasts before the end check, so the last loop is sent once without a result
                // and then again with "Pass".
                sendResult(null);
                if (mLoop >= mLoopCount) {
                    finishRun("Pass");
                    return;
                }
                mPhase = PHASE_CPU;
            }
            if (mMinutes[mPhase] > 0) {
                startPhase(mPhase);
                return;
            }
        }
    }

    private void startPhase(int phase) {
        Log.i(TAG, "loop " + (mLoop + 1) + " start " + PHASE_NAMES[phase]);
        // The long constant keeps the product in long: 30 minutes gives 1,800,000 ms.
        mPhaseEnd = SystemClock.elapsedRealtime() + mMinutes[phase] * 60000L;
        switch (phase) {
        case PHASE_CPU:
            startCpuLoad();
            break;
        case PHASE_GPU:
            mGpuView = new GpuLoadView(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copies the status window's parameters, then makes the copy full screen at the
            // origin. The inherited NOT_TOUCHABLE flag lets touches pass through the load.
            params.copyFrom(mLayoutParams);
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowManager.addView(mGpuView, params);
            // The status window is added again so that it stays above the GPU load.
            mWindowManager.removeView(mFloatView);
            mWindowManager.addView(mFloatView, mLayoutParams);
            break;
        case PHASE_VIDEO:
            Intent intent = new Intent(this, InternetVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(mVideoUrl)) {
                intent.putExtra("video_url1", mVideoUrl);
            }
            startActivity(intent);
            break;
        }
        updateFloatView();
        // The message that ends this phase. Its delay matches mPhaseEnd.
        mHandler.sendEmptyMessageDelayed(MSG_NEXT_PHASE, mMinutes[phase] * 60000L);
    }

    private void stopPhase() {
        mHandler.removeMessages(MSG_NEXT_PHASE);
        stopCpuLoad();
        if (mGpuView != null) {
            mWindowManager.removeView(mGpuView);
            mGpuView = null;
        }
        // This runs before nextPhase increments mPhase, so it sees the phase that is ending.
        if (mPhase == PHASE_VIDEO && InternetVideoActivity.instance != null) {
            InternetVideoActivity.instance.finish();
        }
    }

    private void startCpuLoad() {
        mCpuLoad = true;
        // Starts one busy thread per available processor. Each repeats a square-root loop whose
        // result is discarded until mCpuLoad turns false.
        int cores = Runtime.getRuntime().availableProcessors();
        for (int i = 0; i < cores; i++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    double value = 1.0;
                    while (mCpuLoad) {
                        for (int j = 0; j < 10000; j++) {
                            value = Math.sqrt(value * 3.1415926 + j) % 1000.0;
                        }
                    }
                }
            }, "burnin-cpu-" + i);
            thread.start();
            mCpuThreads.add(thread);
        }
    }

    private void stopCpuLoad() {
        mCpuLoad = false;
        for (Thread thread : mCpuThreads) {
            try {
                // Waits at most one second per thread, so stopping cannot hang the main thread for
                // long. The list is cleared whether or not a thread has ended.
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mCpuThreads.clear();
    }

    private void updateFloatView() {
        // Skips while no phase is active, as before the first phase or after the run ends.
        if (!mRunning || mPhase < 0 || mPhase > PHASE_VIDEO) {
            return;
        }
        // Rounds up to whole seconds, so 1 ms left still shows 00:01. For example, 90,500 ms gives
        // 91, shown as 01:31.
        long left = (Math.max(0, mPhaseEnd - SystemClock.elapsedRealtime()) + 999) / 1000;
        mFloatView.setText("Loop " + (mLoop + 1) + "/" + mLoopCount + "\n" + PHASE_NAMES[mPhase] + " "
                + String.format("%02d:%02d", left / 60, left % 60));
    }

    private void finishRun(String result) {
        // Cleared before the broadcast and stopSelf, so onDestroy sends no second "Stop" result.
        mRunning = false;
        sendResult(result);
        stopSelf();
    }

    /** Every broadcast carries "loop"; "result" only when the run ends. */
    private void sendResult(String result) {
        Intent intent = new Intent(StabilityBurninTestFragment.ACTION_BURNIN_SERVICE);
        intent.putExtra("loop", mLoop);
        if (result != null) {
            intent.putExtra("result", result);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        stopPhase();
        mHandler.removeMessages(MSG_UPDATE);
        if (mRunning) {
            // Stopped before the last loop finished.
            mRunning = false;
            sendResult("Stop");
        }
        // Removes the status window added in onCreate, after stopPhase has already removed any GPU
        // window.
        mWindowManager.removeView(mFloatView);
        super.onDestroy();
    }

    /** Keeps the GPU drawing: full-screen shapes that change on every frame. */
    private static class GpuLoadView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int mFrame;

        GpuLoadView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mFrame++;
            int w = getWidth();
            int h = getHeight();
            for (int i = 0; i < 200; i++) {
                // Alpha 0x60 makes the circles translucent, so each frame blends 200 overlapping
                // layers. The hue moves 3 degrees per frame.
                mPaint.setColor(Color.HSVToColor(0x60, new float[] { (mFrame * 3 + i * 7) % 360, 1f, 1f }));
                canvas.save();
                canvas.rotate((mFrame + i) % 360, w / 2f, h / 2f);
                // Math.max(1, ...) avoids a modulo by zero before the view has a size.
                canvas.drawCircle((i * 37) % Math.max(1, w), (i * 53) % Math.max(1, h), 20 + i % 60, mPaint);
                canvas.restore();
            }
            // Asks for the next frame from inside onDraw, so drawing repeats every display frame
            // until the view is removed.
            postInvalidateOnAnimation();
        }
    }
}
