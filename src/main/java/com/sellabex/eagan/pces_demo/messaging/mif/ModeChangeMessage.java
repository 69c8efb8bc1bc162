package com.sellabex.eagan.pces_demo.messaging.mif;

/**
 *  Sent on the notification channel to switch a sender's mode.
 *  The sender it names goes to high priority when the mode is emphasised;
 *  every other sender goes back to best effort.
 */
public class ModeChangeMessage extends MIFMessage
{
    private int _messageSourceId;
    private int _mode;

    public ModeChangeMessage(int sourceId, int mode)
    {
        _messageSourceId = sourceId;
        _mode = mode;
        setType(MODE_MESSAGE);
    }

    public int getMessageSourceId()
    {
        return _messageSourceId;
    }

    public boolean isEmphasised()
    {
        return _mode == MIF_Sender.HIGH_PRIORITY;
    }
}
