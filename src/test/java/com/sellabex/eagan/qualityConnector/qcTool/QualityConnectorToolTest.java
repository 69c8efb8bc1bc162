/*
 * Drives the contract tool's form the way a user would, then reads the result back through
 * QCTEventChannel, the saved XML and ContractReader. build fills in fields and clicks the add
 * buttons in order, and each add attaches to the entry added just before it. Tests select tree
 * nodes by child index from the root and click the edit, update and delete actions. Saving,
 * opening and failures show modal dialogs, so those actions run through async and are answered by
 * choose or dismiss. close disposes the tool after each test.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import static com.sellabex.eagan.qualityConnector.Fixtures.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import QualityConnector.Client_Type;
import QualityConnector.Contract;

import com.sellabex.eagan.qualityConnector.locator.ContractReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Contracts built in the tool's form, edited from the tree, saved, opened and printed. */
public class QualityConnectorToolTest
{
    private QualityConnectorTool tool;

    /** Channel EC1, one contract (latency 40): a supplier at alpha/lab, a consumer at bravo. */
    @Before
    public void build() {
        tool = new QualityConnectorTool();
        tool.txtEventChannel.setText("EC1");
        // Order matters: the contract goes under the channel just added, each client under that
        // contract, and each location under the latest client.
        tool.addEventChannel.doClick();
        tool.txtLatency.setText("40");
        tool.addContract.doClick();
        tool.txtClientType.setSelectedItem("SUPPLIER");
        tool.addClient.doClick();
        tool.txtLocationId.setText("alpha");
        tool.addLocation.doClick();
        tool.txtLocationId.setText("lab");
        tool.txtKind.setText("domain");
        // The supplier's second location gets its own kind, "domain"; the read-back later shows
        // the first one as "hostname".
        tool.addLocation.doClick();
        tool.txtClientType.setSelectedItem("CONSUMER");
        tool.addClient.doClick();
        tool.txtLocationId.setText("bravo");
        tool.addLocation.doClick();
    }

    @After
    public void close() {
        tool.dispose();
    }

    @Test(timeout = 60000)
    public void savedFileOpensAgainPrintsTheSameAndReadsAsContracts() throws Exception {
        File saved = File.createTempFile("contracts", ".xml"), again = File.createTempFile("again", ".xml");
        saved.deleteOnExit();
        again.deleteOnExit();
        // The DOCTYPE names this file, which does not exist, so opening the saved file must
        // succeed without it.
        tool.dtd = "contracts.dtd";   // not there: opening must not need it
        // Save As shows a modal chooser, so it runs on its own thread while choose names the temp
        // file.
        Thread save = async(tool.saveAs::doClick);
        choose(saved);
        save.join();
        String text = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(text.contains("<!DOCTYPE contracts SYSTEM \"contracts.dtd\">"));

        QualityConnectorTool other = new QualityConnectorTool();
        Thread open = async(other::mergeXMLFile);
        choose(saved);
        open.join();
        // The DOCTYPE comes from dtd, so the second tool needs the same value to write
        // byte-for-byte the same file.
        other.dtd = tool.dtd;
        other.createXML(again);
        assertEquals(text, new String(Files.readAllBytes(again.toPath())));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // createXMLFile prints the XML to System.out, which is captured here and put back right
        // after the click.
        System.setOut(new PrintStream(printed, true));
        other.createXMLFile.doClick();
        System.setOut(out);
        // The printed text is compared from "<contracts>" onward, leaving out the lines before it
        // in the saved file.
        assertEquals(text.substring(text.indexOf("<contracts>")), printed.toString().trim());
        other.dispose();

        Contract c = first(ContractReader.eatXML(saved.getPath()), "EC1");
        assertEquals(40, c.latency, 0);
        assertEquals(Client_Type.SUPPLIER, c.clients[0].client_type);
        assertArrayEquals(new String[] {"alpha", "lab"}, c.clients[0].processor.id);
        assertArrayEquals(new String[] {"hostname", "domain"}, c.clients[0].processor.kind);
    }

