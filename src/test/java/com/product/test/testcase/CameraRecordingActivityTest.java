/*
 * Drives the camera recording activity with two fake cameras, back camera 0 and front camera 1,
 * each with its own low-quality camcorder profile. start launches the activity for one camera id,
 * creates its preview surface and presses record. clipEnds then plays the recorder's info
 * callback, after which the activity offers playback and enables the pass button. After each case
 * the result sets of both names are removed.
 */
package com.product.test.testcase;

import static com.product.test.testcase.MediaTestSupport.addCamera;
import static com.product.test.testcase.MediaTestSupport.assertVerdict;
import static com.product.test.testcase.MediaTestSupport.launch;
import static com.product.test.testcase.MediaTestSupport.surfaceCreated;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.product.test.R;
import com.product.test.TestCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class CameraRecordingActivityTest {

    @Before
    public void cameras() {
        for (int id = 0; id < 2; id++) {
            addCamera(id, id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
            // The video width is 176 + id, so 176 for camera 0 and 177 for camera 1; the width the
            // recorder reports shows which camera's profile it took.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.MPEG_4,
                    MediaRecorder.VideoEncoder.H264, 192000, 15, 176 + id, 144, MediaRecorder.AudioEncoder.AAC,
                    12200, 8000, 1));
        }
    }

    @After
    public void removeResults() {
        MediaTestSupport.removeResults("CameraRecording_Front");
        MediaTestSupport.removeResults("CameraRecording_Back");
    }

    /** As the config mapping builds it: CameraRecording_Back is (0), CameraRecording_Front is (1). */
    private CameraRecordingActivity start(int cameraId) {
        CameraRecordingActivity test = Robolectric.buildActivity(CameraRecordingActivity.class,
                launch(new CameraRecordingActivity(cameraId), TestCommon.TEST_TYPE.PRODUCTION)).setup().get();
        // The preview only starts once the surface exists, so the preview check must follow this
        // call.
        surfaceCreated((SurfaceView) test.findViewById(R.id.surface_view));
        assertTrue(shadowOf(test.mCamera).isPreviewing());
        // Pass stays disabled until a clip has been recorded.
        assertFalse(test.findViewById(R.id.pass_button).isEnabled());
        test.findViewById(R.id.recordButton).performClick();
        return test;
    }

    /** The recorder reports that the clip has reached its length. */
    private static void clipEnds(MediaRecorder recorder) {
        // Calls the listener the activity registered, with the maximum-duration code, just as the
        // recorder does when a clip reaches its limit.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
    }

    @Test
    public void frontRecordsAClipFromTheFrontCameraPlaysItAndOperatorPasses() throws Exception {
        CameraRecordingActivity test = start(1);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowMediaRecorder recorder = shadowOf(test.mRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Recording must reuse the preview's camera object rather than open a second one.
        assertSame(test.mCamera, recorder.getCamera());
        assertEquals(177, recorder.getVideoWidth());

        // Ending the clip is what enables pass.
        clipEnds(test.mRecorder);
        assertTrue(test.findViewById(R.id.pass_button).isEnabled());
        test.findViewById(R.id.playButton).performClick();
        ShadowVideoView video = shadowOf((VideoView) test.findViewById(R.id.video_view));
        // Playback must use the same path the recorder wrote to.
        assertEquals(recorder.getOutputPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        test.findViewById(R.id.pass_button).performClick();
        assertVerdict(test, Activity.RESULT_OK, "camera 1 recording is ok", "CameraRecording_Front",
                TestCommon.TEST_TYPE.PRODUCTION);
    }

    @Test
    public void backRecordsFromTheBackCameraAndOperatorFails() throws Exception {
        CameraRecordingActivity test = start(0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Width 176 confirms that camera 0's profile was used.
        assertEquals(176, shadowOf(test.mRecorder).getVideoWidth());
        clipEnds(test.mRecorder);

        test.findViewById(R.id.fail_button).performClick();
        // The detail carries the camera id, and the result name follows the mapping given in
        // start's comment.
        assertVerdict(test, Activity.RESULT_CANCELED, "camera 0 recording is not ok", "CameraRecording_Back",
                TestCommon.TEST_TYPE.PRODUCTION);
    }
}
