package com.sellabex.eagan.qualityConnector.config;

/**
 * One path of a Connection, with its own delay, availability and capacity.
 */
public class Path extends ConfigurationNode {
    private double capacity;

    public void setCapacity(double capacity) {
        this.capacity = capacity;
    }

} //Path
