package com.sellabex.eagan.qualityConnector.locator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The event channel manager's window, showing its log. The log area exists with the class, so the
 * locator can append to it without a window.
 */
public class MainFrame extends JFrame {

  public static JTextArea outputTextArea = new JTextArea();

  public MainFrame() {
    super("Event Channel Manager");
    outputTextArea.setEditable(false);
    getContentPane().add(new JScrollPane(outputTextArea));
    setSize(600, 400);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // closes the "Total Program Time" span that main opened, then writes Timing.out
        EventChannelMgr.tl.closeLog();
        EventChannelMgr.tl.writeLog();
        System.exit(0);
      }
    });
  }

} // MainFrame
