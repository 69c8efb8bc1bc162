package com.sellabex.eagan.qualityConnector.qcTool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class XMLFileFilter extends FileFilter
{
    private String extension;
    private String description;
    
    public XMLFileFilter ( String extension, String description )
    {
        this.extension = extension;
        this.description = description;
    }
    
    //accept all directories and all files of the configured extension
    
    public boolean accept( File f )
    {
        boolean flag = false;

        // Matching is case-sensitive on the whole path, so extension xml accepts a.xml but not
        // a.XML. Directories pass so the chooser can still open folders.
        if ( f.toString().endsWith ( "." + extension ) )
            flag = true;
        else if ( f.isDirectory() )
            flag = true;
        return flag;
    }
    
    //get the description for the File Filter
    public String getDescription()
    {
        return description;
    }
}
/*-------------------------------------- END OF FILE --------------------------------------*/
