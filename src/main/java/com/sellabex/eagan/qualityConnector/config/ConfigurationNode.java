/*
 * Identifier, delay distribution and availability shared by workstations and connections, each
 * stored as given and read back through getters. The no-argument constructor leaves id and delay
 * null and availability at 0.0, and getID has no setter.
 */
package com.sellabex.eagan.qualityConnector.config;

public class ConfigurationNode {
    private String id; //identifier
    private Dent inc_lat;
    private double avail;

    public ConfigurationNode() {
    }

    public ConfigurationNode(String id) {
        this.id = id;
    }

    public ConfigurationNode(String id, Dent delay, double avail) {
        this.id = id;
        this.avail = avail;
        this.inc_lat = delay;
    }

    public Dent getDelay() {
        return this.inc_lat;
    }

    public void setDelay(Dent delay) {
        this.inc_lat = delay;
    }

    public double getAvailability() {
        return this.avail;
    }

    public void setAvailability(double avail) {
        this.avail = avail;
    }

    public String getID() {
        return this.id;
    }

} //ConfigurationNode
