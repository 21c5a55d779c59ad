/*
 * Mutable holder for feature-extraction and match-acceptance settings, filled through the full
 * constructor or through the no-argument constructor plus setters, as ConfigFile does when
 * reading. CheckValid chains the rule checks with short-circuit &&, so it stops at the first
 * failing rule. The rules are: FFT size a positive power of two, range count at most a quarter of
 * it, peak match and both deviations within 0 to 1, and acceptance levels strictly rising from
 * excellent to poor. Setters check nothing, so values are only known valid after CheckValid
 * returns true.
 */
package com.valterix.alarmdetector.storage.config;

public class ExtractionConfig 
{
	//Sound Utilities Defaults (Advanced)
	private int FFTSampleSize;
	private int numFreqRanges;
	private int extractInterval;
	private int smoothWindow;
	private float silenceThreshold;
	private float peakMatch;
	private float freqDev;
	private float ampDev;
	
	// User defined acceptance levels, can be set to non %
	private float excellentMatch;
	private float goodMatch;
	private float fairMatch;
	private float poorMatch;
	
	/**
	 * Leaves every field at zero; a zero FFTSampleSize fails CheckFFTValid until the setters run.
	 */
	public ExtractionConfig()	{}
	
	public ExtractionConfig( int FFTSampleSize,
							 int numFreqRanges,
							 int extractInterval,
							 int smoothWindow,
							 float silenceThreshold,
							 float peakMatch,
							 float freqDev,
							 float ampDev,
							 float excellentMatch,
							 float goodMatch,
							 float fairMatch,
							 float poorMatch )
	{
		this.FFTSampleSize = FFTSampleSize;
		this.numFreqRanges = numFreqRanges;
		this.extractInterval = extractInterval;
		this.smoothWindow = smoothWindow;
		this.silenceThreshold = silenceThreshold;
		this.peakMatch = peakMatch;
		this.freqDev = freqDev;
		this.ampDev = ampDev;
		this.excellentMatch = excellentMatch;
		this.goodMatch = goodMatch;
		this.fairMatch = fairMatch;
		this.poorMatch = poorMatch;
	}
	
	public boolean CheckValid ()
	{
		//If false, immediately returns a invalid configuration
		return CheckFFTValid()
		&&
		CheckNumRangeValid()
		&&
		CheckPeakMatchValid()
		&&
		CheckFreqDevValid()
		&&
		CheckAmpDevValid()
		&&
		CheckAcceptanceLevelsValid();
		
	}
	public boolean CheckIsPercentage (float value)
	{
		// Bounds are inclusive: 0 and 1 pass, -0.1 and 1.01 fail.
		if (!(value >= 0 && value <= 1))
			return false;
		return true;
	}
	public boolean CheckFFTValid()	//fft sample size must be power of 2
	{
		// A power of two has one set bit, so n & (n-1) is zero: 4096 & 4095 = 0 passes, while 3000
		// & 2999 is nonzero and fails. The <= 0 test comes first because 0 & -1 is also 0.
		if (FFTSampleSize <= 0 || (FFTSampleSize & (FFTSampleSize-1)) != 0)
			return false;
		return true;
	}
	public boolean CheckNumRangeValid() // num freqranges cannot be more than 1/4 of the num freq. 
	{
		// Integer division: FFT size 4096 gives a limit of 1024, so 1024 passes and 1025 fails; an
		// FFT size of 2 gives a limit of 0.
		if (numFreqRanges > FFTSampleSize/4)
			return false;
		return true;
	}
	public boolean CheckPeakMatchValid()
	{
		return CheckIsPercentage(peakMatch);
	}
	public boolean CheckFreqDevValid()
	{
		return CheckIsPercentage(freqDev);
	}
	public boolean CheckAmpDevValid()
	{
		return CheckIsPercentage(ampDev);
	}
	public boolean CheckAcceptanceLevelsValid()
	{
		// Strict comparisons, so equal neighbours such as good 10 and fair 10 fail; the defaults
		// 1, 10, 25, 50 pass.
		if (!(poorMatch > fairMatch && fairMatch > goodMatch && goodMatch > excellentMatch))
			return false;
		return true;
	}
	
	public int getFFTSampleSize() {
		return FFTSampleSize;
	}

	public void setFFTSampleSize(int fFTSampleSize) {
		FFTSampleSize = fFTSampleSize;
	}

	public int getNumFreqRanges() {
		return numFreqRanges;
	}

	public void setNumFreqRanges(int numFreqRanges) {
		this.numFreqRanges = numFreqRanges;
	}

	public int getExtractInterval() {
		return extractInterval;
	}

	public void setExtractInterval(int extractInterval) {
		this.extractInterval = extractInterval;
	}

	public int getSmoothWindow() {
		return smoothWindow;
	}

	public void setSmoothWindow(int smoothWindow) {
		this.smoothWindow = smoothWindow;
	}

	public float getSilenceThreshold() {
		return silenceThreshold;
	}

	public void setSilenceThreshold(float silenceThreshold) {
		this.silenceThreshold = silenceThreshold;
	}

	public float getPeakMatch() {
		return peakMatch;
	}

	public void setPeakMatch(float peakMatch) {
		this.peakMatch = peakMatch;
	}

	public float getFreqDev() {
		return freqDev;
	}

	public void setFreqDev(float freqDev) {
		this.freqDev = freqDev;
	}

	public float getAmpDev() {
		return ampDev;
	}

	public void setAmpDev(float ampDev) {
		this.ampDev = ampDev;
	}

	public float getExcellentMatch() {
		return excellentMatch;
	}

	public void setExcellentMatch(float excellentMatch) {
		this.excellentMatch = excellentMatch;
	}

	public float getGoodMatch() {
		return goodMatch;
	}

	public void setGoodMatch(float goodMatch) {
		this.goodMatch = goodMatch;
	}

	public float getFairMatch() {
		return fairMatch;
	}

	public void setFairMatch(float fairMatch) {
		this.fairMatch = fairMatch;
	}

	public float getPoorMatch() {
		return poorMatch;
	}

	public void setPoorMatch(float poorMatch) {
		this.poorMatch = poorMatch;
	}

	
}
