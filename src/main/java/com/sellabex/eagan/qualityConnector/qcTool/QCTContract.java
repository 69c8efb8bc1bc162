/*
 * Holds one contract's latency, reliability, message size, arrival rate and mode, plus an ordered
 * list of QCTLocation objects, each a client type with id/kind pairs. Values are set field by
 * field or all at once through editQCTContract. Location methods take an index into the list and
 * forward to that QCTLocation. An index outside the list makes ArrayList.get or remove throw
 * IndexOutOfBoundsException.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import java.util.ArrayList;

public class QCTContract
{
    float latency;
    float reliability;
    short msg_size;
    short arrival_rate;
    String mode;
    
    /**
     * Untyped list whose elements are all QCTLocation, which the casts in the location methods
     * rely on.
     */
    ArrayList arrayListQCTLocation;

    public QCTContract()
    {
        arrayListQCTLocation = new ArrayList();
    }
    
    public QCTContract( float latency, float reliability, short msg_size, short arrival_rate, String mode )
    {
        arrayListQCTLocation = new ArrayList();
        this.latency = latency;
        this.reliability = reliability; 
        this.msg_size = msg_size; 
        this.arrival_rate = arrival_rate; 
        this.mode = mode; 
    }

    /**
     * Overwrites all five values at once but leaves the location list as it is.
     */
    public void editQCTContract( float latency, float reliability, short msg_size, short arrival_rate, String mode )
    {
        this.latency = latency;
        this.reliability = reliability; 
        this.msg_size = msg_size; 
        this.arrival_rate = arrival_rate; 
        this.mode = mode; 
    }
    
    /**
     * Same count as getQCTLocationSize(): the number of locations, not of id/kind pairs.
     */
    public int getTotalLocations()
    {
        return arrayListQCTLocation.size();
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
    
    public void setMode( String mode )
    {
        this.mode = mode;
    }
    
    public String getMode()
    {
        return mode;
    }
    
    /**
     * New locations go to the end of the list, so the first one created has index 0. Each index
     * stays valid until an earlier location is removed.
     */
    public void createQCTLocation()
    {
        arrayListQCTLocation.add( new QCTLocation() );
    }
    
    public void createQCTLocation( String clientType )
    {
        arrayListQCTLocation.add( new QCTLocation( clientType ) );
    }
    
    public int getQCTLocationSize()
    {
        return arrayListQCTLocation.size();
    }
    
    public void createQCTLocation( String clientType, String id, String kind )
    {
        arrayListQCTLocation.add( new QCTLocation( clientType, id, kind ) );
    }
    
    public void addQCTLocationIdKind( int locationIndex, String id, String kind )
    {
        ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).addLocation( id, kind );
    }
    
    /**
     * Removing shifts every later location down by one, so an index a caller still holds for one
     * of them then points to the next location along.
     */
    public void removeQCTLocation( int index )
    {
        arrayListQCTLocation.remove( index );
    }
    
    public void removeQCTLocationIdKind( int locationIndex, int kindIndex )
    {
        ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).remove( kindIndex );
    }
    
    /**
     * Unlike the no-argument overload, returns the number of id/kind pairs inside one location.
     */
    public int getQCTLocationSize( int locationIndex )
    {
        return ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).getSize();
    }
    
    public void setQCTClientType( int locationIndex, String clientType )
    {
        ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).setClientType( clientType );
    }
    
    public String getQCTClientType( int locationIndex )
    {
        return ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).getClientType();
    }

    /**
     * idIndex must be below that location's pair count, because ArrayList.set replaces an entry
     * and does not grow the list.
     */
    public void setQCTId( int locationIndex, int idIndex, String id )
    {
        ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).setId( idIndex, id );
    }
    
    public String getQCTId( int locationIndex, int idIndex )
    {
        return ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).getId( idIndex );
    } 
    
    public void setQCTKind( int locationIndex, int kindIndex, String kind )
    {
        ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).setKind( kindIndex, kind );
    }
    
    public String getQCTKind( int locationIndex, int kindIndex )
    {
        return ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).getKind( kindIndex );
    }    
    
    /**
     * Returns one location's kinds as a new array in insertion order, the same order idToArray
     * uses, so equal positions belong to the same pair.
     */
    public String [] kindToArray( int locationIndex )
    {
        return ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).kindToArray();
    }

    public String [] idToArray( int locationIndex )
    {
        return ( ( QCTLocation ) arrayListQCTLocation.get( locationIndex ) ).idToArray();
    }
    
    
}/*---------------------------------- END OF FILE ----------------------------------*/
