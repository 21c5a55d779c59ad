/*
 * Builds a SoundSample from WAV audio. The audio is read into a musicg Wave and passed to
 * SoundSplitter with the silence threshold and smooth window from ExtractionConfig. The split
 * result goes to SoundExtractor, whose ExtractFeatures output is then named and returned. Three
 * overloads do this for a FileInputStream, any InputStream and a File path. Two further helpers
 * sort map entries by descending value and copy the top ones into an insertion-ordered map.
 */
package com.valterix.alarmdetector.sound.utils;

import android.util.Log;

import com.valterix.alarmdetector.sound.extraction.SoundExtractor;
import com.valterix.alarmdetector.sound.extraction.SoundExtractor.SpectrogramFailException;
import com.valterix.alarmdetector.sound.extraction.SoundSample;
import com.valterix.alarmdetector.sound.extraction.SoundSample.NoPeaksException;
import com.valterix.alarmdetector.sound.recording.SoundSplitter;
import com.valterix.alarmdetector.sound.recording.SoundSplitter.NoSoundException;
import com.valterix.alarmdetector.storage.config.ExtractionConfig;
import com.valterix.alarmdetector.storage.config.RecordingConfig;
import com.musicg.wave.Wave;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SoundUtils
{
	/**
	 * Log tag; only the File overload writes with it.
	 */
	private static final String TAG = "SoundSample";
	
	//Gets a full result for a single SoponSample
	public static SoundSample GetSoundSampleFromFile (FileInputStream fStream,String filename,ExtractionConfig extConfig,RecordingConfig recConfig) throws NoSoundException,SpectrogramFailException,NoPeaksException
	{
		//Get the waveform
		Wave sound = new Wave(fStream);
		// getSplitSound reads what Evaluate produced on this same instance, so the two calls must
		// stay in this order.
		SoundSplitter split = new SoundSplitter();
		
		//Split the sound
		try
		{
			split.Evaluate(sound, extConfig.getSilenceThreshold(), extConfig.getSmoothWindow());
		}
		catch (NoSoundException e)
		{
			// The catch only rethrows, so NoSoundException reaches the caller unchanged and
			// feature extraction is skipped.
			throw e;
		}
		
		//Retrieve a full result
		Wave splitsound = split.getSplitSound();
		SoundExtractor extractor = new SoundExtractor(splitsound,extConfig);
		// If ExtractFeatures throws, the exception propagates before setName, so setName is only
		// reached with the returned sample.
		SoundSample newSound=null;
		try
		{
			newSound = extractor.ExtractFeatures ();
		}
		catch (SpectrogramFailException | NoPeaksException e)
		{
			throw e;
		}
		// A stream carries no name, so the caller's filename becomes the sample's name.
		newSound.setName(filename);
		return newSound;
	}
	
	/**
	 * Same steps as the FileInputStream overload; a caller holding a FileInputStream binds to that
	 * more specific overload at compile time.
	 */
	public static SoundSample GetSoundSampleFromFile (InputStream fStream,String filename,ExtractionConfig extConfig,RecordingConfig recConfig) throws NoSoundException,SpectrogramFailException,NoPeaksException
	{
		//Get the waveform
		Wave sound = new Wave(fStream);
		SoundSplitter split = new SoundSplitter();
		
		//Split the sound
		try
		{
			split.Evaluate(sound, extConfig.getSilenceThreshold(), extConfig.getSmoothWindow());
		}
		catch (NoSoundException e)
		{
			throw e;
		}
		
		//Retrieve a full result
		Wave splitsound = split.getSplitSound();
		SoundExtractor extractor = new SoundExtractor(splitsound,extConfig);
		SoundSample newSound=null;
		try
		{
			newSound = extractor.ExtractFeatures ();
		}
		catch (SpectrogramFailException | NoPeaksException e)
		{
			throw e;
		}
		newSound.setName(filename);
		return newSound;
	}
	
	public static SoundSample GetSoundSampleFromFile (File file, ExtractionConfig extConfig,RecordingConfig recConfig) throws NoSoundException,SpectrogramFailException,NoPeaksException
	{
		// Logged at error level on every call, whatever the outcome.
		Log.e(TAG,"SoundSample filepath= " + file.getAbsolutePath());
		//Get the waveform
		Wave sound = new Wave(file.getAbsolutePath());
		SoundSplitter split = new SoundSplitter();
		
		//Split the sound
		try
		{
			split.Evaluate(sound, extConfig.getSilenceThreshold(), extConfig.getSmoothWindow());
		}
		catch (NoSoundException e)
		{
			throw e;
		}
		
		//Retrieve a full result
		Wave splitsound = split.getSplitSound();
		SoundExtractor extractor = new SoundExtractor(splitsound,extConfig);
		SoundSample newSound=null;
		try
		{
			newSound = extractor.ExtractFeatures ();
		}
		catch (SpectrogramFailException | NoPeaksException e)
		{
			throw e;
		}
		// getName keeps only the last path segment, e.g. "/sdcard/a/bell.wav" names the sample
		// "bell.wav".
		newSound.setName(file.getName());
		return newSound;
	}
	
	//Sort all the peaks by intensity, limit results by numResults
	public static Map<Integer, Double> SortPeaksByIntensity (Map<Integer, Double> freqsMap, int numResults)
	{
		// Copies the entries into a list, sorts it by value from highest to lowest, and copies the
		// first numResults into a LinkedHashMap. For example {100=0.2, 200=0.9, 300=0.5} with
		// numResults 2 gives {200=0.9, 300=0.5}. A numResults larger than the map makes list.get
		// throw IndexOutOfBoundsException, and a null value makes compareTo throw
		// NullPointerException.
		List<Map.Entry<Integer, Double> > list =
	               new LinkedList<Map.Entry<Integer, Double> >(freqsMap.entrySet());
	  
	    // Sort the list
	    Collections.sort(list, new Comparator<Map.Entry<Integer, Double> >() {
	        public int compare(Map.Entry<Integer, Double> o1, 
	                           Map.Entry<Integer, Double> o2) 
	        { 
	        	// Comparing o2 to o1 reverses the natural order so the largest value comes first;
	        	// Collections.sort is stable, so equal values keep the map's iteration order.
	        	return (o2.getValue()).compareTo(o1.getValue());
	        } 
	    }); 
	      
	    // put data from sorted list to hashmap  
	    Map<Integer, Double> sortedMap = new LinkedHashMap<Integer, Double>(); 
	    
	    for (int i = 0;i<numResults;i++)
	    {
	        Map.Entry<Integer, Double> entry = list.get(i);
	        sortedMap.put(entry.getKey(),entry.getValue());
	    }
	    return sortedMap;
	}
	
	//Sort the map of results, but only keep the highest value
	public static Map<SoundSample, Double> GetHighestValue (Map<SoundSample, Double> resultsMap)
	{
		// Same descending sort as SortPeaksByIntensity, but only the first entry is kept, so the
		// result holds one sample with its value. On a tie the entry met first in the map's
		// iteration wins. An empty map makes list.get(0) throw IndexOutOfBoundsException.
		List<Map.Entry<SoundSample, Double> > list =
	               new LinkedList<Map.Entry<SoundSample, Double> >(resultsMap.entrySet());
	  
	    // Sort the list
	    Collections.sort(list, new Comparator<Map.Entry<SoundSample, Double> >() {
	        public int compare(Map.Entry<SoundSample, Double> o1, 
	                           Map.Entry<SoundSample, Double> o2) 
	        { 
	        	return (o2.getValue()).compareTo(o1.getValue());
	        } 
	    }); 
	      
	    // put data from sorted list to hashmap  
	    Map<SoundSample, Double> sortedMap = new LinkedHashMap<SoundSample, Double>(); 
	    
	    for (int i = 0;i<1;i++)
	    {
	        Map.Entry<SoundSample, Double> entry = list.get(i);
	        sortedMap.put(entry.getKey(),entry.getValue());
	    }
	    return sortedMap;
	}
}
