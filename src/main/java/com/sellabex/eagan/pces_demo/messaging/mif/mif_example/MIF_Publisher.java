package com.sellabex.eagan.pces_demo.messaging.mif.mif_example;

import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Sender;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * This example is a very simple application that allows three 
 * topics to exist.  These three topics are arbitrarily named
 * "topic1" "topic2" and "topic3".  A MIF_Sender object has
 * been created for each of these topics.
*/
public class MIF_Publisher extends javax.swing.JPanel {
	/**
	 * Static so the window listener in main can reach the panel and disconnect its senders on
	 * close.
	 */
	private static MIF_Publisher jPanel;
	private String topic1Text = "ABC";
	private String topic2Text = "FOO";
	private String topic3Text = "XYZ";
	
	//  Create three MIF_Sender object, one for each topic
	MIF_Sender topic1Sender = new MIF_Sender("topic1");
	/**
	 * Topic names must match the names MIF_Subscriber registers, or its receivers never see these
	 * messages.
	 */
	MIF_Sender topic2Sender = new MIF_Sender("topic2");
	MIF_Sender topic3Sender = new MIF_Sender("topic3");

public MIF_Publisher() {
	super();
	
	
	/*
	 * Create a JPanel for each of the three topic.
	 * Each JPanel has a button that when pressed
	 * triggers a send operation to occur on the
	 * MIF_Sender objects.
	 */ 
	JPanel panel1 = new JPanel();
	javax.swing.border.TitledBorder border1 = new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder());
	border1.setTitleFont(new java.awt.Font("serif", java.awt.Font.PLAIN, 10));
	border1.setTitle("Topic #1");
	panel1.setBorder(border1);
	// Zero rows with one column gives a single column whose row count grows with each added
	// component.
	panel1.setLayout(new java.awt.GridLayout(0, 1, 10, 0));
	panel1.setBackground(java.awt.Color.cyan);
	JButton button1 = new JButton("Send");
	
	button1.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Every time this send command is pressed
			// a MIF message is sent.
			// Note that we sending the object new Date()
			topic1Sender.send(new Date());
		}
	});	
	
	// The blank labels take up grid rows so the button sits in the middle of the column instead of
	// filling it.
	panel1.add(new JLabel(""));
	panel1.add(new JLabel("Send a java.util.Date()"));
	panel1.add(new JLabel(""));
	panel1.add(button1);
	panel1.add(new JLabel(""));
	
	JPanel panel2 = new JPanel();
	javax.swing.border.TitledBorder border2 = new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder());
	border2.setTitleFont(new java.awt.Font("serif", java.awt.Font.PLAIN, 10));
	border2.setTitle("Topic #2");
	panel2.setBorder(border2);
	panel2.setLayout(new java.awt.GridLayout(0, 1, 10, 0));
	panel2.setBackground(java.awt.Color.cyan);
	JButton button2 = new JButton("Send");
	
	button2.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Every time this send command is pressed
			// a MIF message is sent.
			// Note that we sending the object  new Integer(int) 
			topic2Sender.send(new Integer((int)(Math.random() * 1000)));
		}
	});	
	
	panel2.add(new JLabel(""));
	panel2.add(new JLabel("Send a random Integer "));
	panel2.add(new JLabel(""));
	panel2.add(button2);
	// GridLayout ignores the SOUTH constraint, so this label just takes the next row, as in
	// panel1.
	panel2.add(new JLabel(""), java.awt.BorderLayout.SOUTH);

	JPanel panel3 = new JPanel();
	javax.swing.border.TitledBorder border3 = new javax.swing.border.TitledBorder(new javax.swing.border.EtchedBorder());
	border3.setTitleFont(new java.awt.Font("serif", java.awt.Font.PLAIN, 10));
	border3.setTitle("Topic #3");
	panel3.setBorder(border3);
	panel3.setLayout(new java.awt.GridLayout(0, 1, 10, 0));
	panel3.setBackground(java.awt.Color.cyan);
	JButton button3 = new JButton("Send");
	
	button3.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Every time this send command is pressed
			// a MIF message is sent.
			// Note that we sending a Foo type object  
			topic3Sender.send(new Foo());
		}
	});	
	
	panel3.add(new JLabel(""));
	panel3.add(new JLabel("Send an object of type Foo"));
	panel3.add(new JLabel(""));
	panel3.add(button3);
	panel3.add(new JLabel(""), java.awt.BorderLayout.SOUTH);


	// One row of three equal columns, filled left to right in the order the panels are added.
	setLayout(new java.awt.GridLayout(1, 3, 5, 5));
	add(panel1);
	add(panel2);
	add(panel3);
}
/**
 * Disconnect the MIF_Senders from the MIF pub/sub server.
 */
public void disconnectMIF()
{
	topic1Sender.disconnect();
	topic2Sender.disconnect();
	topic3Sender.disconnect();
}
public static void main(String args[]) {

	jPanel = new MIF_Publisher();
	
	javax.swing.JFrame frame = new JFrame("MIF Publisher Example");
	frame.setContentPane(jPanel);
	frame.setSize(400,200);
	frame.addWindowListener(new java.awt.event.WindowAdapter() {
		// Disconnect before System.exit, since exit ends the JVM and nothing runs after it.
		public void windowClosing(java.awt.event.WindowEvent e) {
			
			// Shutdown connections to MIF
			jPanel.disconnectMIF();

			// Note exiting the JVM
			System.exit(0);
		}
	});
	frame.setVisible(true);

		try	{
			// A failure to load the system look and feel is only printed, and the frame stays
			// usable.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
			javax.swing.SwingUtilities.updateComponentTreeUI(frame);
		}
		catch(Exception e) { e.printStackTrace(); }
}
}
