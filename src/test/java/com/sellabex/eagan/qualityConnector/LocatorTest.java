/*
 * Checks where the Locator places channel and management replicas, and what it charges to each
 * workstation's load. Each test starts from a reset Configuration loaded from a topology, a new
 * Locator and the shipped contracts. propose reports whether a contract could be met,
 * get_EC_Additions and get_MGMT_Additions read the placements back, and currentLoad shows what was
 * charged. The topology helper replaces the shipped file with a small XML topology built from the
 * ws and link strings, so a test sets availability, capacity, outside utilization and delays
 * itself.
 */
package com.sellabex.eagan.qualityConnector;

import static com.sellabex.eagan.qualityConnector.Fixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import QualityConnector.Client_Map;
import QualityConnector.Client_Type;
import QualityConnector.Contract;
import QualityConnector.ObjectType;

import com.sellabex.eagan.qualityConnector.config.ConfigReader;
import com.sellabex.eagan.qualityConnector.config.Configuration;
import com.sellabex.eagan.qualityConnector.locator.ContractReader;
import com.sellabex.eagan.qualityConnector.locator.Locator;
import com.sellabex.eagan.qualityConnector.locator.TimingLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Placement on the shipped topology and small ones of the tests' own: reliability, delay and capacity decide where replicas go. */
public class LocatorTest
{
    private Configuration conf;
    private Locator locator;
    private Hashtable contracts;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void load() throws Exception {
        // The reset comes first, so eatXML fills an empty Configuration and the Locator made next
        // works on this test's topology alone.
        conf = freshConfiguration();
        ConfigReader.eatXML(TOPOLOGY);
        locator = new Locator();
        contracts = ContractReader.eatXML(CONTRACTS);
    }

    private double load(String ws) {
        return conf.getWorkstation(ws).currentLoad();
    }

    @Test
    public void feasibleContractPlacesChannelAndManagementReplicasOnLeastLoadedNodes() {
        assertTrue(locator.propose("TrackService", first(contracts, "TrackService")));
        // replicas until 0.99: charlie (0.9, least loaded), then alpha (0.95)
        assertEquals(asList("charlie", "alpha"), hosts(locator.get_EC_Additions("TrackService")));
        assertEquals(asList("delta", "charlie"), hosts(locator.get_MGMT_Additions(ObjectType.FAULT_NOTIFIER)));
        assertEquals(300 + 2 * 1000 + 1000, load("charlie"), 0);   // channel: rate x size; notifier 1000
        assertEquals(500 + 2 * 1000, load("alpha"), 0);
    }

    @Test
    public void nodeWithoutRoomForTheLoadIsPassedOver() {
        Contract c = first(contracts, "TrackService");
        c.msg_size = 4000;   // 8000 a second: over charlie's spare 7700
        // A single replica on alpha, availability .95, already reaches .9; charlie cannot take one
        // because of its capacity.
        c.reliability = .9f;
        assertTrue(locator.propose("Big", c));
        assertEquals(asList("alpha"), hosts(locator.get_EC_Additions("Big")));
    }

    @Test
    public void contractsThatCannotBeMetAreRefusedAndChargeNothing() {
        assertFalse(locator.propose("VideoService", first(contracts, "VideoService")));   // 5 ms
        Contract c = first(contracts, "TrackService");
        c.reliability = .999999f;   // five replicas reach .999995, and foxtrot lacks room
        assertFalse(locator.propose("TrackService", c));
        // A consumer on a host that is not in the topology leaves no place the channel can reach.
        c.clients = new Client_Map[] {new Client_Map(host("nowhere"), Client_Type.CONSUMER)};
        assertFalse(locator.propose("TrackService", c));
        // Refused proposals leave no channel behind, and charlie's load stays at its outside
        // utilization of 300.
        assertEquals(0, locator.get_EC_IDs().length);
        assertEquals(300, load("charlie"), 0);
    }

    private static String delay(int ms) {
        // A single point with probability 1.0, so the delay is always exactly ms.
        return "<delay><ncpc><probability>1.0</probability><value>" + ms + "</value></ncpc></delay>";
    }

