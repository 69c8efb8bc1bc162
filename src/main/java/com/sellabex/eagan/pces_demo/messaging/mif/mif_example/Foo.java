package com.sellabex.eagan.pces_demo.messaging.mif.mif_example;

/**
 * Simple serializable object with random contents, sent over MIF as an example payload.
 */
public class Foo implements java.io.Serializable {
	/**
	 * Each instance gets fresh random values when built: aDouble lies in [0, 100) and aString
	 * holds the text of a double in [0, 10).
	 */
	private double aDouble = Math.random() * 100;
	private String aString = new Double(Math.random() * 10).toString();
	private java.sql.Timestamp aTimeStamp = new java.sql.Timestamp((long) (Math.random() * 10000L));

public Foo() {
	super();
}

public String toString()
{
	return new StringBuffer().append(" aString = ").append(aString).append("  aTimeStamp = ").
			append(aTimeStamp.toString()).append(" aDouble = ").append(aDouble).toString();
}
}
