package com.sellabex.eagan.pces_demo.tracker;

import com.sellabex.eagan.pces_demo.utility.AppLog;

import java.util.Iterator;

// Indicates the likelihood 0->1 of speed and turn along a track.

public class Likelihood implements ObjectiveFunction {

    
	private static boolean testing = false; // sometimes true to show a few problem cases as they arise.
	private static boolean verbose = false; // more detail sometimes, overlapping with testing.
	/**
	 * Static fields: a change made through any instance applies to every Likelihood.
	 */
	private static boolean debugging = testing && verbose;

	private static double almostStoppedSpeed = CalibrationParameters.speed0;		// slowest reasonable speed.
	private static double maxSpeed = CalibrationParameters.speed1;			// highest reasonable speed.
	private static double bigTurns = CalibrationParameters.zig0;				// turn angles above this are unlikely.
	private static double smallerTurns = CalibrationParameters.zig1;			// small turn angles may result from measurement error.

	//  BEGIN Stuff to map track object to function over a vector space.

	Track track;			// Actual track of interest.
	Track testTrack;			// Track to be used for calculations.
	/**
	 * For a 3-node track, nCoords is 12.
	 */
	int nCoords;			// number of variables (nNodes*4) where 4 is the
						// dimension off space-time.
	
	Likelihood(Track track){
		
		this.track = track;
		// Scoring works on this copy, so moving nodes in value() leaves the caller's track as it
		// was.
		testTrack = track.dup();
		nCoords = track.nNodes()*4;
	}

	// For adjusting track characteristics
	void setCharacteristics(double speed0, double speed1, double zig0, double zig1){
		
		// These fields are static, so this changes scoring for every Likelihood, not just this
		// one.
		this.almostStoppedSpeed = speed0;
		this.maxSpeed = speed1;
		this.bigTurns = zig0;
		this.smallerTurns = zig1;
	}

	//  END Stuff to map track object to function over a vector space.
	
	double x = CalibrationParameters.speed0;

	/**
	 * The result is the product of one factor per speed and one per turn angle, each in 0..1. A
	 * single zero factor makes the whole track zero.
	 */
	double likelihood(Track track){

		if(testing)pl("Entering likelihood");
		
		double liky = 1.;		// initialize liky to unity for product.
		double testLiky;		// for testing purposes.

		// Tracks under three nodes get a fixed 0.001 without any speed or angle being examined.
		if(track.nNodes() < 3){			// handle tracks with too few nodes
			liky = 0.001;
			if(debugging)pl("One node track ****************");

			return liky;
		}
		if(debugging)pl("" + track.nNodes() + "  node track ****************");

		if(debugging)pl("Before speed calculation " + liky);
		for (Iterator i = track.speedIterator(); i.hasNext();){
			liky *=likeSpeed(((Double)i.next()).doubleValue());
		}

		if(testing && liky <= 1.e-7){

			for (Iterator i = track.speedIterator(); i.hasNext();){
				liky *=likeSpeed(((Double)i.next()).doubleValue());
				pl("speed likelihood: " + liky);
			}
		}
		testLiky = liky;
		
		if(debugging)pl("hmm Likelyhood based upon speed is: " + liky);

		for (Iterator i = track.angleIterator(); i.hasNext();){
			liky *=likeAngle(((Double)i.next()).doubleValue());
		}

		if(testing && liky <= 1.e-7){

			pl("&&hmm&&& likelihood: " + liky);
			// Restart from the speed-only product so each angle factor can be logged as it is
			// applied.
			liky = testLiky;
			pl("&&hmm speed likelihood: " + liky);
			for (Iterator i = track.angleIterator(); i.hasNext();){
				liky *=likeAngle(((Double)i.next()).doubleValue());
				pl("angle likelihood: " + liky);
			}
		}

		return liky;

	}
	
	// These next functions are for mapping the track objects to real functions.
	
	public int nVars() {
		return nCoords;
	}
	
	// This basically computes the likelihood value given a vector
	// of coordinates (x,y,z,t)1,(x,y,z,t)2 ...
	
	public double value (double [] x) {
		if (x.length != nCoords) {
			throw new IllegalArgumentException("wrong number of variables");
		}
		// Require values to be ordered by time.
		for (int i=7; i<nCoords; i+=4) {
			if (x[i-4] >= x[i]) return 0.;
		}
		// The track is moved to the candidate coordinates before scoring.
		testTrack.moveTo(x);
		return likelihood (testTrack);
	}

	// Various functions describing the likelihood of speed, angle, error.
	// All return likelihood in range 0->1, 0 = totally unlikely, 1 = totally likely.

	protected double likeSpeed(double s) {
		
		if(debugging)pl("likeSpeed coming in is: " + s);

		if (s < 0.) return 0.;
		if (s <= almostStoppedSpeed) return 1.;			// minimum acceptable speed.
		if (s >= maxSpeed) return 0.;
		// Linear fall to 0 at maxSpeed. With almostStoppedSpeed 10, maxSpeed 30 and s 20, this
		// gives 10/20 = 0.5.
		return (maxSpeed-s)/(maxSpeed-almostStoppedSpeed);
	}

	protected double likeAngle(double angle) {
		
		// Turns beyond bigTurns in either direction get a small floor rather than zero, so one
		// sharp turn does not zero the whole product.
		if (Math.abs(angle)>bigTurns) return 1.e-3;
		// An exact zero returns 1, not smallerTurns.
		if (angle == 0) return 1.;
		angle /= bigTurns;			// Get it into 0-1 range.
		angle *= angle;
		// Quadratic fall-off: a turn of half bigTurns gives smallerTurns*(1-0.25) =
		// 0.75*smallerTurns.
		return smallerTurns*(1.-angle);
	}

	protected static double likeError(double err) {
		if (err > CalibrationParameters.err0) return 0.;
		// Linear from 1 at zero error to 0 at err0; an error of half err0 gives 0.5.
		return 1.-(err/CalibrationParameters.err0);
	}
	
	
	public static void pl(String s){
		
		AppLog.debugLow(s);
		
	}	// end pl()
		
}
