/*
 * Stores a client type and a list of id/kind pairs kept as two parallel lists, where position i of
 * one list belongs with position i of the other. Every method that adds or removes entries changes
 * both lists together.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import java.util.ArrayList;

public class QCTLocation
{
    ArrayList id;
    ArrayList kind;
    String clientType;

    public QCTLocation()
    {
        id = new ArrayList();
        kind = new ArrayList();
    }
    
    public QCTLocation( String clientType )
    {
        id = new ArrayList();
        kind = new ArrayList();
        setClientType( clientType );
    }
    
    public QCTLocation( String clientType, String id, String kind )
    {
        this.id = new ArrayList();
        this.kind = new ArrayList();
        setClientType( clientType );
        addLocation( id, kind );
    }
    
    public void addLocation( String id, String kind )
    {
        this.id.add( id );
        this.kind.add( kind );
    }

    /**
     * Indices at or beyond the pair count are ignored; for example, with two pairs remove(5) does
     * nothing. A negative index still makes ArrayList.remove throw.
     */
    public void remove( int index )
    {
        if ( index < id.size() )
        {
            this.id.remove( index );
            this.kind.remove( index );
        }
    }

    /**
     * Counts the id list, which has the same size as the kind list because the two only grow or
     * shrink together.
     */
    public int getSize()
    {
        return this.id.size();
    }

    public void setClientType( String clientType )
    {
        this.clientType = clientType;
    }
    
    public String getClientType()
    {
        return clientType;
    }

    public void setId( int index, String id )
    {
        this.id.set( index, id );
    }
    
    public String getId( int index )
    {
        return this.id.get( index ).toString();
    }
    
    public void setKind( int index, String kind )
    {
        this.kind.set( index, kind );
    }
    
    public String getKind( int index )
    {
        return this.kind.get( index ).toString();
    }
    
    /**
     * toArray returns a new array sized to the list, so changing the array leaves this location's
     * lists untouched.
     */
    public String [] kindToArray()
    {
        return ( String [] ) kind.toArray( new String [0] );
    }

    public String [] idToArray()
    {
        return ( String [] ) id.toArray( new String [0] );
    }
    
}
/*----------------------------------- END OF FILE -----------------------------------*/
