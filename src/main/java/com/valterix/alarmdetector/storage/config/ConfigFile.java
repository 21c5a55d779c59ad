/*
 * Persists extraction settings as a Java Properties file, config.ini, inside /sdcard/config.
 * InitExtractionConfig writes the built-in default strings, and WriteExtractionConfig writes the
 * values held by an ExtractionConfig. ReadExtractionConfig loads the file back and parses each key
 * into a new ExtractionConfig. All three reach the file through getConfigFile and share the twelve
 * key constants, so what is written under a key is read back under the same key.
 */
package com.valterix.alarmdetector.storage.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/* 
 * This class is used to read/write the configuation file to the phone
 */
public class ConfigFile
{	
	private static final String configDir = "config";
	private static final String configName = "config.ini";
	private static final String workingDir = "/sdcard";
	private static final String configPath = workingDir + "/" + configDir;
	
	//Sound Utilities Defaults (Advanced)
	private static final String num_freqs  = "4096";
	/**
	 * Defaults are strings because InitExtractionConfig hands them straight to setProperty; 4096
	 * is a power of two and 1024 equals 4096/4, so these pass CheckFFTValid and
	 * CheckNumRangeValid.
	 */
	private static final String num_freqranges = "1024";
	private static final String extract_interval = "2";
	private static final String smooth_window = "100";
	private static final String silence_threshold = "0.0";
	private static final String peak_match = "0.5";
	private static final String freq_dev = "0.3";
	private static final String amp_dev = "0.3";

	// User defined acceptance levels, can be set to non %
	private static final String excellent_match = "1.0";
	/**
	 * 1 < 10 < 25 < 50 meets the strict order CheckAcceptanceLevelsValid requires, and peak_match
	 * 0.5 and both deviations 0.3 lie within 0 to 1.
	 */
	private static final String good_match = "10.0";
	private static final String fair_match = "25.0";
	private static final String poor_match = "50.0";
	
	//Sound Utilities properties (Advanced)
	private static final String NUM_FREQS = "num_freqs";
	private static final String NUM_FREQ_RANGES = "num_freqranges";
	private static final String EXTRACT_INTERVAL = "extract_interval";
	private static final String SMOOTH_WINDOW = "smooth_window";
	private static final String SILENCE_THRESHOLD = "silence_threshold";
	private static final String PEAK_MATCH = "peak_match";
	private static final String FREQ_DEV = "freq_dev";
	private static final String AMP_DEV = "amp_dev";
	
	//User defined acceptance levels properties, can be set to non %
	private static final String EXCELLENT_MATCH = "excellent_match";
	private static final String GOOD_MATCH = "good_match";
	private static final String FAIR_MATCH = "fair_match";
	private static final String POOR_MATCH = "poor_match";

