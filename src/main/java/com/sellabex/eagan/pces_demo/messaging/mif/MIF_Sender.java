/*
 * Publishing endpoint that serializes messages and pushes them through either an FTRTEC_SAP or an
 * ES_SAP, chosen from the event.channel.type property when a sender is constructed. On the ES path
 * each sender also subscribes to the notification service through a MIF_Receiver with itself as
 * receiver. Mode change messages published there therefore come back into receive and set this
 * sender's ES priority. setMode publishes such a message from a short-lived sender that shares the
 * source id.
 */
package com.sellabex.eagan.pces_demo.messaging.mif;

import com.sellabex.eagan.pces_demo.messaging.sap.ES_SAP;
import com.sellabex.eagan.pces_demo.messaging.sap.FTRTEC_SAP;
import com.sellabex.eagan.pces_demo.utility.AppConfig;
import com.sellabex.eagan.pces_demo.utility.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *
 *  Utility class for creating a message sending endpoint.
 *
 */
public class MIF_Sender implements ObjectReceiverI
{
    public final static int BEST_EFFORT = 0;
    public final static int HIGH_PRIORITY = 1;
    public final static String FTRTEC = "ftrtec";
    public final static String EVENT_CHANNEL_PROPERTY = "event.channel.type";

    private ES_SAP esPublishSAP;
    private ES_SAP modeChangeSAP;
    private FTRTEC_SAP ftrtPublishSAP;
    private MIF_Receiver modeReceiver;
    private String _msgServiceName;
    private int _mifSourceId;
    /**
     * Static, so once any sender in the JVM selects FTRTEC, every later send, disconnect and
     * setMode of all senders takes the FTRTEC branch; nothing sets it back to false.
     */
    private static boolean _useFTRTEC = false;

    public MIF_Sender(String serviceName)
    {
        // Math.random() lies in [0, 1), so ids fall in 1..500000; for example 0.25 gives 125000 +
        // 1 = 125001.
        _mifSourceId = ((int)(Math.random()*500000))+1;
        _msgServiceName = serviceName;
        init(BEST_EFFORT);
    }

    public MIF_Sender(String serviceName,int sourceId)
    {
        _mifSourceId = sourceId;
        _msgServiceName = serviceName;
        init(BEST_EFFORT);
    }
    public MIF_Sender(String serviceName,int sourceId, int mode)
    {
        _mifSourceId = sourceId;
        _msgServiceName = serviceName;
        init(mode);
    }

    private void init(int mode)
    {
        if (AppConfig.getProperty(EVENT_CHANNEL_PROPERTY).equalsIgnoreCase(FTRTEC))
        {
          _useFTRTEC = true;
          ftrtPublishSAP = new FTRTEC_SAP(_msgServiceName);
          ftrtPublishSAP.registerPublisher(_mifSourceId);
        }
        else
        {
          esPublishSAP = new ES_SAP(_msgServiceName);
          esPublishSAP.registerPublisher(_mifSourceId);
          // Any mode other than HIGH_PRIORITY, including unknown values, starts the publisher at
          // BEST_EFFORT.
          if (mode == HIGH_PRIORITY){
             esPublishSAP.setMode(_mifSourceId, HIGH_PRIORITY);
          }
          else {
             esPublishSAP.setMode(_mifSourceId, BEST_EFFORT);
          }

          // The mode receiver uses the source id as its subscriber id and this sender as its
          // ObjectReceiverI, so notifications land in receive.
          modeReceiver = new MIF_Receiver( this);
          modeReceiver.register(MIFMessage.NOTIFICATION_SERVICE, _mifSourceId);
        }
    }

