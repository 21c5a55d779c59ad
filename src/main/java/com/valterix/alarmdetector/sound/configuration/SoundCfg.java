/*
 * Loads a sound path from an XML file named SoundCfg.xml in the external storage directory into
 * static state. readCfg reads the whole file into memory and parses it with a SAX parser.
 * MySAXHandler copies the path attribute of each Sound element whose version attribute is 1 into
 * mSoundPath, which getSoundPath returns. Nothing is stored until readCfg has parsed such an
 * element, so before that getSoundPath returns null.
 */
package com.valterix.alarmdetector.sound.configuration;

import android.os.Environment;
import android.telecom.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoundCfg
{
	/**
	 * Each Sound element must carry exactly this version number or the whole parse is rejected.
	 */
	private static final int    mConfigVersion = 1;
	private static final String mConfigName	   = "SoundCfg.xml";
	/**
	 * Static and shared by every caller; only MySAXHandler writes it, and a failed read leaves the
	 * value from an earlier read in place.
	 */
	private static       String mSoundPath;

	private final static String TAG = "SoundCfg";
	public static void main(String[] args)
	{		
		new SoundCfg();
		Log.w(TAG, "mSoundPath=" + getSoundPath(), new Object[0]);
	}
	
	public static String getSoundPath()
	{
		return mSoundPath;
	}
	
	public static boolean readCfg() throws IOException
	{
		return readCfg(null);
	}

	public static boolean readCfg(String inPw) throws IOException
	{
		boolean isSuccess = false;
		// Errors while opening or reading the file are not caught here and reach the caller as
		// IOException, while a missing file only returns false.
		String path = Environment.getExternalStorageDirectory() + "/" + mConfigName;
		final File config = new File(path);

		if(!config.exists())
		{
			Log.w(TAG, "Sound Configure file is not exsist", new Object[0]);
		}
		else
		{
			FileInputStream cfgInput = new FileInputStream(config);
			int num = cfgInput.available();
			byte[] data = new byte[num];
			cfgInput.read(data);
			cfgInput.close();

			ByteArrayInputStream  decryptedData = new ByteArrayInputStream(data);

			SAXParserFactory saxfac = SAXParserFactory.newInstance();
			// the file lives on shared storage, so external entities are not resolved
			try{
				saxfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(Exception e){
				// parser does not support these features
			}
			SAXParser saxparser = null;
			try{
				saxparser = saxfac.newSAXParser();
				saxparser.parse(decryptedData, new MySAXHandler());
				// Reached only when the whole document parsed; any caught parser, I/O or number
				// error leaves the result false.
				isSuccess = true;
			}catch(ParserConfigurationException e){
			}catch(SAXException e){
			}catch(FileNotFoundException e){
			}catch(IOException e){
			}catch(NumberFormatException e){
			}	
		}
		return isSuccess;
	}
	
	static class MySAXHandler extends DefaultHandler
	{
		boolean hasAttribute = false;
		Attributes attributes = null;
		
		@Override
		public void startDocument() throws SAXException
		{
		}
		
		@Override
		public void endDocument() throws SAXException
		{
		}
	
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException
				{
			if("Sound".equals(qName))
			{
				// A missing or non-numeric version attribute throws NumberFormatException, which
				// is not caught here; readCfg treats it as a parse failure.
				int version = Integer.parseInt(attributes.getValue("version"));
				if(version != mConfigVersion) throw new SAXException("version is not right!!");
				// A later Sound element overwrites this value, and a later one with a wrong
				// version fails the parse after an earlier value was already stored.
				mSoundPath = attributes.getValue("path");
			}
				}

		@Override
		public void endElement(String uri, String localName,
				String qName) throws SAXException
				{
				}
	}
}
