/*
 * Declares native entry points for registering and disconnecting a producer or consumer on a named
 * service, pushing raw byte messages and switching mode. Their bodies live in the native
 * FTRTEC_Gateway library, which is loaded when the class initializes.
 */
package com.sellabex.eagan.pces_demo.messaging.gateway;

import com.sellabex.eagan.pces_demo.messaging.sap.SapMode;
import com.sellabex.eagan.pces_demo.messaging.sap.SubscriptionHandler;

public class FTRTEC_Gateway
{
    public native void registerProducer(String serviceName);
    public native void disconnectProducer();
    public native void registerConsumer(SubscriptionHandler subHandler, String _serviceName);
    public native void disconnectConsumer();
    public native void push(byte[] msg);
    public native void changeMode(SapMode mode);

    static
    {
        try
        {
              System.out.println( "loading: FTRTEC_Gateway" );
              System.loadLibrary("FTRTEC_Gateway");
              System.out.println( "FTRTEC_Gateway loaded!" );
        }
        catch (UnsatisfiedLinkError u)
        {
              System.out.println(u.getMessage());
              u.printStackTrace();
              // A missing or unloadable library ends the JVM with status 1, because no native
              // method of this class could run without it.
              System.exit(1);
        }
    }

    public static void main(String[] args)
    {
        FTRTEC_Gateway gateway = new FTRTEC_Gateway();
        gateway.registerProducer("foo");
    }
}