    /**
     * The location id equals the workstation id with the kind "hostname", so host(id) in a
     * contract matches it; each workstation's own delay is 1 ms.
     */
    private static String ws(String id, double avail, int capacity, int outside) {
        return "<workstation id=\"" + id + "\"><location><id>" + id + "</id><kind>hostname</kind></location>"
            + "<availability>" + avail + "</availability><capacity>" + capacity + "</capacity>"
            + "<processor_speed>2000</processor_speed><outside_utilization>" + outside + "</outside_utilization>"
            + delay(1) + "</workstation>";
    }

    private static String link(String a, String b, int ms) {
        // Every link has the same availability and capacity, so the delay alone sets the links
        // apart.
        return "<connection><end_point>" + a + "</end_point><end_point>" + b + "</end_point>"
            + "<availability>0.99</availability><capacity>100000</capacity>" + delay(ms) + "</connection>";
    }

    /** Replaces the shipped topology with the given workstations and connections. */
    private void topology(String... parts) throws Exception {
        // TemporaryFolder.newFile throws if the file already exists, so each test can call
        // topology only once.
        File f = dir.newFile("topology.xml");
        Files.write(f.toPath(), ("<topology>" + String.join("", parts) + "</topology>").getBytes());
        conf = freshConfiguration();
        ConfigReader.eatXML(f.getPath());
        locator = new Locator();
    }

    private static Client_Map client(String ws, Client_Type role) {
        return new Client_Map(host(ws), role);
    }

    @Test
    public void pathsFromEverySupplierAndEveryDetectorAreChecked() throws Exception {
        // North and south are 2 ms apart, and west is 100 ms from both of them.
        topology(ws("north", .9, 10000, 100), ws("south", .9, 1300, 200), ws("west", .9, 10000, 1500),
                 link("north", "south", 2), link("west", "north", 100), link("west", "south", 100));
        Contract two = new Contract(40, .5f, (short) 100, (short) 1, new Client_Map[] {
            client("north", Client_Type.SUPPLIER), client("west", Client_Type.SUPPLIER),
            client("south", Client_Type.CONSUMER)}, "battle");
        assertFalse(locator.propose("Two", two));   // every message from west needs 100 ms
        Contract one = new Contract(40, .95f, (short) 10, (short) 1, new Client_Map[] {
            client("north", Client_Type.SUPPLIER), client("south", Client_Type.CONSUMER)}, "battle");
        // the detector it needs on west is 100 ms from the replication manager on north: no notifier can serve
        assertFalse(locator.propose("One", one));
        assertEquals(0, locator.get_EC_IDs().length);
        // Empty lists show that the detector and notifier reserved while trying One were released
        // when it was refused.
        assertEquals(asList(), hosts(locator.get_MGMT_Additions(ObjectType.FAULT_DETECTOR)));   // given back
        assertEquals(asList(), hosts(locator.get_MGMT_Additions(ObjectType.FAULT_NOTIFIER)));
    }

    @Test
    public void workstationsOfEqualLoadAreAllTried() throws Exception {
        // The test name says equal load must not stop the search at the first workstation; this
        // topology makes the placement depend on trying each of them.
        topology(ws("north", .9, 4500, 1000), ws("south", .9, 20000, 1000), ws("west", .7, 6000, 2000),
                 link("north", "south", 2), link("west", "north", 4), link("west", "south", 6));
        Contract pair = new Contract(40, .96f, (short) 800, (short) 4, new Client_Map[] {
            client("north", Client_Type.SUPPLIER), client("south", Client_Type.CONSUMER)}, "battle");
        assertTrue(locator.propose("Pair", pair));
        assertEquals(asList("north", "south"), hosts(locator.get_EC_Additions("Pair")));   // both at 4200 now
        assertEquals(asList("west", "south"), hosts(locator.get_MGMT_Additions(ObjectType.REPLICATION_MANAGER)));
    }

    @Test
    public void timingLogThatCannotBeOpenedIsNotWritten() {
        // The folder in the path does not exist, so the log file cannot be opened; the test passes
        // when writeLog returns without throwing.
        new TimingLogger(dir.getRoot() + "/missing/Timing.out", 1).writeLog();
    }
}
