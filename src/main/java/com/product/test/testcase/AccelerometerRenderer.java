/*
 * Renders a textured square whose tilt follows the accelerometer, joining two threads through one
 * shared array. onSensorChanged writes the latest x, y and z readings into mGravity, and
 * onDrawFrame copies them out under the same lock. onDrawFrame then turns them into pitch and roll
 * angles and rotates the square by them. onSurfaceCreated uploads the texture once, and
 * onSurfaceChanged fits the projection to the view. Both must run before frames are drawn, which
 * the GLSurfaceView renderer contract provides.
 */
package com.product.test.testcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import com.product.test.R;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the device's tilt: a textured plate (R.raw.sns_texture) that stays level with the ground
 * while the device turns. The accelerometer readings arrive on the sensor thread and are drawn on
 * the GL thread.
 */
public class AccelerometerRenderer implements GLSurfaceView.Renderer, SensorEventListener {
    private final Context mContext;
    /**
     * Starts as gravity along +z, so pitch and roll both come out as 0 and the square is drawn
     * flat until the first reading arrives.
     */
    private final float[] mGravity = { 0, 0, SensorManager.GRAVITY_EARTH };
    private final FloatBuffer mVertices;
    private final FloatBuffer mTexCoords;
    private final int[] mTexture = new int[1];

    public AccelerometerRenderer(Context context) {
        mContext = context;
        // Four corners of a 2 by 2 square in the z = 0 plane, in triangle-strip order:
        // bottom-left, bottom-right, top-left, top-right.
        mVertices = toBuffer(new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
        // The t coordinate is flipped, so the top vertices get t = 0. The first row of the
        // uploaded bitmap is t = 0, so this shows the image upright.
        mTexCoords = toBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float, in a direct buffer with native byte order as the GL pointer calls
        // require. The position is reset after put so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, mTexture, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // If the resource can't be decoded, bitmap is null and no image is uploaded, so the square
        // is drawn without a texture image.
        InputStream in = mContext.getResources().openRawResource(R.raw.sns_texture);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // GL keeps its own copy after texImage2D, so the bitmap's pixels can be freed at once.
            bitmap.recycle();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Guards height 0 against dividing by zero. A 1080 by 1920 view gives an aspect ratio of
        // 0.5625. The square at z = -5 lies between the near plane at 1 and the far plane at 20.
        GLU.gluPerspective(gl, 45f, height == 0 ? 1f : (float) width / height, 1f, 20f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        float x, y, z;
        synchronized (mGravity) {
            x = mGravity[0];
            y = mGravity[1];
            z = mGravity[2];
        }
        // Pitch turns the plate about the screen's X axis and roll about its Y axis, so the plate
        // keeps facing the ground however the device is held.
        float pitch = (float) Math.toDegrees(Math.atan2(y, z));
        // Traced examples: flat on a table (0, 0, 9.81) gives pitch 0 and roll 0. Upright in
        // portrait (0, 9.81, 0) gives pitch 90. On its side (9.81, 0, 0) gives roll 90.
        float roll = (float) Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -5f);
        // Fixed-function GL applies the last rotation to vertices first, so roll about Y happens
        // before pitch about X, and then the translation.
        gl.glRotatef(-pitch, 1f, 0f, 0f);
        gl.glRotatef(roll, 0f, 1f, 0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            synchronized (mGravity) {
                // Only the first three values are copied, under the lock, so a frame never reads x
                // from one reading and y or z from another.
                System.arraycopy(event.values, 0, mGravity, 0, 3);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
