/*
 * Packs one hypothesis's type, newest point, speed, acceleration, merit, time stamp, number and
 * heading into a serializable object for the display; the fields are package-private, so code in
 * this package reads them directly.
 */
package com.sellabex.eagan.pces_demo.tracker;

import java.io.Serializable;

/**
 * Summary of one hypothesis, as sent to the display.
 */
public class TrackData implements Serializable
{
    int _trackType;
    /**
     * Holds the given point itself rather than a copy, so a later change to that point shows here
     * too.
     */
    XYZT _xyzt;
    double _speed;
    double _acceleration;
    double _merit;
    long _timeStamp;
    int _trackNumber;
    XYZT _headingVector;

    public TrackData(int trackType, XYZT xyzt, double speed, double acceleration, double merit,
                     long timeStamp, int trackNumber, XYZT headingVector) {
        _trackType = trackType;
        _xyzt = xyzt;
        _speed = speed;
        _acceleration = acceleration;
        _merit = merit;
        _timeStamp = timeStamp;
        _trackNumber = trackNumber;
        _headingVector = headingVector;
    }
}
