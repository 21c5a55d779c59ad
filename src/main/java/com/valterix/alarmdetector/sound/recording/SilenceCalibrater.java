package com.valterix.alarmdetector.sound.recording;

import com.musicg.wave.Wave;

public class SilenceCalibrater extends SoundSplitter {
	
	/**
	 * Truncates the average window to an int, then rounds up to a multiple of 1000. For example,
	 * 1234.6 gives 2000, 1000 stays 1000, and 0 stays 0.
	 */
	public int Evaluate(Wave sound, int smoothWindow){
		SoundSmoother smoother = new SoundSmoother();
		smoother.Evaluate(sound.getSampleAmplitudes(), smoothWindow);
		//round the average window up to the next multiple of 1000
		int rounded = (int)smoother.getAvgWindow();
		rounded = ((rounded+999)/1000)*1000;
		return rounded;
	}
	
}
