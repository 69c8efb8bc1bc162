package com.sellabex.eagan.pces_demo.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/** Provides centralized access to properties listed in bootstrap file */
public class AppConfig
{	
	/** Name of the bootstrap file */
	private static final String BOOTSTRAP_FILE = "./lm-bootstrap.properties";
	
	/** Handle to the Properties object */
	private static Properties _properties;
	
	/** was properties loaded? */
	private static boolean isLoaded = false;
	
	
	/**
	 * Retrieve a particular property as a string 
	 * 
	 * @param key the name of the property to retrieve
	 * @return String the property corresponding to key
	 */
	public static String getProperty(String key)
	{
		if(loaded())
		{
			return _properties.getProperty(key);
		}
		return null;
	}
	
	
	/**
	 * Assume that the property being asked for is a numeric property and return it as a double 
	 * 
	 * @param key the name of the property to retrieve
	 * @return double the property corresponding to key
	 */
	public static double getDoubleProperty(String key)
	{
		if(loaded())
		{
			// A missing key passes null to the parser, which throws rather than returning -1.
			return Double.parseDouble(_properties.getProperty(key));
		}
		// Here -1 means the file could not be read, which a caller cannot tell apart from a stored
		// value of -1.
		return -1;		
	}
	
	
	/**
	 * Assume that the property being asked for is a numeric property and return it as an int.
	 * 
	 * @param key the name of the property to retrieve
	 * @return int the property corresponding to key
	 */
	public static int getIntProperty(String key)
	{
		if(loaded())
		{
			return Integer.parseInt(_properties.getProperty(key));
		}
		return -1;		
	}
	
	
	
	/**
	 * Return an Enumeration on all of the property keys defined in the property file 
	 * 
	 * @return java.util.Enumeration of all PROPERTY KEYS NOT property values
	 */
	public static Enumeration getPropertyKeys()
	{
		if(loaded())
		{
			return _properties.keys();
		}
		return null;
	}
	
	
	/**
	 * Load the bootstrap properties file if necessary
	 * 
	 * @return boolean <code>true</code> if file is loaded 
	 * <code>false</code> if was not able to load file
	 */
	private static boolean loaded()
	{
		// Reads the file at most once per successful load. If reading fails, isLoaded stays false
		// and the next call tries again. The relative path resolves against the working directory.
		try
		{ 
			if(isLoaded == false)
			{
				_properties = new Properties();
				try (FileInputStream in = new FileInputStream(BOOTSTRAP_FILE))
				{
					_properties.load(in);
				}
				isLoaded = true;
			}
		}
		catch(IOException ioe)
		{
			/* file could not be read; isLoaded stays false */
			System.err.println("cannot read " + BOOTSTRAP_FILE + ": " + ioe.getMessage());
		}
		return isLoaded;
	}
	
	
	public static void main (String [] args)
	{
		Enumeration props = AppConfig.getPropertyKeys();
		while(props != null && props.hasMoreElements())
		{
			String key = (String)props.nextElement();
			AppLog.information(key + " = " + AppConfig.getProperty(key));
		}
	}
}
