/*
 * A processing node with a location, capacity, processor speed and a running load total. Managed
 * load accumulates through addLoad, while setOutsideUtil swaps the previous outside value out of
 * currentLoad and the new one in. currentLoad therefore always holds added load plus the latest
 * outside load, and both currentLoad() and getCurrentUtil return that sum. calculateLoad only
 * estimates a contract's load and changes no state.
 */
package com.sellabex.eagan.qualityConnector.config;

import Config.WorkstationIFOperations;

import FT.Location;

import QualityConnector.Contract;

public class Workstation extends ConfigurationNode implements WorkstationIFOperations
{
        /**
         * Role codes numbered 0 to 5 in order; only EVENT_CHANNEL alters calculateLoad's result.
         */
        public static final int EVENT_CHANNEL = 0;
        public static final int SUPPLIER = EVENT_CHANNEL + 1;
        public static final int CONSUMER = SUPPLIER + 1;
        public static final int REPLICATION_MGR = CONSUMER + 1;
        public static final int FAULT_DETECTOR = REPLICATION_MGR + 1;
        public static final int FAULT_NOTIFIER = FAULT_DETECTOR + 1;

        private double outsideUtil;  //unmanaged load on the workstation
    private Location loc;
     private double capacity;
     private double procSpeed;
    private double currentLoad;

    public Workstation(String id, Dent inc_lat, double avail, double capacity) {
        super(id,inc_lat,avail);
                this.capacity = capacity;
    }

    public Workstation(String id) {
        super(id);
    }

    public Location getLocation() {
        return loc;
    }

    public void setLocation(Location loc) {
      this.loc = loc;
    }

    public double getCapacity() {
    return capacity;
    }

    public void setCapacity(double capacity) {
    this.capacity = capacity;
    }

       public void addLoad(double load) {
           currentLoad += load;
       }

       public double currentLoad() {
          return currentLoad;
       }

       public double getCurrentUtil() {
          return currentLoad;
       }

       public void setProcSpeed(double ps) {
           procSpeed = ps;
       }

    public double getProcSpeed() {
        return procSpeed;
    }

       /**
        * A null contract gives 1000.0. For EVENT_CHANNEL with arrival_rate 2 and msg_size 50 the
        * result is 100.0; every other role gives 1000.0.
        */
       public double calculateLoad(Contract c, int AlgorithmUsed) {
               double ret = 0;
               if (c == null)
                       return 1000.00;
               if (AlgorithmUsed == EVENT_CHANNEL)
                       ret = c.arrival_rate * c.msg_size;
              else
                   ret = 1.00*1000;
               return ret;
       }

       /**
        * Example: currentLoad 10 with outside 3, then setOutsideUtil(5) gives 10 - 3 + 5 = 12,
        * leaving the added load of 7 intact.
        */
       public void setOutsideUtil(double util) {
           currentLoad = currentLoad - outsideUtil;
           outsideUtil = util;
           currentLoad = currentLoad + outsideUtil;
       }
       public double getOutsideUtil() {
           return outsideUtil;
       }
}//Workstation
