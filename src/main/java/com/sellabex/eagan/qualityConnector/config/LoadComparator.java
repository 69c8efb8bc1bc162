package com.sellabex.eagan.qualityConnector.config;

import java.util.Comparator;

/**
 * Orders workstations by ascending currentLoad. Equal loads compare as 0.
 */
public class LoadComparator implements Comparator {

    public LoadComparator() {
    }

    public int compare(Object o1, Object o2) {
        int ret = 0;
        if ( ( (Workstation) o1).currentLoad() <
             ( (Workstation) o2).currentLoad()) ret = -1;
        else if ( ( (Workstation) o1).currentLoad() >
                  ( (Workstation) o2).currentLoad())ret = 1;
        return ret;
    }
}//EOM LoadComparator
