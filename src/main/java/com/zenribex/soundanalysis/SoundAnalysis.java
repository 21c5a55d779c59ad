/*
 * Drives a play-and-listen sound check and reports the outcome through a Handler. init opens the
 * asset descriptors, initialises the shared AlarmDetector and sends message 123. analysis starts
 * playback and recognition, and a background thread polls SoundRecorder's static result once a
 * second. When polling ends, the thread stops the detector and sends what 100 for a match or 200
 * otherwise, with the result info as obj. stop ends the detector and lets the polling thread exit
 * on its next check.
 */
package com.zenribex.soundanalysis;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valterix.alarmdetector.storage.database.DatabaseAccessor;

import java.io.IOException;

public class SoundAnalysis {
	public SoundAnalysis(Handler handler) {
		this.mHandler = handler;
	}
	/**
	 * Static and volatile so that a stop call on any thread is seen by the polling thread's loop
	 * condition.
	 */
	static volatile boolean isStop = false;
	Handler mHandler;
	AlarmDetector alarmDetector;

	public void init(Context context, String rawAsset) throws IOException{
		isStop = false;
		DatabaseAccessor dbAccessor = new DatabaseAccessor(context);
		dbAccessor.test();
		AssetFileDescriptor afd = context.getAssets().openFd(rawAsset);
		// The singleton keeps only the handler passed when it was first created, so recorders it
		// builds get that handler even if this object holds another.
		AlarmDetector alarmDetector = AlarmDetector.getInstance(mHandler);
		alarmDetector.initialize(dbAccessor, afd, rawAsset);
		// 123 tells the handler that initialisation finished; an IOException from openFd ends init
		// before the message is sent.
		mHandler.sendEmptyMessage(123);
	}
	
	public void init(Context context, String[] rawAsset) throws IOException{
		isStop = false;
		
		DatabaseAccessor dbAccessor = new DatabaseAccessor(context);
		dbAccessor.test();
		
		// One descriptor per asset name; afd[i] and rawAsset[i] stay paired when passed to
		// initialize.
		int mSize = rawAsset.length;
		AssetFileDescriptor[] afd = new AssetFileDescriptor[mSize];
		for (int i = 0; i < mSize; i++) {
			try {
				afd[i] = context.getAssets().openFd(rawAsset[i]);
			} catch (IOException e) {
				// On a failed open, the descriptors opened so far (indexes 0 to i-1) are closed
				// before the exception is rethrown.
				for (int j = 0; j < i; j++) {
					try {
						afd[j].close();
					} catch (IOException ignored) {
					}
				}
				throw e;
			}
		}
		AlarmDetector alarmDetector = AlarmDetector.getInstance(mHandler);
		alarmDetector.initialize(dbAccessor, afd, rawAsset);
		mHandler.sendEmptyMessage(123);
	}
	
	/**
	 * 启动播放和识别，后台线程等待结果后停止并通过 mHandler 发送结果
	 * */
	public void analysis(){
		isStop = false;
		final AlarmDetector alarmDetector = AlarmDetector.getInstance(mHandler);
		alarmDetector.startProcess();
		// Clears the static result left by an earlier run so the loop does not end at once on it.
		SoundRecorder.resetSoundResult();
		
		Thread extractor = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Ends on a match, once the recorder's result count reaches 5, or when stop sets
				// isStop. With no match and no stop, it keeps checking every second until the
				// count reaches 5.
				while (!SoundRecorder.getSoundResult() && SoundRecorder.getResultCount() < 5 && !isStop) {
					try {
						Thread.sleep(1000);
						Log.i("SoundAnalysis", SoundRecorder.getSoundResult()+" -- "+SoundRecorder.getResultCount()+" --- "+SoundRecorder.getResultInfo());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The detector is stopped before the message is sent, so playback and recording
				// have ended when the handler receives the verdict.
				alarmDetector.stopProcess();
				Message msg = new Message();
				if (SoundRecorder.getSoundResult()) {
					msg.what = 100;
					msg.obj = SoundRecorder.getResultInfo();
					mHandler.sendMessage(msg);
					Log.i("SoundAnalysis","pass.."+msg.obj);
				}
				else {
					msg.what = 200;
					msg.obj = SoundRecorder.getResultInfo();
					mHandler.sendMessage(msg);
					Log.i("SoundAnalysis","fail.."+msg.obj);
				}
			}
		});
		extractor.start();
	
	}	
	
	public void analysis(final AssetFileDescriptor afd){
		isStop = false;
		final AlarmDetector alarmDetector = AlarmDetector.getInstance(mHandler);
		// Stops any running playback and recognition, then replaces the player with one for afd.
		alarmDetector.startProcess(afd);
		SoundRecorder.resetSoundResult();
		//Display output of the recognition process from sound recorder
		Thread extractor = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (!SoundRecorder.getSoundResult() && SoundRecorder.getResultCount() < 5 && !isStop) {
					try {
						Thread.sleep(1000);
						Log.i("SoundAnalysis", SoundRecorder.getSoundResult()+" -- "+SoundRecorder.getResultCount()+" --- "+SoundRecorder.getResultInfo());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				alarmDetector.stopProcess();
				Message msg = new Message();
				if (SoundRecorder.getSoundResult()) {
					msg.what = 100;
					msg.obj = SoundRecorder.getResultInfo();
					mHandler.sendMessage(msg);
					Log.i("SoundAnalysis",afd.toString()+" : pass.."+msg.obj);
				}
				else {
					msg.what = 200;
					msg.obj = SoundRecorder.getResultInfo();
					mHandler.sendMessage(msg);
					Log.i("SoundAnalysis",afd.toString()+" : fail.."+msg.obj);
				}
			}
		});
		extractor.start();
	
	}
	
	public void stop(){
		final AlarmDetector alarmDetector = AlarmDetector.getInstance(mHandler);
		alarmDetector.stopProcess();
		// Set after stopProcess. The poll thread notices within about a second, calls stopProcess
		// again and sends its message: 200 unless a match was already recorded.
		isStop = true;
	}
}
