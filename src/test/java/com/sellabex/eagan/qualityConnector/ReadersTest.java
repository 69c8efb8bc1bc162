/*
 * Checks the readers: ConfigReader fills the Configuration with workstations and connections, and
 * ContractReader turns the contracts file into a table from channel id to a list of contracts.
 * getECPath returns an alternating list of workstations and connections, which shrinks when a
 * processor or a connection is removed. Most tests reset the Configuration before loading. The
 * last one drives the Configuration Maker window, whose OK button loads the named file into the
 * shared Configuration.
 */
package com.sellabex.eagan.qualityConnector;

import static com.sellabex.eagan.qualityConnector.Fixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import QualityConnector.Client_Type;
import QualityConnector.Contract;

import com.sellabex.eagan.qualityConnector.config.ConfigFrame;
import com.sellabex.eagan.qualityConnector.config.ConfigReader;
import com.sellabex.eagan.qualityConnector.config.Configuration;
import com.sellabex.eagan.qualityConnector.config.Connection;
import com.sellabex.eagan.qualityConnector.config.Workstation;
import com.sellabex.eagan.qualityConnector.locator.ContractReader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

/** The topology file into Configuration (also from the Configuration Maker window); the contracts file. */
public class ReadersTest
{
    @Test
    public void topologyLoadsWorkstationsAndConnectionsWithTheirPaths() throws Exception {
        Configuration c = freshConfiguration();
        ConfigReader.eatXML(TOPOLOGY);
        assertEquals(6, c.getProcNodes().size());
        Workstation alpha = c.getWorkstation("alpha"), bravo = c.getWorkstation("bravo"), charlie = c.getWorkstation("charlie");
        assertEquals(.95, alpha.getAvailability(), 0);
        assertEquals(500, alpha.currentLoad(), 0);   // outside utilization
        assertArrayEquals(new String[] {"foxtrot"}, c.getWorkstation("foxtrot").getLocation().id);

        // The middle argument is the far end: the list runs alpha, link, charlie, link, bravo, so
        // even positions hold workstations and odd positions hold connections.
        ArrayList path = c.getECPath(alpha, bravo, charlie);   // alpha, link, charlie, link, bravo
        assertEquals(asList(alpha, charlie, bravo), asList(path.get(0), path.get(2), path.get(4)));
        assertEquals(new HashSet(asList(charlie, bravo)), new HashSet(((Connection) path.get(3)).getEndPoints()));
        c.remove_processor(host("charlie"));
        assertNull(c.getWorkstation("charlie"));
        // Three elements means alpha, one direct link, then bravo.
        assertEquals(3, c.getECPath(alpha, bravo, charlie).size());   // its links went with it
    }

    @Test
    public void aConnectionWhoseOnlyPathWasRemovedJoinsNothing() throws Exception {
        Configuration c = freshConfiguration();
        ConfigReader.eatXML(TOPOLOGY);
        c.remove_connection(host("alpha"), host("charlie"));
        c.remove_connection(host("alpha"), host("charlie"));   // no path left: reported, not thrown
        Workstation alpha = c.getWorkstation("alpha"), bravo = c.getWorkstation("bravo"), charlie = c.getWorkstation("charlie");
        assertEquals(4, c.getECPath(alpha, bravo, charlie).size());   // alpha, charlie, link, bravo
    }

    @Test
    public void contractsFileGivesEachChannelItsContracts() {
        Hashtable t = ContractReader.eatXML(CONTRACTS);
        // The shipped file holds exactly these two channels, and no others.
        assertEquals(new HashSet(asList("TrackService", "VideoService")), t.keySet());
        Contract c = first(t, "TrackService");
        assertEquals(50, c.latency, 0);
        assertEquals("battle", c.mode);
        assertArrayEquals(new String[] {"alpha"}, c.clients[0].processor.id);
        assertEquals(asList(Client_Type.SUPPLIER, Client_Type.CONSUMER), asList(c.clients[0].client_type, c.clients[1].client_type));
    }

    /** The parser hands a long text over in pieces (the topology's "foxtrot" above, too). */
    @Test
    public void textLongerThanTheParsersBufferIsReadWhole() throws Exception {
        // 10000 'h' characters, made by replacing the NULs of a new char array.
        String name = new String(new char[10000]).replace('\0', 'h');
        File f = File.createTempFile("contracts", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), ("<contracts><ec_id id=\"E\"><contract><clients><location><id>" + name
            + "</id><kind>hostname</kind></location><client_type>CONSUMER</client_type></clients></contract></ec_id></contracts>").getBytes());
        // The id has to come back as one string, not as only the last piece the parser handed
        // over.
        assertArrayEquals(new String[] {name}, first(ContractReader.eatXML(f.getPath()), "E").clients[0].processor.id);
    }

    @Test(timeout = 60000)
    public void configurationMakerLoadsTheNamedFileOnOkAndAboutShowsItsTitle() throws Exception {
        Configuration conf = freshConfiguration();
        ConfigFrame frame = new ConfigFrame();
        frame.setVisible(true);
        // The first text field and the first button in component order are taken to be the file
        // name field and OK.
        find(frame.getContentPane(), JTextField.class).setText(TOPOLOGY);
        find(frame.getContentPane(), JButton.class).doClick();   // OK
        // conf is the instance the frame loaded into, because the reset above happened before the
        // frame was created.
        assertEquals(6, conf.getProcNodes().size());
        // About opens a modal message, so its click runs on a thread of its own while dismiss
        // closes the message and reads its text.
        Thread about = async(frame.getJMenuBar().getMenu(1).getItem(0)::doClick);
        assertEquals("Configuration Maker", dismiss());
        about.join();
        frame.dispose();
    }
}
