package com.valterix.alarmdetector.sound.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.valterix.alarmdetector.sound.comparison.DBSoundComparer;
import com.valterix.alarmdetector.sound.extraction.SoundSample;
import com.valterix.alarmdetector.sound.utils.SoundUtils;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;
import com.valterix.alarmdetector.storage.config.RecordingConfig;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class SoundRecorder {

    private static String TAG = "SoundRecorder=======";
    private static boolean DEBUG = false;

    //Timing variables related to recording process:
    private volatile boolean                stopped = false;
    private int                             STARTUP_TIME = 5000;            //Time to setup sound recording before sound extraction.
    private int                             EXTRACT_TIME;                   //Extract one sound every x milliseconds.
    private int                             CALIBRATION_TIME = 10000;

    private ExtractionConfig                extConfig; //Parameters related to comparison process.
    private RecordingConfig                 recConfig;  //Parameters related to recording process.
    private DBSoundComparer                 dbComparer;   //Database sound comparison object used to compare sound samples.

    //Parameters used during recording process:
    private ByteArrayOutputStream           out;            //Buffer array storing recorded sound data.
    private boolean	                        isPlaying;
    private int                             splitCount;     //Number of times sound is split.
	private static final int 				SPLIT_MAX = 1;	//Max number of times sound split before comparison.

    private static Boolean                  mResult = false;
    private static int                      mResultCount = 0;

	//Constructor
	public SoundRecorder(ExtractionConfig extConfig, RecordingConfig recConfig, DBSoundComparer dbComparer){
		this.extConfig = extConfig;
		this.recConfig = recConfig;
		this.dbComparer = dbComparer;
		// The config gives the interval in seconds; an interval of 3 becomes 3000 ms.
		EXTRACT_TIME = extConfig.getExtractInterval() * 1000;
	}

	/**
	 * Begin the recording process and sound extraction process in separate threads.
     * Additionally, set stopped to false so that the recording loop and the extraction loop
     * will run.
	 */
	public void StartRecognitionProcess() {
		// Both threads are only created here. The extractor starts later, so the buffer already
		// holds audio when the first GetSound runs.
		Thread extractor = GetExtractionThread();//Evaluate the sound against signatures in the database.
		Thread recThread = GetRecordingThread();//Record sound in another thread.
		recThread.start();
		try {
			// Blocks the caller for STARTUP_TIME (5 s) before extraction begins.
			Thread.sleep(STARTUP_TIME);
		} catch (InterruptedException e) {
			Log.e(TAG, "Error: "+e.getMessage());
		}
		extractor.start();
	}

    public void StopRecognitionProcess(){
        StopRecording();
    }

	/**
	 * Create a thread that runs the sound extraction and sound evaluation protocols.
	 * @return The sound extraction and evaluation thread.
	 */
	private Thread GetExtractionThread(){
		Thread extractor = new Thread(new Runnable() {
			@Override
			public void run(){
                try {
                    // stopped is checked only between rounds, so a round in progress, including
                    // its sleep, still finishes after a stop.
                    while(!stopped){
                        Thread sound = new Thread(new Runnable() {
                             @Override
                             public void run(){
                                Wave sound = GetSound(true);
                                if(sound != null){
                                    Map<SoundSample, Double> compRes = dbComparer.Evaluate(sound);
                                    DisplayMatches(compRes);
                                }else{
                                    Log.v(TAG, TAG + "GetExtractionThread  can not get sound");
                                }
                             }
                        });
                        // run() executes the body on the extraction thread itself, so each
                        // evaluation completes before the sleep begins and rounds never overlap.
                        sound.run();
                        // The pause follows each evaluation, so rounds start EXTRACT_TIME plus the
                        // evaluation time apart.
                        Thread.sleep(EXTRACT_TIME);
                    }
                }catch (InterruptedException ex) { ex.printStackTrace(); }
			}
		});
		return extractor;
	}

	/**
	 * Create a thread that runs the sound recording protocol.
	 * @return The sound recording thread
	 */
	private Thread GetRecordingThread(){
		Thread recThread = new Thread(new Runnable() {
			@Override
			public void run(){
				try {
					StartRecording(true);
				} catch(Exception e) {
					Log.e(TAG, "Error: "+e.getMessage());
				}
			}
		});
		return recThread;
	}

    /**
     * Start recording sound. Initialized audio recorder, buffer, and then begins recording.
     * @param status unused
     *
     */
    private void StartRecording(boolean status) {
        int frequency = 44100;
        int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
            frequency, channelConfiguration, audioEncoding, bufferSize);
        byte[] buffer = new byte[bufferSize]; // Output buffer.

        // Two bytes per 16-bit sample, so the short array holds half as many entries as the byte
        // buffer.
        short[] input = new short[(int) (buffer.length / 2.0f)];

        audioRecord.startRecording();
        out = new ByteArrayOutputStream();
        // The flag is cleared here, so StopRecording takes effect only after this line has run.
        stopped = false;
        while (!stopped){
            // Read data from the MIC into input buffer
            int bufferReadResult;
            // Blocks until data arrives. A negative result is an error code, and the copy loop
            // below then writes nothing.
            bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
            // Convert the PCM input bytes into 16-bit samples.
            ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(input);

            // Write the encoded data into an output buffer.
            for(int i=0; i<bufferReadResult; i++){
                out.write(buffer[i]);
            }
        }
        audioRecord.stop();
        audioRecord.release();
    }

    // function for testing raw wave file sound detection algo
    private void testRecording(){
        String filename = "/sdcard/Sound/audio_work/cock_a_2.wav";
        File file = new File(filename);
        byte[] byteInput = new byte[(int) file.length() - 44];
        short[] input = new short[(int) (byteInput.length / 2.0f) ];

        // convert audio file to byte array
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(byteInput, 44, byteInput.length - 45);
            ByteBuffer.wrap(byteInput).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(input);
            fis.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        stopped = false;
        splitCount = 0;
        out = new ByteArrayOutputStream();

        // Write the encoded data into an output buffer.
        for (int i=0; i<byteInput.length;i++){
            out.write(byteInput[i]);
        }
    }

    /**
     * Stops the recording process.
     */
    private void StopRecording() {
        // The flag ends the recording loop after its current read. reset then discards any audio
        // not yet taken by GetSound. out is created in StartRecording, so a recording must have
        // started first.
        stopped = true;
        try {
            out.reset();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Records background sound for the calibration period and returns its noise level.
     */
    public int CalibrateNoise() {
        // Blocks the caller for about STARTUP_TIME plus CALIBRATION_TIME (15 s). The recording
        // thread starts only after the first sleep, so roughly CALIBRATION_TIME of audio is
        // captured.
        Thread recThread = GetRecordingThread();//Record sound in another thread.
        try {
            Thread.sleep(STARTUP_TIME);
        } catch (InterruptedException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }
        recThread.start();

        try {
            Thread.sleep(CALIBRATION_TIME);
        } catch (InterruptedException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }

        // Takes the whole buffer unsplit and empties it before recording stops.
        Wave calibSound = GetSound(false); // false: do not split the sound
        StopRecording();

        SilenceCalibrater calib = new SilenceCalibrater();
        int noiseLevel = calib.Evaluate(calibSound, extConfig.getSmoothWindow());
        return noiseLevel;
    }

	/**
	 * Retrieve the sound data from the recording byte buffer. Remove sound from byte buffer after
	 * tagging.
     *
     * If split == false, the whole recorded sound is returned.
     * If split == true, the sound without its surrounding silence is returned once a split
     * is found or the split limit is exceeded; otherwise null is returned.
	 *
     * @param split
	 * @return A wave object updated with the recorded (and possibly split if set true) sound data.
	 */
	private Wave GetSound(boolean split){
        ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
        byte[] soundData;
        Wave finalWave = null;

        try {
            /**
             * copy (not delete) the content in the out stream to baosOut stream
             * so that the soundData stream can be returned
             */
            out.writeTo(baosOut);
        }catch (IOException e) {
             Log.e(TAG, TAG + "GetSound IOException" + e);
             return finalWave;
        }

        // writeTo copied the bytes. Anything the recorder appends after this copy is lost when out
        // is reset below.
        soundData = baosOut.toByteArray();
        if(soundData == null || soundData.length == 0){
            Log.e(TAG, TAG + "GetSound sound data is null or sound length is 0");
            return finalWave;
        }

        // The header is built for the exact byte count, so the Wave length matches the copied
        // data.
        WaveHeader header = recConfig.GetWaveHeader(soundData.length);
        if(header == null){
            Log.e(TAG, TAG + "GetSound header is null");
            return finalWave;
        }

        finalWave = new Wave(header, soundData);
        if (!split){
            Log.e(TAG, TAG + "GetSound override split");
            // Whole-sound mode always empties the buffer, so each call returns only audio recorded
            // since the previous one.
            out.reset();
        } else {
            SoundSplitter splitter = new SoundSplitter();
            boolean splitRes;
            try {
                splitRes = splitter.Evaluate(finalWave, extConfig.getSilenceThreshold(), extConfig.getSmoothWindow());
            } catch (SoundSplitter.NoSoundException e) {
                // Silent audio is discarded so it is not examined again next round.
                out.reset();
                Log.e(TAG, TAG + "GetSound NoSoundException " + e);
                return null;
            }
            // On a split, or once more than SPLIT_MAX attempts have failed, the buffer is emptied
            // and the trimmed sound returned. Otherwise the audio stays buffered, and the next
            // call examines the longer recording.
            if (splitRes || splitCount > SPLIT_MAX) {
                out.reset();
                splitCount = 0;
                finalWave = splitter.getSplitSound();
            } else {
                splitCount++;
                finalWave = null;
            }
        }

        return finalWave;
    }

    /**
     * Evaluates the highest matches and updates the detection result.
     */
	private void DisplayMatches(Map<SoundSample, Double> matchSounds){
		// An empty or null map leaves mResult as the previous evaluation set it.
		if(matchSounds != null && matchSounds.size() > 0) {
			Map<SoundSample, Double> highestMatches = SoundUtils.GetHighestValue(matchSounds);
            for(Map.Entry<SoundSample, Double> item : highestMatches.entrySet()) {
                SoundSample mostMatchedSound = item.getKey();
                double matchVal = item.getValue();
                // Each call overwrites mResult, so with several equally high matches only the last
                // one iterated decides it.
                EvaluateResult(matchVal);
			}
		}

        //result count increase only when the last detection is false
        if(!mResult){
            mResultCount++;
        }
	}

    private boolean EvaluateResult(double res){
        // Lower values are better matches. mResult becomes true whenever res is below any of the
        // four thresholds; the tiers only choose the log message.
        if(res < extConfig.getExcellentMatch()){
            mResult = true;
            Log.v(TAG, TAG + "Excellent match");
        }else if(res < extConfig.getGoodMatch()){
            mResult = true;
            Log.v(TAG, TAG + "Good match");
        }else if(res < extConfig.getFairMatch()){
            mResult = true;
            Log.v(TAG, TAG + "Fair match");
        }else if(res < extConfig.getPoorMatch()){
            mResult = true;
            Log.v(TAG, TAG + "Poor match");
        }else {
            mResult = false;
            Log.v(TAG, TAG + "Fail to match");
        }

        return mResult;
    }

    public static void resetSoundResult(){
        mResult = false;
        mResultCount = 0;
    }

    public static boolean getSoundResult(){
        return mResult;
    }

    public static int getResultCount(){
        return mResultCount;
    }

	private String GetCurTime(){
		Calendar cal = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(cal.getTime());		
	}
}
