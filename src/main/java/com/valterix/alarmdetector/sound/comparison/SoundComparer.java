/*
 * Scores how far a recorded set of spectral peaks is from a reference set; each map goes from
 * frequency to amplitude, and a lower score means a closer match. Evaluate computes a peak-count
 * penalty, drops recorded peaks that lie near no reference peak, and checks the remaining count
 * against the peak-match window. CalcPeakSimilarity then pairs peaks through MatchPeaks and
 * averages their scaled distances. Any rejection yields -1.0, and all tolerances come from the
 * shared ExtractionConfig.
 */
package com.valterix.alarmdetector.sound.comparison;

import com.valterix.alarmdetector.sound.utils.MathUtils;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SoundComparer {

    protected ExtractionConfig extConfig;

    public SoundComparer(ExtractionConfig extConfig) {
        this.extConfig = extConfig;
    }

    public double Evaluate(Map<Integer, Double> cleanPeaks, Map<Integer, Double> recPeaks) {
        int cleanPeaksSize = cleanPeaks.size();
        int recPeaksSize = recPeaks.size();

        /* Get penalty */
        float penalty;
        // The penalty is the larger count divided by the smaller, so it is at least 1. For
        // example, 8 clean and 10 recorded peaks give 1.25. A zero count makes this float division
        // produce Infinity or NaN.
        if (cleanPeaksSize < recPeaksSize)
            penalty = (float) recPeaksSize / (float) cleanPeaksSize;
        else
            penalty = (float) cleanPeaksSize / (float) recPeaksSize;

        /* Remove peaks that do not match any clean peaks */
        Map<Integer, Double> filteredRecPeaks = this.FilterRecPeaks(recPeaks, cleanPeaks);
        // The window check below uses the filtered count. For example, with a peak-match value of
        // 0.5 and 8 clean peaks, the count must lie strictly between 4 and 12.
        recPeaksSize = filteredRecPeaks.size();

        double res;

        /* Check if peak number is good match */
        if (recPeaksSize > cleanPeaksSize * this.extConfig.getPeakMatch() &&
            (recPeaksSize < cleanPeaksSize * (1 + this.extConfig.getPeakMatch()))) {
            // The smaller of the two counts, so MatchPeaks never reads past the end of the
            // recorded list.
            int peaksToCompare = cleanPeaksSize < recPeaksSize ? cleanPeaksSize : recPeaksSize;

            /* Compare peaks */
            res = this.CalcPeakSimilarity(cleanPeaks, filteredRecPeaks, peaksToCompare, penalty);
        }
        else res = -1.0;

        return res;
    }

    /**
     * Keeps a recorded peak if it is within range of at least one clean peak; the inner loop keeps
     * scanning after a hit, but the result is the same.
     */
    private Map<Integer, Double> FilterRecPeaks(Map<Integer, Double> recPeaks,
                                                        Map<Integer, Double> cleanPeaks) {
        Map<Integer, Double> filteredPeaks = new HashMap<>();

        for (Map.Entry<Integer, Double> recPeak : recPeaks.entrySet()) {
            boolean inRange = false;

            for (Map.Entry<Integer, Double> cleanPeak : cleanPeaks.entrySet()) {
                if (this.IsInRange(cleanPeak.getKey(), cleanPeak.getValue(),
                                   recPeak.getKey(), recPeak.getValue())) {
                    inRange = true;
                }
            }

            if (inRange) {
                filteredPeaks.put(recPeak.getKey(), recPeak.getValue());
            }
        }

        return filteredPeaks;
    }

    /**
     * The frequency tolerance is a fraction of the clean frequency truncated to an int, while the
     * amplitude tolerance is absolute. For example, 1000 Hz with a deviation of 0.05 accepts 950
     * to 1050, and a value of 0.5 with an amplitude deviation of 0.1 accepts 0.4 to 0.6.
     */
    private boolean IsInRange(int cleanPeakFreq, double cleanPeakVal, int recPeakFreq, double recPeakVal) {
        int freqDev = (int)(cleanPeakFreq * this.extConfig.getFreqDev());
        float ampDev = this.extConfig.getAmpDev();

        return (recPeakFreq >= cleanPeakFreq - freqDev)
                && (recPeakFreq <= cleanPeakFreq + freqDev)
                && (recPeakVal >= cleanPeakVal - ampDev)
                && (recPeakVal <= cleanPeakVal + ampDev);
    }

    /**
     * Tries shifted orderings of the recorded peaks; the starting order is the map's key iteration
     * order. For each ordering it greedily matches the first len recorded peaks to unused clean
     * peaks in range. It returns the clean-to-recorded pairing whose step distances have the
     * smallest standard deviation.
     */
    private Map<Integer, Integer> MatchPeaks(Map<Integer, Double> cleanPeaks, Map<Integer, Double> recPeaks, int len) {
        Map<Integer, Integer> matchedPeaks=new HashMap<>(), tempMatchedPeaks;
        double minStdDev = -1;
        //Linkedlist required for shifting rec peaks
        List<Integer> recPeaksList=new LinkedList<>(recPeaks.keySet());
        List<Integer> cleanPeaksList=new LinkedList<>(cleanPeaks.keySet());

            int recPeaksSize = recPeaks.size();
            for (int i = 0; i < recPeaksSize; i ++) {
            for (int k = 0; k < recPeaksSize; k ++) {
                // A fresh copy for each pair, so each shift starts from the unshifted order.
                LinkedList<Integer> shiftingRecPeaks = new LinkedList<>(recPeaksList);
                List<Integer> cleanPeaksRemoved=new LinkedList<>();
				int recPeak;
				// Only targets inside the list are tried. For example, [a,b,c] with i=0 and k=2
				// removes a and reinserts it at index 2, giving [b,c,a].
				if ((i+k >= 0) && (i+k < recPeaksSize)) {
					tempMatchedPeaks = new HashMap<>();
					/* Move the peak at position i to position i+k */
					shiftingRecPeaks.add(i+k, shiftingRecPeaks.remove(i));
					// Recorded peaks with no match leave a 0 here, and those zeros still count in
					// the average and the deviation.
					double[] totalDist=new double[len];

					// Steps are measured from the previously matched pair, and the first step is
					// measured from 1.
					int cleanPrev = 1;
					int recPrev = 1;
					for (int j = 0; j < len; j ++) {
						recPeak = shiftingRecPeaks.get(j);
						double recPeakVal = recPeaks.get(recPeak);
						
						double minDist=-1.0, curDist;
						int minDistPeak = 0, minDistPeakPos = 0;
						boolean match = false;
						
						/* Find the closest clean peak in range that is not yet matched */
						for (int l = 0; l < cleanPeaksList.size(); l ++) {
							int cleanPeak = cleanPeaksList.get(l);
							double cleanPeakVal = cleanPeaks.get(cleanPeak);
							// Compares the clean frequency step with the recorded frequency step,
							// both taken from the last matched pair.
							curDist = MathUtils.EuclideanDistance((cleanPeak - cleanPrev), (recPeak - recPrev));
							if (this.IsInRange(cleanPeak, cleanPeakVal, recPeak, recPeakVal)) {
								if ((curDist < minDist) || minDist == -1) {
									minDist = curDist;
									minDistPeak = cleanPeak;
									minDistPeakPos = l;
									match = true;
								}
							}
						}
						
						if (match) {
							tempMatchedPeaks.put(minDistPeak, recPeak);
							totalDist[j] = minDist;
							cleanPrev = minDistPeak;
							recPrev = recPeak;
							// Removing the clean peak means it is matched at most once per shift.
							// It is appended again after the shift, which moves it to the end of
							// the list and changes the scan order, and so which peak wins a tie,
							// in later shifts.
							cleanPeaksList.remove(minDistPeakPos);
							cleanPeaksRemoved.add(minDistPeak);
						}
					}

					/* Keep the shift with the smallest deviation of distances */
					double curDev = MathUtils.StdDevOfArray(totalDist, MathUtils.AvgOfArray(totalDist));
					// The strict comparison keeps the earliest shift on ties, and -1 marks that no
					// shift has been scored yet.
					if ((curDev < minStdDev) || minStdDev == -1) {
						minStdDev = curDev;
						matchedPeaks = tempMatchedPeaks;
					}

					/* Refill the clean peaks removed during this shift */
                    cleanPeaksList.addAll(cleanPeaksRemoved);
				}
            }
         }

        return matchedPeaks;
    }


	/**
	 * Rejects with -1.0 when fewer than the clean count times the peak-match value are paired.
	 * Otherwise it scales the summed distance by the clean intensity over the matched recorded
	 * intensity and by the penalty, then averages over the matches. For example, a sum of 6 with
	 * intensities 4.0 and 2.0, penalty 1.25 and 3 matches gives 6×2×1.25/3 = 5.
	 */
	private double CalcPeakSimilarity(Map<Integer, Double> cleanPeaks, Map<Integer, Double> recPeaks, int len, double penalty) {
        /* Match peaks */
        Map<Integer, Integer> matchedPeaks = this.MatchPeaks(cleanPeaks, recPeaks, len);

        /* Check if enough matches */
        int numMatchPeaks = matchedPeaks.size();
        if (numMatchPeaks < (cleanPeaks.size() * this.extConfig.getPeakMatch()))
            return -1.0;

        /* Get intensity to normalize */
        int cleanPrev = 0, recPrev = 0;
        double res = 0.0, totalIntensityClean = this.GetTotalIntensity(new ArrayList<>(cleanPeaks.values())), totalIntensityMatched = 0;

        /* Normalize by intensity and compute each peak distance */
        for (Map.Entry<Integer, Integer> peakPair : matchedPeaks.entrySet()) {
            int cleanFreq = peakPair.getKey();
            int recFreq = peakPair.getValue();

            double cleanVal = cleanPeaks.get(cleanFreq);
            double recVal = recPeaks.get(recFreq);

            // Only recorded peaks that were paired count toward the normalising intensity.
            totalIntensityMatched += recVal;
            /* Multiply values by 10 */
            res += this.CalcPeakDistance(cleanFreq, recFreq, 10.0 * cleanVal, 10.0 * recVal,
                                        cleanPrev, recPrev);
            // Each distance uses the frequency step from the previous pair in the matched map's
            // iteration order, starting from 0.
            cleanPrev = cleanFreq;
            recPrev = recFreq;
        }
        res *= (totalIntensityClean / totalIntensityMatched) * penalty;
        return res / numMatchPeaks;
    }

    /**
     * Sums the values; an empty list gives 0.0.
     */
    private double GetTotalIntensity(List<Double> peakValues) {
        double res = 0.0;
        for (double p : peakValues)
            res += p;

        return res;
    }

    /**
     * Measures the distance between the (frequency step, amplitude) points of the two peaks, so
     * equal steps and equal amplitudes give zero.
     */
    private double CalcPeakDistance(int aFreq, int bFreq, double aVal, double bVal, int aPrev, int bPrev) {
        double res;
        res = MathUtils.EuclideanDistance(aFreq - aPrev, aVal, bFreq - bPrev, bVal);
        return res;
    }
}
