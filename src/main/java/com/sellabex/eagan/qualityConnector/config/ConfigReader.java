/*
 * Turns a topology XML file into workstations and connections handed to
 * Configuration.getUniqueInstance(), driven by SAX callbacks. Start tags set flags and open
 * objects, and characters buffers the text. handleText, run at the next start or end tag, parses
 * that text into whichever fields the flags select. End tags clear the flags and finish objects:
 * an ncpc adds a probability-value pair to the open delay, a delay attaches to the open
 * workstation or connection, and a finished workstation or connection is added to the
 * Configuration. Errors and warnings reported by the parser abort the parse.
 */
package com.sellabex.eagan.qualityConnector.config;

import FT.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

//=============================================================================
// Handles the reading/storage of config files (xml)
//=============================================================================
public class ConfigReader extends DefaultHandler {

	/**
	 * Open from the workstation start tag to its end tag; fields parsed in between are set on it,
	 * and the end tag adds it to the Configuration.
	 */
	private Workstation currentWorkstation;
	private Path currentPath;
	private Dent currentDent;
	/**
	 * -1 marks a value not yet read; an ncpc is added only when both currentProb and currentVal
	 * differ from -1, so a literal -1 in the file counts as missing.
	 */
	private double currentProb;
	private double currentVal;
	/**
	 * These two flags decide whether availability, capacity and delay go to the workstation or to
	 * the connection; each is checked separately, so with both set both receive the value.
	 */
	private boolean creatingAWorkstation;
	private boolean creatingAConnection;
	private boolean creatingADent;
	private boolean availabilityFlag;
	private boolean capacityFlag;
	/**
	 * Not set in the constructor; like outsideUtilFlag it starts false as a Java default.
	 */
	private boolean procSpeedFlag;
	private boolean outsideUtilFlag;
	private boolean probabilityFlag;
	private boolean valueFlag;
	/**
	 * Texts of the end_point elements of the open connection; only the first and last are used,
	 * and the vector is cleared after each connection.
	 */
	private Vector currentEndPoints;
	private boolean endPointFlag;
	private boolean creatingALocation;
	private boolean locationKindFlag;
	private boolean locationIDFlag;
	/**
	 * Paired by position with currentIDList: the n-th kind belongs to the n-th id of the open
	 * location.
	 */
	private ArrayList currentKindList;
	private ArrayList currentIDList;
	private StringBuffer text = new StringBuffer();

	//=========================================================================
	// Constructor
	//=========================================================================
	public ConfigReader() {
		creatingAWorkstation = false;
		creatingAConnection = false;
		creatingADent = false;
		availabilityFlag = false;
		capacityFlag = false;
		probabilityFlag = false;
		valueFlag = false;
		currentWorkstation = null;
		currentPath = null;
		currentDent = null;
		currentProb = -1;
		currentVal = -1;
		
		endPointFlag =false;
		currentEndPoints = new Vector();
		
		//Location parsing		
		creatingALocation = false;
		locationKindFlag =false;
		locationIDFlag = false;
		currentKindList = new ArrayList();
		currentIDList = new ArrayList();
	}

