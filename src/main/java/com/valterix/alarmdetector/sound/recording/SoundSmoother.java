package com.valterix.alarmdetector.sound.recording;

/**
 * Used to smooth the absolute values of the signal.
 *
 * Takes in the raw signal amps and then smooth the signal using windowing. The window smoothing
 * is done by averaging the absolute amplitude values in a window around each sample.
 */

public class SoundSmoother {
	private double[] ampsSmooth;//Smoothed sample amplitudes;
	private double maxWindow;//max smoothed amplitude
	private double avgWindow;//avg of all smoothed sample amplitudes
	
	/**
	 * The half-width is smoothWindow / 2. For smoothWindow 8, each point sums itself and up to 3
	 * samples on each side, cut short at the array ends. Empty input leaves both max and average
	 * at 0.
	 */
	public void Evaluate(short[] amps, int smoothWindow){
		int ampsLen = amps.length;
		ampsSmooth = new double[ampsLen];
		maxWindow = 0;
		avgWindow = 0;

		int i = smoothWindow / 2;

		for (int i1 = 0; i1 < ampsLen; i1++) {
			double window = 0;
			int j, k;
			for (j = 0; j < i; j++) {
				if (i1 - j >= 0)
					window += Math.abs(amps[i1 - j]);
				else
					break;
			}
			for (k = 1; k < i; k++) {
				if (i1 + k < ampsLen) {
					window += Math.abs(amps[i1 + k]);
				} else
					break;
			}
			window /= Math.max(1, j + k - 1);
			if (window > maxWindow)
				maxWindow = window;
			ampsSmooth[i1] = window;
			// Dividing each term by ampsLen makes avgWindow the mean once the loop ends.
			avgWindow += window / ampsLen;
		}	
	}
	
	public double[] getAmpsSmooth(){
		return ampsSmooth;
	}
	
	public double getAvgWindow(){
		return avgWindow;
	}
	
	public double getMaxWindow(){
		return maxWindow;
	}
}
