package com.sellabex.eagan.pces_demo.messaging.mif.mif_example;

import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Receiver;
import com.sellabex.eagan.pces_demo.messaging.mif.ObjectReceiverI;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * This example is a very simple application that allows three 
 * topics to exist.  These three topics are arbitrarily named
 * "topic1" "topic2" and "topic3".  A MIF_Receiver object has
 * been created and registered for each of these topics.
*/

public class MIF_Subscriber extends javax.swing.JPanel implements ObjectReceiverI{
	/**
	 * Static so the window listener in main can reach the panel and disconnect its receivers on
	 * close.
	 */
	private static MIF_Subscriber jPanel;
	private javax.swing.JTextArea topic1TextArea = new javax.swing.JTextArea();
	private javax.swing.JTextArea topic2TextArea = new javax.swing.JTextArea();
	private javax.swing.JTextArea topic3TextArea = new javax.swing.JTextArea();
	/**
	 * Each counter numbers the lines in its own text area. It is incremented before use, so the
	 * first message shows as "1.".
	 */
	private int topic1Count = 0;
	private int topic2Count = 0;
	private int topic3Count = 0;
	private MIF_Receiver subscription1;
	private MIF_Receiver subscription2;
	private MIF_Receiver subscription3;

public MIF_Subscriber() {
	super();

	/*
	 * Create a JPanel for each of the three topic.
	 * Each JPanel has a MIF_Receiver that displays
	 * the message that it gets sent.  
	 */ 

	JPanel panel1 = new JPanel();
	javax.swing.border.TitledBorder border1 = new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder());
	border1.setTitleFont(new java.awt.Font("serif", java.awt.Font.BOLD, 10));
	border1.setTitle("Topic #1");
	panel1.setBorder(border1);
	panel1.setLayout(new java.awt.GridLayout(0, 1, 10, 0));
	panel1.setBackground(java.awt.Color.cyan);

	// The text areas are display-only and change only through the receive callbacks.
	topic1TextArea.setEditable(false);
	topic1TextArea.setBackground(java.awt.Color.white);
	JScrollPane panel1ScrollPane = new javax.swing.JScrollPane(topic1TextArea);
	// In the one-column grid the label, scroll pane and blank label get equal heights.
	panel1.add(new JLabel("Date Receiver"));	
	panel1.add(panel1ScrollPane);
	panel1.add(new JLabel(""));
	/* Create and register a MIF_Receiver object that will be
     * notified of objects sent on the topic "topic1".  
     *
     * In this call the receiver gets passed this, because
     * this class also implements the interface ObjectReceiverI
     * and is the target of the "receive" notification.
     * 
     * Observe that the second JPanel and the third
     * JPanel create and register their MIF_Receivers
     * with a separate ObjectReceiverI object.
	 */
	subscription1 = new MIF_Receiver(this);
	// The topic names must match the ones MIF_Publisher sends on.
	subscription1.register("topic1");
	
	JPanel panel2 = new JPanel();
	javax.swing.border.TitledBorder border2 = new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder());
	border2.setTitleFont(new java.awt.Font("serif", java.awt.Font.BOLD, 10));
	border2.setTitle("Topic #2");
	panel2.setBorder(border2);
	panel2.setLayout(new java.awt.GridLayout(0, 1, 10, 0));
	panel2.setBackground(java.awt.Color.cyan);

	topic2TextArea.setEditable(false);
	topic2TextArea.setBackground(java.awt.Color.white);
	JScrollPane panel2ScrollPane = new JScrollPane(topic2TextArea);
	
	panel2.add(new JLabel("Random Number Receiver"));
	panel2.add(panel2ScrollPane);
	panel2.add(new JLabel(""));

	/* Create and register a MIF_Receiver object that will be
     * notified of objects sent on the topic "topic2".  
     *
     * Note that the ObjectReceiver added to that receiver
     * is an inner class of MIF_Subscriber
     *
	 */
	subscription2 = new MIF_Receiver(new ObjectReceiver());
	subscription2.register("topic2");

	
	JPanel panel3 = new JPanel();
	javax.swing.border.TitledBorder border3 = new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder());
	border3.setTitleFont(new java.awt.Font("serif", java.awt.Font.BOLD, 10));
	border3.setTitle("Topic #3");
	panel3.setBorder(border3);
	panel3.setLayout(new java.awt.GridLayout(0, 1, 10, 0));
	panel3.setBackground(java.awt.Color.cyan);

	topic3TextArea.setEditable(false);
	topic3TextArea.setBackground(java.awt.Color.white);
	JScrollPane panel3ScrollPane = new JScrollPane(topic3TextArea);
	panel3.add(new JLabel("Object of type Foo receiver"));
	panel3.add(panel3ScrollPane);	
	panel3.add(new JLabel(""));
	
	/* Create and register a MIF_Receiver object that will be
     * notified of objects sent on the topic "topic3".  
     * 
     * This requires that the Publisher and Subscriber share
     * a common Foo Class definition.
	 */
	subscription3 = new MIF_Receiver(new AnotherObjectReceiver());
	subscription3.register("topic3");

	// One row of three equal columns, one per topic, left to right.
	setLayout(new java.awt.GridLayout(1, 3, 5, 5));
	add(panel1);
	add(panel2);
	add(panel3);
}
/**
 * ObjectReceiverI callback for "topic1": appends the
 * received object's text to the first text area.
 * @param receivedObject java.lang.Object
 */
public void receive(Object receivedObject) 
{
	// For example, the third Date received shows as "3.  " followed by its text. A null object
	// throws NullPointerException on toString.
	topic1TextArea.append(new StringBuffer().append(++topic1Count).append(".  ").append(receivedObject.toString()).append("\n").toString());
}

/**
 * Releases all three receivers. The window listener calls this before System.exit.
 */
public void diconnectMIF() 
{
	/* disconnect MIF_Receiver objects from the MIF
     * pub/sub server
     */
	subscription1.disconnect();
	subscription2.disconnect();
	subscription3.disconnect();
}
public static void main(String args[]) {

	jPanel = new MIF_Subscriber();

	javax.swing.JFrame frame = new JFrame("MIF Subscriber Example");
	frame.setContentPane(jPanel);
	frame.setSize(800,400);
	frame.addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosing(java.awt.event.WindowEvent e) {
			jPanel.diconnectMIF();
			System.exit(0);
		}
	});
	frame.setVisible(true);

		try	{
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
			javax.swing.SwingUtilities.updateComponentTreeUI(frame);
		}
		catch(Exception e) { e.printStackTrace(); }
}
/*
 * Implementation of the interface ObjectReceiverI
 * This is simply used to show that we can tag on a
 * ObjectReceiverI and we don't have to implement it
 * right up front
 * 
 */

private class ObjectReceiver implements ObjectReceiverI{
public void receive(Object receivedObject) 
{
	// Anything other than an Integer on topic2 throws ClassCastException here, and a null throws
	// NullPointerException on intValue.
	Integer theInteger = (Integer) receivedObject;
	topic2TextArea.append(new StringBuffer().append(++topic2Count).append(".  ").append(theInteger.intValue()).append("\n").toString());
}
}
/*
 * Implementation of the interface ObjectReceiverI
 * This is simply used to show that we can tag on a
 * ObjectReceiverI and we don't have to implement it
 * right up front
 * 
 */

private class AnotherObjectReceiver implements ObjectReceiverI{
public void receive(Object receivedObject) 
{
	// Uses only toString, so any object type is shown. A Foo shows its three fields.
	topic3TextArea.append(new StringBuffer().append(++topic3Count).append(".  ").append(receivedObject.toString()).append("\n").toString());
}
}
}