	//=========================================================================
	// The button on the ConfigFrame Jframe points here
	//=========================================================================
	public static void eatXML(String URI) {
            try {
            	
		// The Xerces parser is requested by class name; if it cannot be loaded, createXMLReader
		// throws a SAXException, which is caught and printed below.
		XMLReader parser =
                    XMLReaderFactory.createXMLReader(
		    "org.apache.xerces.parsers.SAXParser");
		// External entities are not resolved
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
        // A fresh handler on each call starts with clean flags, but the object from
        // Configuration.getUniqueInstance() is not reset here.
        ConfigReader myCR = new ConfigReader();
            parser.setContentHandler(myCR);
            parser.setErrorHandler(myCR);
            parser.parse(URI);
     
	} catch (IOException e) {
		// Failures are only printed; the caller gets no result or exception.
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The parser may deliver one element's text in several chunks; they are joined here and
		// handled once, at the next start or end tag.
		text.append(ch, start, length);
	}

	private void handleText() {
		// Reading and emptying the buffer in one step means each piece of text is handled once;
		// e.g. " 0.95 " becomes "0.95".
		String tempString = text.toString();
		text.setLength(0);
		tempString = tempString.trim();
		// Text that is only whitespace or still contains a newline after trimming is ignored.
		if ((tempString.indexOf("\n") < 0) && (tempString.length() > 0)) {
			// Each flag is tested on its own; a number that fails to parse is printed and skipped,
			// and parsing goes on.
			if (capacityFlag) {
				try {
					double parsedCapacity =
						(Double.valueOf(tempString.trim())).doubleValue();  
					if (creatingAWorkstation) {
						currentWorkstation.setCapacity(parsedCapacity);
					}
					if (creatingAConnection) {
						currentPath.setCapacity(parsedCapacity);
					}
				} catch (NumberFormatException e) {
					System.out.println("Number Format Exception when converting a String to a double: " + e.toString());					
				}
			}
			if (availabilityFlag) {
				try {
					double parsedAvail =
						(Double.valueOf(tempString.trim())).doubleValue();
					if (creatingAWorkstation) {

						currentWorkstation.setAvailability(parsedAvail);
					}
					if (creatingAConnection) {
						currentPath.setAvailability(parsedAvail);
					}
				} catch (NumberFormatException e) {
					System.out.println("Number Format Exception when converting a String to a double: " + e.toString());					
				}
			}
			if (probabilityFlag) {
				try {
					double parsedProb =
						( Double.valueOf(tempString.trim())).doubleValue();
					// Held until the ncpc end tag pairs it with the value.
					currentProb = parsedProb;
				} catch (NumberFormatException e) {
					System.out.println("Number Format Exception when converting a String to a double: " + e.toString());					
				}
			}
			if (valueFlag) {
				try {
					double parsedVal =
						(Double.valueOf(tempString.trim())).doubleValue();
					currentVal = parsedVal;
				} catch (NumberFormatException e) {
					System.out.println("Number Format Exception when converting a String to a double: " + e.toString());					
				}
			}
			
			if (procSpeedFlag){
				try {
					double parsedSpeed =
						(Double.valueOf(tempString.trim())).doubleValue();
					// Speed and outside utilization apply only to a workstation, so these elements
					// need one open.
					currentWorkstation.setProcSpeed(parsedSpeed);
				} catch (NumberFormatException e) {
					System.out.println("Number Format Exception when converting a String to a double: " + e.toString());					
				}
			}
			if (outsideUtilFlag){
				try {
					double parsed =
						(Double.valueOf(tempString.trim())).doubleValue();
					currentWorkstation.setOutsideUtil(parsed);
				} catch (NumberFormatException e) {
					System.out.println("Number Format Exception when converting a String to a double: " + e.toString());					
				}
			}

			if (endPointFlag)
			{
				// Stored as trimmed text; the endpoints are used only when the connection closes.
				currentEndPoints.addElement(tempString);
			}
			
			//location specific	
			if (locationIDFlag)
			{
				// Appended in document order, which sets the pairing with the kinds.
				currentIDList.add(tempString);
			}
			if (locationKindFlag)
			{
				currentKindList.add(tempString);
			}
		}
	}

	public void endDocument() throws SAXException {
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Text is flushed before the flags change, so it still reaches the element being closed:
		// for <capacity>10</capacity> the end tag sees capacityFlag true, applies 10, then clears
		// the flag.
		handleText();
		if (qName.equals("ncpc")) {
			try {
				// Both values must have been read since the last ncpc; on success they go back to
				// -1 for the next pair.
				if ((currentProb != -1) && (currentVal != -1))
				{
					currentDent.addNCPC(currentProb, currentVal);
					currentProb = -1;
					currentVal = -1;
				}else{
					// Thrown and caught at once, so a bad ncpc is printed and the parse continues.
					throw new Exception("Encountered a badly formed NCPC");
				}
			} catch (Exception e) {
				e.printStackTrace();						
			}
		} else if (qName.equals("delay")) {
			if (creatingAWorkstation) {
				// With neither a workstation nor a connection open, the Dent is dropped.
				currentWorkstation.setDelay(currentDent);
			} else if (creatingAConnection) {
				currentPath.setDelay(currentDent);
			}
			currentDent = null;
			creatingADent = false;
		} else if (qName.equals("workstation")) {
			creatingAWorkstation = false;
			// Added only at the end tag, after all nested fields have been set.
			Configuration.getUniqueInstance().addWorkstation(currentWorkstation);
			currentWorkstation = null;
		} else if (qName.equals("connection")) {
			
			creatingAConnection = false;
			// Uses the first and last end_point: A, B, C connects A to C, a single A connects A to
			// A, and with none firstElement throws NoSuchElementException.
			Configuration.getUniqueInstance().addConnection((String)currentEndPoints.firstElement(), 
													 (String)currentEndPoints.lastElement(),
													 currentPath);
			currentPath = null;
			currentEndPoints.clear();
			
		} else if (qName.equals("availability")) {
			availabilityFlag = false;
		} else if (qName.equals("capacity")) {
			capacityFlag = false;
		} else if (qName.equals("probability")) {
			probabilityFlag = false;
		} else if (qName.equals("value")) {
			valueFlag = false;
		} else if (qName.equals("processor_speed")) {
			procSpeedFlag = false;
		}	 else if (qName.equals("outside_utilization")) {
			outsideUtilFlag = false;
		}else if (qName.equals("end_point")) {
			endPointFlag = false;
		}else if (qName.equals("location")) {
			//transfer the id and kind lists to the workstation
			String [] ids = new String[currentIDList.size()];
			String [] kinds = new String[currentKindList.size()]	;
			// id and kind entries are paired by position; a kind missing for an id ends the parse
			// as a malformed file does. Extra kinds leave null slots in kinds. A workstation must
			// be open.
			if (currentKindList.size() < currentIDList.size()) throw new SAXException("a location needs a kind for each id");
			for(int i = 0; i <currentIDList.size(); i++)
			{
				ids[i] = (String)currentIDList.get(i);
				kinds[i] = (String)currentKindList.get(i);
			}
			currentWorkstation.setLocation(new Location( ids,kinds));			
			
			// Emptied so these ids and kinds cannot carry into the next location.
			currentIDList.clear();
			currentKindList.clear();
			
			creatingALocation = false;
		}else if (qName.equals("kind")) {
			locationKindFlag = false;
		}else if (qName.equals("id")) {
			locationIDFlag = false;
		}	
	}

	public void endPrefixMapping()
		throws SAXException
		{
    }

	public void ignorableWhiteSpace(char[] ch, int start, int length)
		throws SAXException
		{
	}

	public void startDocument() throws SAXException {
		// Printed once per parse, before any element.
		System.out.println("starting to parse XML document");
	}

	public void startElement(
		String namespaceURI,
		String localName,
		String qName,
		Attributes atts)
			throws SAXException {
		// Flushing here keeps the text before a child tag separate from the child's own text.
		handleText();
		if (qName.equals("topology")) {

			// Nothing to do for the root element
		} else if (qName.equals("workstation")) {
			creatingAWorkstation = true;
			String stationName = atts.getValue("id");
			// getValue returns null when the id attribute is absent, and the Workstation is then
			// built with that null.
			currentWorkstation = new Workstation(stationName);

		} else if (qName.equals("connection")) {
			creatingAConnection = true;

			currentPath = new Path();
		} else if (qName.equals("delay")) {
			//Set up the Dent object
			currentDent = new Dent("Delay");
			creatingADent = true;
		} 	else if (qName.equals("availability")) {
			availabilityFlag = true;
		}	else if (qName.equals("capacity")) {
			capacityFlag = true;
		}	else if (qName.equals("probability")) {
			probabilityFlag = true;
		}	else if (qName.equals("value")) {
			valueFlag = true;
		}	else if (qName.equals("processor_speed")) {
				procSpeedFlag = true;
		}	else if (qName.equals("outside_utilization")) {
			outsideUtilFlag = true;
		}	else if (qName.equals("end_point")) {
			endPointFlag = true;
		}   else if (qName.equals("location")) {
			creatingALocation = true;
			// Cleared on entry as well, so each location starts with empty lists.
			currentKindList.clear();	//get ready for the next location
			currentIDList.clear();
		}   else if (qName.equals("kind")) {
			locationKindFlag =true;
		}   else if (qName.equals("id")) {
			locationIDFlag = true;
		}   
		
	}

	public void startPrefixMapping(String prefix, String uri)
		throws SAXException
		{
	}

	//=======================================================================================
	// Prints the parse error and aborts parsing.
	//=======================================================================================
	public void error(SAXParseException e) throws SAXException {
		System.out.println(
			"**Parsing Error**" 
			+ "\n" 
			+ " Line: "
			+ e.getLineNumber()
			+ "\n" 
			+ " URI: "
			+ e.getSystemId()
			+ "\n"
			+ " Message: "
			+ e.getMessage());
		// Throwing stops the parse even for recoverable errors; eatXML catches and prints the
		// exception.
		throw new SAXException("error encountered");
	}

	public void fatalError(SAXParseException e) throws SAXException {
		System.out.println(
			"**Parsing Fatal Error**"
			+ "\n"
			+ " Line: "
			+ e.getLineNumber()
			+ "\n"
			+ " URI: "
			+ e.getSystemId()
			+ "\n"
			+ " Message: "
			+ e.getMessage());
		throw new SAXException("fatal error encountered");
	}

	public void warning(SAXParseException e) throws SAXException {
		System.out.println(
			"**Parsing Warning**"
			+ "\n"
			+ " Line: "
			+ e.getLineNumber()
			+ "\n"
			+ " URI: "
			+ e.getSystemId()
			+ "\n"
			+ " Message: "
			+ e.getMessage());
		// Warnings abort the parse as well.
		throw new SAXException("warning encountered");
	}
}
