/*
 * Wraps an array of TrackData in a MIF message. Both constructors set the type to DISPLAY_MESSAGE,
 * and the array reference is stored as given and stays null until it is set.
 */
package com.sellabex.eagan.pces_demo.tracker;

import com.sellabex.eagan.pces_demo.messaging.mif.MIFMessage;

/**
 * Message carrying track data for display.
 *
 */
public class DisplayMessage extends MIFMessage
{
    TrackData [] _trackData = null;
    
    public DisplayMessage() {
        setType(DISPLAY_MESSAGE);
        
    }
    
    public DisplayMessage(TrackData[] trackData) {
        setType(DISPLAY_MESSAGE);
        
        _trackData = trackData;
    }
    
    public void setTrackData(TrackData[] trackData) {
        _trackData = trackData;
    }
    
    public TrackData[] getTrackData() {
        return _trackData;
    }
}
