/*
 * Holds two untyped lists, one for locations and one for client types, both created empty by the
 * constructor.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

import java.util.ArrayList;

public class QCTClients
{
    ArrayList arrayListQCTLocation;
    ArrayList clientType;
    
    public QCTClients()
    {
        arrayListQCTLocation = new ArrayList();
        clientType = new ArrayList();
    }
    
}
/*------------------------------- END OF FILE ------------------------------*/
