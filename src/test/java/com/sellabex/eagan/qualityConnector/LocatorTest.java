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

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** Placement on the shipped topology: reliability, delay and capacity decide where replicas go. */
public class LocatorTest
{
    private Configuration conf;
    private Locator locator;
    private Hashtable contracts;

    @Before
    public void load() throws Exception {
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
        c.reliability = .9f;
        assertTrue(locator.propose("Big", c));
        assertEquals(asList("alpha"), hosts(locator.get_EC_Additions("Big")));
    }

    @Test
    public void contractsThatCannotBeMetAreRefusedAndChargeNothing() {
        assertFalse(locator.propose("VideoService", first(contracts, "VideoService")));   // 5 ms
        Contract c = first(contracts, "TrackService");
        c.clients = new Client_Map[] {new Client_Map(host("nowhere"), Client_Type.CONSUMER)};
        assertFalse(locator.propose("TrackService", c));
        assertEquals(0, locator.get_EC_IDs().length);
        assertEquals(300, load("charlie"), 0);
    }
}
