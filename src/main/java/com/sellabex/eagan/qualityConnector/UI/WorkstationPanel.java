/*
 * Shows one workstation as a Swing panel: the first id of its location on top, a Properties column
 * on the left, a Processes column of role labels on the right and a DELETE button below. The
 * three-argument constructor reads availability, capacity, a used amount and speed from the
 * property array. It turns the used amount into a utilization percentage, which setUtil later
 * recomputes against the same stored capacity. setRole and setOneRole add labels to rightPanel,
 * removeOneRole takes away the single reusable oneRoleL, and the button passes this panel to
 * deleteRequested on the EventServiceDriver that is the parent of centerPanel.
 */
package com.sellabex.eagan.qualityConnector.UI;

import FT.Location;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

//=================================================================================================
// WorkstationPanel used to hold information about a workstation
//=================================================================================================
public class WorkstationPanel extends JPanel{

  public Location hostname;
  /**
   * Read by position: 0 availability, 1 capacity, 2 a used amount divided by capacity for the
   * utilization, 3 speed; setUtil reuses index 1.
   */
  public double[] property;
  public String role;
  /**
   * One-column grid of role labels, filled after construction by setRole and setOneRole.
   */
  private JPanel rightPanel=new JPanel();
  private JLabel util=new JLabel();
  /**
   * A single label reused for the individually granted role, so at most one such label is shown at
   * a time.
   */
  private JLabel oneRoleL=new JLabel();
  private Font font=new java.awt.Font("Comic Sans MS", Font.PLAIN, 12);

  //===============================================================================================
  // WorkstationPanel's 0-argument constructor
  //===============================================================================================
  public WorkstationPanel(){
    // Builds an empty panel: no children are added and every field keeps its default, so
    // getHostname returns null and setUtil has no property array to read.
    setBackground(new Color(122,149,211));
  }

  //===============================================================================================
  // WorkstationPanel's 3-argument constructor
  //===============================================================================================
  public WorkstationPanel(Location hostname, double[] property, String role){

    this.hostname=hostname;
    this.property=property;
    this.role=role;

    // The array needs at least four entries, since index 3 is read for the speed below.
    String str1=new String("Availability="+property[0]);
    String str2=new String("Capacity="+property[1]);

    // Example: used 3 with capacity 8 gives 3/8*100 = 37.5.
    double utilPercent=property[2]/property[1]*100;

    // Locale.US fixes the decimal point so the text parses back as a Double; the round trip keeps
    // one decimal, so 100/3 shows as 33.3 and 50 shows as 50.0.
    DecimalFormat myFormatter=new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
    Double d=new Double(myFormatter.format(utilPercent));
    String str3=new String("Utilization="+d+"%");
    	
    String str4=new String("Speed="+property[3]);

    //==========================================================================
    // Creation of the left panel in work station panel i.e. Properties-panel
    //==========================================================================
    JLabel l1=new JLabel("Properties");
    l1.setFont(new java.awt.Font("Comic Sans MS", Font.BOLD, 12));

    JLabel l2=new JLabel(str1);    
    l2.setFont(font);

    JLabel l3=new JLabel(str2);
    l3.setFont(font);

    util.setText(str3);
    util.setFont(font);
  
    JLabel l5=new JLabel(str4);
    l5.setFont(font);

    JPanel leftPanel=new JPanel();
    // Zero rows with one column lets the grid grow one row per added label, with 5-pixel gaps.
    leftPanel.setLayout(new GridLayout(0,1,5,5));
    leftPanel.add(l2);
    leftPanel.add(l3);
    leftPanel.add(util);
    leftPanel.add(l5);
  
    JPanel lp=new JPanel(new BorderLayout());
    lp.add(l1, "North");
    lp.add(leftPanel, "Center");
    lp.setBorder((BorderFactory.createLoweredBevelBorder()));
  
    //==========================================================================
    // Creation of the right panel in WorkstationPanel i.e. Processes-panel
    //==========================================================================
    JLabel l6=new JLabel("Processes           ");
    // The trailing spaces in the heading widen this column.
    l6.setFont(new java.awt.Font("Comic Sans MS", Font.BOLD, 12));

    oneRoleL.setFont(font);
    rightPanel.setLayout(new GridLayout(0,1,5,5));

    // The constructor's role becomes the first label; later setRole calls stack more labels below
    // it.
    JLabel roleL=new JLabel(role);    
    roleL.setFont(font);
    rightPanel.add(roleL);

    JPanel rp=new JPanel(new BorderLayout());
    rp.add(l6, "North");
    rp.add(rightPanel, "Center");
    rp.setBorder((BorderFactory.createLoweredBevelBorder()));
  
    //==========================================================================
    // Creation of the host label and the Delete button
    //==========================================================================
    JLabel l7=new JLabel(hostname.id[0], JLabel.CENTER);
    // Style 3 is bold plus italic. The host label above reads the first element of the location's
    // id array, so that array must have at least one entry.
    l7.setFont(new java.awt.Font("serrif", 3, 18));
    JButton b=new JButton("DELETE");

    //==========================================================================
    // Properties of WorkstationPanel
    //==========================================================================
    setBackground(new Color(220,220,220));
    setLayout(new BorderLayout(10,10));
    setBorder((BorderFactory.createRaisedBevelBorder()));

    //==========================================================================
    // Addition of different components to the WorkstationPanel
    //==========================================================================
    add(l7, "North");
    add(lp, "West");
    add(rp, "East");
    add(b, "South");
    
    // Clicking DELETE runs delete(), which passes this panel to deleteRequested.
    b.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        delete();
      }
    });
  }
  
