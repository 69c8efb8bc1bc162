package com.sellabex.eagan.pces_demo.tracker;

/**
 * Tuning values shared by the tracker. Speeds are distance per second, angles are degrees.
 * Likelihood copies them when its class is loaded, so changes must come before that.
 */
public class CalibrationParameters
{
    /**
     * Almost-stopped speed: speeds up to this are fully likely. It matches err0, so a stationary
     * contact jittering by the largest error a second apart still looks stopped.
     */
    public static double speed0 = 10.;

    /**
     * Highest reasonable speed: likelihood falls linearly to 0 here, and Hypothesis adopts no
     * point that needs more.
     */
    public static double speed1 = 30.;

    /**
     * Turns above this many degrees are unlikely; it matches the 45 degrees Hypothesis allows.
     */
    public static double zig0 = 45.;

    /**
     * Factor for turns below zig0. At most 1 so likeAngle stays in 0..1; 1 also makes likeAngle
     * continuous at a zero turn, so rounding noise on a straight track costs nothing.
     */
    public static double zig1 = 1.;

    /**
     * Largest measurement error, in distance units.
     */
    public static double err0 = 10.;
}
