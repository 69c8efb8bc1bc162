/*
 * Holds one contract's quality values (latency, reliability, message size, arrival rate and mode)
 * together with an array of Client_Map entries. The constructor sets them all at once, and paired
 * setters and getters change or read them one by one. No value is checked or converted on the way
 * in or out.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import QualityConnector.Client_Map;

public class ContractImpl
{

    float latency;
    float reliability;
    short msg_size;
    short arrival_rate;
    /**
     * The array is held by reference: the constructor and setClients keep the caller's array, and
     * getClients hands back that same array, so a change made through either side shows up in the
     * other.
     */
    Client_Map [] clients;
    String mode;
    
    /** Constructor(s) **/
     public ContractImpl 
     (  float latency, 
        float reliability,
        short msg_size,
        short arrival_rate,
        Client_Map [] clients,
        String mode
     )
     {
         this.latency = latency;
         this.reliability = reliability;
         this.msg_size = msg_size;
         this.arrival_rate = arrival_rate;
         this.clients = clients;
         this.mode = mode;
     }
     
    public void setLatency( float latency )
    {
        this.latency = latency;
    }
    
    public float getLatency()
    {
        return latency;
    }
    
    public void setReliability( float reliability )
    {
        this.reliability = reliability;
    }
    
    public float getReliability()
    {
        return reliability;
    }
    
    public void setMsg_size( short msg_size )
    {
        this.msg_size = msg_size;
    }
    
    public short getMsg_size()
    {
        return msg_size;
    }
    
    public void setArrival_rate( short arrival_rate )
    {
        this.arrival_rate = arrival_rate;
    }
    
    public short getArrival_rate()
    {
        return arrival_rate;
    }
    
    public void setClients( Client_Map [] clients  )
    {
        this.clients = clients;
    }
    
    public Client_Map [] getClients()
    {
        return clients;
    }
    
    public void setMode( String mode )
    {
        this.mode = mode;
    }
    
    public String getMode()
    {
        return mode;
    }
    
}


/*----------------------------- END OF FILE ----------------------------*/
