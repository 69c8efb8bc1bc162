package com.sellabex.eagan.qualityConnector.locator;

import Config.Update;
import Config.UpdateHelper;

import QualityConnector.Contract;
import QualityConnector.ContractNegotiator;
import QualityConnector.ContractNegotiatorPOATie;
import QualityConnector.ReplicaLocator;
import QualityConnector.ReplicaLocatorPOATie;

import com.sellabex.eagan.qualityConnector.config.Configuration;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.UIManager;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class EventChannelMgr
{

  private boolean packFrame = false;

  /**
   * the real locator and constraint object
   */
  private Locator locator;

  /**
   * the naming service IOR as read from the file given on the command line
   */
  private static String nSIORStr = null;

  /**
   * the uri of the contracts config file given on the command line
   */
  private static String contractsURI = null;

  /**
   * the uri of the config file given on the command line
   */
  private static String configURI = null;

  /**
   * the singleton configuration class used to find all running event channels
   */
  private Configuration configuration = null;

  /**
   * the timing loggerthat appends to a file
   */
  public static TimingLogger tl = new TimingLogger("Timing.out", 1003);

  /**
   * parser for an xml file specifing a set of contracts that are made immediately
   */
  private ContractReader contractReader;

  //Construct the application

  /**
   * given an orb, starts up the gui and creates ans registers the CORBA objects for the Quality Connector
   * @param orb ORB the orb to deal out CORBA objects from
   * @param cURI String The URI of the xml file holding the contracts for the locator to make right away
   * @param configURI String The URI of the xml file that configures this servant
   */
  public EventChannelMgr(ORB orb, String cURI, String configURI)
  {
    tl.startLog("gui stuff");

    MainFrame frame = new MainFrame();
    // packFrame is false here, so validate is used and the frame keeps its set size.
    if (packFrame)
    {
      frame.pack();
    }
    else
    {
      frame.validate();
    }

    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    if (frameSize.height > screenSize.height)
    {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width)
    {
      frameSize.width = screenSize.width;
    }
    frame.setLocation( (screenSize.width - frameSize.width) / 2,
                      (screenSize.height - frameSize.height) / 2);
    frame.setVisible(true);

    tl.closeLog();//gui

    tl.startLog("CORBA stuff");

    try
    {

      POA rootPOA =
          POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      // The manager is activated before any servant reference is made, so calls that arrive once
      // the servants are registered get dispatched.
      rootPOA.the_POAManager().activate();
      org.omg.CORBA.Object nSobj;

      configuration = Configuration.getUniqueInstance();
      configuration.setOrb(orb);

      tl.startLog("eating Config XML");
      // The configuration is loaded before its reference is registered as Update, so clients never
      // see it unloaded.
      configuration.processXML(configURI);
      tl.closeLog();

      org.omg.CORBA.Object configObj = rootPOA.servant_to_reference(
          configuration);

      Update populate = UpdateHelper.narrow(configObj);

      tl.startLog("creating locator");

      // instantiate locator object
      locator = new Locator();

      tl.closeLog();

      // create POA tie objects
      ReplicaLocator RLtie = new ReplicaLocatorPOATie(locator, rootPOA)._this(
          orb);

      ContractNegotiator CNtie = new ContractNegotiatorPOATie(locator,
          rootPOA)._this(orb);

      nSobj = null;

      // get hold of the name server
      if (nSIORStr == null)
      {
        nSobj = orb.resolve_initial_references("NameService");
      }
      else
      {
        nSobj = orb.string_to_object(nSIORStr);
      }
      // narrow ns objecct to a name service ref
      NamingContextExt ns = NamingContextExtHelper.narrow(nSobj);

      String qcString, contractNegString, dynamicECstring;

      qcString = "ReplicaLocator";
      contractNegString = "ContractNegotiator";
      dynamicECstring = "Update";

      // create name component paths
      NameComponent qc[] = ns.to_name(qcString);
      NameComponent cn[] = ns.to_name(contractNegString);
      NameComponent dyn[] = ns.to_name(dynamicECstring);

      // bind (register) the servants in the naming service
      ns.rebind(qc, RLtie);

      ns.rebind(cn, CNtie);

      ns.rebind(dyn, populate);

    }
    catch (Exception e)
    {
      System.out.println(
          "exception caught while initializing corba objects, exiting...");
      e.printStackTrace();
      // Any CORBA setup failure ends the process, so contracts are never proposed without
      // registered servants.
      System.exit( -1);
    }

    tl.closeLog();

    // create a new contract reader for parsing an xml file
    contractReader = new ContractReader();

    if (cURI != null)
    {
      // parse the xml file and propose its contracts
      MainFrame.outputTextArea.append("Reading Contract file: " + cURI + " \n");
      tl.startLog("eating Contracts");
      Hashtable ctrcts = ContractReader.eatXML(cURI);
      tl.closeLog();

      int count;
      boolean result;

      Set keys = ctrcts.keySet();
      Iterator keysIte = keys.iterator();

      while (keysIte.hasNext())
      {
        String ecID = (String) keysIte.next();
        ArrayList ecContracts = (ArrayList) ctrcts.get(ecID);
        Iterator ite = ecContracts.iterator();
        // Numbering restarts at 0 for each event channel id.
        count = 0;
        while (ite.hasNext())
        {
          Contract consider = (Contract) ite.next();
          tl.startLog("proposing XML contracts");
          // Each proposal gets its own timing entry.
          result = locator.propose(ecID, consider);
          tl.closeLog();
          MainFrame.outputTextArea.append("Contract: " + ecID + " number:" +
                                          count++ + " : " +
                                          (result ? "successful" : "unsuccessful") +
                                          "\n");
        }
      }
    }
    else
    {
      MainFrame.outputTextArea.append("No contract file specified...\n");
    }
  }

  //Main method

  /**
   * test the timing logger in  alight weight event channel manager
   *
   * @param args String[] the command line arguments
   */
  public static void main(String[] args)
  {

    // The overhead measure nests 102 starts and 102 closes: 100 numbered entries inside "test",
    // inside the overhead entry. clearLog is called after the numbered closes and before the last
    // two.
    tl.startLog("Timing Log overhead per 100 calls");
    tl.startLog("test");
    for (int i = 0; i < 100; i++)
    {
      tl.startLog(i+"");
    }
    for (int i = 0; i < 100; i++)
    {
      tl.closeLog();
    }
    tl.clearLog();
    tl.closeLog();
    tl.closeLog();

    tl.startLog("Total Program Time");

    try
    {
      // A look-and-feel failure is only printed, and startup continues with the default.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    tl.startLog("orb initialization");

    // The ORB sees every argument, including -NSIORFn, -ct and -cg, because those are parsed only
    // afterwards.
    ORB orb = ORB.init(args, null);

    tl.closeLog();

    tl.startLog("eating Args");

    // read the name service IOR file, contracts and config arguments
    eatMyArgs(args);

    tl.closeLog();


    // pass in hold ref to orb to retrieve other allocated objects
    new EventChannelMgr(orb, contractsURI, configURI);

    orb.run();
  }

  /**
   * parse the command line arguments, reading the name service ior from a file
   * @param args String[] the arguments from the command line to be parsed
   */
  private static void eatMyArgs(String[] args)
  {

    // Unrecognised arguments are shifted to the front of args in their original order. Recognised
    // options and their values are left out of that prefix, though the array length is unchanged.
    int i = 0;
    String fn = null;

    // Parse the arguments.
    int j = 0;
    while (j < args.length)
    {
      String arg = args[j++];
      if (arg.equals("-NSIORFn"))
      {
        try
        {
          FileInputStream fs;
          // A missing filename exits with status 2; a file that cannot be read exits with status
          // 1.
          if (j >= args.length)
          {
            System.err.println(
                "The NSIORFn option must be followed by a filename.");
            System.exit(2);
          }
          fn = args[j++];
          fs = new FileInputStream(fn);

          // Only the first line of the file is taken as the IOR.
          nSIORStr = new BufferedReader(new InputStreamReader(
              fs)).readLine();
          fs.close();
        }
        catch (Exception e)
        {
          System.err.println(
              "While trying to read the name service IOR file, the server got this exception: " +
              e);
          e.printStackTrace(System.err);
          System.exit(1);
        }
      }
      else if (arg.equals("-ct"))
      {
        if (j >= args.length) { System.err.println("The ct option must be followed by a filename."); System.exit(2); }
        contractsURI = args[j++];
      }
      else if (arg.equals("-cg"))
      {
        if (j >= args.length) { System.err.println("The cg option must be followed by a filename."); System.exit(2); }
        configURI = args[j++];
      }
      else
      {
        args[i++] = arg;
      }
    }


  }
}
