package com.sellabex.eagan.pces_demo.tracker;

import java.io.Serializable;

/**
 * A point in space and time; t is in milliseconds. Points with equal coordinates are equal.
 */
public class XYZT implements Serializable
{
    public double x;
    public double y;
    public double z;
    public long t;

    public XYZT(double x, double y, double z, long t) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.t = t;
    }

    public long getT() {
        return t;
    }

    /**
     * Distance per second needed to go from this point to other. Negative when that is not
     * finite, which is whenever other is not later than this point.
     */
    public double speedTo(XYZT other) {
        double seconds = (other.t - t) / 1000.;
        if (seconds <= 0.) return -1.;
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        double speed = Math.sqrt(dx*dx + dy*dy + dz*dz) / seconds;
        if (Double.isNaN(speed) || Double.isInfinite(speed)) return -1.;
        return speed;
    }

    /**
     * Compares coordinates bit for bit after folding -0.0 into 0.0, the same way hashCode
     * does.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XYZT)) return false;
        XYZT p = (XYZT) o;
        return t == p.t && bits(x) == bits(p.x) && bits(y) == bits(p.y) && bits(z) == bits(p.z);
    }

    public int hashCode() {
        long h = bits(x);
        h = 31*h + bits(y);
        h = 31*h + bits(z);
        h = 31*h + t;
        return (int) (h ^ (h >>> 32));
    }

    private static long bits(double d) {
        return Double.doubleToLongBits(d + 0.);
    }
}
