/*
 * Describes one scheduling mode: an urgency and an importance, a periodic value and a latency, all
 * registered as an entry with the real-time event scheduler. Each constructor creates a named
 * scheduler entry. setRTInfo then writes the mode's values into that entry and reads back a local
 * copy, which getPriority and getPreemptionPriority use. Scheduler failures are logged and
 * swallowed, so a SapMode is built even when no scheduler is reachable. Only an out-of-range
 * urgency or importance in the full constructor throws.
 */
package com.sellabex.eagan.pces_demo.messaging.sap;

import RtecScheduler.Config_Info_SetHolder;
import RtecScheduler.Criticality_t;
import RtecScheduler.Importance_t;
import RtecScheduler.Info_Type_t;
import RtecScheduler.RT_Info;
import RtecScheduler.RT_Info_SetHolder;
import RtecScheduler.Scheduler;
import RtecScheduler.Scheduling_Anomaly_SetHolder;

import com.sellabex.eagan.pces_demo.utility.AppLog;

public class SapMode
{
    /**
     * Urgency values go to Criticality_t.from_int and importance values go to
     * Importance_t.from_int, by their int value.
     */
    public static final int VERY_LOW_URGENCY   = 0;
    public static final int LOW_URGENCY        = 1;
    public static final int MEDIUM_URGENCY     = 2;
    public static final int HIGH_URGENCY       = 3;
    public static final int VERY_HIGH_URGENCY  = 4;

    public static final int VERY_LOW_IMPORTANCE  = 0;
    public static final int LOW_IMPORTANCE       = 1;
    public static final int MEDIUM_IMPORTANCE    = 2;
    public static final int HIGH_IMPORTANCE      = 3;
    public static final int VERY_HIGH_IMPORTANCE = 4;

    private int modeNum;
    private int urgency=0;
    private int importance=0;
    private int periodic=0;
    /**
     * The best-effort constructor keeps this default, so its scheduler entry gets 500000 in each
     * time position that setRTInfo fills from latency.
     */
    private long latency=500000;//arbitrary number
    /**
     * The scheduler handle. It stays 0 when create fails, and setRTInfo still uses it.
     */
    private int rt_info=0;
    private Scheduler rtScheduler = null;
    /**
     * A local copy read back from the scheduler. It stays null when get fails.
     */
    private RT_Info info=null;



    /**
     * For example, serviceId "FTRTEC_ASAW" with mode 1 creates an entry named FTRTEC_ASAWevent1.
     * The fields are assigned before validation, but a range failure throws, so no object is
     * returned.
     */
    public SapMode(int pmodeNum, String serviceId, Scheduler prtscheduler, int purgency, int pimportance, int pperiodic, long platency) throws Exception
    {
        modeNum = pmodeNum;
        rtScheduler = prtscheduler;
        RT_Info_SetHolder rt_info_set_holder;
        Config_Info_SetHolder config_info_set_holder;
        Scheduling_Anomaly_SetHolder scheduling_anomaly_set_holder;
        importance = pimportance;
        urgency = purgency;
        periodic = pperiodic;
        latency = platency;

        // validate the ranges; from_int throws when out of range
        try {
           // Only a possible exception matters here. The converted values are thrown away and
           // recomputed in setRTInfo.
           Criticality_t.from_int(purgency);
           Importance_t.from_int(pimportance);
        } catch (Exception e) {
           throw new Exception("Criticality or Importance out of range [0-4]");
        }
        //create RTI for operation
        try{
           rt_info = rtScheduler.create(serviceId+"event"+modeNum);
           rt_info_set_holder = new RT_Info_SetHolder();
           config_info_set_holder = new Config_Info_SetHolder();
           scheduling_anomaly_set_holder = new Scheduling_Anomaly_SetHolder();
           // Recomputes the schedule now that the new entry exists.
           rtScheduler.compute_scheduling(0,4,rt_info_set_holder,config_info_set_holder,scheduling_anomaly_set_holder);
           AppLog.debugLow("RT_INFO: " + rt_info);
        }catch (Exception e) {
           // If create failed, rt_info is still 0, and setRTInfo is called anyway.
           AppLog.debugLow("Could not get RT_info from scheduling server");
        }
        setRTInfo();
    }




    /**
     * Best-effort mode: urgency, importance and periodic stay 0, and latency keeps its default.
     * For example, mode 0 creates besteffortevent0. This constructor never throws.
     */
    public SapMode(int pmodeNum, Scheduler prtscheduler)
    {
       modeNum = pmodeNum;
       rtScheduler = prtscheduler;
       try {
          rt_info = rtScheduler.create("besteffortevent"+modeNum);
          AppLog.debugLow("Best Effort RT_INFO: " + rt_info);
       }catch (Exception e) {
          AppLog.debugLow("Could not get RT_info from scheduling server");
        }
        setRTInfo();
    }

    private void setRTInfo() {
       try {
          // Passes latency in three time positions and the periodic value in two, with one thread
          // and the OPERATION info type.
          rtScheduler.set(rt_info,Criticality_t.from_int(getUrgency()),getLatency(),getLatency(),getLatency(),getPeriodic(),Importance_t.from_int(getImportance()),getPeriodic(),1,Info_Type_t.OPERATION);
      }catch(Exception e){
          AppLog.debugLow("Failure with set() on scheduler");
      }
      try {
        // get returns a CORBA struct by value, so these assignments change only the local copy,
        // not the scheduler. If get fails, info stays null and getPriority and
        // getPreemptionPriority give the importance, as they would after these assignments.
        info = rtScheduler.get(rt_info);
        info.preemption_priority = getImportance();
       info.preemption_subpriority = getUrgency();
        info.priority = getImportance();
       info.worst_case_execution_time = getLatency();
       info.typical_execution_time = 0;
      }catch(Exception e) {
        AppLog.debugLow("exception setting preemption priority");
        AppLog.debugLow(e.getMessage());
      }
    }

    public int getPriority()
    {
       return info == null ? getImportance() : info.priority;
    }

    public int getPreemptionPriority()
    {
       return info == null ? getImportance() : info.preemption_priority;
    }
    public int getModeNum()
    {
       return modeNum;
    }
    public int getUrgency()
    {
       return urgency;
    }

    public int getImportance()
    {
       return importance;
    }

    public long getLatency()
    {
       return latency;
    }

    public int getPeriodic()
    {
       return periodic;
    }
    public double getFrequency()
    {
       // For example, a periodic of 5000000 gives 2; a periodic of 0 (no period) gives 0.
       return getPeriodic() == 0 ? 0. : (double)10000000/getPeriodic();
    }

    public int getRT_Info()
    {
       return rt_info;
    }

}
