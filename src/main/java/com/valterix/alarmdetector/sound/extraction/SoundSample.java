/*
 * Reduces a [frame][range][value] intensity array to the frequency ranges that stand out as peaks.
 * The intensities constructor averages each range over all frames and sets a threshold two
 * standard deviations above the mean of those averages. It keeps the ranges at or above that
 * threshold, keyed by range index, and throws NoPeaksException when none qualify. The other
 * constructor and the setters fill the same fields for samples built from stored data.
 */
package com.valterix.alarmdetector.sound.extraction;

import com.valterix.alarmdetector.sound.utils.MathUtils;
import com.valterix.alarmdetector.sound.utils.SoundUtils;

import java.util.HashMap;
import java.util.Map;

public class SoundSample{
	private int dbRowID;
	private String name;
	private String description;
	
	private Map<Integer, Double> peakFreqs;
	
	public SoundSample(){
		
	}
	
	public SoundSample(int dbRowID,
			String name, String description, Map<Integer, Double> peaks){
		this.dbRowID = dbRowID;
		this.name = name;
		this.description = description;
		this.peakFreqs = peaks;
	}
	
	public SoundSample(double[][][] intensities) throws NoPeaksException{
		double[] rangeIntensities = CalcRangeIntensities(intensities);
		peakFreqs = CalcPeaksForRange(rangeIntensities);
	}
	
	private double[] CalcRangeIntensities(double[][][] intensities){
		int numFrames = intensities.length;
		// Assumes at least one frame and the same number of ranges in every frame.
		int numRanges = intensities[0].length;
		
		double[] rangeIntensities = new double[numRanges];
		for(int i = 0; i < numFrames; i++){
			for(int j = 0; j < numRanges; j++){
				double rangeVals[] = intensities[i][j];
				// Dividing each term by numFrames gives the mean across frames: two frames whose
				// range averages are 0.2 and 0.6 add 0.1 and 0.3, giving 0.4.
				rangeIntensities[j] += MathUtils.AvgOfArray(rangeVals) / numFrames;
			}
		}
		
		return rangeIntensities;
	}
	
	private Map<Integer, Double> CalcPeaksForRange(double[] rangeAvgs) throws NoPeaksException{
		//calc stdDev & average
		double peakThres = CalcPeakThreshold(rangeAvgs);
		//find peaks, w/ freq & intensity
		return CalcPeaks(rangeAvgs, peakThres);
	}
	
	private double CalcPeakThreshold(double[] rangeAvgs){
		double rangeAvg = MathUtils.AvgOfArray(rangeAvgs);
		double rangeStdDev = MathUtils.StdDevOfArray(rangeAvgs, rangeAvg);
		// With a mean of 0.3 and a standard deviation of 0.1 across ranges, only ranges averaging
		// 0.5 or more count as peaks.
		double peakThres = rangeAvg + 2*rangeStdDev;
		return peakThres;
	}
	
	private Map<Integer, Double> CalcPeaks(double[] rangeAvgs, double peakThreshold) throws NoPeaksException{
		Map<Integer, Double> peakFreqs = new HashMap<Integer, Double>();
		for(int i = 0; i < rangeAvgs.length; i++){
			double curInt = rangeAvgs[i];
			if(curInt >= peakThreshold){
					peakFreqs.put(i, curInt);
			}
		}
		
		if(peakFreqs.size() == 0){
			throw new NoPeaksException();
		}
		
		return SoundUtils.SortPeaksByIntensity(peakFreqs, peakFreqs.size());
	}
	
	@Override
	public String toString(){
		// Null for samples built from intensities until setName is called.
		return name;
	}
	
	public int getDbRowID() {
		return dbRowID;
	}
	public void setDbRowID(int dbRowID) {
		this.dbRowID = dbRowID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Map<Integer, Double> getPeakFreqs() {
		return peakFreqs;
	}
	public void setPeakFreqs(Map<Integer, Double> peakFreqs) {
		this.peakFreqs = peakFreqs;
	}
	
	public class NoPeaksException extends Exception{

		private static final long serialVersionUID = 1L;
		
		public NoPeaksException(){
			super("No peaks found in sound");
		}
		
	}
}
