package com.product.test;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

/**
 * Wraps an XMLConfiguration loaded from either the testcase config file or the data config file.
 * Keys are dot-separated paths.
 */
public class ConfigManager {
	private static final String TAG = ConfigManager.class.getSimpleName();
	public static final String KEY_CONNECTOR = ".";
	XMLConfiguration xmlConfig;
	static CONFIG_TYPE mType;
	static ConfigManager instance;
	File configFile;

	public enum CONFIG_TYPE {
		TESTCASE, DATA
	}

	/**
	 * Every call builds a new manager and replaces the static instance, so the file is parsed
	 * again each time.
	 */
	public static ConfigManager getInstance(CONFIG_TYPE type)
			throws ConfigurationException, FileNotFoundException {
		instance = new ConfigManager(type);
		return instance;
	}

	public ConfigManager(CONFIG_TYPE type) throws ConfigurationException,
			FileNotFoundException {
		switch (type) {
		case TESTCASE:
			configFile = TestUtils.getTestcasesConfigFile();
			break;
		case DATA:
			configFile = TestUtils.getXmlConfigFile();
			break;
		}

		// This also covers a null path from TestUtils. The exception carries no message.
		if (configFile == null || !configFile.exists())
			throw new FileNotFoundException();
		xmlConfig = new XMLConfiguration(configFile);
	}

	/**
	 * Joins the keys with "." and trims only the ends of the result. For example ("cpu",
	 * "screen_width") gives "cpu.screen_width", and no keys give "".
	 */
	public String contactKey(String... keys) {
		String key = "";
		int length = keys.length;
		for (int i = 0; i < length; i++) {
			key += keys[i];
			if (i < length - 1)
				key += KEY_CONNECTOR;
		}

		return key.trim();
	}

	/**
	 * get the key in the list.e,g. getKey("cpu.screen_width","1") is returned
	 * to cpu.screen_width(1).
	 * 
	 * @param key
	 * @param index
	 * @return
	 */
	public String getKeyByIndex(String key, int index) {
		return key + "(" + index + ")";
	}

	public String getProperty(String name) {
		// Builds the attribute selector to append to a key; for example "name" gives "[@name]".
		return "[@" + name + "]";
	}

	/**
	 * Exceptions are swallowed and null is returned. The String... overload below lets them
	 * propagate.
	 */
	public String getString(String key) {
		String value = null;
		try {
			value = xmlConfig.getString(key);
		} catch (Exception e) {
			e.getStackTrace();
		}

		return value;
	}

	public String getString(String... keys) {
		String value = null;
		String key = contactKey(keys);
		value = xmlConfig.getString(key);
		return value;
	}

	/**
	 * Any exception, such as a non-numeric value, yields 0, which cannot be told apart from a
	 * stored 0.
	 */
	public int getInt(String... keys) {
		int value = 0;
		String key = contactKey(keys);

		try {
			value = xmlConfig.getInt(key.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public int getInt(String key) {
		int value = 0;

		try {
			value = xmlConfig.getInt(key);
		} catch (Exception e) {
			e.getStackTrace();
		}

		return value;
	}

	public int getInt(String key, int defaultValue) {
		int value = defaultValue;
		try {
			value = xmlConfig.getInt(key, defaultValue);
		} catch (Exception e) {
			e.getStackTrace();
		}

		return value;
	}

	public double getDouble(String key) {
		double value = 0;
		try {
			value = xmlConfig.getDouble(key);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return value;
	}

	public double getDouble(String key, double defaultValue) {
		double value = defaultValue;
		try {
			value = xmlConfig.getDouble(key, defaultValue);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return value;
	}

	/**
	 * Keeps the first path segment of every key; for example "cpu.screen_width" gives "cpu".
	 * LinkedHashSet drops duplicates and keeps first-seen order.
	 */
	public LinkedHashSet<String> getTestItem() {
		LinkedHashSet<String> items = new LinkedHashSet<String>();
		Iterator<String> iterator = xmlConfig.getKeys();
		while (iterator.hasNext()) {
			items.add(iterator.next().split("\\.")[0]);// split the first string
		}

		return items;
	}

	/**
	 * Counts the values stored under the key, so a repeated element counts each occurrence.
	 */
	public int getCount(String key) {
		List<Object> list = xmlConfig.getList(key);
		return list.size();
	}

	/**
	 * get the String property in the property list.e,g. getProperty("cpu",
	 * <property name="screen_width">1</property>) is returned to 1
	 * 
	 * @key property in the xml.
	 * @propName the name of the key
	 * @return
	 */
	public String getStringProperty(String moduleName, String propName) {
		return xmlConfig.getString(moduleName + KEY_CONNECTOR + propName);
	}

	/**
	 * get the Int property in the property list.e,g. getProperty("cpu",
	 * <property name="screen_width">1</property>) is returned to 1
	 * 
	 * @key property in the xml.
	 * @propName the name of the key
	 * @return
	 */
	public int getIntProperty(String moduleName, String propName) {
		return xmlConfig.getInt(moduleName + KEY_CONNECTOR + propName);
	}

	/**
	 * get the hash property in the property list.e,g. getProperty("cpu",
	 * <property name="screen_width">1</property>, "high"); is returned to 50
	 * 
	 * @key property in the xml.
	 * @propName the name of the key
	 * @eleName the name of prop,e.g. high,low
	 * @return
	 */
	public String getHashProperty(String moduleName, String propName,
			String eleName) {
		Properties property = xmlConfig.getProperties(moduleName
				+ KEY_CONNECTOR + propName);
		// Throws NullPointerException when eleName is not among the properties.
		return property.get(eleName).toString();
	}

	public boolean getBoolean(String key) {
		return xmlConfig.getBoolean(key);
	}

	/**
	 * Unlike getInt, getLong and getFloat, exceptions from a missing or malformed key are not
	 * caught here.
	 */
	public boolean getBoolean(String... keys) {
		boolean result = false;
		String key = contactKey(keys);
		result = getBoolean(key);
		return result;
	}

	public long getLong(String... keys) {
		long value = 0;
		String key = contactKey(keys);
		try {
			value = xmlConfig.getLong(key.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public float getFloat(String... keys) {
		float value = 0;
		String key = contactKey(keys);
		try {
			value = xmlConfig.getFloat(key.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}
}
