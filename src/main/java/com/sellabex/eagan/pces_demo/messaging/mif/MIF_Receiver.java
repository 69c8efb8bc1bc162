package com.sellabex.eagan.pces_demo.messaging.mif;

import com.sellabex.eagan.pces_demo.messaging.sap.ES_SAP;
import com.sellabex.eagan.pces_demo.messaging.sap.FTRTEC_SAP;
import com.sellabex.eagan.pces_demo.messaging.sap.SubscriptionHandler;
import com.sellabex.eagan.pces_demo.utility.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 *  Utility class for creating a message receiving endpoint.
 *
 *  It is used to subscribe to the channel which is specified in register.
 *
 */
public class MIF_Receiver
{
    private String eventSrvcName = null;
    private ObjectReceiverI objectReceiver = null;

    private ES_SAP eventSAP;
    private FTRTEC_SAP ftrtSubscribeSAP;
    private boolean _useFTRTEC = false;

    /**
    *   MIF_Receiver
    *   @param    objectReceiver
    */
    public MIF_Receiver(ObjectReceiverI objectReceiver)
    {
      this.objectReceiver = objectReceiver;
      if (AppConfig.getProperty("event.channel.type").equalsIgnoreCase("ftrtec"))
      {
         _useFTRTEC = true;
      }
    }

    /**
    *   register
    *   @param    serviceName     unique identifier used to identify channel which receives messages
    */
    public void register(String serviceName)
    {
      register(serviceName, 0);
    }

    /**
    *   register
    *   @param    serviceName     unique identifier used to identify channel which receives messages
    *   @param    sid - subscriber id passed to the SAP
    */
    public void register(String serviceName, int sid)
    {
      if (_useFTRTEC)
      {
         ftrtSubscribeSAP = new FTRTEC_SAP(serviceName);
         ftrtSubscribeSAP.registerSubscriber(new EventHandler(objectReceiver), sid);
      }
      else
      {
         eventSAP =  new ES_SAP(serviceName);
         eventSAP.registerSubscriber(new EventHandler(objectReceiver), sid);
      }
    }

    /**
    *   disconnect
    */
    public void disconnect()
    {
      try
      {
         if (_useFTRTEC)
         {
            ftrtSubscribeSAP.disconnect();
         }
         else
         {
            eventSAP.disconnect_push_consumer();
         }
      }
      catch (NullPointerException ne)
      {
      }
    }

    public void setMode(int mode)
    {
      if (_useFTRTEC)
      {
         ftrtSubscribeSAP.setMode(mode);
      }
    }

    private static boolean isMessageClass(Class cl)
    {
      while (cl.isArray())
      {
         cl = cl.getComponentType();
      }
      if (cl.isPrimitive())
      {
         return true;
      }
      String name = cl.getName();
      int dot = name.lastIndexOf('.');
      String pkg = (dot < 0) ? "" : name.substring(0, dot);
      return pkg.equals("java.lang") || pkg.equals("java.util")
          || name.equals("java.sql.Timestamp")
          || name.startsWith("com.sellabex.eagan.pces_demo.");
    }

    /**
    *  Private inner class supporting event driven communication.
    *
    */
    private class EventHandler implements SubscriptionHandler
    {
        private ObjectReceiverI objectReceiver;
        private MIF_Receiver _mifRcvr;

        /**
        *   Constructor
        *   @param    or   receiver to which incoming messages are delivered.
        */
        public EventHandler(ObjectReceiverI or)
        {
            objectReceiver = or;
        }

        public EventHandler(MIF_Receiver or, ObjectReceiverI ori)
        {
            _mifRcvr = or;
            objectReceiver = ori;
        }

        /**
        *   receive
        *   @param   msgBytes      serialized object, a MIFMessage or any other; passed on raw if it cannot be deserialized.
        */
        public synchronized void handleRecv(byte[] msgBytes)
        {
              // stuff message into our object
              try
              {
                  ByteArrayInputStream bin = new ByteArrayInputStream(msgBytes);
                  ObjectInputStream oin = new ObjectInputStream(bin)
                  {
                      protected Class resolveClass(ObjectStreamClass desc)
                          throws IOException, ClassNotFoundException
                      {
                          Class cl = super.resolveClass(desc);
                          if (!isMessageClass(cl))
                          {
                              throw new InvalidClassException(desc.getName(), "unexpected class in message");
                          }
                          return cl;
                      }
                  };
                  Object msgObj = oin.readObject();
                  if (msgObj instanceof MIFMessage)
                  {
                      ((MIFMessage)msgObj).setRecvTimeStamp(System.currentTimeMillis());
                  }
                  objectReceiver.receive(msgObj);

              }
              catch(Exception ex)
              {
                  ex.printStackTrace();
                  objectReceiver.receive(msgBytes);
              }
         }
    }
}
