/*
 * Captures microphone audio on one thread and, on a second thread, repeatedly matches what was
 * captured against stored sounds, publishing the outcome through static fields. The recording
 * thread appends raw 16-bit mono PCM at 44100 Hz to the shared stream out until stopped is set.
 * The extraction thread wakes every EXTRACT_TIME milliseconds, drains out through GetSound into a
 * Wave, and passes it to the comparer, then to DisplayMatches and EvaluateResult. Recording errors
 * reach the handler as a message whose what is 1. StartRecognitionProcess or CalibrateNoise must
 * start recording before GetSound reads out, and StopRecording ends the loops.
 */
package com.zenribex.soundanalysis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valterix.alarmdetector.sound.comparison.DBSoundComparer;
import com.valterix.alarmdetector.sound.extraction.SoundSample;
import com.valterix.alarmdetector.sound.recording.SilenceCalibrater;
import com.valterix.alarmdetector.sound.recording.SoundSplitter;
import com.valterix.alarmdetector.sound.utils.SoundUtils;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;
import com.valterix.alarmdetector.storage.config.RecordingConfig;
import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class SoundRecorder {
	private static String TAG = "===SoundRecorder===";
	private static boolean DEBUG = false;
	/**
	 * Milliseconds between extraction passes, converted from the configured seconds, so an
	 * interval of 3 gives 3000.
	 */
	private int EXTRACT_TIME;
	/**
	 * Static, so each new instance replaces the handler that every instance posts its errors to.
	 */
	static Handler mHandler;

	/**
	 * On the pass where splitCount has climbed above this limit, GetSound returns the split sound
	 * even without a completed split.
	 */
	private static final int SPLIT_MAX = 2;
	private ByteArrayOutputStream out;
	/**
	 * Volatile because StopRecording writes it on the caller's thread while the recording and
	 * extraction loops read it on their own threads.
	 */
	private volatile boolean stopped = false;
	private boolean isPlaying;
	private int splitCount;
	private int STARTUP_TIME = 5000;
	private int CALIBRATION_TIME = 10000;
	/**
	 * Static result state shared by all instances and read through the static getters: mResult is
	 * true after a good or excellent match, mResultCount rises on passes without a match and is
	 * set to 100 when no sound is obtained or recording fails, and mResultInfo holds a failure
	 * text.
	 */
	private static volatile Boolean mResult = false;
	private static volatile int mResultCount = 0;
	private static volatile String mResultInfo ;

	private ExtractionConfig extConfig;
	private RecordingConfig recConfig;

	private DBSoundComparer dbComparer;

	public SoundRecorder(ExtractionConfig extConfig, RecordingConfig recConfig,
			DBSoundComparer dbComparer, Handler handler) {
		this.extConfig = extConfig;
		this.recConfig = recConfig;
		this.dbComparer = dbComparer;
		EXTRACT_TIME = extConfig.getExtractInterval() * 1000;
		mHandler = handler;
	}

	/**
	 * Starts recording first and blocks the caller for STARTUP_TIME, 5 s, so that out already
	 * holds audio when the first extraction pass reads it.
	 */
	public void StartRecognitionProcess() {
		Thread recThread = GetRecordingThread();
		Thread extractor = GetExtractionThread();

		recThread.start();
		try {
			Thread.sleep(STARTUP_TIME);
		} catch (InterruptedException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		}
		extractor.start();
	}

	public void StopRecognitionProcess() {
		// Only raises the stop flag and clears the buffer; a sleeping extractor sees the flag
		// after its current sleep ends.
		StopRecording();
	}

	private Thread GetExtractionThread() {
		Thread extractor = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "==GetExtractionThread==");
				try {
					// Each pass runs one extraction synchronously and then sleeps, so passes are
					// spaced by EXTRACT_TIME plus the time the comparison takes.
					while (!stopped) {
						/** Run the extraction on the current thread */
						Thread sound = new Thread(new Runnable() {
							@Override
							public void run() {
								Wave sound = GetSound(true);
								if (sound != null) {
									Map<SoundSample, Double> compRes = dbComparer
											.Evaluate(sound);
									Log.v(TAG,
											"SoundRecorder=======GetExtractionThread  compare with database: Sound size="
													+ sound.size());
									Log.v(TAG,
											"compRes size:" + compRes.size());
									DisplayMatches(compRes);
								} else {
									// GetSound also returns null on the split path while no
									// complete piece is ready, so those passes are recorded here
									// as failures too.
									mResult = false;
									mResultCount = 100;
									mResultInfo = "Can not get sound";
									Log.v(TAG,
										"SoundRecorder=======GetExtractionThread  can not get sound");
								}
							}
						});
						sound.run();

						Thread.sleep(EXTRACT_TIME);
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		});
		return extractor;
	}

	private Thread GetRecordingThread() {
		Thread recThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The thread stays inside StartRecording until stopped is set; an exception
					// escaping it is sent to the handler as a what=1 message.
					Log.v(TAG,"SoundRecorder=======GetRecordingThread");
					
					/** Start recording, blocking */
					StartRecording(true);
				} catch (Exception e) {
					
					Message msg = new Message();  
		        	msg.what = 1;  
		        	msg.obj = "Recording error! " + e.getMessage();  
		            mHandler.sendMessage(msg);  
					Log.e(TAG, "Error: " + e.getMessage());
				}
			}
		});
		return recThread;
	}


	/**
	 * Writes each sample big-endian through DataOutputStream into a fixed file until stopped is
	 * set; only sample data is written, with no WAV header.
	 */
	private void recording() {
		// 定义录音文件
		File audioFile = new File("/sdcard/Sound/audio_work/cock_a_2.wav");
		// 判断下文件是否存在，如果已存在，先删除之
		if (audioFile.exists()) {
			audioFile.delete();
		}
		try {
			audioFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// 输入流
		int frequence = 44100;// 收音的频率
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; // 声音的格式------单声道
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;// 编码大小
		int r = 0;// 存储录制进度
		// 定义缓冲
		short[] buffer = null;
		try {
			// 创建文件输出
			DataOutputStream dos = new DataOutputStream(
					new BufferedOutputStream(
					// 原始文件流的输出
							new FileOutputStream(audioFile)));

			int bufferSize = AudioRecord.getMinBufferSize(frequence,
					channelConfig, audioEncoding);
			AudioRecord record = new AudioRecord(
					MediaRecorder.AudioSource.MIC,// 获取音频的来源MIC话筒
					frequence, // 设置录音的频率
					channelConfig,// 设置录音格式---单声道
					audioEncoding,// 编码大小
					bufferSize);
			buffer = new short[bufferSize];
			record.startRecording();// 开始录制
			while (!stopped) {// 判断是否停止录制的标志位
				int bufferReadResult = record.read(buffer, 0, buffer.length); // read进度
				for (int i = 0; i < bufferReadResult; i++) {
					dos.writeShort(buffer[i]);// 一个个存储，然后一个个write
				}
				r++;// 每读一次，+1
			}
			record.stop();
			record.release();
			Log.v("The DOS available:", "::" + audioFile.length());//DOS 输出量
			dos.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Start recording
	 * 
	 * @param split
	 *            unused
	 */
	private void StartRecording(boolean split) {
		int frequence = 44100;
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		int bufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig,
				audioEncoding);

		// The minimum size AudioRecord reports is in bytes, so the byte buffer matches it and
		// input holds half as many 16-bit samples.
		byte buffer[] = new byte[bufferSize];
		short[] input = new short[buffer.length / 2];

		// Feed from microphone
		AudioRecord record = new AudioRecord(
				MediaRecorder.AudioSource.MIC,// 获取音频的来源MIC话筒
				frequence, // 设置录音的频率
				channelConfig,// 设置录音格式---单声道
				audioEncoding,// 编码大小
				bufferSize);
		try {
			// Start capturing
			record.startRecording();
			out = new ByteArrayOutputStream();

			// Resetting these here gives each recording session an empty stream and a fresh split
			// count.
			stopped = false;
			splitCount = 0;

			/** Continue until the user stops recording */
			while (!stopped) {
				int bufferReadResult = record.read(buffer, 0, buffer.length);
				// turn bytes into little endian shorts
				ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)
						.asShortBuffer().get(input);
				// read returns how many bytes it actually filled, so only those are appended; a
				// negative error code appends nothing and the loop reads again.
				for (int i = 0; i < bufferReadResult; i++) {
					out.write(buffer[i]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			mResult = false;
			mResultCount = 100;
			Message msg = new Message();  
	        msg.what = 1;  
	        msg.obj = "Recording error!" + e.getMessage();  
	        mHandler.sendMessage(msg);  
		} finally {
			// The finally block releases the microphone whether the loop ends through the stop
			// flag or through an exception.
			record.stop();
			record.release();
		}
	}

	/**
	 * test recording to test the data process
	 * 
	 */
	private void testRecording() {
		// Fills out from a WAV file on storage instead of the microphone and resets stopped and
		// splitCount as StartRecording does; 44 is the size of a canonical PCM WAV header.
		Log.v(TAG,"SoundRecorder=======test StartRecording");
		File file = new File("/sdcard/"+ "Telephone.wav");
		byte buffer2[] = new byte[(int) file.length() - 44]; // bytes
		short[] input = new short[buffer2.length / 2];
		try {
			FileInputStream fis = new FileInputStream(file);
			fis.read(buffer2, 44, buffer2.length - 45);
			ByteBuffer.wrap(buffer2).order(ByteOrder.LITTLE_ENDIAN)
					.asShortBuffer().get(input);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		stopped = false;
		splitCount = 0;
		out = new ByteArrayOutputStream();
		for (int i = 0; i < buffer2.length; i++) {
			out.write(buffer2[i]);
		}
	}

	/**
	 * Stop recording sound
	 * 
	 */
	private void StopRecording() {
		// The recording loop checks this flag only between reads, so it exits once its current
		// read returns.
		stopped = true;

		try {
			// Requires out to have been created by StartRecording or testRecording.
			out.reset();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Error: " + e.getMessage());
		}
	}

	/**
	 * Calibrate the noise level, should be done during really, really quiet
	 * times.
	 * 
	 * @return noise level
	 */
	public int CalibrateNoise() {
		// Unlike StartRecognitionProcess, this waits STARTUP_TIME before starting the thread and
		// then records for CALIBRATION_TIME, so the calibration sample is about 10 s of audio.
		Thread recThread = GetRecordingThread();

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

		// With split false, GetSound returns the whole buffered capture and empties out.
		Wave calibSound = GetSound(false);
		StopRecording();

		SilenceCalibrater calib = new SilenceCalibrater();
		int noiseLevel = calib.Evaluate(calibSound, extConfig.getSmoothWindow());

		return noiseLevel;
	}

	/**
	 * Extracts recorded sound and converts it to Wave object
	 * 
	 * 
	 * @return captured sound or null if no sound could be extracted
	 */
	private Wave GetSound(boolean split) {
		// Copying out into a separate stream takes a snapshot of the bytes while the recording
		// thread keeps appending.
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		try {
			/** Extract current recording session to Wave */
			out.writeTo(baosOut);
		} catch (IOException e) {
			Log.e(TAG, "SoundRecorder=======GetSound IOException" + e);
			return null;
		}

		byte[] soundData = baosOut.toByteArray();
		Wave wave = null;

		if (soundData == null || soundData.length == 0) {
			Log.e(TAG, "SoundRecorder=======GetSound sound data is null or sound length is 0");
			return null;
		}
		
		// The header is built for the exact byte count, so the Wave describes only the audio
		// captured so far.
		WaveHeader header = recConfig.GetWaveHeader(soundData.length);
		if (header == null) {
			Log.e(TAG, "SoundRecorder=======GetSound header is null");
			return null;
		}

		/** Create Wave that would hold the sound data */
		wave = new Wave(header, soundData);

		if (split) {
			/** Split the sound into pieces */
			SoundSplitter splitter = new SoundSplitter();
			boolean splitRes = false;
			
			try {
				splitRes = splitter.Evaluate(wave,
						extConfig.getSilenceThreshold(),
						extConfig.getSmoothWindow());
			} catch (SoundSplitter.NoSoundException e) {
				/**
				 * Catching this exception means that the whole captured sound
				 * is lower to beyond threshold value, basically it contains no
				 * sound
				 */
				out.reset(); // reset main stream

				Log.e(TAG,"SoundRecorder=======GetSound NoSoundException " + e );
				return null;
			}
			
			/** Replace stream with the remaining sound */
			if (splitRes || splitCount > SPLIT_MAX) {
				out.reset(); // reset main stream
				splitCount = 0;

				/**
				 * Return single splitted sound. The remaining sound will be
				 * passed in next recording
				 */
				wave = splitter.getSplitSound();
				
				return wave;
				
			} else {
				++splitCount;
				
			}
			return null;
		} else {
			/** Overrides previous sound */
			Log.e(TAG,"SoundRecorder=======GetSound override split");
			out.reset();
		}
		
		return wave;
	}

	/**
	 * EvaluateResult runs for every entry of the highest-value map, so mResult reflects whichever
	 * entry is visited last. Afterwards mResultCount grows only if mResult is false; a null or
	 * empty map leaves mResult as the previous pass left it.
	 */
	private void DisplayMatches(Map<SoundSample, Double> matchSounds) {
		Log.v(TAG,"SoundRecorder=======DisplayMatches  1 - ");
		if (matchSounds != null && matchSounds.size() > 0) {
			double matchVal = 0;
			SoundSample sound = null;
			for (Map.Entry<SoundSample, Double> item : SoundUtils.GetHighestValue(
					matchSounds).entrySet()) {
				sound = item.getKey();
				matchVal = item.getValue();

				Log.v(TAG,"SoundRecorder=======DisplayMatches  2");
				Log.v(TAG,"SoundRecorder=======Match on sound: (" + GetCurTime() + ")");
				Log.v(TAG,"SoundRecorder=======Name: " + sound.getName() + " - Confidence value: " + matchVal);
				EvaluateResult(matchVal);
			}

		}
		
		if(!mResult){
			mResultCount++;
		}
	}

	/**
	 * Lower scores mean closer matches. With thresholds of, say, 0.2 excellent and 0.5 good, a
	 * score of 0.1 or 0.3 counts as a match, while 0.5 or higher fails; this ordering assumes the
	 * excellent threshold lies below the good one.
	 */
	private boolean EvaluateResult(double res) {
		Log.v(TAG,"SoundRecorder=======EvaluateResult");

		if (res < extConfig.getExcellentMatch()) {
			mResult = true;
			Log.v(TAG,"SoundRecorder=======Excellent match");
		} else if (res < extConfig.getGoodMatch()) {
			mResult = true;
			Log.v(TAG,"SoundRecorder=======Good match");
		} else {
			mResult = false;
			Log.v(TAG,"SoundRecorder=======Fail to match");
		}
		return mResult;
	}

	/**
	 * Clears the shared static result so that the next run's failure count starts from zero.
	 */
	public static void resetSoundResult() {
		mResult = false;
		mResultCount = 0;
		mResultInfo = "";
	}
	
	public static boolean getSoundResult() {		
		return mResult;
	}

	public static int getResultCount() {		
		return mResultCount;
	}
	
	public static String getResultInfo() {		
		return mResultInfo;
	}
	
	/**
	 * Get current time
	 * 
	 */
	private String GetCurTime() {
		Calendar cal = Calendar.getInstance();
		// Formats on a 24-hour clock in the default time zone, for example 14:05:09.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(cal.getTime());
	}

}
