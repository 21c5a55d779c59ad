/*
 * Loads a sound file path from SoundCfg.xml at the root of external storage. readCfg reads the
 * file into memory and parses it with a SAX handler. On a Sound element, the handler checks the
 * version attribute against mConfigVersion and stores the path attribute in the static mSoundPath
 * that getSoundPath returns. readCfg returns false when the file is missing or parsing fails, and
 * true otherwise.
 */
package com.zenribex.soundanalysis;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoundCfg
{

	private static final String TAG = "SoundCfg";

	private static final String mConfigName = "SoundCfg.xml";

	/**
	 * Static, so a value set by one successful read is seen by every instance and is kept if a
	 * later read fails or has no Sound element.
	 */
	private static String mSoundPath;

	private static final int mConfigVersion = 1;


	public static void main(String[] args)
	{
		
		new SoundCfg();
		
	}
	

	public String getSoundPath()
	{
		return mSoundPath;

	}

	public boolean readCfg()
			throws IOException
	{
		return readCfg(null);
	}

	
	public boolean readCfg(String inPw)
			throws IOException
	{
		FileInputStream cfgInput = null;
		boolean loaded = false;

		String path = Environment.getExternalStorageDirectory() + "/" + mConfigName;
		File config = new File(path);
		// 文件判断
		if (!config.exists())
		{
			Log.w(TAG, "Sound Configure file is not exsist");
			// A missing file gives false without throwing; read errors on an existing file
			// propagate as IOException.
			return false;
		}

		// 读文件
		cfgInput = new FileInputStream(config);
		int num = cfgInput.available();
		byte[] data = new byte[num];
		cfgInput.read(data);
		cfgInput.close();

		ByteArrayInputStream decryptedData = new ByteArrayInputStream(data);

		// 解析
		SAXParserFactory saxfac = SAXParserFactory.newInstance();
		SAXParser saxparser = null;
		try
		{
			saxparser = saxfac.newSAXParser();
			saxparser.parse(decryptedData, new MySAXHandler());
			// Also true when the document has no Sound element; mSoundPath is then left as it was.
			loaded = true;
		}
		catch (ParserConfigurationException e)
		{
			loaded = false;
		}
		catch (SAXException e)
		{
			loaded = false;
		}
		catch (FileNotFoundException e)
		{
			loaded = false;
		}
		catch (IOException e)
		{
			loaded = false;
		}
		catch (NumberFormatException e)
		{
			loaded = false;
		}

		return loaded;

	}

	static class MySAXHandler extends DefaultHandler
	{
		boolean hasAttribute = false;
		Attributes attributes = null;

		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException
		{
			// Any external entity the document references is replaced by empty content, so nothing
			// outside the file is read.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startDocument() throws SAXException
		{
		}

		@Override
		public void endDocument() throws SAXException
		{
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException
		{
			if ("Sound".equals(qName))
			{
				// 判断version是否一致
				int version = Integer.parseInt(attributes.getValue("version"));
				// For example, version="2" raises SAXException, which readCfg turns into false.
				if (version != mConfigVersion)
				{
					throw new SAXException("version is not right!!");
				}
				// 解析配置
				mSoundPath = attributes.getValue("path");  
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
		}
	}
}
