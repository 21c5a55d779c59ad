package com.valterix.alarmdetector.sound.recording;

import com.musicg.wave.Wave;
import com.musicg.wave.WaveHeader;

/*Used to split sound when triggered. Only keeps the alarm sound not the silence surrounding it.

 */
public class SoundSplitter {
	
	//Class variables:
	private Wave			  splitSound;//the split sound if one is found
	private static int 		  BITS_PER_BYTE = 8;
	
	//Evaluate passed in wave object and store the sound without its surrounding silence.
	public boolean Evaluate(Wave sound, double silenceThreshold, int smoothWindow) throws NoSoundException{
		//Initialize variables.
		byte[] soundBytes = sound.getBytes();
		//Generate the smoothed amplitude values of the sound.
		SoundSmoother smoother = new SoundSmoother();
		// One smoothed absolute amplitude per sample.
		smoother.Evaluate(sound.getSampleAmplitudes(),smoothWindow);
		double[] soundAmpsSmooth = smoother.getAmpsSmooth();
		// The noise level is the mean of the below-average smoothed values, raised to at least
		// silenceThreshold.
		double noiseLevel = CalcNoiseThreshold(soundAmpsSmooth, smoother.getAvgWindow());
		if (noiseLevel < silenceThreshold){
			noiseLevel = silenceThreshold;
		}
		
		//Find index of where the splitting occurs.
		int startPoint = -1;
		int endPoint;
		int ampsLen = soundAmpsSmooth.length;
		// No samples, or no smoothed value reaching silenceThreshold, means there is no sound to
		// keep.
		if((ampsLen == 0)||(smoother.getMaxWindow() < silenceThreshold)){
			throw new NoSoundException();
		}
		
		//Find the start index of the split sound.
		do
		{
			// Stops at the first sample at or above noiseLevel, or at the last index if none is.
			startPoint++;
		}while((soundAmpsSmooth[startPoint] < noiseLevel)&&(startPoint < ampsLen - 1));
		
		//Find the end index of the split sound.
		endPoint = ampsLen;
		do
		{
			// Stops at the last sample at or above noiseLevel, or at 0. If no sample qualifies,
			// the check below throws.
			endPoint--;
		}while((soundAmpsSmooth[endPoint] < noiseLevel)&&(endPoint > 0));
		//If not valid split throw exception
		if(endPoint <= startPoint){
			throw new NoSoundException();
		}
		
		//Extract the split sound content.
		WaveHeader waveHead = sound.getWaveHeader();
		int bytesPerSample = waveHead.getBitsPerSample()/BITS_PER_BYTE;
		// Sample indices become byte offsets. With 16-bit samples, indices 100 and 500 give bytes
		// 200 to 1000, 800 bytes long. The sample at endPoint itself is not copied.
		startPoint  *= bytesPerSample;
		endPoint *= bytesPerSample;
		int len = endPoint - startPoint;
		byte[] splitSoundData = new byte[len];
		//update the wave file header
		waveHead.setSubChunk2Size(len);
		System.arraycopy(soundBytes, startPoint, splitSoundData, 0, len);
		splitSound = new Wave(waveHead, splitSoundData);
		return true;
	}
	
	private double CalcNoiseThreshold(double[] amps, double avgVal){
		int count = 0;
		double noiseLevel = 0;
		for (int i = 0; i < amps.length; i++) {
			if(amps[i] < avgVal)
			{
				noiseLevel = noiseLevel + amps[i];
				count += 1;
			}
		  }
		noiseLevel = noiseLevel / count;
		return  noiseLevel;
	}
	
	public Wave getSplitSound(){
		return splitSound;
	}
	
	public class NoSoundException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public NoSoundException(){super("No sound detected.");}
	}
}
