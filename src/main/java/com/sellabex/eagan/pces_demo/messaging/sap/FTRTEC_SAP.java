/*
 * Sends and receives byte messages for one named service through a gateway producer and consumer,
 * and, when the use.quality.connector property is true, ties that traffic into a CORBA
 * quality-of-service setup. With the connector on, the constructor finds the naming service,
 * scheduler, configuration server and QoS manager and exports this object as a SAP servant. A
 * register method builds the gateway and, with the connector on, registers with the configuration
 * server, binds the servant by name and proposes to the QoS manager. setQoS or setMode then builds
 * a SapMode for the existing gateways, and publish needs setQoS first when the connector is on.
 */
package com.sellabex.eagan.pces_demo.messaging.sap;

import QualCon.SAP;
import QualCon.SAPOperations;
import QualCon.SAPPOATie;
import QualCon.configuration;
import QualCon.configurationHelper;
import QualCon.qosmgr;
import QualCon.qosmgrHelper;

import RtecScheduler.Scheduler;
import RtecScheduler.SchedulerHelper;

import com.sellabex.eagan.pces_demo.messaging.gateway.FTRTEC_GatewayConsumer;
import com.sellabex.eagan.pces_demo.messaging.gateway.FTRTEC_GatewayProducer;
import com.sellabex.eagan.pces_demo.utility.AppConfig;
import com.sellabex.eagan.pces_demo.utility.AppLog;

