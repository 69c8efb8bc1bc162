/*
 * Shows a small window for picking a configuration file and handing its path to
 * ConfigReader.eatXML. The path lives in a text field that the user types into or fills from a
 * file chooser opened by the "..." button. Pressing OK passes the field's text to the parser. File
 * > Exit and closing the window both end the JVM, and Help > About shows the window title in a
 * dialog.
 */
package com.sellabex.eagan.qualityConnector.config;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//========================================================================================================================
// Frame for choosing a config file and loading it.
//========================================================================================================================
public class ConfigFrame extends JFrame {
  /**
   * Set in jbInit to the frame's content pane, which holds the button panel in the center and the
   * status bar at the bottom.
   */
  private JPanel contentPane;
  private JMenuBar jMenuBar1 = new JMenuBar();
  private JMenu jMenuFile = new JMenu();
  private JMenuItem jMenuFileExit = new JMenuItem();
  private JMenu jMenuHelp = new JMenu();
  private JMenuItem jMenuHelpAbout = new JMenuItem();
  private JLabel statusBar = new JLabel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private JPanel jPanel2 = new JPanel();
  /**
   * Its text, typed or filled by the file chooser, is what OK passes to the parser.
   */
  private JTextField UriTextField = new JTextField();
  private JButton OkButton = new JButton();
  private JButton OpenButton = new JButton();

//========================================================================================================================
// Construct the frame
//========================================================================================================================
  public ConfigFrame() {
    // Enabling window events makes processWindowEvent run even with no listeners registered, which
    // the exit-on-close handling relies on.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      // A failure in jbInit is only printed, so the frame is still created, possibly only partly
      // built.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] a){
	  new ConfigFrame().show();
  }
 
//========================================================================================================================
//  Component initialization
//========================================================================================================================
  private void jbInit() throws Exception  {
    contentPane = (JPanel) this.getContentPane();
    // 456 by 135 leaves room for the fixed positions set below.
    setSize(new Dimension(456, 135));
    setTitle("Configuration Maker");
    statusBar.setText(" ");
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    
    jMenuFileExit.addActionListener(new ActionListener(){
    	public void actionPerformed(ActionEvent e) {
          jMenuFileExit_actionPerformed(e);
        }
    });
    
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About");
    
    jMenuHelpAbout.addActionListener(new ActionListener(){
    	public void actionPerformed(ActionEvent e) {
    		jMenuHelpAbout_actionPerformed(e);
    	}
    });

    contentPane.setLayout(borderLayout1);
    // With no layout manager, each child appears only where its setBounds rectangle puts it.
    jPanel2.setLayout(null);
    // The field spans x 34 to 374; the "..." button starts at 381 on the same row, and OK sits on
    // the row below with its right edge at 373, in line with the field's end.
    UriTextField.setBounds(new Rectangle(34, 23, 340, 21));
    OkButton.setBounds(new Rectangle(305, 51, 68, 27));
    OkButton.setText("OK");
    OkButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        OkButton_actionPerformed(e);
      }
    });
    
    OpenButton.setBounds(new Rectangle(381, 22, 32, 22));
    OpenButton.setText("...");
    OpenButton.addActionListener(new ActionListener(){
    	public void actionPerformed(ActionEvent e){
        OpenButton_actionPerformed(e);
      }
    });
    
    contentPane.add(jPanel2, BorderLayout.CENTER);
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuHelp);
    this.setJMenuBar(jMenuBar1);
    contentPane.add(statusBar, BorderLayout.SOUTH);
    jPanel2.add(UriTextField, null);
    jPanel2.add(OkButton, null);
    jPanel2.add(OpenButton, null);
  }
 
//========================================================================================================================
//File | Exit action performed
//========================================================================================================================
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    // Ends the whole JVM, not just this window.
    System.exit(0);
  }
// ========================================================================================================================
//Help | About action performed
//========================================================================================================================
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    JOptionPane.showMessageDialog(this, getTitle(), "About", JOptionPane.INFORMATION_MESSAGE);
  }
//========================================================================================================================
// Overridden so we can exit when window is closed
//========================================================================================================================
  protected void processWindowEvent(WindowEvent e) {
    // The superclass runs first so registered listeners still see the event; only WINDOW_CLOSING
    // exits, passing null because the handler does not read the event.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }

  void OkButton_actionPerformed(ActionEvent e) {
    	// Parsing runs on the Swing event thread, so the window waits until it ends; eatXML prints
    	// IO and SAX failures rather than throwing them.
    	ConfigReader.eatXML(UriTextField.getText());
  }

  void OpenButton_actionPerformed(ActionEvent e) {
	  // A new chooser on each click opens in its default directory.
	  JFileChooser jfc = new JFileChooser();
	  int returnVal = jfc.showOpenDialog(this);
	  // Only an approved choice replaces the field's text; cancelling keeps what was there.
	  if (returnVal == JFileChooser.APPROVE_OPTION)
	   UriTextField.setText(jfc.getSelectedFile().getPath());
  }
}
