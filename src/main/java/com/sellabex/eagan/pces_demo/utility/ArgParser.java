package com.sellabex.eagan.pces_demo.utility;

import java.util.HashMap;
import java.util.Vector;

public class ArgParser {

	/* Vector of arguments which have no value associated */
	Vector _flagArgs = new Vector();
	
	/* Vector of arguments which have values associated with them */
	Vector _valueArgs = new Vector();
	
	/** Constructor 
	 * 
	 * @param flagArgs String[] list of flag arguments
	 * @param valueArgs String[] list of arguments which have values
	 */
	public ArgParser(String[] flagArgs, String[] valueArgs)
	{
		for(int i = 0; i < flagArgs.length; i++)
		{
			_flagArgs.add(flagArgs[i]);
		}
		for(int i = 0; i < valueArgs.length; i++)
		{
			_valueArgs.add(valueArgs[i]);
		}
		
	}
	
	
	/**
	 * Parse the command line arguments
	 * 
	 * @param cmdArgs the command line arguments as Strings
	 * @return map of recognized arguments to their values (null for flags)
	 */
	public HashMap parseArgs(String[] cmdArgs) throws Exception
	{
		HashMap result = new HashMap();
		
		for(int i = 0; i < cmdArgs.length; i++)
		{
			// Arguments matching neither list are skipped, and a repeated option keeps its last
			// value.
			if(_flagArgs.contains(cmdArgs[i]))
			{
				result.put(cmdArgs[i], null);
			}
			else if(_valueArgs.contains(cmdArgs[i]))
			{
				// The ++i takes the following word as the value, so that word is never matched as
				// an option itself. A value option given last throws
				// ArrayIndexOutOfBoundsException.
				result.put(cmdArgs[i], cmdArgs[++i]);
			}
		}

		return result;
	}
	
}
