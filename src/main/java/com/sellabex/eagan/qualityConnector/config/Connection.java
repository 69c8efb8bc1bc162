/*
 * Links two workstations through a list of paths. The id, delay and availability accessors below
 * read and write the first path, not the inherited fields. That makes the path at index 0 stand
 * for the whole connection.
 */
package com.sellabex.eagan.qualityConnector.config;

import java.util.Vector;

public class Connection extends ConfigurationNode {

    private Vector endPoints; //2 Workstations
    private Vector paths;
    private Path lnkConnection;

    public Connection() {
        endPoints = new Vector();
        paths = new Vector();
    }

    public Connection(Vector endPoints, Vector paths) {
        this.endPoints = endPoints;
        this.paths = paths;
    }

    /**
     * paths may be null here; addPath creates the Vector on first use, so new Connection(w1, w2,
     * null) followed by one addPath holds exactly one path.
     */
    public Connection(Workstation src, Workstation dest, Vector paths) {
        endPoints = new Vector();
        endPoints.addElement(src);
        endPoints.addElement(dest);
        this.paths = paths;
    }

    public Vector getEndPoints() {
        return this.endPoints;
    }

    public Vector getPaths() {
        return this.paths;
    }

    public void addPath(Path p) {
        if (paths == null) paths = new Vector();
        paths.addElement(p);
    }

    /**
     * These accessors need at least one path: with an empty Vector get(0) throws an index
     * exception, and with null paths a NullPointerException.
     */
    public String getID() {
       return ((Path)paths.get(0)).getID();
    }
    public void setDelay(Dent delay) {
       ((Path)paths.get(0)).setDelay(delay);
    }
    public double getAvailability() {
       return ((Path)paths.get(0)).getAvailability();
    }
    public Dent getDelay() {
       return ((Path)paths.get(0)).getDelay();
    }
    public void setAvailability(double avail) {
       ((Path)paths.get(0)).setAvailability(avail);
    }

} //Connection
