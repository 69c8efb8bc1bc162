/*
 * Checks XYZT, Track, Likelihood and Hypothesis on small hand-built tracks in the z = 0 plane. The
 * helper p() builds points, track() builds tracks, and list() drains a Track iterator so its
 * counts and values can be checked. Each expected number is worked out from the points'
 * coordinates and their times in milliseconds.
 */
package com.sellabex.eagan.pces_demo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * Rules the tracker relies on: point speed and identity, track copies and queries, scoring.
 */
public class TrackerRulesTest
{
    private static XYZT p(double x, double y, long t) {
        return new XYZT(x, y, 0., t);
    }

    private static Track track(XYZT... pts) {
        List<XYZT> v = new ArrayList<XYZT>();
        for (XYZT pt : pts) v.add(pt);
        return new Track(v);
    }

    private static List<Double> list(Iterator<Double> i) {
        List<Double> v = new ArrayList<Double>();
        while (i.hasNext()) v.add(i.next());
        return v;
    }

    @Test
    public void speedIsDistancePerSecondAndNegativeWhenNotFinite() {
        // The point (3,4) is 5 from the origin, covered in 2000 ms, which is 2.5 per second.
        assertEquals(2.5, p(0, 0, 1000).speedTo(p(3, 4, 3000)), 1e-12);
        // Zero elapsed time, time running backwards, and an infinite coordinate each give a speed
        // that is not finite, so each result is negative.
        assertTrue(p(0, 0, 1000).speedTo(p(3, 4, 1000)) < 0.);
        assertTrue(p(3, 4, 1000).speedTo(p(3, 4, 500)) < 0.);
        assertTrue(p(1. / 0., 0, 0).speedTo(p(0, 0, 1000)) < 0.);
    }

    @Test
    public void equalPointsAreOneHashtableKey() {
        Hashtable<XYZT, XYZT> h = new Hashtable<XYZT, XYZT>();
        h.put(p(1.5, -2, 7), p(1.5, -2, 7));
        // equals and hashCode fold -0. into 0., so this key is equal to the first one and the put
        // replaces its value.
        h.put(new XYZT(1.5, -2, -0., 7), p(0, 0, 0));
        assertEquals(1, h.size());
        assertFalse(p(1.5, -2, 7).equals(p(1.5, -2, 8)));
    }

    @Test
    public void dupCopiesThePoints() {
        Track t = track(p(0, 0, 0), p(1, 0, 1000));
        Track copy = t.dup();
        // Sets x, y, z, t for both copied points, four values per point.
        copy.moveTo(new double[] {5, 5, 5, 10, 6, 6, 6, 20});
        assertEquals(new XYZT(6, 6, 6, 20), copy.getCurrentLocation());
        copy.appendNode(p(9, 9, 3000));
        // The original keeps its two points and its own newest point, so dup copied the points
        // instead of sharing them.
        assertEquals(2, t.nNodes());
        assertEquals(p(1, 0, 1000), t.getCurrentLocation());
    }

    @Test
    public void removeToThisTimeAndSimilarLookAtNewestPoints() {
        Track a = track(p(0, 0, 0), p(1, 0, 1000), p(2, 0, 2000), p(3, 0, 3000));
        Track b = track(p(9, 9, 1000), p(2, 0, 2000), p(3, 0, 3000));
        // The newest two points match, but the third newest are (1,0) and (9,9), so a comparison
        // over three points fails.
        assertTrue(a.similar(b, 2));
        assertFalse(a.similar(b, 3));
        // Drops the points with t below 2000, which leaves the points at 2000 and 3000.
        a.removeToThisTime(2000);
        assertEquals(2, a.nNodes());
        assertEquals(3000L, a.getCurrentTime());
    }

