/*
 * Abstract serializable base for messages exchanged through MIF_Sender and MIF_Receiver, carrying
 * a source id, a type code, the name of the service it was sent on, and source, send and receive
 * timestamps. Service names and type codes are read from AppConfig once, when the class
 * initializes. MIF_Sender fills in the source id, service name and send time just before
 * serializing, and the receiving handler stamps the receive time after deserializing. The message
 * size is not kept as a field but measured by serializing the object.
 */
package com.sellabex.eagan.pces_demo.messaging.mif;

import com.sellabex.eagan.pces_demo.utility.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**  MIFMessage is the base class used by components
 *    type is used to identify the message type
 *    message size is computed by serializing the message.
 *    receive and send time stamps are recorded by the receiver and the sender.
 */
public abstract class MIFMessage implements Serializable
{
    // channel names are read from the application configuration
    public static final String VIDEO_SERVICE = AppConfig.getProperty("video.service.name");
    public static final String CONTACT_SERVICE = AppConfig.getProperty("contact.service.name");
    public static final String TRACK_SERVICE = AppConfig.getProperty("track.service.name");
    public static final String NOTIFICATION_SERVICE = AppConfig.getProperty("notification.service.name");
    
    /**
     * Type codes come from configuration at class load, so their values are not fixed in the code
     * and follow whatever the properties hold.
     */
    public static final int LOAD_MESSAGE = AppConfig.getIntProperty("messagetype.LOAD_MESSAGE");
    public static final int FRAME_MESSAGE = AppConfig.getIntProperty("messagetype.FRAME_MESSAGE");
    
    public static final int CONTACT_MESSAGE = AppConfig.getIntProperty("messagetype.CONTACT_MESSAGE");
    public static final int DISPLAY_MESSAGE = AppConfig.getIntProperty("messagetype.DISPLAY_MESSAGE");
    public static final int MODE_MESSAGE = AppConfig.getIntProperty("messagetype.MODE_MESSAGE");
    public static final int UNDEFINED_MESSAGE = AppConfig.getIntProperty("messagetype.UNDEFINED_MESSAGE");
    public static final String[] CHANNEL_ARRAY = { VIDEO_SERVICE, CONTACT_SERVICE, TRACK_SERVICE };
    public static final String[] TRAKER_CHANNELS_ARRAY = { CONTACT_SERVICE };
    
    private int _sourceId;
    /**
     * Timestamps stay 0 until set, so a 0 means that stage has not stamped the message yet.
     */
    private long _sourceTimeStamp = 0;
    private long _sendTimeStamp = 0;
    private long _recvTimeStamp = 0;
    private int _msgSize = 0;
    private int _modeId;
    private int _messageType;
    private String _messageSeviceName;  //set by the MIF (the sender) to identify the channels (video, contact)

    public String getMessageSeviceName()
    {
        return _messageSeviceName;
    }

    public void setMessageSeviceName(String mSN)
    {
        _messageSeviceName = mSN;
    }

    public int getType()
    {
       return _messageType;
    }

    public void setType(int type)
    {
       _messageType = type;
    }

    public int getSourceId()
    {
        return _sourceId;
    }

    public void setSourceId(int id)
    {
        _sourceId = id;
    }

    public long getSendTimeStamp()
    {
        return _sendTimeStamp;
    }

    public void setSendTimeStamp(long sendTimeStamp)
    {
        _sendTimeStamp = sendTimeStamp;
    }

    public long getRecvTimeStamp()
    {
        return _recvTimeStamp;
    }

    public void setRecvTimeStamp(long recvTimeStamp)
    {
        _recvTimeStamp = recvTimeStamp;
    }

    public long getSourceTimeStamp()
    {
        return _sourceTimeStamp;
    }

    public void setSourceTimeStamp(long sourceTimeStamp)
    {
        _sourceTimeStamp = sourceTimeStamp;
    }

    /**
     * Computed afresh on each call by serializing this object, so the result includes subclass
     * fields and the stream header and costs a full serialization; it is 0 if serialization fails.
     */
    public int getMessageSize()
    {
        return sizeOf(this);
    }

    public void setMessageSize(int messageSize)
    {
        _msgSize = messageSize;
    }

    public static ArrayList getTrackerChannels()
    {
        // Returns a new list on each call, so callers may change it without touching the shared
        // array; add(i, ...) with i equal to the current size appends.
        ArrayList channelList = new ArrayList(TRAKER_CHANNELS_ARRAY.length);
        int i = 0;
        for (i = 0; i < TRAKER_CHANNELS_ARRAY.length; i++)
        {
            channelList.add(i, TRAKER_CHANNELS_ARRAY[i]);
        }
        return channelList;
    }
    
    //  private utility method to determine the message size.
    private int sizeOf( Object object)
    {
        // Stays 0 when writeObject throws, for example if a subclass holds a field that cannot be
        // serialized.
        int size = 0;
        
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(object);
            // Closing flushes the object stream's internal buffer into bout; measuring before that
            // could count too few bytes.
            oout.close();
            size = bout.size();          
        }
        catch ( Exception ex ){ ; }
        
        return size;
    }  
}
