/*
 * Swing panel that asks two CORBA services, found through the naming service, where event-channel
 * and management replicas must be added, and marks the answers on a grid of workstation panels.
 * main strips its own options, resolves the ReplicaLocator and Update references into static
 * fields, and only then builds the panel, because the constructor already calls both services.
 * Choosing a channel runs the contract lookup and keeps every location returned for that channel
 * in roleMap; choosing a management type runs the matching management lookups. Removing one or all
 * workstations calls the Update service and then reruns both lookups, and the reset button also
 * rebuilds the grid from the current processor list.
 */
package com.sellabex.eagan.qualityConnector.UI;

import Config.Update;
import Config.UpdateHelper;
import Config.WorkstationIF;

import FT.Location;

import QualityConnector.Contract;
import QualityConnector.ObjectType;
import QualityConnector.ReplicaLocator;
import QualityConnector.ReplicaLocatorHelper;
import QualityConnector.ReplicationStrategy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

public class EventServiceDriver extends JPanel {

    private static ORB orb = null;
    private static JFrame mainFrame;
    private static JPanel mainPanel;
    /**
     * Both URIs are filled only by eatMyArgs, from the words that follow -cg and -ct.
     */
    private static String configFileURI;
    private static String contractFileURI;
    /**
     * Static, and the only container of the WorkstationPanel children; every lookup walks it by
     * index and casts each child to WorkstationPanel, so any other component added here would make
     * those casts throw.
     */
    public static JPanel centerPanel = new JPanel();

    private JComboBox mgmtCombo;
    private JTextField latTF = new JTextField();
    private JTextField relTF = new JTextField();
    private JComboBox channelCombo = new JComboBox();
    private JTextArea resultTextArea = new JTextArea();
    private JTextArea statTA = new JTextArea();
    /**
     * Set once in main before the panel is built; every lookup and processor query in this class
     * goes through these two references.
     */
    private static ReplicaLocator repLocRef;
    private static Update updateRef;
    /**
     * First line of the file named after -NSIORFn; while it stays null, main asks the ORB for its
     * initial NameService reference instead.
     */
    private static String nSIORStr = null;
    /**
     * Channel ID to the Location[] of every location reported for that channel since the last
     * reset; new results are appended rather than merged, so a host returned twice is stored
     * twice.
     */
    private HashMap roleMap = new HashMap();
    /**
     * True only while getEvntAddRequested refills the channel combo, so the combo's listener
     * ignores the action events the refill itself fires.
     */
    private boolean refilling = false;

