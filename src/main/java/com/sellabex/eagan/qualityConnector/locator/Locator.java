package com.sellabex.eagan.qualityConnector.locator;

import FT.Location;

import QualityConnector.Client_Type;
import QualityConnector.Contract;
import QualityConnector.ContractNegotiatorOperations;
import QualityConnector.ObjectType;
import QualityConnector.ReplicaLocatorOperations;
import QualityConnector.ReplicationStrategy;

import com.sellabex.eagan.qualityConnector.config.Configuration;
import com.sellabex.eagan.qualityConnector.config.ConfigurationNode;
import com.sellabex.eagan.qualityConnector.config.Dent;
import com.sellabex.eagan.qualityConnector.config.IllegalDentException;
import com.sellabex.eagan.qualityConnector.config.Workstation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/////////////////////////////////////////////////////
// Class: Locator.java
// Takes Contracts and ID to figure out where those
// Workloads can be placed to meet their QoS Contract.
// Implements ReplicaLocatorOperations and
// ContractNegotiatorOperations IDL interfaces to give
// an EC access to this service.
/////////////////////////////////////////////////////
public class Locator implements ReplicaLocatorOperations,
                                    ContractNegotiatorOperations {
	
  protected String tempname = "XMLfile";

  /**
   * Maps a contract ID to the ArrayList of Workstations that hold its replicas. findASpot reads
   * this list to skip nodes already in use, so one node never gets two replicas of the same ID.
   */
  protected HashMap ID_to_replicaLocs;
  /**
   * Filled only by propose, and kept only for the contracts it accepts. determineMGMTContract
   * aggregates every entry, so each accepted contract can raise the reliability the management
   * objects must meet.
   */
  protected HashMap ECID_to_contract;
  protected Configuration configuration;

  protected ArrayList currSuppliers;
  protected ArrayList currConsumers;
  /**
   * Holds Boolean.TRUE while the first get_*_Additions call for an ID runs, and Boolean.FALSE
   * after it. The strategy methods use it to return either the full placement or only the nodes
   * added by this call.
   */
  private HashMap ID_to_firstTimeThru;
  
  private TimingLogger tl;

  /**
   * Keys are "ReplicationMgr", "FaultDetector" and "FaultNotifier".
   */
  protected HashMap MGMT_Type_to_locations; // HashMap of ArrayLists

  /**
   * The strictest EC requirements, used as the target when placing management objects.
   */
  protected class MGMTContract
  {
    public double reliability;
    public double latency;
    
    MGMTContract(double rel, double lat)
    {
      reliability = rel;
      latency = lat;
    }
  }

  public static final int MAX_REPLICAS = 10;   

  /*****************/
  /** Constructors */
  /*****************/
  public Locator() {
    /* Initialize Locator Data Members */
    ID_to_replicaLocs = new HashMap();
    ECID_to_contract = new HashMap();
    configuration = null;
    currSuppliers = new ArrayList();
    currConsumers = new ArrayList();
    // Shared logger. Every startLog must be matched by a closeLog, or later paths nest under the
    // wrong entry.
    tl = EventChannelMgr.tl;
    
    ID_to_firstTimeThru = new HashMap();

    /* see if we can create a configuration object */
    configuration = Configuration.getUniqueInstance();
    // The locator cannot place anything without a configuration, so the process ends here.
    if(configuration == null) {
      System.out.println("aborting due to lack of configuration");
      System.exit(1);
    }

    /* check to see if there are ProcNodes defined */
    ArrayList test = configuration.getProcNodes();
    if(test == null) {
      System.out.println("null node list");
    }

    // MGMT_worksHere calls iterator() on all three lists without checking for null, so they must
    // exist from construction on.
    MGMT_Type_to_locations = new HashMap(3);
    MGMT_Type_to_locations.put("ReplicationMgr", new ArrayList());
    MGMT_Type_to_locations.put("FaultDetector", new ArrayList());
    MGMT_Type_to_locations.put("FaultNotifier", new ArrayList());

  } // Constructor

  /***************************************************/
  /** Main business logic of Locator Class comes from*/
  /** the Strategy methods of the class. There are  */
  /** several variants of these methods to reflect  */
  /** an iterative strategy where provisionally     */
  /** placed EC and MGMT Objects are added to the   */
  /** representation of system state local to the   */
  /** Locator                                       */
  /***************************************************/
  
  /*************************/
  /** EC Strategy Operations*/
  /*************************/
  
  protected ReplicationStrategy determineStrategy(
    Contract c, String reqID, boolean provisional
  ) {
    tl.startLog("determine Strategy");
    double replicationAvail = 0.0;
    ReplicationStrategy newStrat = 
      new ReplicationStrategy(new Location[0], "");
    ArrayList newLocs = new ArrayList();
    
    /* Adjust Active Replicas List */
    ArrayList activeLocs = (ArrayList) ID_to_replicaLocs.get(reqID);
    if (activeLocs != null)
      activeLocs = this.updateLocations(activeLocs);
    else
      activeLocs = new ArrayList();
    ID_to_replicaLocs.put(reqID, activeLocs);

    /* Provision Available Replicas until Contract can be satisfied */
    replicationAvail = calculateAvailability(activeLocs);
    if(c != null) {
      // Adds one distinct node per pass until the combined availability reaches the contract's
      // reliability. The comparison runs at float precision. Example: two nodes at 0.9 give 1 -
      // 0.1*0.1 = 0.99.
      while( ((float) replicationAvail < c.reliability) ) {
        Workstation currWS = findASpot(c, reqID);
        if(currWS != null) {
          // This is the same list stored above. findASpot may create a list for an ID it has not
          // seen, so it is read again from the map.
          activeLocs = (ArrayList) ID_to_replicaLocs.get(reqID);
          activeLocs.add(currWS);
          newLocs.add(currWS);
          System.out.println("New Load for " + 
                              currWS.getLocation().id[0] +
                              " is now " +
                              (currWS.calculateLoad(c, Workstation.EVENT_CHANNEL) + currWS.currentLoad())
                            );
          // Charges the new load to the node now, so the capacity checks for later placements in
          // this run see it.
          currWS.addLoad(currWS.calculateLoad(c, Workstation.EVENT_CHANNEL));
          replicationAvail  = calculateAvailability(activeLocs);
        } // if currWS != null...
        else {
        	// No further node qualifies. Nodes already added in this loop keep their entry and
        	// their charged load, unless propose refuses the contract and gives them back.
        	newStrat.settings = "INVALID";
          break;
        }
      } // while...
    } // If c != null
    else {
      /* No Contract - Put up just one instance */
      Workstation currWS = findASpot(null, reqID);
      if(currWS != null) {
        newLocs.add(currWS);
        activeLocs = (ArrayList) ID_to_replicaLocs.get(reqID);
        activeLocs.add(currWS);        
      }
      else {
        tl.closeLog();
        return new ReplicationStrategy(new Location[0], "");
      }
    }

    /* Convert ArrayList into Location[] Component of Replication Strategy */
    ArrayList spotsToReturn = null;
    
    // A provisional call, or the first call for this ID, returns every active location. Later
    // calls return only the nodes added now. The == test holds only for the stored Boolean.TRUE; a
    // missing entry counts as false.
    if(provisional || 
    	((Boolean) ID_to_firstTimeThru.get(reqID)) == Boolean.TRUE)
      spotsToReturn = activeLocs;
    else 
      spotsToReturn = newLocs;
    
    
    newStrat.locs = new Location[ spotsToReturn.size()];
    for(int j=0; j < spotsToReturn.size(); j++) {
      Location tempLoc = null;
      try {
        // If this throws, the slot in locs stays null.
        tempLoc = ((Workstation)spotsToReturn.get(j)).getLocation();
      } catch(Exception e) {
        e.printStackTrace();
      }
      newStrat.locs[j] = tempLoc;
    }
    tl.closeLog();
    return newStrat;
  } // determineStrategy
  
  /******************************/
  /** MGMT Objects                */
  /** Strategy Operations        */
  /******************************/
  protected ReplicationStrategy determineMGMTStrategy(
    String id, boolean provisional
  ) throws Exception
  {
    // Rejects unknown identifiers before the location map is touched.
    if(id_to_Kind(id) == -1)
    {
      throw new Exception("Illegal MGMT type identifier");
    }

    double replicationAvail = 0.0;
    ReplicationStrategy newStrat = 
    new ReplicationStrategy(new Location[0], "");
    ArrayList newSpots = new ArrayList();

    /* Adjust Active Objects */
    ArrayList spots = 
        (ArrayList) MGMT_Type_to_locations.get(id);
    if(spots != null) {
        spots = this.updateLocations(spots);
    }
    else{
      spots = new ArrayList();
    }
    
    MGMT_Type_to_locations.put(id, spots);

    /* Provision Spots until QoS can be satisfied */
    replicationAvail = calculateMGMTAvailability(spots);
    // With no EC contracts stored, reliability is 0.0, so the loop below places nothing.
    MGMTContract c = determineMGMTContract();

    if(c != null)
    {
        while( ((float) replicationAvail < c.reliability) )
        {
          Workstation currWS = findAMGMTSpot(c, id);
          if(currWS != null)
          {
              spots = 
                (ArrayList) MGMT_Type_to_locations.get(id);
              spots.add(currWS);
              newSpots.add(currWS);
              int kind = id_to_Kind(id);
              // Always true here, because unknown ids were rejected on entry.
              if(kind >= 0)
              {
                System.out.println("New Load for " + 
                                    currWS.getLocation().id[0] +
                                    " is now " +
                                    (currWS.calculateLoad(null, kind) + 
                                      currWS.currentLoad())
                                  );

                currWS.addLoad(currWS.calculateLoad(null, kind));
              }
              replicationAvail  =  calculateMGMTAvailability(spots);
          } // if currWS != null..
          else {
            newStrat.settings = "INVALID";
            break;
          }
        } // while...
    } 
    else // No contract - put up just one instance
    {
      Workstation currWS = findAMGMTSpot(null, id);
      newSpots.add(currWS);
      spots = 
        (ArrayList) MGMT_Type_to_locations.get(id);
      spots.add(currWS);
    }

    ArrayList spotsToReturn = null;
    // Same rule as in determineStrategy: full list when provisional or on the first call,
    // otherwise only the new spots.
    if(provisional || ((Boolean) ID_to_firstTimeThru.get(id)) == Boolean.TRUE)
      spotsToReturn = spots;
    else
      spotsToReturn = newSpots;

    newStrat.locs = new Location[ spotsToReturn.size()];
    for(int j = 0; j < spotsToReturn.size(); j++)
      newStrat.locs[j] = ((Workstation) spotsToReturn.get(j)).getLocation();

    return newStrat;
  } // determineMGMTStrategy...

  /********************************************/
  /** aggregation of EC Contract parameters is*/
  /** used for MGMT object placement logic    */
  /********************************************/
  
  protected MGMTContract determineMGMTContract()
  {
    // Takes the highest reliability and the lowest latency over all stored contracts. Example:
    // (0.9, 50) and (0.99, 200) give (0.99, 50). With no contracts the result is (0.0,
    // 1000000000.0).
    double maxReliability = 0.0;
    double minLatency = 1000000000.0;

    ArrayList contracts = new ArrayList(ECID_to_contract.values()); 
    Iterator it = contracts.iterator();

    while(it.hasNext())
    {
        Contract currContract = ((Contract) it.next());
        if(currContract.reliability > maxReliability)
            maxReliability = currContract.reliability;
        if(currContract.latency < minLatency)
            minLatency = currContract.latency;
    }

    return new MGMTContract(maxReliability, minLatency);
  } // determineMGMTContract...

  /********************************************/
  /** High Level calculations used over and   */
  /** over by all MGMT and EC stuff           */
  /********************************************/
  protected double calculateAvailability(ArrayList spots) {
    // Availability of parallel replicas is 1 minus the product of each node's unavailability; an
    // empty list gives 0.0. Example: nodes at 0.9 and 0.8 give 1 - 0.1*0.2 = 0.98. A node listed
    // twice would count twice, and findASpot prevents that.
    double Availability = 0.0;

    //check for empty, return 0.0
    if(spots.isEmpty() == false) {
      double	unavailability = 1.0;
      Iterator it  = spots.iterator();
      Workstation currWS;
      while( it.hasNext() ) {
        currWS  = (Workstation) it.next();
        unavailability  =  unavailability * (1.0 - 	currWS.getAvailability());
      }
      Availability = 1.0 - unavailability;
    } // if
    return Availability;
  } // calculateAvailability

  protected double calculateMGMTAvailability(ArrayList spots){

    // Same formula as calculateAvailability, applied to management object locations.
    double Availability = 0.0;

    if(spots.isEmpty() == false)
    {
        double unavailability = 1.0;
        Iterator it  = spots.iterator();
        while( it.hasNext() ) {
          Workstation currWS  = (Workstation) it.next();
          unavailability 		= unavailability * (1.0 - currWS.getAvailability());
        } // while
        Availability = (1.0 - unavailability);
    }

    return Availability;
  } // calculate MGMT Availability


  /***************************/
  /** LowestLoadedWS Methods */
  /***************************/
  protected Workstation findASpot(Contract c, String contractID) {
	  // Returns the first workstation, in the order of the configuration's util iterator, that
	  // holds no replica of contractID and passes ec_worksHere. Returns null if none does.
	  tl.startLog("EC find a spot");
    Workstation currWS = null, lowestWS = null; 

    Iterator wsUtilIt  = configuration.getUtilIterator();
    while(wsUtilIt.hasNext() ) {
      currWS  = (Workstation)wsUtilIt.next(); //get the workstation
      // Printed for every candidate, not only the one chosen.
      System.out.println("EC - getLowestLoadedWS() chose " +
                            (currWS.getLocation()).id[0] +
                            "with a loading of " +
                            (currWS.currentLoad())
                        );

      /* Check to see if currWS is already being used */
      boolean alreadyUsed = false;
      ArrayList ws_list = (ArrayList) ID_to_replicaLocs.get(contractID);
      // Registers an empty list for an ID it has not seen, so later lookups by the caller find a
      // list.
      if(ws_list == null) { // create the list if none is registered yet
        ws_list = new ArrayList();
        ID_to_replicaLocs.put(contractID, ws_list);
      }
      if(ws_list.isEmpty() == false) {
      	Iterator it = ws_list.iterator();
      	
        while(it.hasNext()) {
          // if true, we found a matching workstation implying it is already used.
          if( ((Workstation) it.next()).equals(currWS) ) {
            alreadyUsed = true;
            break;
          }
        } // while
        if(alreadyUsed) { // if already Used then currWS should be set to null for further processing.
          currWS = null;
        }
      } // if

      if (alreadyUsed == false) { // no replica scheduled on currWS yet
        if(ec_worksHere(currWS, c)) {
          lowestWS  = 
              currWS;
          break; // loop has found a spot for consumers,suppliers, etc.
        } // if qualified workstation is found...
        else {
          currWS  = null; // set to null and try and find a workstation that meets QoS
          continue;
        }
      } // if not already used...
    } //while wsUtilIt has more
    tl.closeLog();
    return lowestWS;  //returns current state (null or not null) of variable
  } // FindASpot...

  protected Workstation findAMGMTSpot(MGMTContract c, String id) {
    Workstation currWS = null, lowestWS = null;
    // Same selection rule as findASpot, against the locations already used for this management
    // type.
    Iterator wsUtilIt  = configuration.getUtilIterator();

    while(wsUtilIt.hasNext() ) {
      boolean alreadyUsed = false;
      currWS  = (Workstation)wsUtilIt.next();
      System.out.println("MGMT - getLowestLoadedWS() chose " +
                          (currWS.getLocation()).id[0] +
                          "with a loading of " +
                          (currWS.currentLoad())
                        );
      ArrayList spots = 
        (ArrayList) MGMT_Type_to_locations.get(id);
      if(spots == null) {
          spots = new ArrayList();
          MGMT_Type_to_locations.put(id, spots);
      }
      if(spots.isEmpty() == false) {
        Iterator it = spots.iterator();
        while(it.hasNext()) {
            // if true, we found a matching workstation.
            if( ((Workstation) it.next()).equals(currWS) ) {
                // workstation already used. Set to null for processing
                alreadyUsed = true;
                currWS = null;
                break;
            } // If
        } // while
      } // if

      if (alreadyUsed == false) { // no object scheduled on currWS yet
        if(this.MGMT_worksHere(currWS, c, id)) {
            lowestWS  = currWS;
            break;
        } // if a qualified workstation is found...
        else {
            currWS  = null; // try the next workstation
            continue;
        }
      } // if not already used...
    } //while wsUtilIt has more

    return lowestWS;  //returns current state (null or not null) of variable
  } // FindAMGMTSpot

  /******************************/
  /** BUSINESS RULES FOR        */
  /** PROVISIONING EC AND MGMT  */
  /** OBJECTS                   */
  /*****************************/

  /*****************************/
  /** UTILITY and DENT CODE    */
  /** FOR DETERMINING ROUND    */
  /** TRIP DELAYS              */
  /****************************/
  protected boolean ec_worksHere(Workstation currWS, Contract c) {
    // Fails when the node lacks spare capacity for the EC. Otherwise it checks the delay of paths
    // from the contract's suppliers, through currWS, to its consumers. With a null contract there
    // are no clients, so only capacity is checked.
    tl.startLog("EC works here()");
    MainFrame.outputTextArea.append("\nTrying an EC on " + currWS.getLocation().id[0]);
    System.out.println("EC - WS Capacity: " + currWS.getCapacity() + 
                        "  load = " + (currWS.getOutsideUtil() + currWS.calculateLoad(c, Workstation.EVENT_CHANNEL))
                      );

    // if no free capacity for new EC -> return false. 
    // Node Does Not Work
    if(currWS.getCapacity() < (currWS.currentLoad() + 
                        currWS.calculateLoad(c, Workstation.EVENT_CHANNEL))
    ) {
      tl.closeLog();
      MainFrame.outputTextArea.append(" - It Failed!");
        return false;
    }

    // Overwrites the shared currSuppliers and currConsumers lists, so this call is not reentrant.
    splitS_n_C(c); // method splits c into its constituents
    Iterator suppliers, consumers;
    suppliers = currSuppliers.iterator();
    while(suppliers.hasNext()) {
        Location supLoc = (Location) suppliers.next();
        Workstation supWS = configuration.getWorkstation(supLoc);
        consumers = currConsumers.iterator();
            
        while(consumers.hasNext()) {
            Location consLoc = (Location) consumers.next();
            Workstation consWS = configuration.getWorkstation(consLoc);
            ArrayList path = configuration.getECPath(supWS, consWS, currWS);

            // check if EC works on this path of ConfigurationNodes
            try{
                Dent delayDent = calculatePathDent(path, "Delay");
                boolean isOK = 
                    delayDent.satisfiesConst(
                                                c.latency, 
                                                c.reliability, 
                                                Dent.LEFT_BOUNDED);
                if(isOK == false) {
                	tl.closeLog();
                	MainFrame.outputTextArea.append(" - It Failed!");
                    return false;

                } // if not isOK
            } // try

            catch(IllegalDentException e ) {
            	tl.closeLog();
            	MainFrame.outputTextArea.append(" - It Failed!");
                return false;

            } // catch
        } // while more consumers
    } // while more suppliers
    tl.closeLog();
    MainFrame.outputTextArea.append(" - It Worked!");
    return true;
} // EC works here...
  
  protected boolean MGMT_worksHere(Workstation currWS, MGMTContract c, String id){

    MainFrame.outputTextArea.append("\nTrying a " + id + " on " + currWS.getLocation().id[0]);
    // Kind is 3, 4 or 5 (see id_to_Kind). It selects which already placed objects the candidate
    // must reach in time. With those lists empty, only capacity is checked.
    int kind = id_to_Kind(id);
    // if no free capacity for new MGMT -> return false. Node Does Not Work
    if(currWS.getCapacity() < (currWS.currentLoad() +
                                currWS.calculateLoad(null, kind)
                            )
    ) {
        MainFrame.outputTextArea.append(" - It Failed!");
        return false;
    }

    // check to see if MGMT works for each "provisioned" object
    Iterator notifiers, replicaMgrs, detectors;

    notifiers = (
                  (ArrayList) 
                      MGMT_Type_to_locations.get("FaultNotifier")
                ).iterator();

    replicaMgrs = (
                    (ArrayList) 
                        MGMT_Type_to_locations.get("ReplicationMgr")
                  ).iterator();

    detectors = (
                  (ArrayList) 
                      MGMT_Type_to_locations.get("FaultDetector")
                ).iterator();

    switch (kind) {
    // Kind 3 is ReplicationMgr. The checked paths run from each detector and notifier via the
    // candidate.
    case Workstation.REPLICATION_MGR:
        while(notifiers.hasNext()) {
            Workstation fnWS = (Workstation) notifiers.next();
            detectors = ((ArrayList) MGMT_Type_to_locations.get("FaultDetector")).iterator();
            while(detectors.hasNext()) {
                Workstation fdWS = (Workstation) detectors.next();
                ArrayList path = configuration.getMGMTPath(fdWS, fnWS, currWS);

                // check if MGMT works on this path of ConfigurationNodes
                try{
                    Dent delayDent = calculatePathDent(path, "Delay");
                    boolean isOK = 
                        delayDent.satisfiesConst(
                                                    c.latency, 
                                                    c.reliability, 
                                                    Dent.LEFT_BOUNDED);
                    if(isOK == false) {
                        MainFrame.outputTextArea.append(" - It Failed!");
                        return false;
                    } // if not isOK
                } // try
                catch( IllegalDentException e ) {
                    MainFrame.outputTextArea.append(" - It Failed!");
                    return false;
                } // catch
            } // while more "fault detectors"
        } // while more notifiers
        break;

    // Kind 4 is FaultDetector. The checked paths run from each notifier through the candidate to
    // each replication manager.
    case Workstation.FAULT_DETECTOR:
        while(notifiers.hasNext()) {
            Workstation fnWS = (Workstation) notifiers.next();
            replicaMgrs = ((ArrayList) MGMT_Type_to_locations.get("ReplicationMgr")).iterator();
            while(replicaMgrs.hasNext()) {
                Workstation rmWS = (Workstation) replicaMgrs.next();
                ArrayList path = configuration.getMGMTPath(fnWS, currWS, rmWS);

                // check if MGMT works on this path of ConfigurationNodes
                try{
                    Dent delayDent = calculatePathDent(path, "Delay");
                    boolean isOK = 
                        delayDent.satisfiesConst(
                                                    c.latency, 
                                                    c.reliability, 
                                                    Dent.LEFT_BOUNDED);
                    if(isOK == false)
                        return false;
                } // try
                catch( IllegalDentException e ) {
                    return false;
                } // catch
            } // while more "replication managers"
        } // while more notifiers
        break;

    // Kind 5 is FaultNotifier. The checked paths start at the candidate and run through each
    // detector to each replication manager.
    case Workstation.FAULT_NOTIFIER:
        while(detectors.hasNext()) {
            Workstation fdWS = (Workstation) detectors.next();
            replicaMgrs = ((ArrayList) MGMT_Type_to_locations.get("ReplicationMgr")).iterator();
            while(replicaMgrs.hasNext()) {
                Workstation rmWS = (Workstation) replicaMgrs.next();
                ArrayList path = configuration.getMGMTPath(currWS, fdWS, rmWS);

                // check if MGMT works on this path of ConfigurationNodes
                try{
                    Dent delayDent = calculatePathDent(path, "Delay");
                    boolean isOK = 
                        delayDent.satisfiesConst(
                                                    c.latency, 
                                                    c.reliability, 
                                                    Dent.LEFT_BOUNDED);
                    if(isOK == false)
                        return false;
                } // try
                catch( IllegalDentException e ) {
                    return false;
                } // catch
            } // while more "replication managers"
        } // while more detectors
        break;
    } // switch
    MainFrame.outputTextArea.append(" - It Worked!");
    return true;

  } // MGMT works here

  protected Dent calculatePathDent(ArrayList path, String Label) 
    throws IllegalDentException {

    // A null path yields a null Dent.
    Dent bigDent = null;
    if(path == null)
        return bigDent;
    bigDent = new Dent(Label);

    // Starting from this point lets the first addDents call return the first node's delay combined
    // with an identity.
    bigDent.addNCPC(1.0, 0.0); //identity point for addition

    Iterator dentNodes = path.iterator();

    while(dentNodes.hasNext()) {
        ConfigurationNode currNode = 
            (ConfigurationNode) dentNodes.next();
        // Null nodes in the path add no delay.
        if(currNode != null) {
            Dent tempDent = currNode.getDelay();
            
            try {
            	bigDent = Dent.addDents(bigDent, tempDent);
            }catch(IllegalDentException e) {
            	throw e;
            }
        } // if
    } // while
    return bigDent;
  } // Calculate Delay for the ConfigurationNode Path...

  /*********************/
  /** CORBA Interface  */
  /** Methods for Obtaining Strategies */
  /**********************/

  public ReplicationStrategy get_EC_Additions(String contractID) {
	  // Only the first call for a contract ID sees TRUE, so it gets the full placement. The FALSE
	  // put at the end makes later calls receive only additions.
	  if(ID_to_firstTimeThru.get(contractID) == null)
	  {
	    ID_to_firstTimeThru.put(contractID, Boolean.TRUE);
	  }
    MainFrame.outputTextArea.append("\nGot CORBA call for get_EC_Additions(" + contractID + ")");
    // If the ID was never proposed, the contract is null and a single instance is placed.
    ReplicationStrategy strategy = determineStrategy(
           (Contract) ECID_to_contract.get(contractID),
           contractID,
           false);
    if(strategy != null)
      System.out.println(strategy.toString());
    else
    {
      System.out.println("No viable strategy could be determined");
      strategy = new ReplicationStrategy(
        new Location[0], 
        "INVALID"
      );
    }
    ID_to_firstTimeThru.put(contractID, Boolean.FALSE);
    return strategy;
  }

  protected void splitS_n_C(Contract c) {
    // Both lists are shared fields reused by each ec_worksHere call.
    currSuppliers.clear();
    currConsumers.clear();
    currSuppliers.clear();

    // test for null contract
    if (c == null)
      return;

    // can now go through c and split everything into parts.
    for(int i = 0; i < c.clients.length; i++ ) {
      // Clients that are neither SUPPLIER nor CONSUMER are ignored.
      if ( c.clients[i].client_type == Client_Type.SUPPLIER )
        currSuppliers.add(c.clients[i].processor);
      else
        if (c.clients[i].client_type == Client_Type.CONSUMER)
           currConsumers.add(c.clients[i].processor);
    }

    return;

  } // splitS_n_C method parses a contract for its component parts.
  
  public ReplicationStrategy get_MGMT_Additions(ObjectType type)
  {
    MainFrame.outputTextArea.append("\nGot CORBA call for get_MGMT_Additions()");

    ReplicationStrategy toRet = null;
    // Maps 0, 1 and 2 only. Any exception in the strategy, including one for an unmapped type,
    // leaves toRet null, and null is returned.
    String id = objType_to_id(type);

    if(ID_to_firstTimeThru.get(id) == null)
    {
      ID_to_firstTimeThru.put(id, Boolean.TRUE);
    }

    MainFrame.outputTextArea.append("\nobject type: " + id);
    try
    {
      toRet = this.determineMGMTStrategy(id, false);
    }
    catch(Exception e)
    {
      MainFrame.outputTextArea.append("\nException in get_MGMT_Additions(): " +
                                      e.getMessage()
                                     );
    }
    ID_to_firstTimeThru.put(id, Boolean.FALSE);
    return toRet;
  } // get_MGMT_Additions

  /*********************************************/
  /** Methods for Getting EC and Contract Info */
  /*********************************************/

  public String[] get_EC_IDs() {
    // Order follows the HashMap key set and is unspecified.
    String[] currKeys = new String[ECID_to_contract.size()];
    Iterator keyIt   = (ECID_to_contract.keySet()).iterator();
    int temp  = 0;
    while(keyIt.hasNext() ) {
      currKeys[temp++]  = (String)keyIt.next();
    }
    return currKeys;
  } // get_EC_IDs...

  public Contract get_Contract(String ec_id) {
    return ((Contract) ECID_to_contract.get(ec_id));
  }

  /*****************************************/
  /** Helper Methods for managing MGMTObjects */
  /*****************************************/

  protected String objType_to_id(ObjectType type) {
    // This numbering (0 ReplicationMgr, 1 FaultNotifier, 2 FaultDetector) differs from the load
    // kinds in id_to_Kind.
    int kind = type.value();

    switch(kind) {
      case ObjectType._REPLICATION_MANAGER:
        return "ReplicationMgr";
      case ObjectType._FAULT_NOTIFIER:
        return "FaultNotifier";
      case ObjectType._FAULT_DETECTOR:
        return "FaultDetector";
    }
      return null;
  }

  // maps a MGMT type identifier to the load kind used by Workstation.calculateLoad
  protected int id_to_Kind(String id) {

    // Kind 0 is used for ECs, 3 to 5 for management objects, and -1 marks an unknown id.
    if(id.equals("ReplicationMgr")) return Workstation.REPLICATION_MGR;
    if(id.equals("FaultDetector")) return Workstation.FAULT_DETECTOR;
    if(id.equals("FaultNotifier")) return Workstation.FAULT_NOTIFIER;

    return -1;
  } // id_to_Kind...


  // keeps only the spots that are still configured processing nodes
  private ArrayList updateLocations(ArrayList spots) {
    tl.startLog("update locations");
    // Membership uses Workstation.equals. The input order is kept and a new list is returned.
    ArrayList workstations = configuration.getProcNodes();
    ArrayList spotsToReturn = new ArrayList();
    Iterator it = spots.iterator();

    while( it.hasNext() ) {
      Workstation temp = (Workstation)it.next();
      if( workstations.contains(temp) ) {
        spotsToReturn.add(temp);
      }
     
    }
    tl.closeLog();
    return spotsToReturn;
  }

  /********************************/
  /** CORBA Interface              */
  /** Simplified Version of  */
  /** Request Logic                */
  /** Employed by the            */
  /** Command Services Interface   */
  /********************************/
  public boolean propose(String id, Contract c) {
	  MainFrame.outputTextArea.append("Contract for: " + id + " proposed\n");
    ReplicationStrategy strat = null;


    // Every client processor must be a configured workstation before any placement is tried.
    if(isValidContract(c) ) {
      // The strategies store new lists, so these keep what was placed before this proposal.
      ArrayList ecHad = (ArrayList) ID_to_replicaLocs.get(id);
      ArrayList rmHad = (ArrayList) MGMT_Type_to_locations.get("ReplicationMgr");
      ArrayList fdHad = (ArrayList) MGMT_Type_to_locations.get("FaultDetector");
      ArrayList fnHad = (ArrayList) MGMT_Type_to_locations.get("FaultNotifier");
      Contract cHad = (Contract) ECID_to_contract.get(id);
	  tl.startLog("Determine EC Strategy");
      // The placement is provisional, so the full location list comes back. Loads are still
      // charged to the chosen nodes.
      strat = determineStrategy(c, id, true);
      tl.closeLog();
      if(strat != null)
      {
        if(strat.settings.equals("INVALID"))
        {
          release(ID_to_replicaLocs, id, ecHad, c, Workstation.EVENT_CHANNEL);
          return false;
        }
      }
      else
      {
          return false;
      }

      if(strat != null)
      {
        // The contract is stored before the management strategies run, so determineMGMTContract
        // includes it.
        ECID_to_contract.put(id, c);
      }
	  tl.startLog("Determine RM Strategy");
      ReplicationStrategy rm_strat = null;
      try
      {
        rm_strat = determineMGMTStrategy("ReplicationMgr", true);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return false;
      }
      tl.closeLog();
      tl.startLog("Determine FD Strategy");
      ReplicationStrategy fd_strat = null;
      try
      {
        fd_strat = determineMGMTStrategy("FaultDetector", true);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return false;
      }
      tl.closeLog();
      tl.startLog("Determine FN Strategy");
      ReplicationStrategy fn_strat = null;
      try
      {
        fn_strat = determineMGMTStrategy("FaultNotifier", true);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return false;
      }
      tl.closeLog();
      if ( (strat != null) && (rm_strat != null) && (fd_strat != null) && (fn_strat != null)
           && !rm_strat.settings.equals("INVALID") && !fd_strat.settings.equals("INVALID")
           && !fn_strat.settings.equals("INVALID") ) {
        return true;
      }
      else {
        // a refused contract sets no target for later placements
        if (cHad == null) ECID_to_contract.remove(id); else ECID_to_contract.put(id, cHad);
        release(ID_to_replicaLocs, id, ecHad, c, Workstation.EVENT_CHANNEL);
        release(MGMT_Type_to_locations, "ReplicationMgr", rmHad, null, Workstation.REPLICATION_MGR);
        release(MGMT_Type_to_locations, "FaultDetector", fdHad, null, Workstation.FAULT_DETECTOR);
        release(MGMT_Type_to_locations, "FaultNotifier", fnHad, null, Workstation.FAULT_NOTIFIER);
        return false;
      }
    }
    else {
      MainFrame.outputTextArea.append("\nInvalid contract for this system configuration");
      return false;
    }
  } // propose...

  // Takes the nodes that are not in had out of the list stored under key, with their load.
  private void release(HashMap map, Object key, ArrayList had, Contract c, int kind)
  {
    ArrayList now = (ArrayList) map.get(key);
    for (int k = now.size() - 1; k >= 0; k--) {
      Workstation ws = (Workstation) now.get(k);
      if (had == null || !had.contains(ws)) {
        now.remove(k);
        ws.addLoad(-ws.calculateLoad(c, kind));
      }
    }
  }

  private boolean isValidContract(Contract c)
  {
	  // Check that every client processor is a known workstation in the configuration
	  boolean ret = true;
	  // A contract with no clients passes.
	  for( int i=0; i < c.clients.length; i++ ) {
		  if( configuration.getWorkstation(c.clients[i].processor) == null ) {
			  ret = false;
			  break;
	  	}
	  }	
	  return ret;
  }
  
} // Locator...
