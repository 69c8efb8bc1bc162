package com.sellabex.eagan.qualityConnector;

import static com.sellabex.eagan.qualityConnector.Fixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import Config.Update;
import Config.UpdateHelper;
import Config.WorkstationIF;

import QualityConnector.ObjectType;
import QualityConnector.ReplicaLocator;
import QualityConnector.ReplicaLocatorHelper;
import QualityConnector.ReplicationStrategy;

import com.sellabex.eagan.Services;
import com.sellabex.eagan.qualityConnector.UI.EventServiceDriver;
import com.sellabex.eagan.qualityConnector.UI.WorkstationPanel;
import com.sellabex.eagan.qualityConnector.locator.EventChannelMgr;
import com.sellabex.eagan.qualityConnector.qcTool.QCTOrb;
import com.sellabex.eagan.qualityConnector.qcTool.QualityConnectorTool;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The event channel manager started with the shipped files; its servants found in the naming
 * service with no ORB options, as the viewer and the contract tool find them. In name order, each
 * test goes on from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServantsTest
{
    private static ReplicaLocator locator;
    private static Update update;

    @BeforeClass
    public static void startManager() throws Exception {
        // The naming service is started first, because the manager registers its servants there
        // and the lookups below resolve them there.
        Services.start();
        freshConfiguration();
        // The manager gets its own ORB; the one created below serves only as the client.
        new EventChannelMgr(ORB.init(new String[0], null), CONTRACTS, TOPOLOGY);
        NamingContextExt ns = NamingContextExtHelper.narrow(
            ORB.init(new String[0], null).resolve_initial_references("NameService"));
        locator = ReplicaLocatorHelper.narrow(ns.resolve_str("ReplicaLocator"));
        update = UpdateHelper.narrow(ns.resolve_str("Update"));
    }

    @Test(timeout = 60000)
    public void a_acceptedChannelItsPlacementAndTheProcessorsAreServed() {
        assertEquals(asList("TrackService"), asList(locator.get_EC_IDs()));   // VideoService was refused
        assertEquals(50, locator.get_Contract("TrackService").latency, 0);
        ReplicationStrategy s = locator.get_EC_Additions("TrackService");
        // An accepted placement has empty settings; test b shows "INVALID" once no placement is
        // left.
        assertEquals("", s.settings);
        assertEquals(asList("charlie", "alpha"), hosts(s));
        assertEquals(asList("bravo", "delta"), hosts(locator.get_MGMT_Additions(ObjectType.REPLICATION_MANAGER)));
        WorkstationIF[] p = update.get_processors();
        assertEquals(6, p.length);
        // p[0] is taken to be alpha: its outside load of 500 plus 2000 for its channel replica.
        assertEquals(500 + 2000, p[0].getCurrentUtil(), 0);   // alpha with its channel replica
    }

    @Test(timeout = 60000)
    public void b_removedProcessorsMoveReplicasUntilInfeasibleAndResetReloads() {
        update.remove_processor(host("charlie"));
        assertEquals(5, update.get_processors().length);
        // Once charlie is gone, the channel's replicas are placed again, this time on bravo alone.
        assertEquals(asList("bravo"), hosts(locator.get_EC_Additions("TrackService")));
        for (String h : new String[] {"alpha", "bravo", "delta", "echo"}) update.remove_processor(host(h));
        assertEquals("INVALID", locator.get_EC_Additions("TrackService").settings);   // foxtrot lacks room
        update.remove_processor(host("foxtrot"));   // Reset Demo removes all first
        // The reset reads the topology again: six processors, alpha back at 500, and the channel
        // placed again on charlie and alpha.
        update.reset_configuration();
        WorkstationIF[] p = update.get_processors();
        assertEquals(6, p.length);
        assertEquals(500, p[0].getCurrentUtil(), 0);   // the reloaded alpha
        assertEquals(asList("charlie", "alpha"), hosts(locator.get_EC_Additions("TrackService")));
    }

    @Test(timeout = 120000)
    public void c_contractToolConnectsWithItsDefaultOptionsAndProposesEveryContract() throws Exception {
        QualityConnectorTool tool = new QualityConnectorTool();
        tool.connectOrb();
        ((QCTOrb) frame("Connect Orb")).initializeOrb();   // -ORBInitialHost localHost -ORBInitialPort 1050
        // mergeXMLFile shows a modal file chooser, so it runs on its own thread while choose picks
        // the contracts file.
        Thread open = async(tool::mergeXMLFile);
        choose(new File(CONTRACTS));
        open.join();
        Thread propose = async(tool::proposeAll);
        // proposeAll shows one message per contract, TrackService accepted and VideoService
        // refused; comparing them as a set ignores the order of the two dialogs.
        assertEquals(new TreeSet(asList("Contract Accepted", "Contract Rejected")), new TreeSet(asList(dismiss(), dismiss())));
        propose.join();
        tool.dispose();
    }

    @Test(timeout = 120000)
    public void d_viewerShowsTheChosenChannelAndStillListsItAfterADelete() throws Exception {
        // main runs on its own thread, and frame then polls until the viewer window is showing.
        async(() -> EventServiceDriver.main(new String[0]));
        Container viewer = ((JFrame) frame("Event Service Viewer")).getContentPane();
        JComboBox channels = find(viewer, JComboBox.class);
        SwingUtilities.invokeAndWait(() -> channels.setSelectedItem("TrackService"));
        assertEquals("CONTRACT\n  FEASIBLE", find(viewer, JTextArea.class).getText());
        // Every component of centerPanel is cast to WorkstationPanel; the first button on
        // charlie's panel is clicked on the event thread.
        for (Component c : EventServiceDriver.centerPanel.getComponents())
            if (((WorkstationPanel) c).getHostname().id[0].equals("charlie"))
                SwingUtilities.invokeAndWait(find((WorkstationPanel) c, JButton.class)::doClick);
        assertEquals(1, channels.getItemCount());
        assertEquals("TrackService", channels.getSelectedItem());
    }

    @Test(timeout = 60000)
    public void e_viewerShowsTheChosenContractUnderACommaLocale() throws Exception {
        Container viewer = ((JFrame) frame("Event Service Viewer")).getContentPane();
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the latency field must still read
        // "50.0"; the finally block puts back the old default for the tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            SwingUtilities.invokeAndWait(() -> find(viewer, JComboBox.class).setSelectedItem("TrackService"));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("50.0", find(viewer, JTextField.class).getText());
    }
}
