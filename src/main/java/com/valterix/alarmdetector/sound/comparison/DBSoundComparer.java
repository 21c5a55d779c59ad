/*
 * Compares a recorded wave against every stored sound by extracting the wave's peaks once and
 * scoring each stored sound with the inherited SoundComparer.Evaluate. Only stored sounds whose
 * score falls below the configured poor-match level are reported.
 */
package com.valterix.alarmdetector.sound.comparison;

import com.valterix.alarmdetector.sound.extraction.SoundExtractor;
import com.valterix.alarmdetector.sound.extraction.SoundSample;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;
import com.musicg.wave.Wave;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSoundComparer extends SoundComparer {
    private double minAcceptLevel;
    private List<SoundSample> dbSounds;

    public DBSoundComparer(List<SoundSample> dbSounds, ExtractionConfig extConfig) {
        super(extConfig);
        this.dbSounds = dbSounds;
        this.minAcceptLevel = extConfig.getPoorMatch();
    }

    /**
     * Returns null when feature extraction fails, and an empty map when nothing qualifies.
     * Otherwise it maps each qualifying stored sound to its score.
     */
    public Map<SoundSample, Double> Evaluate(Wave recWave) {
        Map<SoundSample, Double> res = null;

        /* Get sound from recorded wave */
        SoundSample recSound;
        try {
            recSound = GetSoundFromWave(recWave);
        } catch (SoundExtractor.SpectrogramFailException | SoundSample.NoPeaksException e) {
            return res;
        }

        res = new HashMap<>();
        /* Compare each DB sound against recorded sound */
        for (SoundSample compareSound : dbSounds) {
            double compRes = this.Evaluate(compareSound.getPeakFreqs(), recSound.getPeakFreqs());
            // A score of -1 marks a rejection, and lower scores are closer. For example, with a
            // poor-match level of 5.0, the scores -1, 3.2 and 7.0 keep only 3.2.
            if ((compRes > -1) && (compRes < this.minAcceptLevel))
                res.put(compareSound, compRes);
        }

        return res;
    }

    private SoundSample GetSoundFromWave(Wave recWave) throws SoundExtractor.SpectrogramFailException,
                                                                SoundSample.NoPeaksException {
        return new SoundExtractor(recWave, this.extConfig).ExtractFeatures();
    }
}
