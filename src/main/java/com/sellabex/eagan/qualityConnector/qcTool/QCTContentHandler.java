/*
 * Turns SAX parse events into a map from event channel id to QCTEventChannel, holding each
 * channel's contracts and each contract's locations. startElement creates objects for ec_id,
 * contract and location elements and moves the current contract and location counters. characters
 * gathers text, and endElement stores the trimmed text into the channel, contract and location
 * those counters name. The map is read through getHashMapEC after parsing.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QCTContentHandler extends DefaultHandler

{   
    HashMap hashMapEC;
    
    String currentEventChannel;
    int currentContract;
    int locationIndex;
    String id;
    /**
     * Cleared at every start tag and read at the matching end tag, so for <id> x </id> endElement
     * sees "x" after trimming.
     */
    StringBuffer charBuffer;
    
    QCTContentHandler()
    {
        hashMapEC = new HashMap();
        charBuffer = new StringBuffer();
    }
    
    public HashMap getHashMapEC()
    {
        return hashMapEC;
    }
    
    /**
     * Uses the qualified name when the local name is null or empty, as it is with parsers that
     * don't report namespaces.
     */
    public static String deriveName(String localName, String qName)
    {
        if (localName!=null&&localName.length()>0)
            return localName;
        else
            return qName;
    }
    
    /**
     * If two attributes derive the same name, the later value replaces the earlier one in the map.
     */
    public static Map convertToMap(Attributes attrs)
    {
        Map map = new HashMap();
        for (int i=0;i<attrs.getLength();i++)
        {
            String name = deriveName(attrs.getLocalName(i),attrs.getQName(i));
            String value = attrs.getValue(i);
            map.put(name,value);
        }
        return map;
    }
    
    public void endDocument() throws SAXException
    {
    }
    
    public void startElement (String namespaceURI,
                              String localName,
                              String qName,
			      Attributes attrs) throws SAXException
   {
       String eName = deriveName(localName,qName);
        
        charBuffer.setLength(0);
        
        if ( "ec_id".equals( eName ) )
        {
            pl( "ec_id" );
            // Contract, location and value elements look their channel up by this id, so they must
            // come after an ec_id; a repeated id replaces the earlier channel with a new empty
            // one.
            currentEventChannel = attrs.getValue("id");
            hashMapEC.put( currentEventChannel, new QCTEventChannel( currentEventChannel ) );
            // Counters start at -1 and go up as each object is appended, so they always equal the
            // index of the newest contract or location; the first contract of a channel is index
            // 0.
            currentContract = -1;
        }
        else if ( "contract".equals( eName ) )
        {
            pl("contract");
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).addQCTContract();
            currentContract++;
            locationIndex = -1;
        }
        else if ( "location".equals( eName ) )
        {
            pl("location");
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).createQCTLocation( currentContract );
            locationIndex++;
        }
    }
    
    private String getBuffer()
    {
        return charBuffer.toString().trim();
    }
    
    public void endElement( String namespaceURI, String localName, String qName) throws SAXException
    {
        
        String eName = deriveName(localName,qName);
        
        if( "mode".equals( eName ) )
        {
            pl( "Mode" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).setContractMode( currentContract, getBuffer() );
        }    
        else if( "latency_ms".equals( eName ) )
        {
            pl( "latency" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).setContractLatency( currentContract, Float.parseFloat( getBuffer() ) );
        }    
        else if( "reliability".equals( eName ) )
        {
            pl( "reliability" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).setContractReliability( currentContract, Float.parseFloat( getBuffer() ) );
        }
        else if( "msg_size_bits".equals( eName ) )
        {
            // Text that is not a whole number, or lies outside -32768 to 32767, makes parseShort
            // throw NumberFormatException out of the handler.
            pl( "msgsize" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).setContractMsg_size( currentContract, Short.parseShort( getBuffer() ) );
        }
        else if( "arrival_rate_mps".equals( eName ) )
        {
            pl( "arrivalRate" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).setContractArrival_rate( currentContract, Short.parseShort( getBuffer() ) );
        }
        else if( "id".equals( eName ) )
        {
            pl( "id" );
            // Held until the next kind end tag, which stores this id and that kind together as one
            // new pair, so id must come before kind in the document.
            id = getBuffer();
        }
        else if( "kind".equals( eName ) )
        {
            pl( "kind" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).addQCTLocationIdKind( currentContract, locationIndex, id, getBuffer() );
        }
        else if( "client_type".equals( eName ) )
        {
            pl( "client" );
            ( ( QCTEventChannel ) hashMapEC.get( currentEventChannel ) ).updateQCTLoactionType( currentContract, locationIndex, getBuffer() );
        }    
	
    }
    
    public void characters( char[] ch, int start, int length) throws SAXException
    {
        // Appends rather than replaces because the parser may hand over one element's text in
        // several pieces.
        charBuffer.append( ch, start, length );
    }
       
    // Trace hook for parsing progress; output is disabled
    public void pl( String s )
    {
    }
}   /*----------------------- END OF FILE -----------------------*/