//========================================================================================================================
//  Delete a workstationPanel
//========================================================================================================================
  public void delete(){
    ((EventServiceDriver) EventServiceDriver.centerPanel.getParent()).deleteRequested(this);
  }  

  //========================================================================================================================
  //  Returns hostname of the workstation for which the
  //  parameters are shown in the panel.
  //========================================================================================================================
  public Location getHostname(){
    return this.hostname;
  }
  
  //========================================================================================================================
  //  Sets the roles, given to a workstation, in the panel.
  //========================================================================================================================
  public void setRole(String role){
    // The role field keeps only the latest value, but each call adds another label and earlier
    // labels stay in the panel.
    this.role=role;
    JLabel roleL=new JLabel(role);    
    roleL.setFont(font);
    rightPanel.add(roleL);
  }

  //========================================================================================================================
  // Removes the label of the individually granted role
  // when it does not show the given role.
  //========================================================================================================================
  public void removeOneRole(String eachRole){
	// Example: if oneRoleL shows Print, removeOneRole(Print) keeps it and removeOneRole(Scan)
	// removes it; removing a label that is not in the panel has no effect.
	if (!(oneRoleL.getText().equals(eachRole)))
		this.rightPanel.remove(oneRoleL);
  }
  
  //========================================================================================================================
  // Shows an individually granted role, in red when it is not available
  //========================================================================================================================
  public void setOneRole(String NewRole, boolean available){
	if (!available)
		oneRoleL.setForeground(Color.RED);
	else
		oneRoleL.setForeground(Color.BLACK);
	oneRoleL.setText(NewRole);
	// Adding the same label again moves it to the end of the grid rather than duplicating it,
	// because Swing first removes a component from its current parent.
	rightPanel.add(oneRoleL);
  }
  
//===============================================================================================
// Update utilization value for given hostname
//===============================================================================================
  public void setUtil(double util_val){
	// Uses the capacity stored at construction; e.g. 2 used with capacity 8 shows
	// Utilization=25.0%.
	double utilPercent=util_val/property[1]*100;
    DecimalFormat myFormatter=new DecimalFormat("###.#", new DecimalFormatSymbols(Locale.US));
	Double d=new Double(myFormatter.format(utilPercent));
	String str3=new String("Utilization="+d+"%");
 	this.util.setText(str3);
  }
  
}
