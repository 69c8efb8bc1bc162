/*
 * Connects one service name to a CORBA real-time event channel, acting as a publisher, a
 * subscriber or both, and switches the real-time QoS it runs with by mode number. The constructor
 * finds the channel, the scheduler and the root POA through the naming service, builds modes 0, 1
 * and 2, and selects mode 0. A register call must come before publish: it obtains a proxy from the
 * channel, makes this object the servant, and connects with QoS taken from the current mode's
 * RT_Info. setMode disconnects and reconnects every registered role on fresh proxies, and push
 * hands each payload that arrives to the SubscriptionHandler.
 */
package com.sellabex.eagan.pces_demo.messaging.sap;

import RtecBase.Dependency_Info;
import RtecBase.Dependency_Type_t;

import RtecDefaultEventData.RtecEventData;

import RtecEventChannelAdmin.AlreadyConnected;
import RtecEventChannelAdmin.ConsumerQOS;
import RtecEventChannelAdmin.Dependency;
import RtecEventChannelAdmin.EventChannel;
import RtecEventChannelAdmin.EventChannelHelper;
import RtecEventChannelAdmin.ProxyPushConsumer;
import RtecEventChannelAdmin.ProxyPushSupplier;
import RtecEventChannelAdmin.Publication;
import RtecEventChannelAdmin.SupplierQOS;
import RtecEventChannelAdmin.TypeError;

import RtecEventComm.Event;
import RtecEventComm.EventHeader;
import RtecEventComm.PushConsumer;
import RtecEventComm.PushConsumerOperations;
import RtecEventComm.PushConsumerPOATie;
import RtecEventComm.PushSupplier;
import RtecEventComm.PushSupplierOperations;
import RtecEventComm.PushSupplierPOATie;

import RtecScheduler.Scheduler;
import RtecScheduler.SchedulerHelper;

import com.sellabex.eagan.pces_demo.utility.AppConfig;
import com.sellabex.eagan.pces_demo.utility.AppLog;

import java.util.HashMap;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Acts as its own push supplier and push consumer servant; the channel calls
 * disconnect_push_supplier, disconnect_push_consumer and push on it.
 */
