/*
 * Represents one event channel as its id plus an ordered list of QCTContract objects. It gives
 * callers a single entry point addressed by contract index, or by contract and location index for
 * location data. Each method looks the contract up with ArrayList.get and forwards the call, so
 * the parse handler never holds QCTContract references itself. Indices are list positions at call
 * time, and an out-of-range index throws IndexOutOfBoundsException.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import java.util.ArrayList;

public class QCTEventChannel
{
    String eventChannel;
    /**
     * Untyped list whose elements are all QCTContract, which every cast below depends on.
     */
    ArrayList arrayListQCTContract;
    
    public QCTEventChannel( String eventChannel)
    {
        arrayListQCTContract = new ArrayList();
        this.eventChannel = eventChannel;
    }
    
    /**
     * Appends a contract with default values (0 and null) for the parse handler to fill in later;
     * after the call its index is getTotalContracts() minus one.
     */
    public void addQCTContract()
    {
        arrayListQCTContract.add( new QCTContract() );
    }
    
    public void addQCTContract( float latency, float reliability, short msgSize, short arrivalRate, String mode)
    {
        arrayListQCTContract.add( new QCTContract( latency, reliability, msgSize, arrivalRate, mode ) );
    }
    
    public int getTotalContracts()
    {
        return arrayListQCTContract.size();
    }
        
    /**
     * Replaces all five values of an existing contract and keeps its locations.
     */
    public void updateQCTContract( int contractIndex, float latency, float reliability, short msgSize, short arrivalRate, String mode)
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).editQCTContract( latency, reliability, msgSize, arrivalRate, mode ) ;
    }
    
    /**
     * Later contracts shift down by one, so indices kept by a caller or by the parse handler's
     * counter stop matching after a removal.
     */
    public void removeQCTContract( int index )
    {
        arrayListQCTContract.remove( index );
    }
    
    public void setContractLatency( int contractIndex, float latency )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setLatency( latency );
    }
    
    public float getContractLatency( int contractIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getLatency();
    }
    
    public void setContractReliability( int contractIndex, float  reliability )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setReliability( reliability );
    }
    
    public float getContractReliability( int contractIndex  )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getReliability();
    }
    
    public void setContractMsg_size( int contractIndex, short msgSize )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setMsg_size( msgSize );
    }
    
    public short getContractMsg_size( int contractIndex  )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getMsg_size();
    }
    
    public void setContractArrival_rate( int contractIndex, short arrivalRate )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setArrival_rate( arrivalRate );
    }
    
    public short getContractArrival_rate( int contractIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getArrival_rate();
    }
    
    public void setContractMode( int contractIndex, String mode )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setMode( mode );
    }
    
    public String getContractMode( int contractIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getMode();
    }
    
    /**
     * Adds an empty location with no client type and no pairs; QCTContentHandler calls this on
     * each location start tag and fills it in afterwards.
     */
    public void createQCTLocation( int contractIndex )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).createQCTLocation();
    }
    
    public void createQCTLocation( int contractIndex, String clientType )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).createQCTLocation( clientType );
    }
    
    public int getQCTLocationSize( int contractIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getQCTLocationSize();
    }
    
    public void createQCTLocation( int contractIndex, String clientType, String id, String kind )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).createQCTLocation( clientType, id, kind );
    }
    
    /**
     * Sets the client type of an existing location; the parse handler calls this at each
     * client_type end tag.
     */
    public void updateQCTLoactionType( int contractIndex, int locationIndex, String clientType )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setQCTClientType( locationIndex, clientType );
    }
    
    /**
     * Appends one id/kind pair to the location; the parse handler calls this at each kind end tag,
     * passing the id it read just before.
     */
    public void addQCTLocationIdKind( int contractIndex,int locationIndex, String id, String kind )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).addQCTLocationIdKind( locationIndex, id, kind );
    }

    /**
     * Returns the pair count of one location, the same value as the two-argument overload below.
     */
    public int getQCTLocationSize( int contractIndex, int locationIndex, int tempVar )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getQCTLocationSize( locationIndex );
    }
    
    /**
     * Removes a whole location; the later locations of that contract shift down by one index.
     */
    public void removeQCTLocation( int contractIndex, int locationIndex )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).removeQCTLocation( locationIndex );
    }
    
    /**
     * Removes the pair at kindIndex from both the id list and the kind list of the location, so
     * the two stay aligned; an index at or above the pair count is ignored.
     */
    public void removeQCTLocationIdKind( int contractIndex,int locationIndex, int kindIndex )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).removeQCTLocationIdKind( locationIndex, kindIndex );
    }
    
    /**
     * Uses kindIndex for both lists, so the id and kind written sit at the same position and
     * remain one pair; the position must already exist, because set does not add.
     */
    public void updateQCTLocationIdKind( int contractIndex,int locationIndex, int kindIndex, String id, String kind )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setQCTId( locationIndex, kindIndex, id );
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setQCTKind( locationIndex, kindIndex, kind );
    }
    
    /**
     * Gives the pair count inside one location, not the number of locations, which the
     * one-argument overload returns.
     */
    public int getQCTLocationSize( int contractIndex, int locationIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getQCTLocationSize( locationIndex );
    }
    
    public void  setQCTClientType( int contractIndex, int locationIndex, String clientType )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setQCTClientType( locationIndex, clientType );
    }
    
    public String getQCTClientType( int contractIndex, int locationIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getQCTClientType( locationIndex );
    }
    
    public void setQCTId( int contractIndex,int locationIndex, int idIndex, String id )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setQCTId( locationIndex, idIndex, id );
    }
    
    public String getQCTId( int contractIndex,int locationIndex, int idIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getQCTId( locationIndex, idIndex );
    }
    
    public void setQCTKind( int contractIndex,int locationIndex, int kindIndex, String kind )
    {
        ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).setQCTKind( locationIndex, kindIndex, kind );
    }
    
    public String getQCTKind( int contractIndex,int locationIndex, int kindIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).getQCTKind( locationIndex, kindIndex );
    }

    /**
     * Each call returns a new array in insertion order, so kindToArray and idToArray with the same
     * indices line up position by position.
     */
    public String [] kindToArray( int contractIndex,int locationIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).kindToArray( locationIndex );
    }

    public String [] idToArray( int contractIndex,int locationIndex )
    {
        return ( ( QCTContract ) arrayListQCTContract.get( contractIndex ) ).idToArray( locationIndex );
    }
    
}
/*----------------------------------------------------- END OF FILE -----------------------------------------------------*/
