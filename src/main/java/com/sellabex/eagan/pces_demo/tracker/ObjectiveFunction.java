package com.sellabex.eagan.pces_demo.tracker;

/**
 * A real-valued function over a vector of variables.
 */
public interface ObjectiveFunction
{
    /**
     * The number of variables value() expects.
     */
    int nVars();

    /**
     * The function value at x, which must hold nVars() values.
     */
    double value(double[] x);
}
