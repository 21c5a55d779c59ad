/*
 * Drives the back camera torch for a manual flash check. onResume opens the camera, checks for
 * torch support and starts a hidden preview. Every resume fails the test if the camera cannot be
 * opened or has no torch mode. onPause releases the camera and the texture, while isFlashOn
 * carries the chosen state over to the next camera. setFlash is the only place that changes the
 * torch, and it does nothing while no camera is open.
 */
package com.product.test.testcase;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.product.test.R;

import java.util.List;

/**
 * Back camera flash check. The flash button switches the torch on and off; the operator presses
 * pass if it lights.
 */
public class FlashTest extends ProductTest {

    Camera mCamera;
    private SurfaceTexture mDummyTexture;
    /**
     * The last state the operator chose; onResume applies it again.
     */
    private boolean isFlashOn = false;
    private TextView mFlashInfo;
    private Button mFlashButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_test);
        mFlashInfo = (TextView) findViewById(R.id.flash_info);
        mFlashButton = (Button) findViewById(R.id.flash_button);
        mFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the current state.
                setFlash(!isFlashOn);
            }
        });
        findViewById(R.id.pass_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPass("flash is ok");
            }
        });
        findViewById(R.id.fail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testFail("flash is not ok");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() gives the first back-facing camera, or null when there is none.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mCamera == null) {
            testFail("open back camera fail");
            return;
        }
        // getSupportedFlashModes may return null, and that is treated as having no torch.
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            testFail("back camera has no torch mode");
            return;
        }
        try {
            // Many drivers light the torch only while a preview runs, so one runs on a texture
            // that is never shown.
            mDummyTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mDummyTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            // A preview failure is only logged, and the torch is still attempted.
            e.printStackTrace();
        }
        // The torch state survives a pause: it is set again on the reopened camera.
        setFlash(isFlashOn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The preview is stopped before release, and the texture is freed only after the
            // camera is gone.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mDummyTexture != null) {
            mDummyTexture.release();
            mDummyTexture = null;
        }
    }

    private void setFlash(boolean on) {
        // Presses while no camera is open change nothing, not even isFlashOn.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        // Parameters are read, changed and written back whole, so other settings stay as the
        // camera had them.
        mCamera.setParameters(parameters);
        // The state is stored only after setParameters returns, so a throwing call leaves it
        // unchanged.
        isFlashOn = on;
        mFlashInfo.setText(getString(R.string.flash_test_info) + "\n\nFlash: " + (on ? "ON" : "OFF"));
    }

    @Override
    public String getName() {
        return "FlashTest";
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
