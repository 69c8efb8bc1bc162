/*
 * Shows a small Swing window with host and port fields and a Connect button. Pressing Connect
 * splits each field into an option name and a value, passes the four strings as ORB arguments to
 * QCTPropose.orbInit, then hides the window. The window appears as soon as the constructor
 * finishes.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class QCTOrb extends JFrame
{
    
    JLabel lblInitialHost = new JLabel( "Initial Host" );
    JTextField txtInitialHost = new JTextField( "-ORBInitialHost localHost" );
    
    JLabel lblInitialPort = new JLabel( "Initial Port" );
    JTextField txtInitialPort = new JTextField( "-ORBInitialPort 1050" );
        
    JButton jButtonConnect = new JButton( "Connect" );
    
    /**
     * Three rows of two cells with 5-pixel gaps; the five components fill it left to right, which
     * leaves the button alone in the first cell of the bottom row.
     */
    JPanel jPanel = new JPanel( new GridLayout( 3, 2, 5, 5 ) );
    
    QCTPropose qctPropose;
    
    public QCTOrb( QCTPropose qctPropose )
    {
        this.qctPropose = qctPropose;
        setTitle( "Connect Orb" );
        
        jPanel.add( lblInitialHost );
        jPanel.add( txtInitialHost );
        jPanel.add( lblInitialPort );
        jPanel.add( txtInitialPort );
        jPanel.add( jButtonConnect );
        
        jButtonConnect.addActionListener( new ActionListener()
        {
        
            public void actionPerformed( ActionEvent event )
            {
                initializeOrb();
            }
        
        }
            
        );
        
        setContentPane( jPanel );
        setSize( 250, 100 );
        setVisible( true );
        
    }
    
    public void initializeOrb()
    {
        String [] args = new String [4];
        args[0] = new String();
        args[1] = new String();
        args[2] = new String();
        args[3] = new String();
        // Only the first two space-separated tokens of each field are used, so the defaults give
        // -ORBInitialHost, localHost, -ORBInitialPort, 1050. A field with fewer than two tokens
        // makes nextToken throw NoSuchElementException before the window is hidden.
        StringTokenizer st = new StringTokenizer( txtInitialHost.getText(), " " );
        args[0] = st.nextToken();
        args[1] = st.nextToken();
        st = new StringTokenizer( txtInitialPort.getText(), " " );
        args[2] = st.nextToken();
        args[3] = st.nextToken();
        qctPropose.orbInit( args );
        setVisible( false );          
    }
}
/*------------------------------- END OF FILE ------------------------------*/
