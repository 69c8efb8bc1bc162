/*
 * Stand-in for the QoS system's configuration server (QualCon::configuration, bound as
 * "Configuration") and QoS manager (QualCon::qosmgr, bound as "QoSManager"), which can't be had
 * here. It also creates the naming contexts SAP, SAP/Publishers and SAP/Subscribers that FTRTEC_SAP
 * binds itself into. Every proposal is granted medium criticality and importance (2), period 0 and
 * latency 0: the SAP bound as SAP/Subscribers/<id> (type 1) or SAP/Publishers/<id> (type 2) is
 * called back on setQoS from another thread, so propose returns without waiting for it. The naming
 * service is found at the host and port of ./lm-bootstrap.properties, as FTRTEC_SAP finds it.
 *
 *   java standin.QoSSystem
 */
package standin;

import QualCon.SAPHelper;
import QualCon.configurationPOA;
import QualCon.qosmgrPOA;

import com.sellabex.eagan.pces_demo.utility.AppConfig;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class QoSSystem
{
    static final int GRANTED_LEVEL = 2;

    private static NamingContextExt naming;

    public static void main(String[] args) throws Exception
    {
        ORB orb = ORB.init(new String[] {"-ORBInitRef", "NameService=corbaloc::"
            + AppConfig.getProperty("name.service.host") + ":"
            + AppConfig.getProperty("name.service.port") + "/NameService"}, null);
        POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        naming = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
        String[] contexts = {"SAP", "SAP/Publishers", "SAP/Subscribers"};
        for (int i = 0; i < contexts.length; i++)
        {
            try
            {
                naming.bind_new_context(naming.to_name(contexts[i]));
            }
            catch (AlreadyBound e) { }
        }
        naming.rebind(naming.to_name("Configuration"), new Configuration()._this(orb));
        naming.rebind(naming.to_name("QoSManager"), new QoSManager()._this(orb));
        System.out.println("Configuration and QoSManager bound; ready");
        orb.run();
    }

    /** Numbers workstations by host name and resources by registration. */
    static class Configuration extends configurationPOA
    {
        private final HashMap workstations = new HashMap();
        private int resources = 0;

        public synchronized int getWorkstationID(String hostname)
        {
            Integer id = (Integer) workstations.get(hostname);
            if (id == null)
            {
                id = Integer.valueOf(workstations.size() + 1);
                workstations.put(hostname, id);
            }
            return id.intValue();
        }

        public synchronized int register(String hostname, String service_name, String role)
        {
            resources++;
            System.out.println("resource " + resources + ": " + role + " of " + service_name
                + " on workstation " + getWorkstationID(hostname));
            return resources;
        }
    }

    /** Grants each proposal; its SAP is called back on setQoS, one proposal at a time. */
    static class QoSManager extends qosmgrPOA
    {
        private final ExecutorService callbacks = Executors.newSingleThreadExecutor();

        public void propose(String xml, final String service_name, int resource_id,
            final int client_type, final int sap_id)
        {
            callbacks.execute(() -> {
                String path = (client_type == 1 ? "SAP/Subscribers/" : "SAP/Publishers/") + sap_id;
                try
                {
                    SAPHelper.narrow(naming.resolve_str(path))
                        .setQoS(GRANTED_LEVEL, GRANTED_LEVEL, 0f, GRANTED_LEVEL, 0f);
                    System.out.println("QoS set on " + path + " for " + service_name);
                }
                catch (Exception e)
                {
                    System.out.println("QoS not set on " + path + ": " + e);
                }
            });
        }
    }
}
