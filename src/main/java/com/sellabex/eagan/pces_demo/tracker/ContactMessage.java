/*
 * Wraps one XYZT contact point in a MIF message. Both constructors set the type to
 * CONTACT_MESSAGE, and the no-argument form leaves the point null until setXYZT is called.
 */
package com.sellabex.eagan.pces_demo.tracker;

import com.sellabex.eagan.pces_demo.messaging.mif.MIFMessage;

/**
 * Message carrying a single XYZT contact.
 *
 */
public class ContactMessage extends MIFMessage
{
    XYZT _xyzt;
    
    public ContactMessage() {
        setType(CONTACT_MESSAGE);
    }
    
    public ContactMessage(XYZT xyzt) {
        setType(CONTACT_MESSAGE);
        
        _xyzt = xyzt;
    }
    
    public void setXYZT(XYZT xyzt) {
        _xyzt = xyzt;
    }
    
    public XYZT getXYZT() {
        return _xyzt;
    }
    
    
}
