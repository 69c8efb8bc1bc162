/*
 * A Swing editor for a model of event channels, each holding contracts with mode, latency,
 * reliability, message size and arrival rate, and with clients that carry a type and id/kind
 * location pairs. hashMapEC maps channel names to QCTEventChannel objects; currentEventChannel and
 * the contract, client and location indexes select what the panel's add and update buttons act on.
 * Edits are followed by treeWriter, which rebuilds the JTree from the map. The popup-menu handlers
 * turn a clicked node back into a channel name and indexes by walking that tree's fixed shape, so
 * treeWriter and those walkers must agree. The model is written as XML by createXML, read back
 * through a SAX content handler in mergeXMLFile, and sent through QCTPropose once the orb and a
 * negotiator are set up.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import FT.Location;

import QualityConnector.Client_Map;
import QualityConnector.Client_Type;
import QualityConnector.Contract;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class QualityConnectorTool extends JFrame {
  
  /**
   * SAVE and OPEN are the modes passed to setXMLFile, choosing a save or an open dialog; any value
   * other than SAVE gives the open dialog.
   */
  final static public int SAVE = 0;
  final static public int OPEN = 1;
  
  /**
   * Target of the Save item. It stays null until the first Save or Save As picks a file, after
   * which Save writes there without asking. Opening a file does not change it.
   */
  File xmlFile = null;
  /**
   * Path written into the DOCTYPE line by createXML; an empty value, or null from a cancelled
   * input dialog, means no DOCTYPE is written.
   */
  String dtd = "";
  
  /**
   * Reference to the frame for the anonymous listeners, where this would mean the listener object
   * itself.
   */
  JFrame me = this;
  
  //Event channels, keyed by event channel name
  HashMap hashMapEC = new HashMap();
  JPanel mainPanel = new JPanel(new BorderLayout());
  /**
   * Name of the channel that the panel buttons act on. Once set it is a key of hashMapEC. It is
   * null before the first channel is added, in which case the update button reports an error
   * instead of acting.
   */
  String currentEventChannel;
  /**
   * Together with clientIndex and locationIndex, this selects the item in the current channel that
   * the add and update buttons change; -1 means nothing is selected at that level. Adding at a
   * level needs the level above it selected.
   */
  int contractIndex = -1;
  int clientIndex = -1;
  int locationIndex = -1;
  
  //Propose object
  QCTPropose qctPropose = null;
  /**
   * Raised by connectOrb or orbInit; Connect Negotiator refuses to run until it is true.
   */
  boolean orbSet = false;
  
  //Main Menu
  JMenuBar jMenuBar = new JMenuBar();
  JMenu file = new JMenu("File");
  JMenuItem setDTD = new JMenuItem("Set DTD Doc");
  JMenuItem createXMLFile = new JMenuItem("Create XML File");
  JMenuItem mergeXMLFile = new JMenuItem("Open XML File");
  JMenuItem save = new JMenuItem("Save");
  JMenuItem saveAs = new JMenuItem("Save As");
  JMenuItem exit = new JMenuItem("Exit");
  
  //Propose menu
  JMenu jMenuPropose = new JMenu("Propose");
  JMenuItem jMenuItemConnectOrb = new JMenuItem("Initialize Orb");
  JMenuItem jMenuItemConnectNegotiator = new JMenuItem("Connect Negotiator");
  JMenuItem jMenuItemProposeAll = new JMenuItem("Propose All");
  
  //right mouse pop up menus
  JPopupMenu eventChannelPopupMenu = new JPopupMenu();
  JMenuItem updateEcId = new JMenuItem("Update Event Channel");
  
  JPopupMenu contractPopupMenu = new JPopupMenu();
  JMenuItem proposeContract = new JMenuItem("Propose Contract");
  JMenuItem editContract = new JMenuItem("Edit Contract");
  JMenuItem deleteContract = new JMenuItem("Delete Contract");
  
  JPopupMenu clientTypePopupMenu = new JPopupMenu();
  JMenuItem editClientType = new JMenuItem("Edit Client Type");
  JMenuItem deleteClientType = new JMenuItem("Delete Client Type");
  
  JPopupMenu locationPopupMenu = new JPopupMenu();
  JMenuItem editLocation = new JMenuItem("Edit Location");
  JMenuItem deleteLocation = new JMenuItem("Delete Location");
  
  //Main display XMl Panel
  JScrollPane xmlScrollPane;
  JTree xmlTree;
  DefaultMutableTreeNode top;
  DefaultTreeModel treeModel;        
  
  //Button Panel
  JLabel lblEventChannel = new JLabel("Event Channel", SwingConstants.RIGHT);
  JTextField txtEventChannel = new JTextField("MY_EVENT_CHANNEL");
  JButton addEventChannel = new JButton("Add E C");
  JButton updateEventChannel = new JButton("Update E C");
  
  JLabel lblMode = new JLabel("Mode", SwingConstants.RIGHT);
  JTextField txtMode = new JTextField("battle");
  JLabel lblLatency = new JLabel("Latency  ms", SwingConstants.RIGHT);
  JTextField txtLatency = new JTextField("250");
  JLabel lblReliability = new JLabel("Reliability", SwingConstants.RIGHT);
  JTextField txtReliability = new JTextField(".8");
  JLabel lblMsgSize = new JLabel("Message Size  bits", SwingConstants.RIGHT);
  JTextField txtMsgSize = new JTextField("1000");
  JLabel lblArrivalRate = new JLabel("Arrival Rate  mps", SwingConstants.RIGHT);
  JTextField txtArrivalRate = new JTextField("2");
  JButton addContract = new JButton("Add Contract");
  JButton updateContract = new JButton("Update Contract");
  
  JLabel lblClientType = new JLabel("Client Type", SwingConstants.RIGHT);
  String clientType;
  JComboBox txtClientType;
  JButton addClient = new JButton("Add Client");
  JButton updateClient = new JButton("Update Client");
  
  JLabel lblLocationId = new JLabel("Location id", SwingConstants.RIGHT);
  JTextField txtLocationId = new JTextField("jsmith");
  JLabel lblKind = new JLabel("Kind", SwingConstants.RIGHT);
  JTextField txtKind = new JTextField("hostname");
  JButton addLocation = new JButton("Add Location");
  JButton updateLocation = new JButton("Update Location");
   
  
  /**
   * Build order matters: addXMLPanel creates xmlTree, and setEventHandlers then attaches its mouse
   * listener to it, so the panels must exist before the handlers are set. The window is shown
   * here, before main calls orbInit.
   */
  public QualityConnectorTool() {
    setTitle("Quality Connector Tool");
    //Add panels
    mainPanel.add(addXMLPanel(), BorderLayout.CENTER);
    mainPanel.add(addButtonPanel(), BorderLayout.EAST);
    
    //Add event listeners
    setEventHandlers();
    
    //add menus to window
    addMenus();
    
    setContentPane(mainPanel);
    setJMenuBar(jMenuBar);
    setSize(500, 400);
    setVisible(true);
  }
  
  
  public JPanel addButtonPanel() {
    // The 13 rows by 2 columns fit the 26 components added below: 4 for the channel, 12 for the
    // contract, 4 for the client and 6 for the location. GridLayout fills row by row, so each
    // label lands beside its field and each add button beside its update button.
    JPanel panel = new JPanel(new GridLayout(13,2,6,6));
    CompoundBorder border = new CompoundBorder(new EtchedBorder(), new EmptyBorder(10, 10, 10, 10));
    
    //Add Event channel items
    panel.add(lblEventChannel);
    panel.add(txtEventChannel);
    panel.add(addEventChannel);
    panel.add(updateEventChannel);
    
    //Add Contract items
    panel.add(lblMode);
    panel.add(txtMode);
    panel.add(lblLatency);
    panel.add(txtLatency);
    panel.add(lblReliability);
    panel.add(txtReliability);
    panel.add(lblMsgSize);
    panel.add(txtMsgSize);
    panel.add(lblArrivalRate);
    panel.add(txtArrivalRate);
    panel.add(addContract);
    panel.add(updateContract);
    
    //Add Client items
    panel.add(lblClientType);
    // Order matters: index 0 is CONSUMER and index 1 is SUPPLIER. setContract, setClient and
    // setEventChannel rely on this when they pick the combo index from a client's type.
    String[] str = {"CONSUMER", "SUPPLIER"};
    txtClientType = new JComboBox(str);
    panel.add(txtClientType);
    panel.add(addClient);
    panel.add(updateClient);
    
    //Add Location items
    panel.add(lblLocationId);
    panel.add(txtLocationId);
    panel.add(lblKind);
    panel.add(txtKind);
    panel.add(addLocation);
    panel.add(updateLocation);
    
    panel.setBorder(border);
    return panel;
  }
   
  public void setEventHandlers() {
    addEventChannel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        
        // A new name creates an empty channel and makes it current. contractIndex goes to -1
        // because the new channel has no contracts yet. A name already in the map is refused, so
        // an existing channel is not replaced.
        if(!hashMapEC.containsKey(txtEventChannel.getText())) {
          hashMapEC.put(txtEventChannel.getText(), new QCTEventChannel(txtEventChannel.getText())); 
          currentEventChannel = txtEventChannel.getText();
          contractIndex = -1;
          treeWriter();
        }
        else
          errorDialog(me, "Could Not Perform Operation", "Event Channel Already Exists");
      }      
    });
    
    
    updateEventChannel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // Renames the current channel by moving the same QCTEventChannel object to the new key.
        // put comes before remove so the object is still reachable while it is re-keyed. The new
        // name must not already be a key, or another channel would be overwritten.
        if(!hashMapEC.containsKey(currentEventChannel))
          errorDialog(me, "Could Not Perform Operation", "Add event channel first.");
        else if(!hashMapEC.containsKey(txtEventChannel.getText())) {
          hashMapEC.put(txtEventChannel.getText(), hashMapEC.get(currentEventChannel));
          hashMapEC.remove(currentEventChannel);
          currentEventChannel = txtEventChannel.getText();
          treeWriter();
        }
        else
          errorDialog(me, "Could Not Perform Operation", "Event Channel Already Exists");
      }      
    });
    
    
    updateEcId.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {                    
        // The right-clicked node is an ec_id node, whose first child holds the name.
        // setEventChannel then loads that channel's first contract, client and location into the
        // fields.
        setEventChannel(getSelectedEventChannel());
        treeWriter();
      }      
    });
    
    addContract.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {          
        addContract();
        // addContract parses the text fields first. A NumberFormatException therefore leaves the
        // index unchanged, since this line is never reached. The index is that of the new, last
        // contract. clientIndex goes back to -1 so that no client is selected in the new contract.
        contractIndex = ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getTotalContracts() - 1;
        clientIndex = -1;
      }      
    });   
    
    updateContract.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        
        // With no contract selected the click does nothing; otherwise the contract is rewritten in
        // place at the same index.
        if(contractIndex >= 0)
          updateContract(contractIndex);        
      }      
    });
    
    addClient.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        
        // A client can only be added to a selected contract, and the new client becomes the
        // selected one. With one index, getQCTLocationSize returns the contract's client count, so
        // count minus one is the new, last client; a contract with 2 clients gets its third at
        // index 2.
        if(contractIndex >= 0) {
          addClient();
          clientIndex = ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getQCTLocationSize(contractIndex) - 1;
          locationIndex = 0;
        }
      }      
    });
    
    updateClient.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        
        // clientIndex must lie between 0 and the selected contract's client count minus one. With
        // 3 clients, 0, 1 and 2 pass and 3 shows the error.
        if(clientIndex >= 0 && clientIndex < ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getQCTLocationSize(contractIndex))
          updateClient(clientIndex);
        else
          errorDialog(me, "Could Not Perform Operation", "Index out of bounds");
      }      
    });
    
    addLocation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {                
        // The new pair is appended to the current client, so with two indexes getQCTLocationSize
        // makes it the last one; a client with 1 location gets the new one at index 1.
        if(clientIndex >= 0) {          
          addLocation();
          locationIndex = ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getQCTLocationSize(contractIndex, clientIndex) - 1;
        }
        else
          errorDialog(me, "Could Not Perform Operation", "Add client first.");          
      }
    });    
    
    updateLocation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // updateLocation does not redraw, so the tree is rebuilt here, after either the update or
        // the error.
        if(clientIndex >= 0)
          updateLocation();
        else
          errorDialog(me, "Could Not Perform Operation", "Update was not performed");
        treeWriter();
      }
    });
    
    //Mouse Listener for popup menus
    xmlTree.addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) {
      
        // Only a plain right click, with no modifier keys held, equals this mask, and only over a
        // row. The row is selected first so that getSelectedNode and the popup actions see the
        // clicked node.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK &&
          xmlTree.getRowForLocation(e.getX(), e.getY()) > -1){
          xmlTree.setSelectionRow(xmlTree.getRowForLocation(e.getX(), e.getY()));
          DefaultMutableTreeNode currentNode = getSelectedNode();
          System.out.println("Children " + currentNode.getChildCount());
          System.out.println("Reading subtree " + currentNode.toString());
          System.out.println("Node Leve = " + currentNode.getLevel());
          // Depth and label identify the node kind in the tree built by treeWriter: ec_id at depth
          // 1, contract at 2, client_type at 4, and id or kind at 5. Value leaves and the other
          // labels get no menu.
          if(currentNode.getLevel() == 1 && currentNode.toString().equals("ec_id"))
            eventChannelPopupMenu.show(e.getComponent(), e.getX()+10, 
              e.getY());
          else if(currentNode.getLevel() == 2 && currentNode.toString().equals("contract"))
            contractPopupMenu.show(e.getComponent(), e.getX()+10,
              e.getY());
          else if(currentNode.getLevel() == 4 && currentNode.toString().equals("client_type"))
            clientTypePopupMenu.show(e.getComponent(), e.getX()+10,
              e.getY());
          else if(currentNode.getLevel() == 5 && (currentNode.toString().equals("id") || currentNode.toString().equals("kind")))
            locationPopupMenu.show(e.getComponent(), e.getX()+10,
              e.getY());
          
        }
        
        // A double click only logs a line; it changes no selection and no data.
        if (e.getClickCount() == 2){
          pl("Double Click");
        }
      }
      public void mousePressed(MouseEvent event) {
      }
      public void mouseReleased(MouseEvent event) {
      }
      public void mouseEntered(MouseEvent event) {
      }
      public void mouseExited(MouseEvent event) {
      }
    });
    
    editContract.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // The selected node is a contract node. Its channel name is the first child of its parent,
        // and its index is its position among its siblings minus one. setContract loads it, with
        // its first client and location, into the fields.
        String currentEventChannel = getEventChannelOfSelectedContract();
        int currentContractIndex = getSelectedContract(getSelectedNode());
        setContract(currentEventChannel, currentContractIndex);
      }      
    });

    
    deleteContract.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // Deletes by tree position, which matches the model's order because treeWriter adds
        // contracts in index order; removeContract redraws the tree.
        String currentEventChannel = getEventChannelOfSelectedContract();
        int currentContractIndex = getSelectedContract(getSelectedNode());
        pl("current event channel = " + currentEventChannel);        
        pl("current contract index = " +  currentContractIndex);
        removeContract(currentEventChannel, currentContractIndex);
      }      
    });
    
    editClientType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // The selected node is a client_type under clients under contract, so two parents up is
        // the contract node passed to getSelectedContract. The client index comes from counting
        // client_type siblings, and location 0 is shown.
        DefaultMutableTreeNode node = getSelectedNode();
        
        //Get the event channel node
        String currentEventChannel = getEventChannelOfSelectedClient(node);
        
        //Get the selected contract index
        TreeNode contractToSet = node
          .getParent().getParent();
        int currentContractIndex = getSelectedContract(contractToSet);
        
        //Get client index
        int currentClientIndex = getSelectedClient(node);
        
        pl("current event channel = " + currentEventChannel);        
        pl("current contract index = " +  currentContractIndex);       
        pl("current client index = " +  currentClientIndex);
        setClient(currentEventChannel, currentContractIndex, currentClientIndex, 0);
      }      
    });
    
    deleteClientType.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // As when editing, channel, contract and client are found by walking up from the
        // client_type node. The client and its locations are removed and the tree rebuilt; the
        // stored indexes are left as they were.
        DefaultMutableTreeNode node = getSelectedNode();
        
        //Get the event channel node
        String currentEventChannel = getEventChannelOfSelectedClient(node);
        
        //Get the selected contract index
        TreeNode contractToSet = node
          .getParent().getParent();
        int currentContractIndex = getSelectedContract(contractToSet);
        
        //Get client index
        int currentClientIndex = getSelectedClient(node);
        
        pl("current event channel = " + currentEventChannel);        
        pl("current contract index = " +  currentContractIndex);       
        pl("current client index = " +  currentClientIndex); 
        removeClient(currentEventChannel, currentContractIndex, currentClientIndex);
        treeWriter();
      }      
    });
    
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {            
        // Save asks for a file only the first time; a cancelled dialog leaves xmlFile null and
        // nothing is written.
        if(xmlFile==null)
          xmlFile = setXMLFile(SAVE);
        
        if(xmlFile != null)
          createXML(xmlFile);
      }      
    });
    
    saveAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        File file = null;
        // Save As always asks. On cancel the stored file stays as it was; on success later Saves
        // go to the new file.
        file = setXMLFile(SAVE);
        
        if(file != null) {
          xmlFile = file;
          createXML(xmlFile);
        }
      }      
    });
    
    editLocation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        
        // node is an id or kind node. Its parent is the location node, the location's parent is
        // the clients node, and that node's parent is the contract.
        DefaultMutableTreeNode node = getSelectedNode();
        TreeNode locationNode = node.getParent();
        TreeNode clients = locationNode.getParent();
        int contractIndex = getSelectedContract(clients.getParent());
        pl("contract node = " + clients.getParent().toString());
        int locIndex = 0;
        TreeNode parentNode =  locationNode.getParent();
        TreeNode clientTypeNode = null;
        // treeWriter adds each client's location node directly followed by its client_type node,
        // so the sibling after the matching location is that client's type node. From it the
        // client index and channel are found as in the client_type popup.
        for( int i = 0; i < parentNode.getChildCount(); i++) {
          if(parentNode.getChildAt(i) == locationNode)
            clientTypeNode = parentNode.getChildAt(i+1);
        }
        int curentClientIndex = getSelectedClient(clientTypeNode);
        String currentEventChannel = getEventChannelOfSelectedClient(clientTypeNode);
        pl("current event channel = " + currentEventChannel);        
        pl("current contract index = " +  contractIndex);       
        pl("current client index = " +  curentClientIndex);
        // Counting same-label siblings before the clicked node gives the id/kind pair's index;
        // setClient then shows that location.
        locIndex = getSelectLocationIndex(node);
        setClient(currentEventChannel, contractIndex, curentClientIndex, locIndex);
      }      
    });
    
    deleteLocation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        
        // Same walk as editLocation: the location node, then clients, then contract, with the
        // location's next sibling being its client_type.
        DefaultMutableTreeNode node = getSelectedNode();
        TreeNode locationNode = node.getParent();
        TreeNode clients = locationNode.getParent();
        int contractIndex = getSelectedContract(clients.getParent());
        pl("contract node = " + clients.getParent().toString());
        int locIndex = 0;
        TreeNode parentNode =  locationNode.getParent();
        TreeNode clientTypeNode = null;
        for( int i = 0; i < parentNode.getChildCount(); i++) {
          if(parentNode.getChildAt(i) == locationNode)
            clientTypeNode = parentNode.getChildAt(i+1);
        }
        int curentClientIndex = getSelectedClient(clientTypeNode);
        String currentEventChannel = getEventChannelOfSelectedClient(clientTypeNode);
        pl("current event channel = " + currentEventChannel);        
        pl("current contract index = " +  contractIndex);       
        pl("current client index = " +  curentClientIndex);
        // The pair under the clicked id or kind is removed from its client, and the tree is
        // rebuilt.
        locIndex = getSelectLocationIndex(node);
        removeLocation(currentEventChannel, contractIndex, curentClientIndex, locIndex);
        treeWriter();
      }      
    });
    
    mergeXMLFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        mergeXMLFile();
      }      
    });
    
    createXMLFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
                
        // Prints the model as XML to standard output; no file is written.
        dumpContracts();
      }      
    });
    
    setDTD.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {        
        // showInputDialog returns null on cancel, which createXML treats like an empty path.
        setDtdDocument();
      }      
    });
    
    
    proposeContract.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {        
        String currentEventChannel = getEventChannelOfSelectedContract();
        int currentContractIndex = getSelectedContract(getSelectedNode());
        // Enabled only after a negotiator is connected or orbInit has run, since proposeContract
        // uses qctPropose.
        proposeContract(currentEventChannel, currentContractIndex);        
      }      
    });
    
    
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {            
        System.exit(0);        
      }      
    });
    
    jMenuItemConnectOrb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {  
        connectOrb();
      }      
    });
    
    jMenuItemConnectNegotiator.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        // The negotiator needs the orb. The name typed into the dialog is passed to
        // narrowContractNegotiator, and only then are both propose actions enabled.
        if(orbSet) {
          if(qctPropose == null)
            pl("qctPropose does not pass");
          else {
            JOptionPane pane = new JOptionPane();
            qctPropose.narrowContractNegotiator(pane.showInputDialog("Enter Negotiator"));
            jMenuItemProposeAll.setEnabled(true);
            proposeContract.setEnabled(true);
          }
        }
        else
          errorDialog(me, "Could Not Perform Operation", "Orb not set.  Please set orb before performing this operation.");
        
      }      
    });
    
    jMenuItemProposeAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent action) {
        proposeAll();
      }      
    });
  }

  
  public JScrollPane addXMLPanel() {
    
    // The root, labelled Contract, sits at depth 0; treeWriter clears and refills its children.
    // Single selection keeps getSelectedNode to one node.
    top = new DefaultMutableTreeNode("Contract");
    treeModel = new DefaultTreeModel(top);
    xmlTree = new JTree(treeModel);
    xmlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    
    xmlScrollPane = new JScrollPane(xmlTree);
    return xmlScrollPane;
  }
  
  public void addMenus() {
    //Set keyboard shortcuts
    mergeXMLFile.setMnemonic('m');
    mergeXMLFile.setMnemonic('M');
    
    file.setMnemonic('f');
    file.setMnemonic('F');
    
    save.setMnemonic('s');
    save.setMnemonic('S');
    
    saveAs.setMnemonic('A');
    saveAs.setMnemonic('a');
    
    exit.setMnemonic('X');
    exit.setMnemonic('x');
    
    //level one menu
    file.add(setDTD);
    file.addSeparator();
    file.add(createXMLFile);
    file.add(mergeXMLFile);
    file.addSeparator();
    file.add(save);
    file.add(saveAs);
    file.addSeparator();
    file.add(exit);
    
    jMenuBar.add(file); 
    
    jMenuPropose.setMnemonic('P');
    jMenuPropose.setMnemonic('p');
    
    jMenuItemConnectOrb.setMnemonic('C');
    jMenuItemConnectOrb.setMnemonic('c');
    
    jMenuItemConnectNegotiator.setMnemonic('N');
    jMenuItemConnectNegotiator.setMnemonic('n');
    
    jMenuItemProposeAll.setMnemonic('A');
    jMenuItemProposeAll.setMnemonic('a');
    
    jMenuPropose.add(jMenuItemConnectOrb);
    jMenuPropose.add(jMenuItemConnectNegotiator);
    jMenuPropose.addSeparator();
    jMenuPropose.add(jMenuItemProposeAll);
    
    jMenuBar.add(jMenuPropose);
    
    // The propose actions start disabled. Connect Negotiator enables both, and orbInit enables
    // only the contract popup item.
    jMenuItemProposeAll.setEnabled(false);
    proposeContract.setEnabled(false);
    
    //Tree popup menu items
    eventChannelPopupMenu.add(updateEcId);
    
    // Each popup is shown by the tree mouse listener for the matching node kind.
    contractPopupMenu.add(proposeContract);
    contractPopupMenu.addSeparator();
    contractPopupMenu.add(editContract);
    contractPopupMenu.addSeparator();
    contractPopupMenu.add(deleteContract);
    
    clientTypePopupMenu.add(editClientType);
    clientTypePopupMenu.addSeparator();
    clientTypePopupMenu.add(deleteClientType);
    
    //location right click menu
    locationPopupMenu.add(editLocation);
    locationPopupMenu.addSeparator();
    locationPopupMenu.add(deleteLocation);   
    
  }
  
  /**
   * Reads the contract fields into a new contract appended to the current channel. Latency and
   * reliability parse as float, while message size and arrival rate must fit a short. A value such
   * as "40000" throws NumberFormatException, so nothing is added or redrawn.
   */
  public void addContract() {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).addQCTContract(
      Float.parseFloat(txtLatency.getText()),
      Float.parseFloat(txtReliability.getText()),
      Short.parseShort(txtMsgSize.getText()),
      Short.parseShort(txtArrivalRate.getText()),
      txtMode.getText());
    treeWriter();
  }
  
  /**
   * Rewrites the contract at index in the current channel using the same parsing as addContract.
   * All arguments are parsed before the call, so a parse failure leaves the contract unchanged and
   * the tree as it was.
   */
  public void updateContract(int index) {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).updateQCTContract(
      index,
      Float.parseFloat(txtLatency.getText()),
      Float.parseFloat(txtReliability.getText()),
      Short.parseShort(txtMsgSize.getText()),
      Short.parseShort(txtArrivalRate.getText()),
      txtMode.getText());
    treeWriter();
  }

  /**
   * Overwrites the id and kind of the selected location from the two fields; the caller must
   * redraw the tree.
   */
  public void updateLocation() {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).updateQCTLocationIdKind(
      contractIndex,
      clientIndex,
      locationIndex,
      txtLocationId.getText(),
      txtKind.getText());
  }
  
  /**
   * Shows a contract's values in the fields and makes it current, then selects its first client
   * and that client's first location. Where a level is empty, its index becomes -1 and its fields
   * are cleared. A channel with no contracts clears all fields and indexes. this.contractIndex is
   * needed because the parameter shadows the field.
   */
  public void setContract(String eventChannel, int contractIndex) {
    pl("Event Channel = " + eventChannel);
      
    if(hashMapEC.containsKey(eventChannel)) {  
      currentEventChannel = eventChannel;
      txtEventChannel.setText(eventChannel);
      QCTEventChannel qctec = (QCTEventChannel)hashMapEC.get(eventChannel);
      if(qctec.getTotalContracts() > 0) {
        this.contractIndex = contractIndex;
        txtMode.setText(qctec.getContractMode(this.contractIndex));
        txtLatency.setText(qctec.getContractLatency(this.contractIndex)+"");
        txtReliability.setText(qctec.getContractReliability(this.contractIndex)+"");
        txtMsgSize.setText(qctec.getContractMsg_size(this.contractIndex)+"");
        txtArrivalRate.setText(qctec.getContractArrival_rate(this.contractIndex)+"");
        
        if(qctec.getQCTLocationSize(this.contractIndex) > 0) {
          clientIndex = 0;
          // Any type other than CONSUMER selects SUPPLIER in the combo.
          if(qctec.getQCTClientType(this.contractIndex, clientIndex).equals("CONSUMER"))
            txtClientType.setSelectedIndex(0);
          else
            txtClientType.setSelectedIndex(1);
          
          if(qctec.getQCTLocationSize(this.contractIndex, clientIndex) > 0) {
            locationIndex = 0;
            txtLocationId.setText(qctec.getQCTId(this.contractIndex, clientIndex, locationIndex));
            txtKind.setText(qctec.getQCTKind(this.contractIndex, clientIndex, locationIndex));  
          }
          else {
            locationIndex = -1;
            clearLocationTextBoxes();
          }
        }
        else {
          clientIndex = -1;
          clearClientTextBoxes();
        }        
      }
      else {
        clearAll();
        this.contractIndex = -1;
        clientIndex = -1;
        locationIndex = -1;
      }
    }
    else
      errorDialog(this, "Error", "Event channel does not exist");
  }
  
  /**
   * Like setContract, but it selects the given client and location instead of the first ones. The
   * given indexes are used as they are, with no range check here.
   */
  public void setClient(String eventChannel, int contractIndex, int clientIndex, int locationIndex) {
    pl("Event Channel = " + eventChannel);
      
    if(hashMapEC.containsKey(eventChannel)) {  
      currentEventChannel = eventChannel;
      txtEventChannel.setText(eventChannel);
      QCTEventChannel qctec = (QCTEventChannel)hashMapEC.get(eventChannel);
      if(qctec.getTotalContracts() > 0) {
        this.contractIndex = contractIndex;
        txtMode.setText(qctec.getContractMode(contractIndex));
        txtLatency.setText(qctec.getContractLatency(contractIndex)+"");
        txtReliability.setText(qctec.getContractReliability(contractIndex)+"");
        txtMsgSize.setText(qctec.getContractMsg_size(contractIndex)+"");
        txtArrivalRate.setText(qctec.getContractArrival_rate(contractIndex)+"");
        
        if(qctec.getQCTLocationSize(contractIndex) > 0) {
          this.clientIndex = clientIndex;
          if(qctec.getQCTClientType(contractIndex, clientIndex).equals("CONSUMER"))
            txtClientType.setSelectedIndex(0);
          else
            txtClientType.setSelectedIndex(1);
          
          if(qctec.getQCTLocationSize(contractIndex, clientIndex) > 0) {
            this.locationIndex = locationIndex;
            txtLocationId.setText(qctec.getQCTId(contractIndex, clientIndex, locationIndex));
            txtKind.setText(qctec.getQCTKind(contractIndex, clientIndex, locationIndex));  
          }
          else {
            this.locationIndex = -1;
            clearLocationTextBoxes();
          }
        }
        else {
          this.clientIndex = -1;
          clearClientTextBoxes();
        }        
      }
      else {
        clearAll();
        this.contractIndex = -1;
        this.clientIndex = -1;
        this.locationIndex = -1;
      }
    }
    else
      errorDialog(this, "Error", "Event channel does not exist");
  }
  
  /**
   * Deletes the client at that position in the contract. The tree is not redrawn here, so callers
   * call treeWriter.
   */
  public void removeClient(String currentEventChannel, int currentContractIndex, int currentClientIndex) {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).removeQCTLocation(currentContractIndex,
      currentClientIndex);
  }
  
  /**
   * Deletes one id/kind pair of the client; the caller redraws the tree.
   */
  public void removeLocation(String currentEventChannel, int currentContractIndex, int currentClientIndex, int currentLocationIndex) {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).removeQCTLocationIdKind(currentContractIndex,
      currentClientIndex,
      currentLocationIndex);
  }
  
  /**
   * Removes the contract from the given channel and redraws the tree. When the current contract or
   * one before it in the current channel is removed, the index moves back one, and removing contract
   * 0 while it is selected leaves -1, meaning no contract is selected.
   */
  public void removeContract(String currentEventChannel, int currentContractIndex) {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).removeQCTContract(currentContractIndex);
    
    //See if current contract needs to be adjusted
    if(currentEventChannel.equals(this.currentEventChannel) && currentContractIndex <= contractIndex)
      contractIndex--;
    
    treeWriter();
  }
      
  /**
   * Appends a client of the combo's chosen type to the selected contract and redraws; the listener
   * then makes it the selected client.
   */
  public void addClient() {
    pl("Contract index = " + contractIndex);
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).createQCTLocation(
      contractIndex,
      txtClientType.getSelectedItem().toString());
    treeWriter();
  }
  
  /**
   * Changes only the type of the client at clientIndex in the selected contract, then redraws.
   */
  public void updateClient(int clientIndex) {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).updateQCTLoactionType(
      contractIndex,
      clientIndex,
      txtClientType.getSelectedItem().toString());
    treeWriter();
  }
  
  /**
   * Appends an id/kind pair from the two fields to the selected client, then redraws.
   */
  public void addLocation() {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).addQCTLocationIdKind(contractIndex, 
      clientIndex,
      txtLocationId.getText(), txtKind.getText());
    treeWriter();
  }
  
  
  /**
   * Removes the pair at locationIndex from the selected client of the selected contract, then
   * redraws.
   */
  public void removeLocation(int locationIndex) {
    ((QCTEventChannel)hashMapEC.get(currentEventChannel)).removeQCTLocationIdKind(
      contractIndex,
      clientIndex,
      locationIndex);
    treeWriter();
  }
  
  /**
   * Makes a channel current and loads its first contract, first client and first location; any
   * level that is empty is cleared and its index set to -1. An unknown name only shows an error
   * and changes nothing.
   */
  public void setEventChannel(String eventChannel) {
    if(hashMapEC.containsKey(eventChannel)) {  
      currentEventChannel = eventChannel;
      txtEventChannel.setText(eventChannel);
      QCTEventChannel qctec = (QCTEventChannel)hashMapEC.get(eventChannel);
      if(qctec.getTotalContracts() > 0) {
        contractIndex = 0;
        txtMode.setText(qctec.getContractMode(contractIndex));
        txtLatency.setText(qctec.getContractLatency(contractIndex)+"");
        txtReliability.setText(qctec.getContractReliability(contractIndex)+"");
        txtMsgSize.setText(qctec.getContractMsg_size(contractIndex)+"");
        txtArrivalRate.setText(qctec.getContractArrival_rate(contractIndex)+"");
        
        if(qctec.getQCTLocationSize(contractIndex) > 0) {
          clientIndex = 0;
          if(qctec.getQCTClientType(contractIndex, clientIndex).equals("CONSUMER"))
            txtClientType.setSelectedIndex(0);
          else
            txtClientType.setSelectedIndex(1);
          
          if(qctec.getQCTLocationSize(contractIndex, clientIndex) > 0) {
            locationIndex = 0;
            txtLocationId.setText(qctec.getQCTId(contractIndex, clientIndex, locationIndex));
            txtKind.setText(qctec.getQCTKind(contractIndex, clientIndex, locationIndex));  
          }
          else {
            locationIndex = -1;
            clearLocationTextBoxes();
          }
        }
        else {
          clientIndex = -1;
          clearClientTextBoxes();
        }        
      }
      else {
        clearAll();
        contractIndex = -1;
        clientIndex = -1;
        locationIndex = -1;
      }
    }
    else
      errorDialog(this, "Error", "Event channel does not exist");
  }
  
  /**
   * Clearing cascades: the contract fields, then the client combo back to CONSUMER, then the
   * location fields.
   */
  public void clearAll() {
    txtMode.setText("");
    txtLatency.setText("");
    txtReliability.setText("");
    txtMsgSize.setText("");
    txtArrivalRate.setText("");
    clearClientTextBoxes();
  }
  
  public void clearClientTextBoxes() {
    txtClientType.setSelectedIndex(0);
    clearLocationTextBoxes();
  }
  
  public void clearLocationTextBoxes() {
    txtLocationId.setText("");
    txtKind.setText("");
  }
  
  public String getCurrentEventChannel() {
    return currentEventChannel;
  }
  
  /**
   * Accepts an index from 0 up to the contract count; otherwise it shows an error and keeps the
   * old value.
   */
  public void setContractIndex(int index) {
    if(index <= ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getTotalContracts() &&
    index >= 0)
      contractIndex = index;
    else
      errorDialog(this, "Error", "Contract index out of bounds.");      
  }
  
  public int getContractIndex() {
    return this.contractIndex;
  }
  
  public void setClientIndex(int index) {
    if(index <= ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getQCTLocationSize(contractIndex, index))
      clientIndex = index;
  }
  
  public int getClientIndex() {
    return this.clientIndex;
  }
  
  /**
   * Accepts an index no larger than the current client's location count; a larger one shows an
   * error and keeps the old value.
   */
  public void setLocationIndex(int index) {
    if(index <= ((QCTEventChannel)hashMapEC.get(currentEventChannel)).getQCTLocationSize(contractIndex, clientIndex)) 
      locationIndex = index;
    else
      errorDialog(this, "Error", "Index out of bound.");
  }
  
  /**
   * Expects an ec_id node to be selected; its child 0 is the leaf holding the channel name.
   */
  public String getSelectedEventChannel() {
    TreeNode eventChannelNode = getSelectedNode().getChildAt(0);
    pl(eventChannelNode.toString());
    return eventChannelNode.toString();
  }
  
  /**
   * node is a client_type node. Going up three levels (clients, contract, ec_id) reaches the ec_id
   * node, whose first child holds the name.
   */
  public String getEventChannelOfSelectedClient(TreeNode node) {
    return node.getParent().getParent().getParent().getChildAt(0).toString();
  }
  
  /**
   * Counts client_type siblings up to and including node, giving the client's position among the
   * clients. For children location, client_type, location, client_type, the second client_type
   * (child 3) gives 1. Returns -1 if node is not one of its parent's client_type children.
   */
  public int getSelectedClient(TreeNode node) {
    int currentClientIndex = -1;
    TreeNode parent = node.getParent();
    for( int i = 0; i < parent.getChildCount(); i++) {
      pl("current child count = " + currentClientIndex);
      if(parent.getChildAt(i).toString().equals("client_type")) {        
        currentClientIndex++;
        if(parent.getChildAt(i) == node) {
          return currentClientIndex;
        }
      }
    }
    return -1; 
  }
  
  /**
   * Counts earlier siblings with the same label as node. For children id, kind, id, kind, the
   * second kind (child 3) passes one kind at child 1 and returns 1. Because ids and kinds
   * alternate, this is the pair index whether the id or the kind was clicked.
   */
  public int getSelectLocationIndex( DefaultMutableTreeNode node) {
    int currentLocationIndex = 0;
    TreeNode parent = node.getParent();
    for( int i = 0; i < parent.getChildCount(); i++) {
      if(parent.getChildAt(i) == node) {
        return currentLocationIndex;
      }
      else if(parent.getChildAt(i).toString().equals(node.toString()))
        currentLocationIndex++;        
    }    
    return -1;
  }
  
  /**
   * Expects a contract node to be selected; its parent is the ec_id node, whose first child holds
   * the name.
   */
  public String getEventChannelOfSelectedContract() {
    DefaultMutableTreeNode contractNode = getSelectedNode();
    return contractNode.getParent().getChildAt(0).toString();
  }
  
  /**
   * Child 0 of an ec_id node is the name leaf, so contracts start at child 1; the second contract,
   * child 2, gives index 1.
   */
  public int getSelectedContract(TreeNode contractNode) {
    return contractNode.getParent().getIndex(contractNode) - 1;
  }
  
  /**
   * Prints the same nesting as createXML, one element per line, with no XML declaration or
   * DOCTYPE.
   */
  public void dumpContracts(){
    Object[] list = hashMapEC.keySet().toArray();
        
    pl("<contracts>");
    for(int x = 0; x < list.length; x++) {
      pl("<ec_id id=\"" + list[x].toString() + "\">");
      
      for(int y = 0; y < ((QCTEventChannel)hashMapEC.get(list[x])).getTotalContracts(); y++) {
        pl("<contract>");
        pl("<mode>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractMode(y) + "</mode>");
        pl("<latency_ms>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractLatency(y) + "</latency_ms>");
        pl("<reliability>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractReliability(y) + "</reliability>");
        pl("<msg_size_bits>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractMsg_size(y) + "</msg_size_bits>");
        pl("<arrival_rate_mps>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractArrival_rate(y) + "</arrival_rate_mps>");
        pl("<clients>");
        for(int z = 0; z < ((QCTEventChannel)hashMapEC.get(list[x])).getQCTLocationSize(y);z++) {
          pl("<location>");
          for(int a = 0; a < ((QCTEventChannel)hashMapEC.get(list[x])).getQCTLocationSize(y, z); a++) {
            pl("<id>" + ((QCTEventChannel)hashMapEC.get(list[x])).getQCTId(y, z, a) + "</id>");
            pl("<kind>" + ((QCTEventChannel)hashMapEC.get(list[x])).getQCTKind(y, z, a) + "</kind>");
          }
          pl("</location>");
          pl("<client_type>" + ((QCTEventChannel)hashMapEC.get(list[x])).getQCTClientType(y, z) + "</client_type>");
        }
        pl("</clients>");
        pl("</contract>");
      }
      pl("</ec_id>");
    }    
    pl("</contracts>");
  }
  
  public void treeWriter() {          
    // Rebuilds the whole tree from hashMapEC on each call. Channels appear in HashMap iteration
    // order, which need not match the order in which they were added.
    Object[] list = hashMapEC.keySet().toArray();
    
    DefaultMutableTreeNode ec_id, contractEntry, contractNodes, par, locationEntry;
    xmlTree.setSelectionRow(-1);
    top.removeAllChildren();
    
    
    for(int x = 0; x < list.length; x++) {
      ec_id = new DefaultMutableTreeNode("ec_id");      
      top.add(ec_id);
      // The name leaf must be child 0 of each ec_id node. getSelectedContract subtracts one for
      // it, and several lookups read the channel name from child 0.
      ec_id.add(new DefaultMutableTreeNode(list[x].toString()));
      
      for(int y = 0; y < ((QCTEventChannel)hashMapEC.get(list[x])).getTotalContracts(); y++) {
        contractEntry = new DefaultMutableTreeNode("contract");
        ec_id.add(contractEntry);
        
        //mode
        contractNodes = new DefaultMutableTreeNode("Mode");
        contractEntry.add(contractNodes);
        contractNodes.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getContractMode(y)));
        
        //Latency
        contractNodes = new DefaultMutableTreeNode("latency_ms");
        contractEntry.add(contractNodes);
        contractNodes.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getContractLatency(y)+""));
      
        //Reliability
        contractNodes = new DefaultMutableTreeNode("reliability");
        contractEntry.add(contractNodes);
        contractNodes.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getContractReliability(y)+""));
        
        //msg_size
        contractNodes = new DefaultMutableTreeNode("msg_size_bits");
        contractEntry.add(contractNodes);
        contractNodes.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getContractMsg_size(y) + ""));
        
        //arrival rate
        contractNodes = new DefaultMutableTreeNode("arrival_rate_mps");
        contractEntry.add(contractNodes);
        contractNodes.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getContractArrival_rate(y) + ""));        
        
        //client
        contractNodes = new DefaultMutableTreeNode("clients");
        contractEntry.add(contractNodes);        
        
        for(int z = 0; z < ((QCTEventChannel)hashMapEC.get(list[x])).getQCTLocationSize(y);z++) {
          // For each client, a location node is followed by its client_type node as siblings under
          // clients. The location popups find the client by taking that next sibling, so this
          // order must be kept.
          par = new DefaultMutableTreeNode("location");
          contractNodes.add(par);
                    
          // id and kind nodes are added in alternating pairs, which getSelectLocationIndex relies
          // on to turn a clicked node into a pair index.
          for(int a = 0; a < ((QCTEventChannel)hashMapEC.get(list[x])).getQCTLocationSize(y, z); a++) {
            locationEntry = new DefaultMutableTreeNode("id");
            par.add(locationEntry);
            locationEntry.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getQCTId(y, z, a)));
            
            locationEntry = new DefaultMutableTreeNode("kind");
            par.add(locationEntry);
            locationEntry.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getQCTKind(y, z, a)));            
          }          
          
          locationEntry = new DefaultMutableTreeNode("client_type");
          contractNodes.add(locationEntry);
          locationEntry.add(new DefaultMutableTreeNode(((QCTEventChannel)hashMapEC.get(list[x])).getQCTClientType(y, z)));
        }        
      }      
    }    
    xmlTree.expandRow(5);
    // reload tells the tree that the whole model below the root changed, so the rebuilt nodes are
    // shown.
    treeModel.reload();    
  }  
  
  public DefaultMutableTreeNode getSelectedNode() {
    // Throws NullPointerException when nothing is selected, since getSelectionPath then returns
    // null. The popup actions have a selection because the right click selects the row first.
    return (DefaultMutableTreeNode)xmlTree.getSelectionPath().getLastPathComponent();
  }
  
  /**
   * Writes the model in the same nesting that treeWriter shows, overwriting the file. When there
   * are no event channels, nothing is written and the file is left untouched. Write errors are
   * printed and shown in an error dialog.
   */
  public void createXML(File xmlFile) {
    
    if(hashMapEC.size() > 0) {
      try {
        //Open a file to write to, if true is passed, it will append to this file.
        BufferedWriter writer = new BufferedWriter(
          new FileWriter(xmlFile.getPath(), false));
        // The XML declaration comes first, then an optional DOCTYPE naming contracts as the root
        // element.
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        if(dtd != null && dtd.length() > 0)
          writer.write("<!DOCTYPE contracts SYSTEM \"" + dtd + "\">\n");
          
        // Channels are written in HashMap iteration order, which need not match the order in which
        // they were added.
        Object[] list = hashMapEC.keySet().toArray();
            
        writer.write("<contracts>\n");
        for(int x = 0; x < list.length; x++) {
          writer.write("<ec_id id=\"" + list[x].toString() + "\">\n");
          
          for(int y = 0; y < ((QCTEventChannel)hashMapEC.get(list[x])).getTotalContracts(); y++) {
            writer.write("<contract>\n");
            writer.write("<mode>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractMode(y) + "</mode>\n");
            writer.write("<latency_ms>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractLatency(y) + "</latency_ms>\n");
            writer.write("<reliability>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractReliability(y) + "</reliability>\n");
            writer.write("<msg_size_bits>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractMsg_size(y) + "</msg_size_bits>\n");
            writer.write("<arrival_rate_mps>" +((QCTEventChannel)hashMapEC.get(list[x])).getContractArrival_rate(y) + "</arrival_rate_mps>\n");
            writer.write("<clients>\n");
            for(int z = 0; z < ((QCTEventChannel)hashMapEC.get(list[x])).getQCTLocationSize(y);z++) {
              // Within clients, each client is a location element holding its id/kind pairs,
              // followed by a client_type element, matching the tree layout.
              writer.write("<location>\n");
              for(int a = 0; a < ((QCTEventChannel)hashMapEC.get(list[x])).getQCTLocationSize(y, z); a++) {
                writer.write("<id>" + ((QCTEventChannel)hashMapEC.get(list[x])).getQCTId(y, z, a) + "</id>\n");
                writer.write("<kind>" + ((QCTEventChannel)hashMapEC.get(list[x])).getQCTKind(y, z, a) + "</kind>\n");
              }
              writer.write("</location>\n");
              writer.write("<client_type>" + ((QCTEventChannel)hashMapEC.get(list[x])).getQCTClientType(y, z) + "</client_type>\n");
            }
            writer.write("</clients>\n");
            writer.write("</contract>\n");
          }
          writer.write("</ec_id>\n");
        }            
        writer.write("</contracts>");
        writer.close();    
      }
      catch(Exception ex){
        //catches any error conditions
        ex.printStackTrace();
        // The stack trace goes to standard error, and the dialog names the path that failed.
        errorDialog(this, "Could Not Perform Operation", "Could not save " + xmlFile.getPath());
      }
    }
  }
  
  /**
   * Shows a save or open chooser depending on fileType and returns the chosen file, or null on
   * cancel. A name without a lowercase ".xml" ending gets one added. For example, "data" becomes
   * "data.xml" and "data.xml" stays, but "data.XML" becomes "data.XML.xml" and ".xml" becomes
   * ".xml.xml", because a dot at position 0 does not count. This applies to opening too.
   */
  private File setXMLFile(int fileType) {
    
    JFileChooser xmlFC = new JFileChooser("Save");
    int result;
    
    //set the dialog title and filter then bring up the dialog
    if(fileType == SAVE) {
      xmlFC.setDialogTitle("Save XML");
      xmlFC.setFileFilter(new XMLFileFilter("xml", "xml Files"));
      // The chooser starts in the working directory; the "Save" path given to the constructor is
      // replaced here.
      xmlFC.setCurrentDirectory(new File("./"));
      result = xmlFC.showSaveDialog(this);
    }
    else {
      xmlFC.setDialogTitle("Open XML");
      xmlFC.setFileFilter(new XMLFileFilter("xml", "xml Files"));
      xmlFC.setCurrentDirectory(new File("./"));
      result = xmlFC.showOpenDialog(this);
    }
        
    //determine if the user selected a file or canceled the dialog
    if (result == JFileChooser.APPROVE_OPTION) {
      //name will contain the name of the file typed in the dialog
      String name = xmlFC.getSelectedFile().getName();
      //lastIndexOf is the last location of ".", if there is no "." the return will be -1
      if(name.lastIndexOf(".") > 0 && name.substring(name.lastIndexOf(".")).equals(".xml"))          
        return new File(xmlFC.getCurrentDirectory()+"/"+xmlFC.getSelectedFile().getName());            
      else          
        return new File(xmlFC.getCurrentDirectory()+"/"+xmlFC.getSelectedFile().getName()+".xml");
    }
    else //Cancel was hit
      return null;
  }
  
  public void mergeXMLFile() {
      
    // This local xmlFile shadows the field, so opening a file does not change where Save writes.
    File xmlFile = setXMLFile(OPEN);
    if(xmlFile == null)
      return;
    pl("xmlFile = " + xmlFile.toString());
    // try-with-resources closes the stream on success and on failure alike.
    try (InputStream inputStream= new BufferedInputStream(new FileInputStream(xmlFile))) {
      InputSource inputSource= new InputSource(inputStream);
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // External general and parameter entities and the external DTD are turned off, so the
      // DOCTYPE or entities in an opened file cannot pull in other files.
      spf.setNamespaceAware(true);
      //Do not resolve external entities
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = spf.newSAXParser();
      XMLReader xmlReader = saxParser.getXMLReader();
      QCTContentHandler qctContentHandler = new QCTContentHandler();
      xmlReader.setContentHandler(qctContentHandler);
      //Report parse errors
      xmlReader.setErrorHandler(new ErrorHandlerImpl());
      xmlReader.parse(inputSource); 
      // Merges rather than replaces: channels from the file are added, and a channel with the same
      // name as an existing one replaces it. A parse failure throws before this line, leaving the
      // model unchanged.
      hashMapEC.putAll(qctContentHandler.getHashMapEC());
      treeWriter();
    }
    catch (Exception e) {
      e.printStackTrace();
      errorDialog(this, "Could Not Perform Operation", "Could not open " + xmlFile.getPath());
    }
  }
  
  /**
   * Converts a stored contract into the Contract type, with one Client_Map per client built from
   * its id and kind arrays and its type. It then sends the contract through qctPropose and shows
   * the answer in a modal dialog. qctPropose must be set; for menu use, the propose items stay
   * disabled until it is.
   */
  public void proposeContract(String ecId, int contractIndex) {
    
    QCTEventChannel qctec = (QCTEventChannel)hashMapEC.get(ecId);    
    // The array is sized to the contract's client count, and client y becomes element y.
    Client_Map[] theclients = new Client_Map[qctec.getQCTLocationSize(contractIndex)];
    for(int y = 0; y < qctec.getQCTLocationSize(contractIndex); y++) {
      Location loc = new Location(
        qctec.idToArray(contractIndex, y), qctec.kindToArray(contractIndex, y));
      Client_Type client;
      // Any type other than SUPPLIER is sent as a consumer.
      if(qctec.getQCTClientType(contractIndex, y).equals("SUPPLIER"))
          client = Client_Type.from_int(Client_Type._SUPPLIER);
      else
          client = Client_Type.from_int(Client_Type._CONSUMER);
      theclients[y] = new Client_Map(loc,client);
    }
      
    Contract contract = new Contract(
      qctec.getContractLatency(contractIndex),
      qctec.getContractReliability(contractIndex),
      qctec.getContractMsg_size(contractIndex),
      qctec.getContractArrival_rate(contractIndex),
      theclients,
      qctec.getContractMode(contractIndex));    
    
    boolean accepted = qctPropose.proposeContract(ecId, contract);
    String status;
    if(accepted)
        status = "Contract Accepted";
    else
        status = "Contract Rejected";
    JOptionPane pane = new JOptionPane(status);
    pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    pane.createDialog(this, "Contract Status").setVisible(true);
    
    pl("Event Channel * " + ecId + " *\n Contract Index = " +
      contractIndex + " \nAccepted = " + accepted);
  }
  
  /**
   * Proposes every contract of every channel in turn. Each result dialog is modal, so the next
   * proposal waits until the previous dialog is closed.
   */
  public void proposeAll() {
    
    Object[] list = hashMapEC.keySet().toArray();
    
    for(int x = 0; x < list.length; x++) {
      for(int y = 0; y < ((QCTEventChannel)hashMapEC.get(list[x])).getTotalContracts(); y++) {
        proposeContract(list[x].toString(), y);
      }
    }
  }
  
  /**
   * createDialog returns a modal dialog, so setVisible blocks the caller until the dialog is
   * dismissed.
   */
  public void errorDialog(JFrame frame, String title, String message) {
    JOptionPane pane = new JOptionPane(message);
    pane.setMessageType(JOptionPane.ERROR_MESSAGE);
    pane.createDialog(frame, title).setVisible(true);
  }
  
  public void setDtdDocument() {
    JOptionPane pane = new JOptionPane();
    dtd = pane.showInputDialog("Please input DTD path and document.");
  }
  
  public void pl(String t) {
    System.out.println(t);
  }
  
  public void connectOrb() {    
    // The QCTPropose is handed to QCTOrb, and orbSet is raised afterwards so the negotiator can be
    // connected.
    qctPropose = new QCTPropose();
    new QCTOrb(qctPropose);
    orbSet = true;
  }
  
  /**
   * Run from main with the command-line arguments. It enables the contract popup's propose item,
   * while Propose All stays disabled until Connect Negotiator.
   */
  public void orbInit(String args[]) {    
    orbSet = true;
    qctPropose = new QCTPropose();
    qctPropose.orbInit(args);
    proposeContract.setEnabled(true);
    
    pl("******* In Orb connected ************");    
  }
  
  public static void main(String args[]){
    
    QualityConnectorTool qualityConnectorTool = new QualityConnectorTool();
    qualityConnectorTool.orbInit(args);
    // JFrame's default close action only hides the window, so this listener ends the process when
    // the window is closed.
    qualityConnectorTool.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        System.exit(0);
      }
    });
  }
}
