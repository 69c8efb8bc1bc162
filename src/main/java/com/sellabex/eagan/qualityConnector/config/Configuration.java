package com.sellabex.eagan.qualityConnector.config;

import Config.UpdatePOA;
import Config.WorkstationIF;
import Config.WorkstationIFHelper;
import Config.WorkstationIFPOATie;

import FT.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Holds the workstation and connection model and serves it over CORBA through the Update skeleton.
 * getUniqueInstance shares one instance, but the public constructor can still create others.
 */
public class Configuration extends UpdatePOA {

    private ArrayList tielist = new ArrayList();
    private ArrayList wsiflist = new ArrayList();

    private String configFileURI;                //the Configuration File
       private ArrayList procNodes;
       private ArrayList sortedProcNodes;
       private ArrayList connections = new ArrayList();
       private static Configuration uniqueInstance=null;
       private org.omg.CORBA.ORB myorb;
       private POA workstationPOA;
    WorkstationIF [] wif;
       private Connection lnkConnection;    //this is just a dummy link connection object

    public Configuration() {
        procNodes = new ArrayList();
    }

       /**
        * Sets up a child POA named workstationPOA under the root POA. Any exception is only
        * printed, and myorb stays set either way.
        */
       public void setOrb(org.omg.CORBA.ORB o) {
           myorb = o;
           try {
               POA tempPOA;
               tempPOA = POAHelper.narrow(myorb.resolve_initial_references("RootPOA"));
               tempPOA.the_POAManager().activate();
               Policy[] policys = new Policy[1];
               // Implicit activation lets servant_to_reference activate a tie servant that was
               // never activated explicitly.
               policys[0] = tempPOA.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION);
               // Create a new POA for the workstation
               workstationPOA = tempPOA.create_POA("workstationPOA",null,
                                                policys);
               // The child POA gets its own manager from the null argument, so it must be
               // activated too or its requests are held.
               workstationPOA.the_POAManager().activate();
           }
           catch (Exception exc) {
               System.out.println("Could not initialize poa in Config");
           }

       }

    /**
     *
     * @param   URI - reference to configuration file
     */
    public void processXML(String URI) {
        // Kept so that reset_configuration can read the same file again.
        configFileURI = URI;
        ConfigReader reader = new ConfigReader();
        reader.eatXML(configFileURI);
    }

    public ArrayList getPath(Workstation ecm, Workstation gw) {
        ArrayList path = new ArrayList();
        return path;
    }

    /**
     * Returns the first connection whose endpoints contain both workstations, in either order, and
     * that still has a path, or null. If ws1 and ws2 are the same object, any connection touching
     * it matches.
     */
    private Connection getConnection(Workstation ws1, Workstation ws2) {
        for (Iterator it = connections.iterator(); it.hasNext(); ) {
            Connection c = (Connection) it.next();
            Vector endpoints = c.getEndPoints();
            if (endpoints.contains(ws1) && endpoints.contains(ws2) && !c.getPaths().isEmpty()) {
                return c;
            }
        } //End For-Loop
        return null;
    }

    /**
     * The list runs consumer, link, event channel workstation, link, supplier. A link is left out
     * where no connection joins the pair, so the list holds 3 to 5 entries.
     */
    public ArrayList getECPath(Workstation consumer, Workstation supplier, Workstation ecWS) {
        ArrayList ret = new ArrayList();
        ret.add(consumer);
        Connection c = getConnection(consumer,ecWS);
        if (c!=null) ret.add(c);
        ret.add(ecWS);
        c = getConnection(ecWS,supplier);
        if (c!=null) ret.add(c);
        ret.add(supplier);
        return ret;
    }

    /**
     * The order is consumer, supplier, then the management workstation. The management leg starts
     * at the supplier, not the consumer.
     */
    public ArrayList getMGMTPath(Workstation consumer, Workstation supplier, Workstation mgmtws) {
        ArrayList ret = new ArrayList();
        ret.add(consumer);
        Connection c = getConnection(consumer,supplier);
        if (c!=null) ret.add(c);
        ret.add(supplier);
        c = getConnection(supplier,mgmtws);
        if (c!=null) ret.add(c);
        ret.add(mgmtws);
        return ret;
    }


       /**
        * Picks the node with the smallest outside utilisation, and ties keep the earlier node.
        * Throws NoSuchElementException when procNodes is empty.
        */
       public Workstation getLowestLoadedWS() {
           ListIterator it = procNodes.listIterator();
           Workstation lowest_ws = (Workstation)it.next();
           while (it.hasNext()) {
               Workstation tempws = (Workstation)it.next();
               if (lowest_ws == null)
                   lowest_ws = tempws;
               else {
                   if (tempws.getOutsideUtil() < lowest_ws.getOutsideUtil())
                       lowest_ws = tempws;
               }
           }
           return lowest_ws;
       }

       /**
        * Sorts by currentLoad through LoadComparator. The sort is stable, so every workstation
        * stays in, and equal loads keep the order the configuration lists them in.
        */
       public Iterator getUtilIterator() {
           ArrayList temp = new ArrayList(procNodes);
           Collections.sort(temp, new LoadComparator());
           // This is a snapshot, so later load changes do not reorder it.
           sortedProcNodes = temp;
           return sortedProcNodes.iterator();
       }

    /**
     *
     * @return  ArrayList - The list of Workstations
     */
    public ArrayList getProcNodes() {
        // Returns the live list itself, so callers that change it change the configuration.
        return  procNodes;
    }

    //****************************************************************************
    //  get_processors()
    //
    //  This method returns a list of all proc nodes as WorkstationIF reference objects
    //
    //****************************************************************************
    public WorkstationIF [] get_processors() {
        //Ensure the orb was set

        if (myorb==null) {
            // This ends the whole JVM, not just this call.
            System.out.println("ORB NOT INITIALIZED IN CONFIG - ABORTING");
            System.exit(1);
        }

        // References are built again after a workstation is added or removed, or the
        // configuration is reset. An entry that fails is left out of the array.
        if ( (wif == null) || (wif.length==0) )
            {
                 Iterator it = procNodes.iterator();
                 wif = new WorkstationIF[procNodes.size()];
                 int temp_count=0;
                 while (it.hasNext()) {
                     Workstation ws = (Workstation) it.next();
                     try {
                         WorkstationIFPOATie wpt = new WorkstationIFPOATie (ws,this.workstationPOA);

                            org.omg.CORBA.Object ref = this.workstationPOA.servant_to_reference(wpt);

                         wif[temp_count] = WorkstationIFHelper.narrow(ref);
                         temp_count++;
                     }
                     catch (Exception e) {
                         e.printStackTrace();
                     }
               }
                 wif = java.util.Arrays.copyOf(wif, temp_count);
        }
        return wif;
    }

