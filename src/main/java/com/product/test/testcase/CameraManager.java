/*
 * Defines how a camera is opened and driven without exposing android.hardware.Camera to callers.
 * cameraOpen hands back a CameraProxy whose methods mirror Camera's. Each nested callback
 * interface passes that proxy back in place of the raw Camera object.
 */
package com.product.test.testcase;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/** Opens cameras and hands them out as CameraProxy; callbacks arrive on the given Handler. */
public interface CameraManager {

    /**
     * The open-error callback is the channel for telling the caller why no proxy came back.
     */
    CameraProxy cameraOpen(Handler handler, int cameraId, CameraOpenErrorCallback callback);

    interface CameraOpenErrorCallback {
        void onDeviceOpenFailure(int cameraId);

        void onReconnectionFailure(CameraManager mgr);

        void onCameraDisabled(int cameraId);
    }

    interface CameraAFCallback {
        void onAutoFocus(boolean success, CameraProxy camera);
    }

    interface CameraShutterCallback {
        void onShutter(CameraProxy camera);
    }

    interface CameraPictureCallback {
        void onPictureTaken(byte[] data, CameraProxy camera);
    }

    interface CameraProxy {
        void release();

        Camera.Parameters getParameters();

        void setErrorCallback(Camera.ErrorCallback cb);

        void setPreviewTexture(SurfaceTexture surfaceTexture);

        void setPreviewDisplay(SurfaceHolder surfaceHolder);

        void startPreview();

        void stopPreview();

        void setDisplayOrientation(int degrees);

        void autoFocus(Handler handler, CameraAFCallback cb);

        /**
         * The three picture callbacks correspond to Camera's raw, postview and JPEG stages of one
         * capture. Any of them may be null.
         */
        void takePicture(Handler handler, CameraShutterCallback shutter, CameraPictureCallback raw,
                CameraPictureCallback postview, CameraPictureCallback jpeg);
    }
}
