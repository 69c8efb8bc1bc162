package com.sellabex.eagan.pces_demo.messaging.sap;

/**
 * Called by a service access point with the bytes of each message received.
 */
public interface SubscriptionHandler
{
	public void handleRecv(byte[] msg);
}
