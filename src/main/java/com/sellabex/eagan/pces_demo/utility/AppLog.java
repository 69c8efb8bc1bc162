package com.sellabex.eagan.pces_demo.utility;

/** Application log: each message is printed on standard output with its level */
public class AppLog
{
	public static void information(String msg)
	{
		log("INFO", msg);
	}

	public static void debugHi(String msg)
	{
		log("DEBUG_HI", msg);
	}

	public static void debugLow(String msg)
	{
		log("DEBUG_LOW", msg);
	}

	private static void log(String level, String msg)
	{
		System.out.println("[" + level + "] " + msg);
	}
}
