/*
 * Runs the speaker test against a simulated room: each fake AudioRecord returns the left or right
 * channel file mixed as the working speakers would be heard, plus noise, paced like real capture.
 * run starts the activity the way a config plan does and waits in real time for it to finish,
 * because analysis happens off the main thread. The first test compares a run with both speakers
 * working against one with the right speaker silent. The second test drives SoundAnalysis directly
 * through a Handler.
 */
package com.product.test.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.product.test.TestCommon;
import com.product.test.TestUtils;
import com.zenribex.soundanalysis.AlarmDetector;
import com.zenribex.soundanalysis.SoundAnalysis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SoundAnalysisTestTest {

    private final File sdcard = new File("/sdcard");
    /**
     * True only when setUp created /sdcard, so tearDown removes just what this test made.
     */
    private boolean madeSdcard;
    /**
     * Read by room when a recording starts, so it must be set before run is called.
     */
    private boolean rightSpeakerWorks;
    /**
     * Keyed by instance identity so each AudioRecord gets exactly one source. Whether the map is
     * empty tells room if a recording is the first.
     */
    private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> recordings = new IdentityHashMap<>();

    @Before
    public void setUp() {
        madeSdcard = sdcard.mkdir();
        // Deleting the config makes the activity fall back to its defaults.
        new File(sdcard, "config/config.ini").delete();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // computeIfAbsent calls room before storing the result. So the first record sees an empty
        // map and hears the left file, and every later record hears the right file.
        ShadowAudioRecord.setSourceProvider(record -> recordings.computeIfAbsent(record, this::room));
    }

    @After
    public void tearDown() {
        new File(sdcard, "config/config.ini").delete();
        new File(sdcard, "config").delete();
        if (madeSdcard) {
            sdcard.delete();
        }
    }

    /** The microphone hears the channel file being played through the speakers that work. */
    private ShadowAudioRecord.AudioRecordSource room(AudioRecord record) {
        final short[][] played = readStereo(recordings.isEmpty() ? "Telephone_left.wav" : "Telephone_right.wav");
        // Captured once, so changing the flag during a recording has no effect on it.
        final boolean right = rightSpeakerWorks;
        // A fixed seed keeps the noise the same from run to run.
        final Random noise = new Random(7);
        return new ShadowAudioRecord.AudioRecordSource() {
            int frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                ByteBuffer out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
                // Writes size / 2 little-endian samples and wraps frame at the file's length, so
                // the file loops for as long as reads continue.
                for (int i = 0; i < size / 2; i++, frame = (frame + 1) % played[0].length) {
                    // Mono mix of half of each channel plus noise from -200 to 200. With left 1000
                    // and right 600, that is 500 + 300 when the right speaker works and 500 alone
                    // when it does not.
                    int mic = played[0][frame] / 2 + (right ? played[1][frame] / 2 : 0) + noise.nextInt(401) - 200;
                    out.putShort((short) mic);
                }
                try {
                    // Paces reads at 88200 bytes a second; for example, a 4410-byte read sleeps 50
                    // ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports the full requested size as read.
                return size;
            }
        };
    }

    /**
     * Skips the first 44 bytes and splits each 4-byte frame into two little-endian shorts, left
     * then right. The path resolves against the working directory, and any failure is rethrown
     * unchecked.
     */
    private static short[][] readStereo(String asset) {
        try {
            byte[] bytes = Files.readAllBytes(new File("src/main/assets", asset).toPath());
            ByteBuffer in = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
            short[][] frames = new short[2][(bytes.length - 44) / 4];
            for (int i = 0; i < frames[0].length; i++) {
                frames[0][i] = in.getShort();
                frames[1][i] = in.getShort();
            }
            return frames;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the test as a config plan does (TestUtils' mapping, "test_type") and waits for its verdict. */
    private Activity run() throws Exception {
        // Clearing makes the first recording of each run hear the left file again.
        recordings.clear();
        // The mapping holds an instance; only its class is used to build the activity.
        Class<?> cls = TestUtils.getTestcaseMapping().get("SoundAnalysis").getClass();
        Intent intent = new Intent().setClassName("com.product.test", cls.getName())
                .putExtra("test_type", TestCommon.TEST_TYPE.PRODUCTION);
        ActivityController<?> controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        Activity activity = (Activity) controller.get();
        // Idles the main looper every 50 ms, for up to 60 seconds, so messages posted from
        // analysis threads are handled. An activity that has not finished is still returned, and
        // the assertions then fail on it.
        long end = System.currentTimeMillis() + 60000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    @Test
    public void passesWhenBothSpeakersAreHeardAndFailsWhenTheRightIsSilent() throws Exception {
        rightSpeakerWorks = true;
        Activity pass = run();
        assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
        File log = new File(TestResult.RESULT_FOLDER, "SoundAnalysisTest/PRODUCTION_SoundAnalysisTest.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Result:Pass"));
        log.delete();

        rightSpeakerWorks = false;
        Activity fail = run();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fail).getResultCode());
        String detail = shadowOf(fail).getResultIntent().getStringExtra("detail");
        // The detail is passed as the assertion message so a failure shows it.
        assertTrue(detail, detail.startsWith("Left speaker is ok!"));
        assertTrue(detail, detail.contains("Right speaker there seems to be a problem!"));
    }

    @Test
    public void analysisWithoutADescriptorAfterLoadingSeveralSoundsListensAndReports() throws Exception {
        // A fresh process has no player yet; an earlier test may have left one.
        Field player = AlarmDetector.class.getDeclaredField("player");
        player.setAccessible(true);
        // The field is static, so it is cleared with a null target.
        player.set(null, null);
        final List<Integer> results = new ArrayList<>();
        SoundAnalysis analysis = new SoundAnalysis(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        });
        analysis.init(RuntimeEnvironment.getApplication(), new String[] { "Telephone_left.wav", "Telephone_right.wav" });
        analysis.analysis();
        analysis.stop();
        long end = System.currentTimeMillis() + 5000;
        // Waits up to five seconds, idling the main looper, until the handler has seen two
        // messages.
        while (results.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The first message must be 123 and a later one 100 or 200; the codes are only compared as
        // numbers.
        assertEquals(123, (int) results.get(0));
        assertTrue(results.toString(), results.contains(100) || results.contains(200));
    }
}