public class ES_SAP extends SAPBase
	implements PushSupplierOperations, PushConsumerOperations
{

	/**
	 * Event source and type codes for the channel; source 0 and type 0 both mean "any".
	 */
	public static final int ACE_ES_EVENT_SOURCE_ANY = 0x0000;//channel dependent

	public static final int ACE_ES_EVENT_ANY = 0x0000;//subscription to all events
	public static final int ACE_ES_EVENT_SHUTDOWN = 0x0001;
	public static final int ACE_ES_EVENT_ACT = 0x0002;
	public static final int ACE_ES_EVENT_NOTIFICATION = 0x0003;//timer, or alarm
	public static final int ACE_ES_EVENT_TIMEOUT = 0x0004;
	public static final int ACE_ES_EVENT_INTERVAL_TIMEOUT = 0x0005;
	public static final int ACE_ES_EVENT_DEADLINE_TIMEOUT = 0x0006;

	public static final int ACE_ES_GLOBAL_DESIGNATOR = 0x0007;
	public static final int ACE_ES_CONJUNCTION_DESIGNATOR = 0x0008;
	public static final int ACE_ES_DISJUNCTION_DESIGNATOR = 0x0009;
	public static final int ACE_ES_NEGATION_DESIGNATOR = 0x000a;
	public static final int ACE_ES_LOGICAL_AND_DESIGNATOR = 0x000b;
	public static final int ACE_ES_BITMASK_DESIGNATOR = 0x000c;
	public static final int ACE_ES_MASKED_TYPE_DESIGNATOR = 0x000d;
	public static final int ACE_ES_NULL_DESIGNATOR = 0x000e;

	public static final int ACE_ES_EVENT_UNDEFINED = 0x0010;

	/**
	 * Both stay 0 (the "any" codes) until a register call sets the source; the event type is never
	 * changed here.
	 */
	private int MY_SOURCE_ID = 0;
	private int MY_EVENT_TYPE = 0;
	
	/**
	 * These flags are not exclusive, so one instance can publish and subscribe; setMode and
	 * unsubscribe act on each role that is set.
	 */
	private boolean iAmPublisher = false;
	private boolean iAmSubscriber = false;
		
    private ORB my_orb;
    private POA my_poa;
    
	private SubscriptionHandler myServiceHandler = null;
	
	private EventChannel myEC = null;
	private ProxyPushConsumer consumerProxy = null;	
	private ProxyPushSupplier supplierProxy = null;
	private Scheduler rtScheduler = null;
	
	private int my_rt_info = 0;
	private PushConsumer pushConsumer = null;
	private PushSupplier pushSupplier = null;
	
	private  SapMode initMode = null;
	/**
	 * Starts as null; the constructor's setMode(0) fills it, and createEvent and registerPublisher
	 * read it.
	 */
	private  SapMode myCurrentMode = initMode;
	
	/**
	 * Keyed by Integer mode number.
	 */
	private HashMap modes = new HashMap();

public ES_SAP(String serviceName) {
	super();
	this.serviceName = serviceName;
	
	// Any lookup failure is wrapped in a RuntimeException, so the object is never constructed
	// half-connected.
	try{
		// Get the host and port of the nameserver
		String host = AppConfig.getProperty("name.service.host");
		String port = AppConfig.getProperty("name.service.port");

		// Initialize the ORB.
		this.my_orb = ORB.init(new String[] {"-ORBInitRef","NameService=corbaloc::" + host + ":" + port + "/NameService"}, null);

		// Get the root naming context		
		org.omg.CORBA.Object objRef;
		objRef = my_orb.resolve_initial_references("NameService");
		NamingContextExt ncRef = NamingContextExtHelper.narrow(objRef);
		if (ncRef != null)
			AppLog.debugLow("Naming Service Found");


		// Resolve the object reference in naming
		NameComponent nc[] = new NameComponent[1];
		// The channel is bound in naming under the service name itself.
		nc[0] = new NameComponent(serviceName, "");
		// If the naming context is null, resolve throws. The catch below passes it on, so no
		// ES_SAP is left with a null channel, scheduler or POA.
		this.myEC = EventChannelHelper.narrow(ncRef.resolve(nc));
		if (this.myEC != null)
			AppLog.debugLow("EventChannel for " + serviceName + " found");

		NameComponent[] nc1 = new NameComponent[1];
		nc1[0] = new NameComponent("ScheduleService","");
		AppLog.debugLow(nc1[0].id);
		org.omg.CORBA.Object obj = ncRef.resolve(nc1);
		if (obj != null)
			AppLog.debugLow("Scheduler found");
		this.rtScheduler = SchedulerHelper.narrow(obj);
		
		
		// The POA manager must be active before the servant ties made in the register methods can
		// take calls.
		obj = my_orb.resolve_initial_references("RootPOA");
		this.my_poa = POAHelper.narrow(obj);
		my_poa.the_POAManager().activate();


			
		} catch (Exception e) {
				throw new RuntimeException(e);
				
		}
	// Each mode is built in its own try, so one failing mode is only logged and the others are
	// still added.
	try{
		SapMode aMode = new SapMode(0, rtScheduler);
		this.addMode(aMode);
		} catch (Exception e) {AppLog.debugLow(e.getMessage());}

	try{
		SapMode aMode = new SapMode(1, serviceName, rtScheduler, SapMode.VERY_HIGH_URGENCY, SapMode.VERY_HIGH_IMPORTANCE, 0, 0L);
		this.addMode(aMode);
		} catch (Exception e) {AppLog.debugLow(e.getMessage());}

	try{
		SapMode aMode = new SapMode(2, serviceName, rtScheduler, SapMode.MEDIUM_URGENCY, SapMode.MEDIUM_IMPORTANCE, 0, 0L);
		this.addMode(aMode);
		} catch (Exception e) {AppLog.debugLow(e.getMessage());}

	// With no role registered yet, this only sets myCurrentMode; if mode 0 was not added, the
	// error is dropped and the mode stays null.
	try {
		this.setMode(0);
		} catch (Exception e) {}


}
/**
 * The Any carries a text note of the sender's mode, which push logs on the receiving side; the
 * header's creation time is what push uses to work out latency.
 */
public Event createEvent(int eventtype, int sourceID , byte[] payload){

    Any information = my_orb.create_any();
    information.insert_string("Sent using "
    + "I:" + myCurrentMode.getImportance()
    + " U:" + myCurrentMode.getUrgency()
    + " freq:" + myCurrentMode.getFrequency());
    
    long now = System.currentTimeMillis();
    
    EventHeader ev_header = new EventHeader(eventtype, sourceID, 1, now, 0L, 0L);
    RtecEventData ev_data = new RtecEventData(0, payload, information);
    Event aEvent = new Event(ev_header, ev_data);

	return aEvent;
}
public synchronized void setMode(int modeNum) throws Exception{
	AppLog.debugLow("setting mode to mode: " + modeNum);

	// An unknown number throws and leaves myCurrentMode as it was.
	SapMode aMode = (SapMode) this.modes.get(new Integer(modeNum));
	if (aMode == null) throw new Exception("Unrecognized mode number");
	this.myCurrentMode = aMode;
	// Reconnects the registered roles using the new mode's RT_Info, on fresh proxies, since a
	// connected proxy refuses a second connect.
	this.unsubscribe();
	// A setMode call made before any registration skips both lines, since neither flag is set.
	if (this.iAmPublisher) this.consumerProxy = this.myEC.for_suppliers().obtain_push_consumer();
	if (this.iAmSubscriber) this.supplierProxy = this.myEC.for_consumers().obtain_push_supplier();
	setQos();

}
/**
 * Selects mode 1 (high priority) or 0 (best effort) for the sender sourceID; an unknown mode is
 * only logged.
 */
public void setMode(int sourceID, long mode) {
	try {
		this.setMode((int) mode);
	} catch (Exception e) {
		AppLog.debugLow("sender " + sourceID + ": " + e.getMessage());
	}
}
protected void connectEC() {
	this.setQos();


}
/**
 * Builds a sample event with this SAP's type and source and the current mode's RT_Info; the
 * channel uses it to route and schedule. A failed supplier connect throws, but consumer connect
 * errors are only logged.
 */
protected void setQos()
{
    byte[] payload = "hello".getBytes();
    Event anEvent = this.createEvent(this.MY_EVENT_TYPE, this.MY_SOURCE_ID, payload);
    if(iAmPublisher)
    {
    	AppLog.debugLow("setting QoS on Publisher:" + this.MY_SOURCE_ID + " with RT_INFO "
    	+ this.myCurrentMode.getRT_Info());
    	// dependencies
    	Dependency_Type_t dependencyType = Dependency_Type_t.ONE_WAY_CALL;
    	Dependency_Info info = new Dependency_Info(dependencyType, 1, myCurrentMode.getRT_Info());
    	Publication[] pubs = {
    			new Publication(anEvent,info)
    	};
    	SupplierQOS pubQOS = new SupplierQOS(pubs, false);
    	try {
    		this.consumerProxy.connect_push_supplier(this.pushSupplier, pubQOS); 
    	}
    	catch(Exception e)
    	{
    		AppLog.debugLow("caught Exception connecting_push_supplier");
    		throw new RuntimeException(e);
    	}
    }
    if(iAmSubscriber)
    {
    	AppLog.debugLow("setting QoS on Subscriber RT_INFO " + this.myCurrentMode.getRT_Info());
    	Dependency[] deps = {
    		new Dependency(anEvent, this.myCurrentMode.getRT_Info())
    	};
    	ConsumerQOS subQOS = new ConsumerQOS(deps, false);
    	try {
	    	this.supplierProxy.connect_push_consumer( this.pushConsumer, subQOS );
    	}
    	catch (AlreadyConnected e) {
    		AppLog.debugLow("AlreadyConnected");
    	}
    	catch (TypeError e) {
    		AppLog.debugLow("Type Error in connect_push_consumer");
    	}
    }
} //end set qos

/**
 * Replaces any mode with the same number; it takes effect only on the next setMode.
 */
public void addMode(SapMode aMode)
{
	this.modes.remove(new Integer(aMode.getModeNum()));
	this.modes.put(new Integer(aMode.getModeNum()), aMode);


}
/**
 * Order matters: the proxy and servant must exist before connectEC, because setQos connects them.
 */
public boolean registerSubscriber(SubscriptionHandler aHandler, int sourceID)
{
	this.MY_SOURCE_ID = sourceID;
	this.myServiceHandler = aHandler;
	this.supplierProxy =
		this.myEC.for_consumers().obtain_push_supplier();
	this.pushConsumer = new PushConsumerPOATie(this, my_poa)._this(my_orb);
	this.iAmSubscriber = true;
	this.connectEC();
	return true;
	
}
public boolean registerPublisher(int sourceID)
{
	this.MY_SOURCE_ID = sourceID;
	this.consumerProxy =
		this.myEC.for_suppliers().obtain_push_consumer();
	this.pushSupplier = new PushSupplierPOATie(this, my_poa)._this(my_orb);
	// Reads myCurrentMode, so the constructor must have set a mode.
	AppLog.debugLow("myCurrentMode= "+this.myCurrentMode.getModeNum());
	this.iAmPublisher = true;
	this.connectEC();
	return true;
	
}
/**
 * Tells the channel to drop each role that is registered; the role flags stay set, which lets
 * setMode reconnect.
 */
public void unsubscribe()
{
	if (this.iAmPublisher) this.disconnect_push_supplier();
	if (this.iAmSubscriber) this.disconnect_push_consumer();
}
public void disconnect()
{
	this.unsubscribe();
}
/**
 * Needs registerPublisher first, since consumerProxy is set only there or in setMode; it shares
 * the lock with push and setMode.
 */
public synchronized void publish(byte[] payload){

	Event ev = this.createEvent(this.MY_EVENT_TYPE, this.MY_SOURCE_ID, payload);
	Event[] data = {ev};
	this.consumerProxy.push(data);
}
public synchronized void disconnect_push_supplier() {
		this.consumerProxy.disconnect_push_consumer();
	
}
/**
 * Called by the channel for each batch; every event's payload goes to the handler before latency
 * is logged.
 */
public synchronized void push(Event [] data){
	for(int i = 0; i < data.length; i++)
	{

		this.myServiceHandler.handleRecv(data[i].data.payload);
		long then = data[i].header.creation_time;
		long importance = this.myCurrentMode.getImportance();
		long urgency = this.myCurrentMode.getUrgency();
		long now = System.currentTimeMillis();
		// Sender and receiver clocks are compared, e.g. created at 1000 and received at 1025 gives
		// 25 ms, so clock skew between hosts shows up as latency.
		long latency = now - then;
		AppLog.debugLow("Latency: " + latency + " ms " + data[i].data.any_value.extract_string());
	}
}
/**
 * Called by unsubscribe and also by the channel; it releases the supplier proxy that feeds this
 * consumer.
 */
public void disconnect_push_consumer() {
		this.supplierProxy.disconnect_push_supplier();

}
}
