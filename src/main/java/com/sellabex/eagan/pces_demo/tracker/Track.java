package com.sellabex.eagan.pces_demo.tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A time-ordered list of points, oldest first. A leg joins two neighbouring points and a turn is
 * the change of direction between two neighbouring legs.
 */
public class Track
{
    private List<XYZT> points;

    /**
     * Keeps the given points, oldest first; the list is copied but the points are shared.
     */
    public Track(List<?> nodes) {
        points = new ArrayList<XYZT>(nodes.size());
        for (Object node : nodes) {
            points.add((XYZT) node);
        }
    }

    /**
     * A copy with its own points, so moving or adding to the copy leaves this track alone.
     */
    public Track dup() {
        List<XYZT> copy = new ArrayList<XYZT>(points.size());
        for (XYZT p : points) {
            copy.add(new XYZT(p.x, p.y, p.z, p.t));
        }
        return new Track(copy);
    }

    /**
     * Adds pt as the newest point; it should be later than the current newest.
     */
    public void appendNode(XYZT pt) {
        points.add(pt);
    }

    public int nNodes() {
        return points.size();
    }

    public int getCurrentPointCount() {
        return points.size();
    }

    /**
     * The newest point.
     */
    public XYZT getCurrentLocation() {
        return points.get(points.size() - 1);
    }

    public long getCurrentTime() {
        return getCurrentLocation().t;
    }

    /**
     * Speed over the last leg, 0 with one point; negative if that leg is not finite.
     */
    public double getCurrentSpeed() {
        int n = points.size();
        if (n < 2) return 0.;
        return points.get(n - 2).speedTo(points.get(n - 1));
    }

    /**
     * Change of speed between the last two legs per second between their midpoints; 0 with fewer
     * than three points or when either leg is not finite.
     */
    public double getCurrentAcceleration() {
        int n = points.size();
        if (n < 3) return 0.;
        XYZT a = points.get(n - 3);
        XYZT b = points.get(n - 2);
        XYZT c = points.get(n - 1);
        double v1 = a.speedTo(b);
        double v2 = b.speedTo(c);
        double seconds = (c.t - a.t) / 2000.;
        if (v1 < 0. || v2 < 0. || seconds <= 0.) return 0.;
        return (v2 - v1) / seconds;
    }

    /**
     * Unit direction of the last leg, stamped with the newest time; a zero vector when there is
     * no leg or it has no length.
     */
    public XYZT getCurrentHeadingVector() {
        XYZT last = getCurrentLocation();
        int n = points.size();
        if (n < 2) return new XYZT(0., 0., 0., last.t);
        XYZT prev = points.get(n - 2);
        double dx = last.x - prev.x;
        double dy = last.y - prev.y;
        double dz = last.z - prev.z;
        double len = Math.sqrt(dx*dx + dy*dy + dz*dz);
        if (len == 0.) return new XYZT(0., 0., 0., last.t);
        return new XYZT(dx/len, dy/len, dz/len, last.t);
    }

    /**
     * Drops every point older than t; the track is left empty if all are.
     */
    public void removeToThisTime(long t) {
        for (Iterator<XYZT> i = points.iterator(); i.hasNext();) {
            if (i.next().t < t) i.remove();
        }
    }

    /**
     * True when the newest n points of both tracks are equal. Tracks shorter than n points must
     * be equal point for point.
     */
    public boolean similar(Track other, int n) {
        int mine = points.size();
        int his = other.points.size();
        if (mine < n || his < n) {
            if (mine != his) return false;
            n = mine;
        }
        for (int k = 1; k <= n; k++) {
            if (!points.get(mine - k).equals(other.points.get(his - k))) return false;
        }
        return true;
    }

    /**
     * One Double per leg, oldest first: its speed from XYZT.speedTo.
     */
    public Iterator<Double> speedIterator() {
        List<Double> speeds = new ArrayList<Double>();
        for (int k = 1; k < points.size(); k++) {
            speeds.add(Double.valueOf(points.get(k - 1).speedTo(points.get(k))));
        }
        return speeds.iterator();
    }

    /**
     * One Double per turn, oldest first: the angle in degrees (0..180) between the two legs; 0
     * when either leg has no length.
     */
    public Iterator<Double> angleIterator() {
        List<Double> angles = new ArrayList<Double>();
        for (int k = 2; k < points.size(); k++) {
            XYZT a = points.get(k - 2);
            XYZT b = points.get(k - 1);
            XYZT c = points.get(k);
            angles.add(Double.valueOf(turn(b.x - a.x, b.y - a.y, b.z - a.z,
                                           c.x - b.x, c.y - b.y, c.z - b.z)));
        }
        return angles.iterator();
    }

    /**
     * Sets point k from x[4k..4k+3] as (x, y, z, t), the time rounded to milliseconds.
     */
    public void moveTo(double[] x) {
        if (x.length != 4*points.size()) {
            throw new IllegalArgumentException("wrong number of variables");
        }
        for (int k = 0; k < points.size(); k++) {
            XYZT p = points.get(k);
            p.x = x[4*k];
            p.y = x[4*k + 1];
            p.z = x[4*k + 2];
            p.t = Math.round(x[4*k + 3]);
        }
    }

    // Angle in degrees between two vectors; atan2 of cross and dot stays accurate near 0 and 180.
    private static double turn(double ux, double uy, double uz, double vx, double vy, double vz) {
        double cx = uy*vz - uz*vy;
        double cy = uz*vx - ux*vz;
        double cz = ux*vy - uy*vx;
        double cross = Math.sqrt(cx*cx + cy*cy + cz*cz);
        double dot = ux*vx + uy*vy + uz*vz;
        if (cross == 0. && dot == 0.) return 0.;
        return Math.toDegrees(Math.atan2(cross, dot));
    }
}
