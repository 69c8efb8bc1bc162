package com.sellabex.eagan.pces_demo.messaging.sap;

/**
 * Base of the service access points: the name of the channel they serve.
 */
public class SAPBase
{
	protected String serviceName;
}
