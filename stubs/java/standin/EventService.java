/*
 * Stand-in for the real-time event service and its scheduling service, which can't be had here.
 * It creates one event channel for each name on its command line, binds each in the naming service
 * under that name, and binds a scheduler as "ScheduleService". The naming service is found at the
 * host and port of ./lm-bootstrap.properties, as ES_SAP finds it.
 *
 *   java standin.EventService NotificationService topic1 ...
 */
package standin;

import RtecEventChannelAdmin.*;
import RtecEventComm.Event;
import RtecEventComm.EventHeader;
import RtecEventComm.PushConsumer;
import RtecEventComm.PushSupplier;
import RtecScheduler.*;

import com.sellabex.eagan.pces_demo.utility.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

public class EventService
{
    private static ORB orb;
    private static POA poa;

    public static void main(String[] args) throws Exception
    {
        orb = ORB.init(new String[] {"-ORBInitRef", "NameService=corbaloc::"
            + AppConfig.getProperty("name.service.host") + ":"
            + AppConfig.getProperty("name.service.port") + "/NameService"}, null);
        poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        NamingContextExt naming =
            NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
        naming.rebind(naming.to_name("ScheduleService"), new SchedulerImpl()._this(orb));
        for (int i = 0; i < args.length; i++)
        {
            naming.rebind(naming.to_name(args[i]), new Channel()._this(orb));
            System.out.println("event channel " + args[i] + " bound");
        }
        System.out.println("ScheduleService bound; ready");
        orb.run();
    }

    private static void deactivate(Servant servant)
    {
        try
        {
            poa.deactivate_object(poa.servant_to_id(servant));
        }
        catch (Exception e) { }
    }

    /** true when the consumer's dependencies ask for this event: type and source equal or 0 */
    static boolean matches(ConsumerQOS qos, EventHeader header)
    {
        for (int i = 0; i < qos.dependencies.length; i++)
        {
            EventHeader wanted = qos.dependencies[i].event.header;
            if ((wanted.type == 0 || wanted.type == header.type)
                && (wanted.source == 0 || wanted.source == header.source))
                return true;
        }
        return false;
    }

    static class Channel extends EventChannelPOA
    {
        final List consumers = new CopyOnWriteArrayList();

        public ConsumerAdmin for_consumers()
        {
            final Channel channel = this;
            return new ConsumerAdminPOA() {
                public ProxyPushSupplier obtain_push_supplier()
                {
                    return new SupplierProxy(channel)._this(orb);
                }
            }._this(orb);
        }

        public SupplierAdmin for_suppliers()
        {
            final Channel channel = this;
            return new SupplierAdminPOA() {
                public ProxyPushConsumer obtain_push_consumer()
                {
                    return new ConsumerProxy(channel)._this(orb);
                }
            }._this(orb);
        }
    }

    /** The channel's side facing one consumer: it delivers from its own thread, in order. */
    static class SupplierProxy extends ProxyPushSupplierPOA
    {
        private final Channel channel;
        private final ExecutorService delivery = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "delivery");
            t.setDaemon(true);
            return t;
        });
        private PushConsumer consumer;
        private ConsumerQOS qos;

        SupplierProxy(Channel channel)
        {
            this.channel = channel;
        }

        public synchronized void connect_push_consumer(PushConsumer pushConsumer, ConsumerQOS qos)
            throws AlreadyConnected, TypeError
        {
            if (consumer != null) throw new AlreadyConnected();
            consumer = pushConsumer;
            this.qos = qos;
            channel.consumers.add(this);
        }

        void deliver(Event event)
        {
            if (consumer == null || !matches(qos, event.header)) return;
            final PushConsumer target = consumer;
            delivery.execute(() -> {
                try
                {
                    target.push(new Event[] {event});
                }
                catch (SystemException gone)
                {
                    disconnect_push_supplier();
                }
            });
        }

        public synchronized void disconnect_push_supplier()
        {
            channel.consumers.remove(this);
            consumer = null;
            delivery.shutdown();
            deactivate(this);
        }
    }

    /** The channel's side facing one supplier. */
    static class ConsumerProxy extends ProxyPushConsumerPOA
    {
        private final Channel channel;
        private PushSupplier supplier;

        ConsumerProxy(Channel channel)
        {
            this.channel = channel;
        }

        public synchronized void connect_push_supplier(PushSupplier pushSupplier, SupplierQOS qos)
            throws AlreadyConnected
        {
            if (supplier != null) throw new AlreadyConnected();
            supplier = pushSupplier;
        }

        public void push(Event[] data)
        {
            long now = System.currentTimeMillis();
            for (int i = 0; i < data.length; i++)
            {
                data[i].header.ec_recv_time = now;
                for (Object proxy : channel.consumers)
                    ((SupplierProxy) proxy).deliver(data[i]);
            }
        }

        public void disconnect_push_consumer()
        {
            supplier = null;
            deactivate(this);
        }
    }

    /** Keeps one RT_Info for each entry point. */
    static class SchedulerImpl extends SchedulerPOA
    {
        private final List infos = new ArrayList();
        private final HashMap handles = new HashMap();

        public synchronized int create(String entry_point)
        {
            Integer handle = (Integer) handles.get(entry_point);
            if (handle == null)
            {
                handle = Integer.valueOf(infos.size() + 1);
                handles.put(entry_point, handle);
                infos.add(new RT_Info(entry_point, handle.intValue(), 0, 0, 0, 0,
                    Criticality_t.VERY_LOW_CRITICALITY, Importance_t.VERY_LOW_IMPORTANCE, 0, 0,
                    Info_Type_t.OPERATION, 0, 0, 0));
            }
            return handle.intValue();
        }

        public synchronized void set(int handle, Criticality_t criticality, long worst, long typical,
            long cached, int period, Importance_t importance, int quantum, int threads,
            Info_Type_t info_type) throws UNKNOWN_TASK
        {
            RT_Info info = get(handle);
            info.criticality = criticality;
            info.worst_case_execution_time = worst;
            info.typical_execution_time = typical;
            info.cached_execution_time = cached;
            info.period = period;
            info.importance = importance;
            info.quantum = quantum;
            info.threads = threads;
            info.info_type = info_type;
            // Priorities are copied straight from the importance and criticality values given to
            // set, so tasks with equal values get equal priorities; the real scheduling service
            // assigns priorities only through its analysis across all tasks.
            info.priority = importance.value();
            info.preemption_priority = criticality.value();
        }

        public synchronized RT_Info get(int handle) throws UNKNOWN_TASK
        {
            if (handle < 1 || handle > infos.size()) throw new UNKNOWN_TASK();
            return (RT_Info) infos.get(handle - 1);
        }

        public synchronized void compute_scheduling(int minimum_priority, int maximum_priority,
            RT_Info_SetHolder infoSet, Config_Info_SetHolder configs,
            Scheduling_Anomaly_SetHolder anomalies)
        {
            // No schedulability analysis runs in this stub, unlike the real scheduling service:
            // the RT_Infos come back exactly as set, each priority from minimum to maximum maps to
            // itself (for example 1..3 gives three Config_Infos), and no anomaly is ever reported,
            // even for an overloaded task set.
            infoSet.value = (RT_Info[]) infos.toArray(new RT_Info[0]);
            List levels = new ArrayList();
            for (int p = minimum_priority; p <= maximum_priority; p++)
                levels.add(new Config_Info(p, p));
            configs.value = (Config_Info[]) levels.toArray(new Config_Info[0]);
            anomalies.value = new Scheduling_Anomaly[0];
        }
    }
}