    @Test
    public void iteratorsGiveLegSpeedsAndTurnDegrees() {
        // The legs are 10 east, 20 north, then (-10,20) of length sqrt(500), each taking 1 s. The
        // second turn has cross 200 and dot 400, which gives atan2(1,2).
        Track t = track(p(0, 0, 0), p(10, 0, 1000), p(10, 20, 2000), p(0, 40, 3000));
        List<Double> speeds = list(t.speedIterator());
        assertEquals(3, speeds.size());
        assertEquals(10., speeds.get(0), 1e-9);
        assertEquals(20., speeds.get(1), 1e-9);
        List<Double> angles = list(t.angleIterator());
        assertEquals(2, angles.size());
        assertEquals(90., angles.get(0), 1e-9);
        assertEquals(Math.toDegrees(Math.atan2(1, 2)), angles.get(1), 1e-9);
        assertEquals(Math.sqrt(500), t.getCurrentSpeed(), 1e-9);
    }

    @Test
    public void straightSteadyTrackIsLikelierThanZigZag() {
        // Every leg is 5 per second, within speed0, and every turn is 0 degrees, so the likelihood
        // is 1.
        Track straight = track(p(0, 0, 0), p(5, 0, 1000), p(10, 0, 2000), p(15, 0, 3000));
        Likelihood like = new Likelihood(straight);
        // Each turn here is 90 degrees, above zig0, so the score is expected to be positive but
        // tiny.
        double[] zigzag = {0, 0, 0, 0, 5, 5, 0, 1000, 10, 0, 0, 2000, 15, 5, 0, 3000};
        double zig = like.value(zigzag);
        assertEquals(1., like.likelihood(straight), 1e-12);
        assertTrue(zig > 0. && zig < 1e-3);
        // Scoring the zigzag vector with value() must not move the track the Likelihood was built
        // from.
        assertEquals(p(15, 0, 3000), straight.getCurrentLocation());
    }

    @Test
    public void hypothesisAdoptsOnlyReachablePoints() {
        Hypothesis h = new Hypothesis(p(0, 0, 0));
        // Moving 20 in one second is within speed1 = 30.
        assertTrue(h.spawn(p(20, 0, 1000)));
        // Moving 80 in the next second needs more than speed1.
        assertFalse(h.spawn(p(100, 0, 2000)));
        // This point has the same time, 1000, as the newest point, so there is no finite speed to
        // reach it.
        assertFalse(h.spawn(p(21, 0, 1000)));
        assertEquals(2, h.getPointCount());
        assertEquals(p(20, 0, 1000), h.getTrackXYZT());
    }

    @Test
    public void spawnBranchesForEachFurtherReachablePlot() {
        Hypothesis h = new Hypothesis(p(0, 0, 0));
        Vector<Hypothesis> branches = new Vector<Hypothesis>();
        Vector<XYZT> plots = new Vector<XYZT>(java.util.Arrays.asList(p(10, 0, 1000), p(0, 10, 1000)));
        // Both plots are 10 away one second later; the hypothesis takes the first plot and one
        // branch is made for the second.
        h.spawn(branches, plots, new Hashtable(), new int[2]);
        assertEquals(2, h.getPointCount());
        assertEquals(1, branches.size());
        assertEquals(2, branches.get(0).getPointCount());
        assertEquals(p(0, 10, 1000), branches.get(0).getTrackXYZT());
    }

    @Test
    public void trackWidthAndDeviationLeaveTheTurnLimits() {
        new Hypothesis(p(0, 0, 0)).setTrackCharacteristics(
            CalibrationParameters.speed0, CalibrationParameters.speed1, 25., 45., 5., 2.);
        Track turn = track(p(0, 0, 0), p(8, 0, 1000), p(16, 4, 2000));
        // The legs (8,0) and (8,4) run at 8 and sqrt(80) per second, both within speed0. The turn
        // between them is atan2(1,2), about 26.6 degrees, so the expected value is 1 minus the
        // square of that turn divided by 45.
        double expected = 1. - Math.pow(Math.toDegrees(Math.atan2(1, 2)) / 45., 2);
        assertEquals(expected, new Likelihood(turn).likelihood(turn), 1e-9);
    }
}