//****************************************************************************
    //  get_a_processor()
    //
    //  This method returns a reference to a free proc node
    //
    //****************************************************************************
    public WorkstationIF get_a_processor()
    {
               //Ensure the orb was set
               if (myorb==null) {
                   System.out.println("ORB NOT INITIALIZED IN CONFIG - ABORTING");
                   System.exit(1);
               }

               //Return the next available resource (check it?)
               Workstation ws1 = (Workstation) procNodes.get(0);
               for (int i = 0; i < tielist.size(); i++)   // its servant is activated only once
                       if (((WorkstationIFPOATie) tielist.get(i))._delegate() == ws1) return (WorkstationIF) wsiflist.get(i);
               WorkstationIFPOATie wpt = new WorkstationIFPOATie (ws1,this.workstationPOA);
               try{
                       org.omg.CORBA.Object ref = this.workstationPOA.servant_to_reference(wpt);
                       WorkstationIF temp;
                       temp = WorkstationIFHelper.narrow(ref);
                       tielist.add(wpt);
                       wsiflist.add(temp);
                       return temp;
               }
               catch (Exception e) {
                   e.printStackTrace();
               }
       return null;
    }

    /**
     *
     * @param src   Location of the Workstation that a connection is supposed to start from
     * @param dest  Location of the Workstation that a connection is supposed to end at
     */

    public void remove_connection(Location src, Location dest){
        Workstation ws1=this.getWorkstation(src);
        Workstation ws2=this.getWorkstation(dest);
        boolean removedSomething = false;
        if ((ws1 == null) || (ws2 == null))
           System.err.println("remove_connection failure: Tried to remove a connection between one or more Undefined Workstations");
        else {
           for (ListIterator it = connections.listIterator(); it.hasNext(); ) {
             Connection c = (Connection) it.next();
             Vector v = c.getEndPoints();
             if ( (v.contains(ws1)) && (v.contains(ws2)) && !c.getPaths().isEmpty() ) {
                //Remove the first Path of the Connection, not the Connection itself
                c.getPaths().remove(c.getPaths().firstElement());
                removedSomething = true;
               }
         }
        }
        if (!removedSomething)
            System.err.println("remove_connection failure: Could not find matching connection");
      }

    public void removeConnection(Workstation ws) {
        // Loops over an array snapshot so that removing from connections does not disturb the
        // loop.
        Object[] cons = this.connections.toArray();
        for (int i=0; i<cons.length; i++) {
            if ( ( (Connection) cons[i]).getEndPoints().contains(ws))
                this.connections.remove(cons[i]);
        }
    }

        public void remove_processor(Location loc){
                try {
                        // An empty or null Location throws here. An unknown location makes
                        // ws_to_remove null, so getID throws. Both cases are reported by the catch
                        // below.
                        System.out.println("\nLocation to remove: id= "+loc.id[0]);
                        System.out.println("Location to remove: kind= "+loc.kind[0]);
                        Workstation ws_to_remove = this.getWorkstation(loc);
                        System.out.println("WS to remove:"+ws_to_remove.getID());
                        if (ws_to_remove!=null)
                        {
                                procNodes.remove(ws_to_remove);
                                wif = null;
                                // Connections that touch the removed workstation are dropped as
                                // well.
                                removeConnection(ws_to_remove);
                        }
                        else
                                throw new Exception("Removal of Workstation Failed");
                }
                catch (Exception e) {
                        System.err.println("Received a Message to Remove an Undefined Workstation");
                        e.printStackTrace();
                }
        }

    /**
     * Returns the first workstation whose Location matches level by level, or null. A workstation
     * with a null location throws in compareLocations.
     */
    public Workstation getWorkstation(Location loc){
        Workstation temp = null;
        boolean found = false;
        //search each node for a matching location
        for (ListIterator it = procNodes.listIterator(); it.hasNext() && !found;)
        {
            Workstation ws = (Workstation) it.next();
            if (compareLocations(loc,ws.getLocation()))
            {
                temp = ws;
                found = true;
            }
        }
        return temp;
    }

    public void reset_configuration() {
        wif = null;   // the references are built again from the reloaded workstations
        ConfigReader cr = new ConfigReader();
        cr.eatXML(configFileURI);
    }

    /**
     * Two locations are equal when they have the same depth and every level matches in both kind
     * and id. For example, [a/x, b/y] equals [a/x, b/y] but not [a/x]. loc1.id must be at least as
     * long as loc1.kind.
     */
    public boolean compareLocations(Location loc1, Location loc2) {
        //first see if the two locations have exactly the same number of hierarchical levels
        if (loc1.kind.length != loc2.kind.length)
        {
            return false;
        }
        int length = loc1.kind.length;
        //every level must match in both kind and id
        for (int i = 0; i < length; i++)
        {
            String kind = loc1.kind[i];
            String id = loc1.id[i];
            if (!kind.equals(loc2.kind[i]) || !id.equals(loc2.id[i]))
            {
                return false;
            }
        }
        return true;
    }

    public static Configuration getUniqueInstance() {
        // The instance is created lazily on the first call.
        if (uniqueInstance==null) {
            uniqueInstance = new Configuration();
        }
        return uniqueInstance;
    }

    public void addWorkstation(Workstation ws) {
        try {
            procNodes.add(ws);
            wif = null;
        }
        catch (Exception e) {
            System.err.println("Couldn't add a workstation");
        }
    }

    /**
     * If a connection already joins the two IDs, in either direction, p is added to it.
     */
    public void addConnection(String srcID, String destID, Path p) {
        boolean found = false;
        Connection c = null;
        if (!connections.isEmpty()) {
            for (ListIterator it = connections.listIterator(); it.hasNext() && !found; ) {
                c = (Connection) it.next();
                Vector v = c.getEndPoints();
                // Endpoints are matched by ID using the first and last elements of the vector.
                String id1 = ((Workstation)v.firstElement()).getID();
                String id2 = ((Workstation)v.lastElement()).getID();
                if ( (srcID.equals(id1) || srcID.equals(id2)) && (destID.equals(id1) || destID.equals(id2)) ) {
                    found = true;
                }
            }
        }
        Connection conn = null;
        if (found) {
            conn = c;   //use the existing connection object
            conn.addPath(p);

        }
        else {  //create a new connection object
            Workstation w1 = this.getWorkstation(srcID);
           Workstation w2 = this.getWorkstation(destID);
            if ( !(w1 == null) && !(w2 == null) ) {
                // Paths start as null. addPath creates the vector.
                conn = new Connection(w1,w2,null);
                conn.addPath(p);
                connections.add(conn);
            }
           else
                System.err.println("add_connection failure: Tried to Create a Connection to an Undefined Worstation");
      }
    }

    public Workstation getWorkstation(String ID){
        Workstation temp = null;
        boolean found = false;
        //search each node for a matching ID
        for (ListIterator it = procNodes.listIterator(); it.hasNext() && !found;)
        {
            Workstation ws = (Workstation) it.next();
            // The ID must not be null, or equals throws NullPointerException.
            if (ID.equals(ws.getID()))
            {
                temp = ws;
                found = true;
            }
        }
        return temp;
    }

}//EOM Configuration
