/*
 * Shared test helpers: paths to the shipped topology and contracts files, a reflective reset of
 * the Configuration singleton, small builders and readers for locations and replication
 * strategies, and helpers that drive Swing windows. The window helpers poll every 50 ms for up to
 * 200 tries, about ten seconds, and fail with an AssertionError when nothing turns up. A modal
 * dialog blocks the thread that opened it, so a test starts the action with async, answers it from
 * the test thread with choose or dismiss, and then joins the action's thread.
 */
package com.sellabex.eagan.qualityConnector;

import FT.Location;

import QualityConnector.Contract;
import QualityConnector.ReplicationStrategy;

import com.sellabex.eagan.qualityConnector.config.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The shipped data files, and helpers that find windows and answer the programs' modal dialogs. */
public class Fixtures
{
    public static final String TOPOLOGY = "src/main/resources/topology.xml";
    public static final String CONTRACTS = "src/main/resources/contracts.xml";

    /** Drops the shared Configuration, so the next getUniqueInstance starts empty. */
    public static Configuration freshConfiguration() throws Exception {
        // Setting the static field to null makes the following getUniqueInstance build a new
        // Configuration, so workstations loaded by an earlier test do not carry over into the next
        // load.
        Field f = Configuration.class.getDeclaredField("uniqueInstance");
        f.setAccessible(true);
        f.set(null, null);
        return Configuration.getUniqueInstance();
    }

    /**
     * The table maps a channel id to an ArrayList of contracts; an id that is absent gives null,
     * and the get(0) then throws a NullPointerException.
     */
    public static Contract first(Hashtable contracts, String ecId) {
        return (Contract) ((ArrayList) contracts.get(ecId)).get(0);
    }

    public static Location host(String name) {
        // One id with the kind "hostname", the same form the tests' topology and contract XML give
        // each workstation location.
        return new Location(new String[] {name}, new String[] {"hostname"});
    }

    public static List<String> hosts(ReplicationStrategy s) {
        List<String> l = new ArrayList<String>();
        // Only the first id of each location is kept, in the strategy's own order, so tests can
        // assert the order in which replicas were placed.
        for (Location loc : s.locs) l.add(loc.id[0]);
        return l;
    }

    public static Thread async(Runnable r) {
        // The thread is not joined here; the caller joins it once the dialog it opens has been
        // answered.
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    public static Frame frame(String title) throws Exception {
        // The sleep sits in the loop's update clause, so the first check happens at once and the
        // wait is at most 200 × 50 ms, about ten seconds, before the AssertionError.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && title.equals(f.getTitle())) return f;
        throw new AssertionError("no window " + title);
    }

    public static <T extends Component> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            // Depth-first in component order: a child of the wanted type wins over anything
            // deeper, and null comes back only if no descendant matches.
            T found = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for a showing dialog holding a component of the type. */
    static <T extends Component> T inDialog(Class<T> type) throws Exception {
        // The search runs twice for the dialog that matched, once to test it and once to return
        // the component.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((Container) w, type) != null)
                    return find((Container) w, type);
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /** Picks the file in the showing file chooser. */
    public static void choose(File f) throws Exception {
        JFileChooser fc = inDialog(JFileChooser.class);
        // Both calls run on the event thread; approving the selection closes the chooser, which
        // lets the blocked open or save call return.
        SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(f.getAbsoluteFile()); fc.approveSelection(); });
    }

    /** Closes the showing message dialog; returns its message. */
    public static String dismiss() throws Exception {
        JOptionPane p = inDialog(JOptionPane.class);
        // Disposing the dialog's window unblocks the thread that showed it; the message is read
        // afterwards from the pane, which still holds it.
        SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(p)::dispose);
        return String.valueOf(p.getMessage());
    }
}