	/**
	 * Overwrites the whole file with the defaults; an IOException from opening or storing reaches
	 * the caller, and the stream is closed in finally either way.
	 */
	public static void InitExtractionConfig () throws IOException
    {
    	Properties props = new Properties();
    	props.setProperty(NUM_FREQS, num_freqs);
    	props.setProperty(NUM_FREQ_RANGES, num_freqranges);
    	props.setProperty(EXTRACT_INTERVAL, extract_interval);
    	props.setProperty(SMOOTH_WINDOW, smooth_window);
    	props.setProperty(SILENCE_THRESHOLD, silence_threshold);
    	props.setProperty(PEAK_MATCH, peak_match);
    	props.setProperty(FREQ_DEV, freq_dev);
    	props.setProperty(AMP_DEV, amp_dev);
    	props.setProperty(EXCELLENT_MATCH, excellent_match);
    	props.setProperty(GOOD_MATCH, good_match);
    	props.setProperty(FAIR_MATCH, fair_match);
    	props.setProperty(POOR_MATCH, poor_match);
    	// false means truncate rather than append, so any earlier settings are replaced.
    	FileOutputStream out = new FileOutputStream(getConfigFile(), false);
    	try
    	{
    		props.store(out, null);
    	}
    	catch (IOException e) 
    	{
    		throw e;
    	}
    	finally
    	{
    		out.close();
    	}
    }
	private static File getConfigFile ()
	{
		File configDir = new File (configPath);
		// The result of mkdir is ignored; it creates only the last directory, so if /sdcard is
		// absent the later open fails with FileNotFoundException, an IOException.
		configDir.mkdir();
		return new File (configDir.getPath() + "/" + configName);
	}
	/**
	 * Writes the values as given without calling CheckValid; String.valueOf of a float such as
	 * 0.3f gives "0.3", which Float.valueOf reads back in ReadExtractionConfig.
	 */
	public static void WriteExtractionConfig (ExtractionConfig config) throws IOException
	{
		Properties props = new Properties();
    	props.setProperty(NUM_FREQS, String.valueOf(config.getFFTSampleSize()));
    	props.setProperty(NUM_FREQ_RANGES, String.valueOf(config.getNumFreqRanges()));
    	props.setProperty(EXTRACT_INTERVAL, String.valueOf(config.getExtractInterval()));
    	props.setProperty(SMOOTH_WINDOW, String.valueOf(config.getSmoothWindow()));
    	props.setProperty(SILENCE_THRESHOLD, String.valueOf(config.getSilenceThreshold()));
    	props.setProperty(PEAK_MATCH, String.valueOf(config.getPeakMatch()));
    	props.setProperty(FREQ_DEV, String.valueOf(config.getFreqDev()));
    	props.setProperty(AMP_DEV, String.valueOf(config.getAmpDev()));
    	props.setProperty(EXCELLENT_MATCH, String.valueOf(config.getExcellentMatch()));
    	props.setProperty(GOOD_MATCH, String.valueOf(config.getGoodMatch()));
    	props.setProperty(FAIR_MATCH, String.valueOf(config.getFairMatch()));
    	props.setProperty(POOR_MATCH, String.valueOf(config.getPoorMatch()));
    	FileOutputStream out = new FileOutputStream(getConfigFile(), false);
    	try
    	{
    		props.store(out, null);
    	}
    	catch (IOException e) 
    	{
    		throw e;
    	}
    	finally
    	{
    		out.close();
    	}
	}
	
	//Reads the configuration file and populates a ExtractionConfig class. Returns null if config file not found or misformatting.
	public static ExtractionConfig ReadExtractionConfig ()
	{
		ExtractionConfig config = new ExtractionConfig();
		Properties props = new Properties();
    	FileInputStream in = null;
    	try
    	{
    		in = new FileInputStream(getConfigFile());
    		props.load(in);
    	}
    	catch (IOException e)
    	{
    		// A missing or unreadable file yields null, so callers must check for it; finally
    		// still closes the stream if it was opened.
    		return null;
    	}
    	finally
    	{
    		if (in != null)
    		{
    			try
    			{
    				// A failure to close is ignored because the properties are already loaded by
    				// then.
    				in.close();
    			}
    			catch (IOException e)
    			{
    			}
    		}
    	}
    	
    	//Read properties into the config class
		try
		{
			// A missing key gives null from getProperty, which Integer.valueOf rejects with
			// NumberFormatException and Float.valueOf with NullPointerException. A value such as
			// "2.0" under an integer key also fails. Either way the half-filled config is replaced
			// by null, and no CheckValid is run on a successful read.
			config.setFFTSampleSize(Integer.valueOf(props.getProperty(NUM_FREQS)));
			config.setNumFreqRanges (Integer.valueOf(props.getProperty(NUM_FREQ_RANGES)));
			config.setExtractInterval (Integer.valueOf(props.getProperty(EXTRACT_INTERVAL)));
			config.setSmoothWindow (Integer.valueOf(props.getProperty(SMOOTH_WINDOW)));
			config.setSilenceThreshold (Float.valueOf(props.getProperty(SILENCE_THRESHOLD)));
			config.setPeakMatch (Float.valueOf(props.getProperty(PEAK_MATCH)));
			config.setFreqDev (Float.valueOf(props.getProperty(FREQ_DEV)));
			config.setAmpDev (Float.valueOf(props.getProperty(AMP_DEV)));
			config.setExcellentMatch (Float.valueOf(props.getProperty(EXCELLENT_MATCH)));
			config.setGoodMatch (Float.valueOf(props.getProperty(GOOD_MATCH)));
			config.setFairMatch (Float.valueOf(props.getProperty(FAIR_MATCH)));
			config.setPoorMatch (Float.valueOf(props.getProperty(POOR_MATCH)));
		}
		catch (NumberFormatException | NullPointerException e)		//NumberFormatException if a text field that should have a number, is invalid. Null pointer means a required field was null
		{
			config = null;
		}
		return config;
	}
	

}
