package com.valterix.alarmdetector.sound.extraction;

import android.media.UnsupportedSchemeException;

import com.valterix.alarmdetector.sound.recording.SoundConverter;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;
import com.valterix.alarmdetector.storage.config.RecordingConfig;
import com.musicg.wave.Wave;
import com.musicg.wave.extension.Spectrogram;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Turns a Wave into normalized spectrum values per frame and per frequency range, for use by
 * SoundSample.
 */
public class SoundExtractor{
	
	private Wave wave;
	private int fftSampleSize;
	private int numRanges;
	private int overlapFactor = 1;
	private int numFreqs;
	private int numFrames;
	private double[][] spectrogramData;
	private int[] ranges;
	
	public SoundExtractor(Wave wave, ExtractionConfig config){
		this.wave = wave;
		this.fftSampleSize = config.getFFTSampleSize();
		this.numRanges = config.getNumFreqRanges();
	}
	
	/**
	 * The file is converted to the recording format before the FFT settings are read.
	 */
	public SoundExtractor(String fileName, ExtractionConfig extConfig, RecordingConfig recConfig)
		throws UnsupportedSchemeException, IOException, SoundConverter.ConversionNotSupportedException,
		UnsupportedAudioFileException{
		BuildWave(fileName, extConfig, recConfig);
		this.fftSampleSize = extConfig.getFFTSampleSize();
		this.numRanges = extConfig.getNumFreqRanges();
	}
	
	private void BuildWave(String fileName, ExtractionConfig extConfig, RecordingConfig recConfig)
	throws UnsupportedSchemeException, IOException, SoundConverter.ConversionNotSupportedException,
		UnsupportedAudioFileException{
		File file = new File(fileName);
			
		// A missing file fails here, before any conversion is attempted.
		if(!file.exists()) throw new FileNotFoundException();
		
		//Wave will convert using sample info in config to simplify downstream calculations
		SoundConverter conv = new SoundConverter(file, recConfig);
		wave = conv.Convert();
	}
	
	private void InitExtraction() throws SpectrogramFailException{
		//setup spectrogram
		Spectrogram spectrogram = new Spectrogram(wave, fftSampleSize, overlapFactor);
		// The data is frame-major: the first index is the frame and the second is the frequency
		// bin.
		spectrogramData = spectrogram.getAbsoluteSpectrogramData(); //[frame][freq]
		
		//integrity check
		if(spectrogramData.length == 0){
			// Without this check, an empty spectrogram would fail at spectrogramData[0] below.
			throw new SpectrogramFailException();
		}
		
		this.numFrames = spectrogram.getNumFrames();
		// The bin count comes from the first frame, so every frame is treated as the same width.
		this.numFreqs = spectrogramData[0].length; 
		
		//setup frequency ranges
		int rangeLen = numFreqs / numRanges;
		// rangeLen is integer division, and a numRanges of zero throws ArithmeticException. For
		// example, 200 bins in 4 ranges gives rangeLen 50 and exclusive upper bounds {50, 100,
		// 150, 200}.
		ranges = new int[numRanges];
		for(int i = 0; i < numRanges; i++){
			ranges[i] = (i+1)*rangeLen;
		}
	}
	
	public SoundSample ExtractFeatures() throws SpectrogramFailException, SoundSample.NoPeaksException{
		InitExtraction();
		
		SoundSample extractedSound = new SoundSample(ExtractIntensities());
		return extractedSound;
	}
	
	private double[][][] ExtractIntensities(){
		//result: [frame][range][normalized value within range]
		
		double[][][] dataInFramesInRanges = new double[numFrames][numRanges][numFreqs / numRanges];
		for(int i = 0; i < numFrames; i++){
			//find range for normalizing values
			int[] rangeCounts = new int[numRanges];
			double curVal = spectrogramData[i][0];
			double max = curVal;
			double min = curVal;
			
			//min max finding
			for(int j = 0; j < numFreqs; j++){
				curVal = spectrogramData[i][j];
				if(curVal < min){
					min = curVal;
				} else if (curVal > max){
					max = curVal;
				}
			}
			// Values are scaled to 0..1 within each frame. If every bin in a frame is equal, diff
			// is 0 and each value becomes 0.
			double diff = max-min;
			
			int index = 0;
			for(int k = 0; k < ranges[numRanges - 1]; k++){ //for each freq val covered by the ranges
				curVal = diff == 0 ? 0 : (spectrogramData[i][k] - min) / diff;
				dataInFramesInRanges[i][index][rangeCounts[index]] = curVal;
				
				rangeCounts[index]++; //advance in frame range index
				
				// k+1 is the number of bins written so far. The second check keeps index on the
				// last range.
				if (k+1 >= ranges[index] //if we're ready for the next range
						&& index < numRanges - 1){ //and we're not about to zoom over
					index++; //moves us over to the next range
				}
			}
		}
		return dataInFramesInRanges;
	}
	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing SoundExtractor
	 * instance.
	 */
	public class SpectrogramFailException extends Exception{
		
		private static final long serialVersionUID = 1L;
		
		public SpectrogramFailException(){
			super("Unable to generate spectrogram");
		}
	};
}
