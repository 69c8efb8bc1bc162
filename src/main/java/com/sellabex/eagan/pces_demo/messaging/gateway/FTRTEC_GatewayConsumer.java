/*
 * Thread that registers itself as a native subscriber for one service and relays each byte array
 * it receives to the handler given at construction. Native code calls handleRecv on this object,
 * which forwards the array to that handler. The native library must load when the class
 * initializes, or the JVM exits.
 */
package com.sellabex.eagan.pces_demo.messaging.gateway;

import com.sellabex.eagan.pces_demo.messaging.sap.SapMode;
import com.sellabex.eagan.pces_demo.messaging.sap.SubscriptionHandler;

public class FTRTEC_GatewayConsumer extends Thread implements SubscriptionHandler
{
    private boolean registered = false;
    private FTRTEC_GatewayConsumer _gateway;
    private SubscriptionHandler _subHandler;
    private String _serviceName;

    static
    {
        try
        {
              System.loadLibrary("FTRTEC_GatewayConsumer");
        }
        catch (UnsatisfiedLinkError u)
        {
              System.out.println(u.getMessage());
              u.printStackTrace();
              System.exit(1);
        }
    }

    public native void registerConsumer(SubscriptionHandler subHandler, String _serviceName);
    public native void disconnectConsumer();
    public native void changeMode(SapMode mode);

    public FTRTEC_GatewayConsumer(SubscriptionHandler subHandler, String serviceName)
    {
        _subHandler = subHandler;
        _serviceName = serviceName;
        setPriority(Thread.MAX_PRIORITY);
    }

    public void run()
    {
        while(true)
        {
            if ( ! registered)
            {
               // Passing this rather than the caller's handler makes the native side call back
               // handleRecv here; the flag keeps registration to a single call per thread.
               registerConsumer(this, _serviceName);
               registered = true;
            }
        }
    }

    public void handleRecv(byte[] info)
    {
        _subHandler.handleRecv(info);
    }
   
}