import java.net.InetAddress;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class FTRTEC_SAP extends SAPBase
implements SAPOperations
{
    /**
     * Read once in the constructor. When false, every CORBA field below stays null and the QoS
     * branches of the register, publish and setQoS methods are skipped.
     */
    private boolean _useQC = false;
    /**
     * Set by the register methods. disconnect, setQoS and setMode check these so they touch only
     * gateways that were created.
     */
    private boolean iAmSubscriber = false;
    private boolean iAmPublisher = false;
    private String _serviceName; //e.g. FTRTEC_ASAW
    private FTRTEC_GatewayProducer gatewayProducer = null;
    private FTRTEC_GatewayConsumer gatewayConsumer = null;
    private NamingContextExt namingContext = null;



    //QoS stuff
    private qosmgr myQoSMan=null;
    private configuration myConfig = null;
    private int myResID;
    private int myworkstation_id;
    private SAP myQC_SAP = null;
    /**
     * Set by either register method. It is volatile so the polling loop in setQoS, which may run
     * on another thread, sees the change.
     */
    private volatile boolean readyforQos=false;
    private String myWSName = null;

    // ESF/CORBA related stuff
    private ORB my_orb = null;
    private POA my_poa = null;
    private Scheduler rtScheduler = null;
    /**
     * Turned on only by setQoS, and only for a publisher. publish checks it only when the
     * connector is on.
     */
    private boolean readytosend=false;
    /**
     * Holds the last mode built by setQoS or setMode.
     */
    private SapMode myCurrentMode = null;

    public FTRTEC_SAP(String serviceName)
    {
       _serviceName = serviceName;
       // Boolean.valueOf gives false for a missing property or any value other than "true", so the
       // connector is off unless it is configured.
       _useQC = Boolean.valueOf(AppConfig.getProperty("use.quality.connector")).booleanValue();

       if (_useQC) {
          try {

             String host = AppConfig.getProperty("name.service.host");
             String port = AppConfig.getProperty("name.service.port");

             //set up ORB
             String argv[] = new String[2];
             argv[0] = "-ORBInitRef";
             // Builds an initial reference of the form corbaloc::host:port/NameService, so that
             // resolve_initial_references("NameService") below reaches the configured naming
             // service.
             argv[1] = "NameService=corbaloc::"+host+":"+port+"/NameService";
             my_orb = ORB.init(argv, null);

             //Naming Service
             namingContext =
             NamingContextExtHelper.narrow(my_orb.resolve_initial_references("NameService"));

             if (namingContext != null)
             {
                AppLog.debugLow("Naming Service Found");
             }
             //RootPOA
             my_poa = POAHelper.narrow(my_orb.resolve_initial_references("RootPOA"));
             // The POA manager must be active before the SAP servant created below can serve
             // incoming calls.
             my_poa.the_POAManager().activate();
            
            //RT Scheduler (used to get RTInfo for QoS)
             NameComponent name[] = new NameComponent[1];
             name[0] = new NameComponent("ScheduleService","");
             AppLog.debugLow(	name[0].id);
             // resolve throws if the name is not bound. Any exception in this block goes to the
             // catch below, which passes it on, so no FTRTEC_SAP is left half set up.
             org.omg.CORBA.Object rtInfoObj = namingContext.resolve(name);
             if (rtInfoObj != null)
             {
                AppLog.debugLow("Scheduler found");
             }
             // This scheduler reference is passed to every SapMode this object builds.
             rtScheduler = SchedulerHelper.narrow(rtInfoObj);


             //Connect to Quality Connector
             SAPPOATie servant = new SAPPOATie(this, my_poa);
             // Activates the tie servant, which delegates incoming SAPOperations calls to this
             // object. Its reference is kept for the naming-service bindings made at registration.
             myQC_SAP = servant._this(my_orb);

            

             // Get Configuration Server
             name = new NameComponent[1];
             name[0] = new NameComponent("Configuration","");
             AppLog.debugLow(	name[0].id);
             org.omg.CORBA.Object configObj = namingContext.resolve(name);
             if (configObj != null)
             {
                AppLog.debugLow("Configuration found");
             }
             myConfig = configurationHelper.narrow(configObj);
             myWSName = InetAddress.getLocalHost().getHostName();


             // The workstation id is looked up by this host's name.
             myworkstation_id = myConfig.getWorkstationID(myWSName);


             //Get QoS Manager
             name = new NameComponent[1];
             name[0] = new NameComponent("QoSManager","");
             AppLog.debugLow( name[0].id);
             org.omg.CORBA.Object qomgrobj = namingContext.resolve(name);
             if (qomgrobj != null)
             {
                AppLog.debugLow("QoS Manager found");
             }
             myQoSMan = qosmgrHelper.narrow(qomgrobj);
          }
          catch (Exception e) {
             // Wraps checked CORBA and lookup failures, so a failed setup reaches the caller as an
             // unchecked exception.
             throw new RuntimeException(e);
          }
       }
    }

    /**
     * Creates and starts the consumer gateway for this service with the given handler. With the
     * connector on, it also registers as a consumer. It returns true in every case, because naming
     * failures are only printed.
     */
    public boolean registerSubscriber(SubscriptionHandler auditor,
                                      int sourceID)
    {
       // Create the gateway consumer
       gatewayConsumer = new FTRTEC_GatewayConsumer(auditor, _serviceName);
       gatewayConsumer.start();

       //QoS stuff
       if (_useQC) {
          readyforQos=true;
          // The configuration server assigns the resource id. That id is used both as the
          // name-service leaf and in the proposal.
          myResID=myConfig.register(myWSName, _serviceName, "CONSUMER");
          try{
             String path = "SAP/Subscribers/" + myResID ;
             // to_name splits the path on slashes, so id 7 gives the components SAP, Subscribers
             // and 7. rebind replaces any earlier binding under that name.
             NameComponent[] nc = namingContext.to_name(path);
             namingContext.rebind(nc, myQC_SAP);
          }
          catch (Exception e ){
             // A failed binding is printed, and registration still goes on to the proposal.
             e.printStackTrace();
          }
          // The consumer proposal passes 1 where the publisher's proposal passes 2.
          myQoSMan.propose("a fake xml string", _serviceName, myResID, 1, myResID);
       }

       iAmSubscriber = true;

       return true;
    }

    /**
     * Mirrors registerSubscriber for a producer gateway, binding under SAP/Publishers/<id>. It
     * returns true in every case.
     */
    public boolean registerPublisher(int sourceID)
    {
       iAmPublisher = true;
       
       gatewayProducer = new FTRTEC_GatewayProducer();
       gatewayProducer.registerProducer(_serviceName); //SERVICE Name

       //QoS stuff
       if (_useQC) {
          readyforQos=true;

          myResID = myConfig.register(myWSName, _serviceName, "PRODUCER");

          //Register with Name service
          try{
             String path = "SAP/Publishers/" + myResID ;
             NameComponent[] nc = namingContext.to_name(path);
             namingContext.rebind(nc, myQC_SAP);
          }
          catch (Exception e ){
             e.printStackTrace();
          }
          //propose to the QoS manager with a placeholder XML string


          myQoSMan.propose("a fake xml string", _serviceName, myResID, 2, myResID);
       }

       return true;
    }

    /**
     * Disconnects only the gateways whose register method has run. If neither has run, nothing
     * happens.
     */
    public void disconnect() {
          if (iAmPublisher) {
            gatewayProducer.disconnectProducer();
         }

         if (iAmSubscriber) {
            gatewayConsumer.disconnectConsumer();
         }

    }

    /**
     * Requires registerPublisher first, because gatewayProducer is null until then. With the
     * connector on, a message sent before setQoS has enabled sending is dropped after a console
     * note. With the connector off, every message is pushed at once.
     */
    public void publish(byte[] msg)
    {
       if (_useQC) {
          if (readytosend) {
             gatewayProducer.push(msg);
          }
          else {
             System.out.println("SAP trying to send when QoS has not been set OR on a SAP that has not been registered as a Publisher");
          }
       }
       else {
          gatewayProducer.push(msg);
       }
    }

    /**
     * With the quality connector on, this polls once a second until a register call has run.
     * Frequency and latency are truncated to whole numbers. If SapMode throws, the gateways keep
     * their mode and sending is not enabled.
     */
    public void setQoS(int criticality, // high number is higher criticality
                       int mil_importance,
                       float frequency,
                       float importance,
                       float latency)
    {


       // With the connector off, this call does nothing.
       if (_useQC) {
          try {
             // Blocks the caller, waking each second, until a register method sets readyforQos. An
             // interrupt ends the wait through the catch, which prints a trace and returns.
             while(!readyforQos){
                Thread.sleep(1000);
             }
             // The mode number is fixed at 1, so the scheduler entry is named after the service
             // plus "event1". The cast truncates, so a frequency of 9.7 is passed as a periodic
             // value of 9.
             myCurrentMode = new SapMode(1,_serviceName,rtScheduler,criticality,mil_importance,(int)frequency,(long)latency);
          } catch (Exception e) {
             e.printStackTrace();
             return;
          }

          if (iAmPublisher)
             gatewayProducer.changeMode(myCurrentMode);

          if(iAmSubscriber)
             gatewayConsumer.changeMode(myCurrentMode);

          if(iAmPublisher) {
             readytosend=true;
          }
       }
    }


    /**
     * Remote calls on the SAP servant land here and have no effect.
     */
    public void response(boolean accept, int resolution_id)
    {
        // Not used in this implementation
    }

    /**
     * The modes ES_SAP builds: 0 best effort, 1 urgency and importance 4, 2 both 2; another number
     * is only logged.
     */
    public void setMode(int mode)
    {
       try {
          // Throwing here sends out-of-range numbers down the same log-and-return path as SapMode
          // failures, which leaves the gateways on their previous mode.
          if (mode < 0 || mode > 2) throw new Exception("Unrecognized mode number");
          // Modes 1 and 2 get periodic 0 and latency 0. Without the connector, rtScheduler is
          // null; SapMode catches the failures this causes, so a mode is still built.
          myCurrentMode = mode == 0 ? new SapMode(0, rtScheduler)
             : new SapMode(mode, _serviceName, rtScheduler,
                mode == 1 ? SapMode.VERY_HIGH_URGENCY : SapMode.MEDIUM_URGENCY,
                mode == 1 ? SapMode.VERY_HIGH_IMPORTANCE : SapMode.MEDIUM_IMPORTANCE, 0, 0L);
       } catch (Exception e) {
          AppLog.debugLow(e.getMessage());
          return;
       }

       // Unlike setQoS, this method does not change readytosend.
       if (iAmPublisher)
          gatewayProducer.changeMode(myCurrentMode);

       if(iAmSubscriber)
          gatewayConsumer.changeMode(myCurrentMode);
    }
}
