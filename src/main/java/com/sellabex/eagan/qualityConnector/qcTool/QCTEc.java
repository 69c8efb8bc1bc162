/*
 * Defines a type with a string id field and a one-string constructor.
 */
package com.sellabex.eagan.qualityConnector.qcTool;

public class QCTEc 
{
    String id;
    public QCTEc( String ec )
    {
    }
}
/*--------------------------------------------- END OF FILE ---------------------------------------------*/