    /**
    *  send a message.
    */
    public void send(MIFMessage message)
    {
    	try
        {
            message.setSourceId(_mifSourceId);
            message.setMessageSeviceName(_msgServiceName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The stamps are set before writeObject because the bytes capture the fields as they
            // are at that moment.
            message.setSendTimeStamp(System.currentTimeMillis());
            oos.writeObject(message);
            // Closing flushes the stream so toByteArray holds the whole object; on IOException the
            // trace is printed and the message is not published.
            oos.close();

            if (_useFTRTEC)
            {
              ftrtPublishSAP.publish(bos.toByteArray());
            }
            else
            {
              esPublishSAP.publish(bos.toByteArray());
            }
        }
        catch (IOException iex) {iex.printStackTrace();}
    }

    /**
    *  send a message.
    */
    public void send(Serializable message)
    {
      try
        {
            // Unlike the MIFMessage overload, nothing is stamped and the object is published as
            // is.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(message);
            oos.close();

            if (_useFTRTEC)
            {
              ftrtPublishSAP.publish(bos.toByteArray());
            }
            else
            {
              esPublishSAP.publish(bos.toByteArray());
            }
        }
        catch (IOException iex) {iex.printStackTrace();}
    }
    /**
    * Disconnects a publisher from the event or FTRTEC channel.
    */
    public void disconnect()
    {
      // A NullPointerException, such as one from a SAP or mode receiver that was never created, is
      // swallowed.
      try
      {
        if (_useFTRTEC)
        {
          ftrtPublishSAP.disconnect();
        }
        else
        {
        	esPublishSAP.disconnect_push_supplier();
        	modeReceiver.disconnect();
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
        ftrtPublishSAP.setMode(mode);
      }
      else
      {
        // The temporary sender runs its own init, registering an ES publisher and a mode receiver
        // under the same source id, and then disconnects after one message.
        MIF_Sender tmpSender = new MIF_Sender(MIFMessage.NOTIFICATION_SERVICE, _mifSourceId);
        tmpSender.send(new ModeChangeMessage(_mifSourceId, mode));
        tmpSender.disconnect();
      }
    }

    /**
     * Unlike the instance method, this always goes through a notification message, for any source
     * id, on whichever channel the configuration selects.
     */
    public static void setMode(int id, int mode)
    {
    	AppLog.debugHi( "MIF ("+id+") setMode called. sourceId = " + id );
        MIF_Sender tmpSender = new MIF_Sender(MIFMessage.NOTIFICATION_SERVICE, id);
        tmpSender.send(new ModeChangeMessage(id, mode));
        tmpSender.disconnect();
    }

    public void receive(Object oData)
    {
      // need to cast the obj as a ModeChangeMessage
      // a ClassCastException can happen here if the message is anything
      // other than a ModeChangeMessage; such messages are ignored.
          ModeChangeMessage mcm;
         try
         {
          mcm = (ModeChangeMessage) oData;
          AppLog.debugHi( "MIF ("+_mifSourceId+") received ModeChangeMessage = " + mcm.getMessageSourceId() );
          // A message for this id sets HIGH_PRIORITY when emphasised and BEST_EFFORT otherwise,
          // while a message for any other id drops this sender to BEST_EFFORT. For example,
          // emphasising id 7 raises sender 7 and lowers a sender 9 that receives the same message.
          if (mcm.getMessageSourceId() == _mifSourceId)
          {
            if (mcm.isEmphasised())
            {
              esPublishSAP.setMode(_mifSourceId, HIGH_PRIORITY);
              AppLog.debugHi( "MIF (_id= " + _mifSourceId + " ) set mode to  HIGH_PRIORITY");
            }
            else
            {
              esPublishSAP.setMode(_mifSourceId, BEST_EFFORT);
              AppLog.debugHi( "MIF (_id= " + _mifSourceId + " )  set mode to  BEST_EFFORT");
            }
          }
          else
          {
            esPublishSAP.setMode(_mifSourceId, BEST_EFFORT);
            AppLog.debugHi( "MIF (_id= " + _mifSourceId + " )  set mode to  BEST_EFFORT");
          }
        }
        catch (ClassCastException e)
        {
				}
    }

}
