/*
 * Native publishing endpoint that registers a producer for a service name, pushes byte messages,
 * changes mode and disconnects; all work is done in the FTRTEC_GatewayProducer library, and a
 * failure to load it exits the JVM.
 */
package com.sellabex.eagan.pces_demo.messaging.gateway;

import com.sellabex.eagan.pces_demo.messaging.sap.SapMode;

public class FTRTEC_GatewayProducer
{
    public native void registerProducer(String serviceName);
    public native void disconnectProducer();
    public native void push(byte[] msg);
    public native void changeMode(SapMode mode);

    static
    {
        try
        {
              System.loadLibrary("FTRTEC_GatewayProducer");
        }
        catch (UnsatisfiedLinkError u)
        {
              System.out.println(u.getMessage());
              u.printStackTrace();
              System.exit(1);
        }
    }

}