    /**
     * Needs repLocRef and updateRef already set, since getEC and getWorkstationLayout call the
     * services while the panel is being built.
     */
    public EventServiceDriver() {
        Color myColor = new Color(122, 149, 211);
        Color myColorLight = new Color(250, 250, 250);

        relTF.setBackground(myColorLight);
        latTF.setBackground(myColorLight);

        // Both fields only display the latency and reliability of the selected channel's contract.
        relTF.setEditable(false);
        latTF.setEditable(false);

        JLabel channelId = new JLabel("Channel ID");
        JLabel latency = new JLabel("Requested Latency (ms)");
        JLabel reliability = new JLabel("Requested Reliability");

        JButton resetButton = new JButton("Reset Demo");
        resetButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Order matters: each processor is removed from the Update service first (each
                    // removal also reruns the lookups), then the configuration is reset, and only
                    // then are the processors read back into fresh panels.
                    removeAllWorkStations();
                    EventServiceDriver.updateRef.reset_configuration();
                    getWorkstationLayout();
                    // Painting through getGraphics and update draws the rebuilt grid at once
                    // instead of waiting for a repaint on the event queue.
                    Graphics g = centerPanel.getGraphics();
                    centerPanel.update(g);
                    g.dispose();
                    EventServiceDriver.mainFrame.repaint();
                    EventServiceDriver.mainPanel.repaint();
                    statTA.setText("Demo Reset");
                    statTA.setForeground(Color.BLACK);
                }
            });

        // The channel list is read once here and read again after every channel lookup.
        String[] ec = getEC();

        for (int i=0; i < ec.length; i++)
            channelCombo.addItem(ec[i]);
        channelCombo.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    JComboBox cb = (JComboBox)evt.getSource();
                    // Events fired while refilling are skipped so a refill cannot start another
                    // lookup and recurse.
                    if (!refilling)
                        getEvntAddRequested((String)cb.getSelectedItem() );
                }
            });


        // These labels are compared word for word in getMgmtAddRequested, so a changed label must
        // be changed there as well.
        String[] mgmts = { "All", "Replication Manager", "Fault Notifier",
            "Fault Detector" };
        mgmtCombo = new JComboBox(mgmts);
        mgmtCombo.setMaximumSize(new Dimension(200, 20));
        mgmtCombo.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    getMgmtAddRequested();
                }
            });

        JPanel first = new JPanel();
        first.setLayout(new GridLayout(0,1,10,0));
        first.add(channelId);
        first.add(channelCombo);
        first.add(new JLabel(""));
        first.add(new JLabel("Management Type"));
        first.add(mgmtCombo);
        first.setBackground(myColor);

        JPanel second = new JPanel();
        second.setLayout(new GridLayout(0,1,10,0));
        EmptyBorder eb = new EmptyBorder( 5, 0, 0, 40);
        second.setBorder(eb);
        second.add(latency);
        second.add(latTF);
        second.add(new JLabel(""));
        second.add(reliability);
        second.add(relTF);
        second.setBackground(myColor);

        JPanel northWest = new JPanel();
        northWest.setLayout(new GridLayout(1,0,20,10));
        northWest.add(first);
        northWest.add(second);
	    northWest.setBackground(myColor);

        JPanel button = new JPanel();
        button.setLayout(new GridLayout(0,1,10,10));
        button.add(new JLabel(""));
        button.add(new JLabel(""));
        button.add(resetButton);
	    button.setBackground(myColor);

        //panel to inform failure or success of contract
	    statTA.setEditable(false);
	    // The large status text shows whether the last channel contract was feasible.
	    statTA.setBackground(myColor);
	    Font fon = new Font("Impact", Font.PLAIN, 26);
        statTA.setFont(fon);
	    EmptyBorder eb2 = new EmptyBorder(35, 70, 0, 0);
	    statTA.setBorder(eb2);

	    JPanel north = new JPanel(new BorderLayout(10,10));
        north.add(northWest, BorderLayout.WEST);
        north.add(statTA, BorderLayout.CENTER);
        north.add(button, BorderLayout.EAST);
	    north.setBackground(myColor);

        resultTextArea.setEditable(false);
	    resultTextArea.setBackground(myColorLight);
        JScrollPane statusPanel = new JScrollPane(resultTextArea);

        Font ft = new Font("serif", Font.PLAIN,10);

        getWorkstationLayout();

        TitledBorder tb = new TitledBorder(new EtchedBorder());
        tb.setTitleFont(ft);
        tb.setTitle("Processors");
	    centerPanel.setBorder(tb);
	    centerPanel.setBackground(myColor);

        TitledBorder tb2 = new TitledBorder(new EtchedBorder());
        tb2.setTitleFont(ft);
        tb2.setTitle("Status");

	    statusPanel.setBorder(tb2);
	    statusPanel.setPreferredSize(new Dimension(500, 150));
        statusPanel.setBackground(myColor);

        setLayout(new BorderLayout(10,10));
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        setBackground(myColor);
        add(north, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        add(statusPanel, BorderLayout.SOUTH);
    }

    private String[] getEC() {
        return repLocRef.get_EC_IDs();
    }

    /**
     * Reruns the lookup for whatever channel is currently selected; used after a workstation is
     * removed.
     */
    private void getEvntAddRequested() {
        // With no channel listed there is no selection and nothing to look up.
        if (channelCombo.getSelectedItem() != null)
            getEvntAddRequested((String)channelCombo.getSelectedItem());
    }

    /**
     * Shows the contract values, fetches the replica additions for the channel, records them in
     * roleMap, redraws this channel's roles on the panels and finally refills the combo.
     */
    private void getEvntAddRequested(String channelId) {
        if (!channelId.equals("")) {
 	        Contract cn = repLocRef.get_Contract(channelId);
    	    double latency = cn.latency;
            double reliability = cn.reliability;

            // At most six decimals, with US symbols so the separator is always a dot that Double
            // can parse; for example 0.1234567 rounds to "0.123457" and 50.0 becomes "50" and then
            // "50.0". Values below 0.001 come back from Double.toString in exponent form, such as
            // "5.0E-4".
            DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
            latTF.setText((new Double(df.format(latency))).toString());
            relTF.setText((new Double(df.format(reliability))).toString());

            resultTextArea.append("\nRetrieving EC Additions for " +
                channelId + " ..." + "\n");
            ReplicationStrategy rs = new ReplicationStrategy();
            rs = repLocRef.get_EC_Additions(channelId);
            Location[] locs = rs.locs;
            String ec = channelId;
            WorkstationIF[] wifs = updateRef.get_processors();
            String settings = rs.settings;

            // The settings string "INVALID" marks the contract infeasible; any other value counts
            // as feasible.
            if (settings.equals("INVALID")) {
                resultTextArea.append("***CONTRACT IS INFEASIBLE***\n");
                statTA.setText("CONTRACT\nINFEASIBLE");
                statTA.setForeground(new Color(140,0,0));//MAROON
            } else {
                resultTextArea.append("***CONTRACT IS FEASIBLE***\n");
                statTA.setText("CONTRACT\n  FEASIBLE");
                statTA.setForeground(Color.BLACK);
            }

            resultTextArea.append("Locations where EC replicas " +
                "must be added:" + "\n");
            // set up an array to hold all hosts currently running the ec
            if (locs.length == 0)
                resultTextArea.append("     none" + "\n");
            else {
                // Appends to what earlier lookups recorded: with [A, B] stored for the channel and
                // [C] returned now, the entry becomes [A, B, C]. An empty result leaves the entry
                // unchanged.
                Location[] temp = (Location[])roleMap.get(ec);
                if (temp != null) {
                    Location[] combo = new Location[temp.length + locs.length];
                    for (int i=0; i < temp.length; i++)
                        combo[i] = temp[i];
                    for (int i=0; i < locs.length; i++)
                        combo[temp.length + i] = locs[i];
                    roleMap.put(ec, combo);
                }
                else
                    roleMap.put(ec, locs);
            }

            // Still null when no lookup has ever returned a location for this channel.
            Location[] all = (Location[])roleMap.get(ec);

            resultTextArea.append("     ");
            // Lists the id[0] entry of each new location, unlike the management listings, which
            // print the entry whose kind is "hostname".
            for (int i=0; i < locs.length; i++) {
                        resultTextArea.append( locs[i].id[0] + " ");
            }

            // Clears this channel's role from every occupied panel so the marks are redrawn only
            // from the recorded locations below.
            for (int i=0; i < centerPanel.getComponentCount(); i++) {
                WorkstationPanel wsp = (WorkstationPanel)centerPanel.getComponent(i);
                if (wsp.getHostname() != null) {
                        wsp.removeOneRole(ec);
                }
            }
            if (all != null) {
                for (int i=0; i < all.length; i++) {
                    for (int j=0; j < all[i].id.length; j++) {
                        // The index j of the "hostname" entry is used to compare the same index in
                        // each panel's location and each processor's location, so all of them must
                        // hold at least j+1 entries.
                        if (all[i].kind[j].equals("hostname")) {
                            for (int x = 0; x < centerPanel.getComponentCount(); x++) {
                                WorkstationPanel wp = (WorkstationPanel)centerPanel.getComponent(x);
                                if (wp.getHostname() != null) {
                                    Location l = wp.getHostname();
                                    if (l.id[j].equals(all[i].id[j])) {
                                        // The panel's utilization is refreshed from the processor
                                        // whose location matches at the same index.
                                        for (int iq=0; iq < wifs.length;iq++)
                                        {
                                            Location procId = wifs[iq].getLocation();
                                            if (procId.id[j].equals(l.id[j]))
                                                wp.setUtil(wifs[iq].getCurrentUtil());
                                        }
                                        // Every recorded location for the channel, old or new, is
                                        // marked with the feasibility of this latest lookup.
                                        if (settings.equals("INVALID"))
                                            wp.setOneRole(ec, false);
                                        else
                                        {
                                            wp.setOneRole(ec, true);
                                        }
                                        wp.updateUI();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            resultTextArea.append("\n");
        }
        else {
            // An empty channel ID only produces a warning; the combo is still refilled below.
            String msg = "Please specify a Channel ID ";
            JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
        }
        // The combo is refilled and the requested ID reselected whether or not a lookup ran. The
        // combo's own events during the refill (a null selection first) start no lookup.
        String[] ec = getEC();
        // Both removeAllItems and setSelectedItem fire action events on the combo, which the flag
        // suppresses.
        refilling = true;
        channelCombo.removeAllItems();
        for (int i=0; i < ec.length; i++)
            channelCombo.addItem(ec[i]);

        // If the ID is no longer listed, the non-editable combo keeps the first item, which the
        // default model selects when the refill adds it.
        channelCombo.setSelectedItem(channelId);
        refilling = false;
    }

    private void getMgmtAddRequested() {
        // "All" runs the three lookups in a fixed order; the processor list is fetched once and
        // shared by them.
        String selected = (String)mgmtCombo.getSelectedItem();
        resultTextArea.append("\nRetrieving Management Additions..." + "\n");

        WorkstationIF[] wifs = updateRef.get_processors();
        if (selected.equals("All")) {
                getRM(wifs);
                getFN(wifs);
                getFD(wifs);
        }
        if (selected.equals("Replication Manager"))
                getRM(wifs);
        if (selected.equals("Fault Notifier"))
                getFN(wifs);
        if (selected.equals("Fault Detector"))
                getFD(wifs);
    }

    /**
     * getFN and getFD follow the same steps and differ only in the object type asked for and the
     * role label set; no earlier role is cleared here, unlike the channel path.
     */
    private void getRM(WorkstationIF[] wifs) {
        ReplicationStrategy rs = repLocRef.get_MGMT_Additions(ObjectType.REPLICATION_MANAGER);
        resultTextArea.append("Locations where Replication Managers " +
        "must be added:" + "\n");
        Location[] locs = rs.locs;
        if (locs.length == 0)
            resultTextArea.append("     none");
        resultTextArea.append("     ");
        for (int i=0; i < locs.length; i++) {
            for (int j=0; j < locs[i].id.length; j++) {
                // Only entries of kind "hostname" are listed and matched, so a location without
                // one adds nothing to the display.
                if (locs[i].kind[j].equals("hostname")) {
                    resultTextArea.append( locs[i].id[j] + " ");
                    for (int x = 0; x < centerPanel.getComponentCount(); x++) {
                        WorkstationPanel wp = (WorkstationPanel)centerPanel.getComponent(x);
                        if (wp.getHostname() != null) {
                            Location l = wp.getHostname();
                            // Matches a panel by comparing its location's entry at the same index
                            // j as the returned hostname.
                            if (l.id[j].equals(locs[i].id[j])) {
                                String rm = "Replication Manager";
                                // Refreshes utilization from the processor whose location matches
                                // at that index before the role is set.
                                for (int iq=0; iq < wifs.length;iq++)
                                {
                                    Location procId = wifs[iq].getLocation();
                                    if (procId.id[j].equals(l.id[j]))
                                    {
                                        wp.setUtil(wifs[iq].getCurrentUtil());
                                    }
                                }
                                wp.setRole(rm);
                                wp.updateUI();
                            }
                        }
                    }
                }
            }
        }
        resultTextArea.append("\n");
    }

    /**
     * Fault Notifier variant of getRM.
     */
    private void getFN(WorkstationIF[] wifs) {
            ReplicationStrategy rs;
            rs = repLocRef.get_MGMT_Additions(ObjectType.FAULT_NOTIFIER);

        resultTextArea.append("Locations where Fault Notifiers " +
        "must be added:" + "\n");
        Location[] locs = rs.locs;
        if (locs.length == 0)
            resultTextArea.append("     none");
        resultTextArea.append("     ");
        for (int i=0; i < locs.length; i++) {
            for (int j=0; j < locs[i].id.length; j++) {
                if (locs[i].kind[j].equals("hostname")) {
                    resultTextArea.append( locs[i].id[j] + " ");
                    for (int x = 0; x < centerPanel.getComponentCount(); x++) {
                        WorkstationPanel wp = (WorkstationPanel)centerPanel.getComponent(x);
                        if (wp.getHostname() != null) {
                            Location l = wp.getHostname();
                            if (l.id[j].equals(locs[i].id[j])) {
                                String rm = "Fault Notifier";
                                for (int iq=0; iq < wifs.length;iq++)
                                {
                                    Location procId = wifs[iq].getLocation();
                                    if (procId.id[j].equals(l.id[j]))
                                    {
                                        wp.setUtil(wifs[iq].getCurrentUtil());
                                    }
                                }
                                wp.setRole(rm);
                                wp.updateUI();
                            }
                        }
                    }
                }
            }
        }
        resultTextArea.append("\n");
    }

    /**
     * Fault Detector variant of getRM.
     */
    private void getFD(WorkstationIF[] wifs) {
            ReplicationStrategy rs = repLocRef.get_MGMT_Additions(ObjectType.FAULT_DETECTOR);
        resultTextArea.append("Locations where Fault Detectors " +
        "must be added:" + "\n");
        Location[] locs = rs.locs;
        if (locs.length == 0)
            resultTextArea.append("     none");
        resultTextArea.append("     ");
        for (int i=0; i < locs.length; i++) {
            for (int j=0; j < locs[i].id.length; j++) {
                if (locs[i].kind[j].equals("hostname")) {
                    resultTextArea.append(locs[i].id[j]+" ");
                    for (int x = 0; x < centerPanel.getComponentCount(); x++) {
                        WorkstationPanel wp = (WorkstationPanel)centerPanel.getComponent(x);
                        if (wp.getHostname() != null) {
                            Location l = wp.getHostname();
                            if (l.id[j].equals(locs[i].id[j])) {
                                String rm = "Fault Detector";
                                for (int iq=0; iq < wifs.length;iq++)
                                {
                                    Location procId = wifs[iq].getLocation();
                                    if (procId.id[j].equals(l.id[j]))
                                    {
                                        wp.setUtil(wifs[iq].getCurrentUtil());
                                    }
                                }
                                wp.setRole(rm);
                                wp.updateUI();
                            }
                        }
                    }
                }
            }
        }
        resultTextArea.append("\n");
    }

    /**
     * After the remote removal, both the management lookup and the channel lookup run again for
     * the current selections, so the shown roles reflect the reduced set of processors.
     */
    private void removeProcRequested(Location loc) {
        updateRef.remove_processor(loc);
	    resultTextArea.append("\nWorkstation " + loc.id[0] + " removed" + "\n");
        getMgmtAddRequested();
        getEvntAddRequested();
    }

    /**
     * With a non-zero row count, GridLayout adds columns as panels are added; ten panels give two
     * rows of five.
     */
    private void getWorkstationLayout() {
        //from config update
        centerPanel.setLayout(new GridLayout(2, 4, 20, 20));
        
	WorkstationIF[] wifs = updateRef.get_processors();

        // Per-processor arrays indexed like wifs; a processor skipped below leaves its slots null
        // or zero and gets no panel.
        Location[] locParts = new Location[wifs.length];
        double[] procSpeed = new double[wifs.length];
        double[] av = new double[wifs.length];
		double[] ca = new double[wifs.length];
        double[] ut = new double[wifs.length];

        for (int i=0; i < wifs.length; i++) {

	    try {
            	locParts[i] = wifs[i].getLocation();
            } catch (Exception e){
			e.printStackTrace();
			continue;	// a processor whose location cannot be fetched gets no panel
	    }
            av[i] = wifs[i].getAvailability();
            ca[i] = wifs[i].getCapacity();
            ut[i] = wifs[i].getCurrentUtil();
            procSpeed[i] = wifs[i].getProcSpeed();
            // Passed to WorkstationPanel in the order availability, capacity, utilization,
            // processor speed.
            double[] values = new double[4];
            values[0] = av[i];
            values[1] = ca[i];
            values[2] = ut[i];
            values[3] = procSpeed[i];
            System.out.println("Workstation= "+locParts[i].id[0]+" Capacity= "+values[1]+" Utilization= "+values[2]);
            // Each panel starts with the empty role string; roles are set later by the lookups.
            centerPanel.add(new WorkstationPanel(locParts[i], values, ""));
        }
    }

    /**
     * Keeps the grid's shape: the position of the panel with the same id[0] is found, the panel is
     * swapped for an empty WorkstationPanel at that position, and only then is the processor
     * removed remotely. A panel at index 3 is replaced at index 3, so the others do not shift.
     * When several panels match, the last position wins.
     */
    public void deleteRequested(WorkstationPanel wp) {
        int index = 20;

        for (int j=0; j < centerPanel.getComponentCount(); j++) {
            WorkstationPanel curr = (WorkstationPanel)centerPanel.getComponent(j);

            if (curr.hostname != null)
                if (curr.hostname.id[0].equals(wp.hostname.id[0]) ) {
                    System.out.println("adding an empty one at index "+j);
                    index = j;
                }
        }
        centerPanel.remove(wp);
        centerPanel.add(new WorkstationPanel(), index);
        centerPanel.repaint();
        removeProcRequested(wp.getHostname());
    }

    /**
     * Each occupied panel triggers a remote removal, which reruns the lookups; afterwards roleMap
     * is emptied so recorded channel locations start over, and all panels are taken off the grid.
     */
    private void removeAllWorkStations() {
        for (int x = 0; x < centerPanel.getComponentCount(); x++) {
            WorkstationPanel wsp = (WorkstationPanel)centerPanel.getComponent(x);
            if (wsp.hostname != null)
                removeProcRequested(wsp.getHostname());
        }
	    roleMap.clear();
	    centerPanel.removeAll();
        Graphics g = centerPanel.getGraphics();
        centerPanel.update(g);
        g.dispose();
    }

    /**
     * Startup order: strip own options, start the ORB, resolve both services, build the panel,
     * show the window, then block in orb.run.
     */
    public static void main(String args[]) {

        // Runs before ORB.init so the ORB never sees -NSIORFn, -cg or -ct.
        eatMyArgs(args);
        try {
            orb = ORB.init(args, null);

            org.omg.CORBA.Object objRef = null;

            // An IOR read from the file takes precedence over the ORB's configured initial
            // reference.
            if (nSIORStr == null)
                objRef = orb.resolve_initial_references("NameService");
            else
                objRef = orb.string_to_object(nSIORStr);

            NamingContextExt ns = NamingContextExtHelper.narrow(objRef);

            NameComponent nc = new NameComponent("ReplicaLocator", "");
            NameComponent nc3 = new NameComponent("Update", "");

            NameComponent path[] = { nc };
            NameComponent path3[] = { nc3 };

            // Both references must resolve here, because the constructor below calls them
            // directly; the program ends when either does not.
            repLocRef = ReplicaLocatorHelper.narrow(ns.resolve(path));
            updateRef = UpdateHelper.narrow(ns.resolve(path3));

        }
        catch (NotFound ex) {
            // NotFound carries the reason a name failed to resolve; it is printed before exiting
            // with status 1.
            NotFoundReason exReason = ex.why;
            System.out.println();
            System.out.println("NotFoundReason=" + exReason.value() );
            ex.printStackTrace();
            System.exit(1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }

        // Built only after both references are set, because the constructor calls them.
        mainPanel = new EventServiceDriver();

        mainFrame = new JFrame("Event Service Viewer");
        mainFrame.setContentPane(mainPanel);
        mainFrame.setSize(950, 750);

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension size = tk.getScreenSize();
        Dimension size2 = mainFrame.getSize();
        // Clamps the window to the screen and centres it; on a 1280x720 screen the height becomes
        // 720, so y is 0 and x is (1280-950)/2 = 165.
        if( size2.height > size.height )
            size2.height = size.height;
        if( size2.width > size.width )
            size2.width = size.width;

        mainFrame.setLocation( (size.width - size2.width)/2,
            (size.height - size2.height)/2 );

        mainFrame.setVisible(true);
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Closing the window must end the process itself, because the main thread stays blocked in
        // orb.run.
        WindowAdapter l = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            };

        mainFrame.addWindowListener(l);
        // keep orb running
        orb.run();
    }

    /**
     * Copies every word it does not consume to the front of the same array, in order; -NSIORFn
     * reads the first line of the named file, and -cg and -ct store the word that follows them.
     */
    private static void eatMyArgs(String[] args) {

        int outIndex = 0;
        int inIndex = 0;

        while (inIndex < args.length) {
            String word = args[inIndex++];

            if (word.equals("-NSIORFn")) {
                try {
                    // A missing filename ends the program with status 2; a file that cannot be
                    // read ends it with status 1.
                    if (inIndex >= args.length) {
                        System.err.println("The NSIORFn option must be followed "
                            + "by a filename.");
                        System.exit(2);
                    }

                    String filename = args[inIndex++];
                    FileInputStream fis = new FileInputStream(filename);
                    BufferedReader br =
                        new BufferedReader(new InputStreamReader(fis));
                    nSIORStr = br.readLine();
                    br.close();
                }
                catch (Exception ex) {
                    System.err.println("While trying to read the name service "
                        + "IOR file, the server got this exception: " + ex);
                    ex.printStackTrace(System.err);
                    System.exit(1);
                }
                continue;
            }

            if (word.equals("-cg")) {
                // The flag and its value are both dropped; only the value is stored.
                configFileURI = args[inIndex++];
                continue;
            }

            if (word.equals("-ct")) {
                contractFileURI = args[inIndex++];
                continue;
            }

            // A kept word moves to the next output slot: for ["-ct", "c.xml", "-ORBInitRef", "x"]
            // the first two slots become "-ORBInitRef" and "x".
            args[outIndex++] = word;
        }
    }
}