    /** Selects the node at the child indices from the root, as a right click does. */
    private void select(int... path) {
        // Each index picks a child of the previous node, starting at the tree's root node top.
        DefaultMutableTreeNode n = tool.top;
        for (int i : path) n = (DefaultMutableTreeNode) n.getChildAt(i);
        tool.xmlTree.setSelectionPath(new TreePath(n.getPath()));
    }

    @Test(timeout = 60000)
    public void popupActionsWorkOnTheClickedNode() {
        QCTEventChannel ec = (QCTEventChannel) tool.hashMapEC.get("EC1");
        // ec_id > contract (1) > clients (5) > location, client_type, location, client_type
        select(0, 1, 5, 0, 3);   // the first location's second kind
        tool.editLocation.doClick();
        assertEquals("lab", tool.txtLocationId.getText());
        tool.deleteLocation.doClick();
        // Deleting the second kind leaves getQCTLocationSize(0, 0) at 1 for the supplier.
        assertEquals(1, ec.getQCTLocationSize(0, 0));
        select(0, 1, 5, 3);   // the consumer's client_type
        tool.editClientType.doClick();
        assertEquals("bravo", tool.txtLocationId.getText());
        tool.deleteClientType.doClick();
        // With the consumer gone, getQCTLocationSize(0) drops to 1.
        assertEquals(1, ec.getQCTLocationSize(0));
        select(0, 1);
        tool.deleteContract.doClick();
        assertEquals(0, ec.getTotalContracts());
    }

    @Test(timeout = 60000)
    public void updatesGoToTheEntryJustAddedOrTheOneLeftSelected() {
        QCTEventChannel ec = (QCTEventChannel) tool.hashMapEC.get("EC1");
        tool.txtLocationId.setText("charlie");
        // The update goes to the location added last, bravo, which is the consumer's only
        // location.
        tool.updateLocation.doClick();   // bravo, the consumer's only location
        assertEquals("charlie", ec.getQCTId(0, 1, 0));
        tool.setEventChannel("EC1");   // selects contract 0, client 0
        // The client added here becomes client 2 of contract 0, and the location added next goes
        // under it.
        tool.addClient.doClick();
        tool.txtLocationId.setText("delta");
        tool.addLocation.doClick();
        assertEquals("delta", ec.getQCTId(0, 2, 0));
        tool.txtLatency.setText("41");
        tool.addContract.doClick();
        tool.setEventChannel("EC1");
        tool.txtLatency.setText("42");
        tool.addContract.doClick();
        tool.txtLatency.setText("43");
        // The update goes to the contract just added, 42 at index 2, so index 1 keeps its 41.
        tool.updateContract.doClick();
        assertEquals(41, ec.getContractLatency(1), 0);
        assertEquals(43, ec.getContractLatency(2), 0);
        select(0, 1);
        // Contract 0 comes before the selected contract, so deleting it shifts the selection from
        // index 2 to index 1, and the next update changes 43 there to 44.
        tool.deleteContract.doClick();   // contract 0, before the selected one
        tool.txtLatency.setText("44");
        tool.updateContract.doClick();
        assertEquals(41, ec.getContractLatency(0), 0);
        assertEquals(44, ec.getContractLatency(1), 0);
    }

    @Test(timeout = 60000)
    public void updatesWithNothingToUpdateAndFailedSavesAreReported() throws Exception {
        select(0, 1, 5, 3);
        tool.deleteClientType.doClick();   // the consumer, the selected client
        // The selected client was just deleted, so the update has nothing to work on and reports
        // it in a message dialog.
        Thread update = async(tool.updateClient::doClick);
        assertEquals("Index out of bounds", dismiss());
        update.join();
        // The folder does not exist, so the save fails and a dialog reports it.
        Thread save = async(() -> tool.createXML(new File("no such folder/contracts.xml")));
        assertTrue(dismiss().startsWith("Could not save"));
        save.join();
        QualityConnectorTool fresh = new QualityConnectorTool();
        Thread rename = async(fresh.updateEventChannel::doClick);   // no channel yet
        assertEquals("Add event channel first.", dismiss());
        rename.join();
        // Renaming without a channel creates none.
        assertEquals(0, fresh.hashMapEC.size());
        fresh.dispose();
    }
}
