/*
 * Checks the viewer's WorkstationPanel text under a German locale, whose decimal separator is a
 * comma. It also checks that the viewer, on a manager started with no contracts file, reloads
 * every processor when Reset Demo is pressed. texts walks a component tree and collects labels and
 * buttons, and text reads either kind.
 */
package com.sellabex.eagan.qualityConnector.UI;

import static com.sellabex.eagan.qualityConnector.Fixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellabex.eagan.Services;
import com.sellabex.eagan.qualityConnector.locator.EventChannelMgr;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.omg.CORBA.ORB;

/** The viewer's processor panels, and the viewer on a manager that was given no contracts. */
public class EventServiceDriverTest
{
    /** The labels and buttons in c, by their text. */
    private static List<Component> texts(Container c, List<Component> found) {
        // Depth-first in component order; labels and buttons are collected without searching
        // inside them.
        for (Component k : c.getComponents())
            if (k instanceof JLabel || k instanceof AbstractButton) found.add(k);
            else if (k instanceof Container) texts((Container) k, found);
        return found;
    }

    private static String text(Component c) {
        return c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
    }

    @Test(timeout = 60000)
    public void panelShowsSpeedAndUtilizationUnderACommaLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The shown figures must keep a decimal point even though the default locale now uses
            // a comma.
            WorkstationPanel p = new WorkstationPanel(host("alpha"), new double[] {0.95, 8, 3, 1000}, "");
            p.setUtil(2);
            List<String> shown = new ArrayList<String>();
            for (Component c : texts(p, new ArrayList<Component>())) shown.add(text(c));
            assertTrue(shown.toString(), shown.contains("Speed=1000.0"));
            assertTrue(shown.toString(), shown.contains("Utilization=25.0%"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test(timeout = 120000)
    public void resetWithNoChannelListedReloadsEveryProcessor() throws Exception {
        Services.start();
        freshConfiguration();
        // Null in place of a contracts file starts the manager with no channels, so the viewer has
        // none to list.
        new EventChannelMgr(ORB.init(new String[0], null), null, TOPOLOGY);
        async(() -> EventServiceDriver.main(new String[0]));
        Container viewer = ((JFrame) frame("Event Service Viewer")).getContentPane();
        for (Component c : texts(viewer, new ArrayList<Component>()))
            if ("Reset Demo".equals(text(c))) SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
        assertEquals("Demo Reset", find(viewer, JTextArea.class).getText());
        // One panel for each of the six processors in the shipped topology.
        assertEquals(6, EventServiceDriver.centerPanel.getComponentCount());
    }
}
