package com.sellabex.eagan.pces_demo.messaging.mif;

/**
 *  Receives the objects that arrive on a channel registered through MIF_Receiver.
 */
public interface ObjectReceiverI
{
    public void receive(Object oData);
}
