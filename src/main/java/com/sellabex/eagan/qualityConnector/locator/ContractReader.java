/*
 * Parses a contracts XML file with SAX into a Hashtable that maps each ec_id "id" attribute value
 * to an ArrayList of Contract objects. eatXML builds a reader, installs a fresh ContractReader as
 * both content and error handler, and returns the static table that the handler fills.
 * startElement and endElement set and clear one flag per element, and buffered text is applied to
 * whichever flags are set. Location, Client_Map and Contract objects are built bottom-up as their
 * closing tags arrive. An ec_id element must come before the contracts filed under it.
 */
package com.sellabex.eagan.qualityConnector.locator;

import FT.Location;

import QualityConnector.Client_Map;
import QualityConnector.Client_Type;
import QualityConnector.Contract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * A SAX parser for the contracts xml file.
 *
 */

public class ContractReader
    extends DefaultHandler
{

  /**
   *
   * just allocates the global hashtabe thats returned on a sucessful parsing of the xml file
   *
   */

  public ContractReader()
  {
    // Besides resetting the flags, this allocates a new static contracts table, so constructing
    // any instance discards the table from an earlier parse.
    currentContract = null;
    creatingAContract = false;
    latencyFlag = false;
    reliabilityFlag = false;
    msgSizeFlag = false;
    arrivalRateFlag = false;
    modeFlag = false;
    ecID = null;
    contracts = new Hashtable();
  }

  public static Hashtable eatXML(String filename)
  {
    try
    {
      // Cleared first so that if reader creation fails before the handler is constructed, null is
      // returned rather than a stale table.
      contracts = null;

      // createXMLReader throws SAXException if the named parser class cannot be loaded; that
      // exception is caught below.
      XMLReader reader = XMLReaderFactory.createXMLReader(
          "org.apache.xerces.parsers.SAXParser");
      // don't resolve external entities or the DTD QualityConnectorTool may name
      reader.setFeature(
          "http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature(
          "http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature(
          "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // One object serves as both content handler and error handler, so an error callback that
      // throws ends the parse.
      ContractReader cr = new ContractReader();
      reader.setContentHandler(cr);
      reader.setErrorHandler(cr);
      reader.parse(filename);
    }
    catch (IOException ioE)
    {
      ioE.printStackTrace();
    }
    catch (SAXException saxE)
    {
      saxE.printStackTrace();
    }
    // After an IO or SAX failure, the table still holds every contract closed before the failure,
    // so callers may receive a partial result.
    return contracts;
  }

  public void characters(char[] ch, int start, int length) throws
      SAXException
  {
    // The parser may deliver one element's text in several chunks; they are joined here and
    // handled once, at the next start or end tag.
    text.append(ch, start, length);
  }

  /**
   * Runs at every start and end tag. Text is applied while the flag for the element that holds it
   * is still set, because endElement clears the flag only after this call. Trimmed text that still
   * contains a newline is dropped whole: "12\n5" is ignored, while "\n 12 \n" becomes "12".
   */
  private void handleText() throws SAXException
  {
    String characters = text.toString().trim();
    // Emptied on each call so text from one element never carries into the next.
    text.setLength(0);
    // we are ignorant of whitespace / newline delimited characters
    if (characters.indexOf("\n") < 0 && characters.length() > 0)
    {
      if (reliabilityFlag == true)
      {
        try
        {
          // The numeric elements must sit inside a contract element so that currentContract is
          // set. "0.99" yields 0.99f; unparsable text is only printed and the field keeps its
          // previous value.
          float value = Float.valueOf(characters.trim()).floatValue();
          currentContract.reliability = value;
        }
        catch (NumberFormatException nfE)
        {
          System.out.println(
              "Number Format Exception when converting a String to a float: "
              + nfE.toString());
        }
      }
      if (latencyFlag == true)
      {
        try
        {
          float value = Float.valueOf(characters.trim()).floatValue();
          currentContract.latency = value;
        }
        catch (NumberFormatException nfE)
        {
          System.out.println(
              "Number Format Exception when converting a String to a float: "
              + nfE.toString());
        }
      }
      if (msgSizeFlag == true)
      {
        try
        {
          // Short accepts -32768 to 32767, so "40000" raises NumberFormatException, which is
          // printed and skipped.
          short value = Short.valueOf(characters.trim()).shortValue();
          currentContract.msg_size = value;
        }
        catch (NumberFormatException nfE)
        {
          System.out.println(
              "Number Format Exception when converting a String to a short: "
              + nfE.toString());
        }
      }
      if (arrivalRateFlag == true)
      {
        try
        {
          short value = Short.valueOf(characters.trim()).shortValue();
          currentContract.arrival_rate = value;
        }
        catch (NumberFormatException nfE)
        {
          System.out.println(
              "Number Format Exception when converting a String to a short: "
              + nfE.toString());
        }
      }
      if (modeFlag == true)
      {
        currentContract.mode = characters.trim();
      }
      if (idFlag == true)
      {
        // ids and kinds are kept in document order and paired by index when the location closes.
        currentIDs.add(characters.trim());
      }
      if (kindFlag == true)
      {
        currentKinds.add(characters.trim());
      }
      // After trimming, only exactly "CONSUMER" or "SUPPLIER" is accepted; any other value aborts
      // the whole parse through the SAXException that eatXML catches.
      if (clienttypeFlag == true)
      {
        String typeStr = characters.trim();
        if (typeStr.equals("CONSUMER"))
          currentClientType = Client_Type.CONSUMER;
        else if (typeStr.equals("SUPPLIER"))
          currentClientType = Client_Type.SUPPLIER;
        else
          throw new SAXException("illegal client type specified");
      }
    }
  }

  public void endDocument() throws SAXException
  {}

  public void endElement(java.lang.String uri,
                         java.lang.String localName,
                         java.lang.String qName) throws SAXException
  {
    // Pending text is flushed before the matching flag is cleared below.
    handleText();

    if (qName.equals("contract"))
    {
      System.out.println("</contract>");
      // The contract goes into the list of the most recently opened ec_id. That list exists
      // because startElement created it when it saw that ec_id.
      ArrayList ctrcts = (ArrayList) contracts.get(ecID);
      ctrcts.add(currentContract);
      creatingAContract = false;
    }
    else if (qName.equals("contracts"))
    {
      System.out.println("</contracts>");
    }
    else if (qName.equals("latency_ms"))
    {
      System.out.println("</latency_ms>");
      latencyFlag = false;
    }
    else if (qName.equals("reliability"))
    {
      System.out.println("</reliability>");
      reliabilityFlag = false;
    }
    else if (qName.equals("msg_size_bits"))
    {
      System.out.println("</msg_size_bits>");
      msgSizeFlag = false;
    }
    else if (qName.equals("arrival_rate_mps"))
    {
      System.out.println("</arrival_rate_mps>");
      arrivalRateFlag = false;
    }
    else if (qName.equals("mode"))
    {
      System.out.println("</mode>");
      modeFlag = false;
    }
    else if (qName.equals("id"))
    {
      System.out.println("</id>");
      idFlag = false;
    }
    else if (qName.equals("kind"))
    {
      System.out.println("</kind>");
      kindFlag = false;
    }
    else if (qName.equals("location"))
    {
      System.out.println("</location>");
      // populate the arrays on close of the location
      currentLocation.id = new String[currentIDs.size()];
      currentLocation.kind = new String[currentKinds.size()];
      for (int i = 0; i < currentIDs.size(); i++)
      {
        currentLocation.id[i] = (String) currentIDs.get(i);
        currentLocation.kind[i] = (String) currentKinds.get(i);
      }
    }
    else if (qName.equals("client_type"))
    {
      System.out.println("</client_type>");
      clienttypeFlag = false;
      // we can populate the current Clients map with the location/client_type now
      // since we've assumed only one each of them per client
      currentClientMap = new Client_Map(currentLocation, currentClientType);
      currentClientArray.add(currentClientMap);
    }
    else if (qName.equals("clients"))
    {
      System.out.println("</clients>");
      // collect all of the client maps in the array
      currentContract.clients = new Client_Map[currentClientArray.size()];
      for (int i = 0; i < currentClientArray.size(); i++)
      {
        currentContract.clients[i] = (Client_Map) currentClientArray.get(i);
      }
    }
  }

  public void ignorableWhiteSpace(char[] ch, int start, int length) throws
      SAXException
  {}

  public void startDocument() throws SAXException
  {}

  public void startElement(java.lang.String uri,
                           java.lang.String localName,
                           java.lang.String qName,
                           Attributes attributes) throws
      SAXException
  {
    // Flushing here means text that comes before a nested start tag is handled under the enclosing
    // element's flags.
    handleText();

    if (qName.equals("contracts"))
    {
      System.out.println("<contracts>");
    }
    else if (qName.equals("contract"))
    {
      System.out.println("<contract>");
      currentContract = new Contract();
      creatingAContract = true;
    }
    else if (qName.equals("latency_ms"))
    {
      System.out.println("<latency_ms>");
      latencyFlag = true;
    }
    else if (qName.equals("reliability"))
    {
      System.out.println("<reliability>");
      reliabilityFlag = true;
    }
    else if (qName.equals("msg_size_bits"))
    {
      System.out.println("<msg_size_bits>");
      msgSizeFlag = true;
    }
    else if (qName.equals("arrival_rate_mps"))
    {
      System.out.println("<arrival_rate_mps>");
      arrivalRateFlag = true;
    }
    else if (qName.equals("mode"))
    {
      System.out.println("<mode>");
      modeFlag = true;
    }
    else if (qName.equals("ec_id"))
    {
      System.out.println("<ec_id>");
      // Contracts that follow are filed under this id until the next ec_id. A repeated id reuses
      // its existing list, so contracts accumulate rather than being replaced.
      ecID = attributes.getValue("id");
      if (ecID == null) throw new SAXException("an ec_id needs an id");
      if (!contracts.containsKey(ecID))
      {
        contracts.put(ecID, new ArrayList());
      }
    }
    else if (qName.equals("clients"))
    {
      System.out.println("<clients>");
      clientCnt = 0;
      // A new list per clients element keeps client maps from one contract out of the next.
      currentClientArray = new ArrayList();
    }
    else if (qName.equals("location"))
    {
      System.out.println("<location>");
      // Fresh lists and a new Location for each location element, so ids and kinds never mix
      // across locations.
      currentKinds = new ArrayList();
      currentIDs = new ArrayList();
      loccnt = 0;
      currentLocation = new Location();
    }
    else if (qName.equals("id"))
    {
      System.out.println("<id>");
      idFlag = true;
    }
    else if (qName.equals("kind"))
    {
      System.out.println("<kind>");
      kindFlag = true;
    }
    else if (qName.equals("client_type"))
    {
      System.out.println("<client_type>");
      clienttypeFlag = true;
    }
  }

  public void error(SAXParseException exception) throws
      SAXException
  {
    System.out.println("**Parsing Error**\n" + " Line: " +
                       exception.getLineNumber() + "\n" + " URI: " +
                       exception.getSystemId() + "\n" + " Message: " +
                       exception.getMessage());
    // Recoverable parser errors also end the parse, because this callback rethrows.
    throw new SAXException("error encountered");
  }

  public void fatalError(SAXParseException exception) throws
      SAXException
  {
    System.out.println("**Parsing Fatal Error**\n" + " Line: " +
                       exception.getLineNumber() + "\n" + " URI: " +
                       exception.getSystemId() + "\n" + " Message: " +
                       exception.getMessage());
    throw new SAXException("fatal error encountered");
  }

  public void warning(SAXParseException exception) throws
      SAXException
  {
    System.out.println("**Parsing Warning**\n" + " Line: " +
                       exception.getLineNumber() + "\n" + " URI: " +
                       exception.getSystemId() + "\n" + " Message: " +
                       exception.getMessage());
    // Even a warning aborts parsing, so eatXML returns only what was built before it.
    throw new SAXException("warning encountered");
  }

  // start element vars
  private Contract currentContract;
  /**
   * Key of the most recently opened ec_id; it stays set across any number of following contracts.
   */
  private String ecID;
  private boolean creatingAContract;

  // vars used by some of the characters processing if statements
  private boolean latencyFlag;
  private boolean reliabilityFlag;
  private boolean msgSizeFlag;
  private boolean arrivalRateFlag;
  private boolean modeFlag;
  private boolean ecIDFlag;
  private boolean idFlag;
  private boolean kindFlag;
  private ArrayList currentClientArray = null;
  private Location currentLocation = null;
  private int loccnt;
  private int clientCnt;
  private boolean clienttypeFlag;
  private Client_Type currentClientType;
  private Client_Map currentClientMap = null;
  private ArrayList currentIDs = null;
  private ArrayList currentKinds = null;
  /**
   * Collects the text chunks delivered between tags until handleText consumes them.
   */
  private StringBuffer text = new StringBuffer();

  //////////////// PRIVATE MEMBERS //////////////
  private static Hashtable contracts;
}
