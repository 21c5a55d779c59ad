/*
 * Adapts android.hardware.Camera to the CameraManager interface. cameraOpen turns open failures
 * into a null return plus a callback posted to the caller's Handler. CameraProxyImpl forwards each
 * call to the wrapped Camera. It re-posts Camera's callbacks to the given Handler, so they run on
 * that handler's thread and receive the proxy. No code here calls onReconnectionFailure.
 */
package com.product.test.testcase;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/** CameraManager over android.hardware.Camera; every callback is posted to the caller's Handler. */
class CameraManagerImpl implements CameraManager {
    private static final String TAG = "CameraManagerImpl";

    CameraManagerImpl() {
    }

    @Override
    public CameraProxy cameraOpen(Handler handler, final int cameraId, final CameraOpenErrorCallback callback) {
        try {
            // openCamera either returns a usable Camera or throws one of the two exceptions caught
            // below.
            return new CameraProxyImpl(openCamera(cameraId));
        } catch (CameraDisabledException e) {
            // The disabled notice is posted, so it arrives on the handler's thread after
            // cameraOpen has already returned null.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCameraDisabled(cameraId);
                }
            });
        } catch (CameraHardwareException e) {
            // Only the hardware failure is logged. The disabled case goes straight to its
            // callback.
            Log.e(TAG, "open camera " + cameraId + " fail", e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDeviceOpenFailure(cameraId);
                }
            });
        }
        // Both failure paths end here, so callers must treat null as "not opened" and wait for the
        // posted callback to learn why.
        return null;
    }

    private static Camera openCamera(int cameraId) throws CameraHardwareException, CameraDisabledException {
        Camera camera;
        try {
            // Any RuntimeException from Camera.open, such as the camera being busy, is reported as
            // a hardware failure.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
        // A null result with no exception is the case reported as the camera being disabled.
        if (camera == null) {
            throw new CameraDisabledException();
        }
        return camera;
    }

    private static class CameraProxyImpl implements CameraProxy {
        private final Camera mCamera;

        CameraProxyImpl(Camera camera) {
            mCamera = camera;
        }

        @Override
        public void release() {
            mCamera.release();
        }

        @Override
        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        @Override
        public void setErrorCallback(Camera.ErrorCallback cb) {
            mCamera.setErrorCallback(cb);
        }

        @Override
        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            // An IOException is logged and swallowed, so the caller gets no sign that the preview
            // target was not set. setPreviewDisplay below behaves the same way.
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                Log.e(TAG, "setPreviewTexture fail", e);
            }
        }

        @Override
        public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                Log.e(TAG, "setPreviewDisplay fail", e);
            }
        }

        @Override
        public void startPreview() {
            mCamera.startPreview();
        }

        @Override
        public void stopPreview() {
            mCamera.stopPreview();
        }

        @Override
        public void setDisplayOrientation(int degrees) {
            mCamera.setDisplayOrientation(degrees);
        }

        @Override
        public void autoFocus(final Handler handler, final CameraAFCallback cb) {
            // Camera delivers this on its own callback thread. Re-posting moves the caller's
            // callback onto the handler's thread and hands it the proxy.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(final boolean success, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onAutoFocus(success, CameraProxyImpl.this);
                        }
                    });
                }
            });
        }

        @Override
        public void takePicture(final Handler handler, final CameraShutterCallback shutter, final CameraPictureCallback raw,
                final CameraPictureCallback postview, final CameraPictureCallback jpeg) {
            // A null shutter callback stays null, so Camera is given no shutter stage to report.
            Camera.ShutterCallback shutterCallback = shutter == null ? null : new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shutter.onShutter(CameraProxyImpl.this);
                        }
                    });
                }
            };
            if (postview == null) {
                // the three-argument form is the same call without a postview callback
                mCamera.takePicture(shutterCallback, picture(handler, raw), picture(handler, jpeg));
            } else {
                mCamera.takePicture(shutterCallback, picture(handler, raw), picture(handler, postview),
                        picture(handler, jpeg));
            }
        }

        /**
         * A null callback maps to null, so Camera skips that stage. Otherwise the image bytes are
         * captured by the Runnable and delivered on the handler's thread.
         */
        private Camera.PictureCallback picture(final Handler handler, final CameraPictureCallback cb) {
            if (cb == null) {
                return null;
            }
            return new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onPictureTaken(data, CameraProxyImpl.this);
                        }
                    });
                }
            };
        }
    }
}
