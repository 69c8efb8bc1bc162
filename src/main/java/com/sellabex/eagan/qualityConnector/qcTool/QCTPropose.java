/*
 * Starts a CORBA ORB, finds the naming service and looks up the object bound as
 * ContractNegotiator, then lets callers propose a Contract for a client id through it. orbInit
 * must run and succeed before proposeContract, because only that lookup sets the negotiator
 * reference.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import QualityConnector.Contract;
import QualityConnector.ContractNegotiator;
import QualityConnector.ContractNegotiatorHelper;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public class QCTPropose
{

    private ORB orb;

    private org.omg.CORBA.Object objRef;

    private NamingContextExt ncRef;

    private ContractNegotiator contractNegotiator;

    public QCTPropose()
    {
    }

    public void orbInit( String [] args )
    {
        // Exceptions are printed and not rethrown, so a step that fails leaves ncRef or
        // contractNegotiator as they were before the call.
        try
        {
            orb = ORB.init( args, null );

            // Obtain the root naming context from the COS Naming service.
            objRef = orb.resolve_initial_references( "NameService" );
            ncRef = NamingContextExtHelper.narrow( objRef );
            
            narrowContractNegotiator( "ContractNegotiator" );

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void narrowContractNegotiator( String cName )
    {
        System.out.println( "In narrow contract" );
        try
        {
            // resolve_str takes a stringified name such as ContractNegotiator and needs the ncRef
            // that orbInit sets.
            contractNegotiator = ContractNegotiatorHelper.narrow( ncRef
                    .resolve_str( cName ) );
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public boolean proposeContract( String clientId, Contract contract )
    {
        return contractNegotiator.propose( clientId, contract );
        
    }

    
}
/*----------------------------------- END OF FILE -----------------------------------*/
