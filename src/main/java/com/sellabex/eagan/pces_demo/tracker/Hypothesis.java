/*
 * Represents a candidate track for the tracker. It holds a Track of XYZT points, a Likelihood
 * scorer with a cached result, and a track number drawn from a static counter. spawn adopts new
 * plots reachable within maxspeed: the first is appended here, and each later one is forked into a
 * new Hypothesis. giveUpNow ages tracks out and prunes their old points. merit turns the
 * likelihood into a per-node score, and compareTo orders hypotheses by it. Every change to the
 * track must clear likelihoodIsClean so that the cached likelihood is recomputed.
 */
package com.sellabex.eagan.pces_demo.tracker;

import com.sellabex.eagan.pces_demo.utility.AppLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A candidate track hypothesis; hypotheses are ordered by their merit.
 */
public class Hypothesis
implements Comparable
{

   /**
    * debugging is true only when both testing and verbose are true. testing alone enables some of
    * the spawn trace messages.
    */
   private boolean testing   = false;  // put in print statements allowed
   private boolean verbose   = false;
   private boolean debugging = testing && verbose;


   /**
    * Shared by all instances. Each constructor takes the current value as its track number and
    * then increments it, so numbers start at 0 and follow construction order.
    */
   private static long trackNumberPool = 0L;
   // incremented by each constructor
   private static long AgeOutTime     =     2000;
   /**
    * Twice AgeOutTime, so 4000 in the same time units as the track's points. giveUpNow uses both
    * values.
    */
   private static long AgedPointTime  =  2*AgeOutTime;
   /**
    * merit divides the score of a stationary track by this value.
    */
   private static double NotMovingPenalty =   4.;


   /**
    * Defaults come from CalibrationParameters. setTrackCharacteristics replaces them and passes
    * the speed and angle limits on to the likelihood.
    */
   protected double almoststoppedspeed = CalibrationParameters.speed0;
   protected double maxspeed           = CalibrationParameters.speed1;
   protected double maxacceleration    = 25.;
   protected double maxanglechange     = 45.; // maximum - we really should squeeze this down
   protected long trackType = 0L; // default to start with
   protected long trackNumber;
   protected Track track;
   protected Likelihood likelihood;
   /**
    * The cached result of likelihood(). It is valid only while likelihoodIsClean is true, and
    * every append to the track clears that flag.
    */
   protected double likelihoodValue;
   protected boolean likelihoodIsClean;

   /**
    * Appends newpt to the copy made by pretrack.dup(). With a null pretrack, the track holds only
    * newpt. The likelihood is computed on first use.
    */
   public Hypothesis(XYZT newpt, Track pretrack)
   {
      if (debugging) pl("Entering Hypothesis (newspot,track) constructor");
      trackNumber = trackNumberPool;
      trackNumberPool += 1L;
      if (pretrack != null) {
          if (debugging) pl("The spawned track was not null");
          track       = pretrack.dup();
          track.appendNode(newpt);
      } else {
          if (debugging) pl("The spawned track was null!");
         List v = new ArrayList();
         v.add(newpt);
         track = new Track( v);
      }
      likelihood = new Likelihood( track );
      likelihoodIsClean = false;
      if (debugging) { pl("Successfully constucted the hypothesis"); }
   }

   /**
    * Unlike the other constructor, this one computes and caches the likelihood straight away.
    */
   public Hypothesis(XYZT newpt)
   {
      if (debugging) pl("Entering orphan XYZT Hypothesis constructor");
      trackNumber = trackNumberPool;
      trackNumberPool += 1L;
      List v = new ArrayList();
      v.add(newpt);
      track       = new Track( v );

      likelihood = new Likelihood( track );
      likelihoodIsClean = false;
      likelihood();
      if (debugging) { pl("Successfully constucted the orphan hypothesis"); }

   }

   public long getTrackNumber() { return trackNumber; }
   public long getTrackType()   { return trackType; }
   public void setTrackType( long ptrackType) { trackType = ptrackType; }

   public XYZT getTrackXYZT() {
      return track.getCurrentLocation();
   }

   public XYZT getCurrentHeadingVector() {
      return track.getCurrentHeadingVector();
   }

   public double getCurrentSpeed()
   {
      return track.getCurrentSpeed();
   }

   public double getCurrentAcceleration()
   {
      return track.getCurrentAcceleration();
   }

   public int getPointCount() { return track.getCurrentPointCount(); }

   /**
    * Package-private. Of these values, only the speed and angle limits reach the likelihood,
    * together with CalibrationParameters.zig1.
    */
   void setTrackCharacteristics(
      double almoststoppedspeed, double maxspeed,
      double maxacceleration, double maxanglechange,
      double trackwidth,
      double nominalsd  )
   {
      this.almoststoppedspeed = almoststoppedspeed;
      this.maxspeed = maxspeed;
      this.maxacceleration = maxacceleration;
      this.maxanglechange = maxanglechange;
      likelihood.setCharacteristics(
		     almoststoppedspeed, maxspeed, maxanglechange, CalibrationParameters.zig1
		     );
   }

   /**
    * Returns true when the last point is more than AgeOutTime old. Otherwise it prunes and returns
    * false. For example, with the last point at 10000 and now at 11500, 1500 is not over 2000, so
    * the track is asked to remove up to time 7500.
    */
   public boolean giveUpNow( long now) {
      if (debugging) pl("Entering giveUpNow");
      if (now - track.getCurrentTime() > AgeOutTime) return true;
      track.removeToThisTime( now - AgedPointTime);
      return false;
   }

   /**
    * Recomputes the likelihood only when the cache is dirty.
    */
   public double likelihood()
   {
      if (!likelihoodIsClean ) {
	  likelihoodValue = likelihood.likelihood( track);
	  likelihoodIsClean = true;
      }
      return likelihoodValue;
   }

   public double merit() // returns double value -- scored merit of the hypothesis.
   {
      if (debugging) pl("Entering Merit w track number" +trackNumber);
      // For example, 3 nodes give a divisor of 5.
      int tracksize = 2*track.nNodes()-1;
      double tempLikelihood = this.likelihood();
      if (debugging) pl("My likelyhood is: " + tempLikelihood);
      // Very unlikely tracks score 0 before the log is taken, which also keeps a zero likelihood
      // out of Math.log.
      if(  tempLikelihood < 2.e-7) {
         if (debugging) pl("I am going to zero this guy!");
         return 0;
      }
      // This is the negative log-likelihood per weighted node. For example, a likelihood of 0.001
      // over 3 nodes gives 6.908 / 5 = 1.38.
      double patternscore = -Math.log(this.likelihood()) / tracksize;

      if (debugging) pl("My loglikelyhood is: " + (-Math.log(this.likelihood())));

      //at this point we have a score for laziness
      // but we want a fine score,
      // so: divide the score by a scale of moving/not moving

      double speed = this.getCurrentSpeed();
      // A stationary track's score is divided by 4, so 1.38 becomes 0.345. A negative speed scores
      // 0.
      if ( speed < 0.000001) {
         if ( speed < 0.0) {
            patternscore = 0.0;
            if (debugging) pl("WARP -9 Engage");
         }
         else {
            patternscore /= NotMovingPenalty;
            if (debugging) pl("SNAIL TARGET");
         }
      }


      return patternscore ;
   }

   /**
    * Walks newPlots in order, with noOfAssignments indexed the same way, so that array must be at
    * least as long as newPlots. A plot is skipped if its count is already 3 or if its speed from
    * the track's last point is negative or over maxspeed. The first accepted plot is appended to
    * this hypothesis. Each later accepted plot becomes a new Hypothesis added to hypotheses. Every
    * accepted plot's count is incremented, and the plot is removed from unassignedPlots.
    */
   public void spawn(
      Vector hypotheses,
      Vector newPlots,
      Hashtable unassignedPlots, int[] noOfAssignments)
   {
      if (debugging) pl("Entering Hypotheses.spawn (,,)");
      if (debugging) pl("The size of track is: " + track.nNodes());
      if (debugging) pl("The size of newplots is: " + newPlots.size() );
      int plotIndex = -1;
      boolean treeSpawned = false;
      Iterator iter = newPlots.iterator();
      if (!iter.hasNext()) {
         if (debugging) pl("No one to spawn with :( ");
         return;
      }

      XYZT lastPointInTrack = track.getCurrentLocation();

      // Taken before the loop, so it is made before this track gains its first adopted plot. Each
      // spawned hypothesis starts from this copy.
      Track adopteeTrack = track.dup();

      while (iter.hasNext()) {
	 XYZT adoptablePoint = (XYZT) iter.next();
	 ++plotIndex;
	 if ( noOfAssignments[plotIndex] == 3 )
	    continue;

	 // A negative result is rejected along with speeds over maxspeed.
	 double speedNeeded = lastPointInTrack.speedTo( adoptablePoint);
	 if ( speedNeeded > this.maxspeed  || speedNeeded < 0.) {
						// bogus sign if not finite speed!
            if ( testing ) {
               pl("Spawn NOT Adopt point %%%%%%%%%%");
               if ( speedNeeded >= 0.) {
                  pl( trackNumber + "Too much speed " + speedNeeded);
                  pl(  trackNumber + " adoptable point "
                       + " the x " + adoptablePoint.x
                       + " the y " + adoptablePoint.y
                       + " the t " + adoptablePoint.t);
                  pl(  trackNumber + " lastPointInTrack point "
                       + " the x " + lastPointInTrack.x
                       + " the y " + lastPointInTrack.y
                       + " the t " + lastPointInTrack.t
						    );
               }
               else
                  pl(trackNumber + "Negative speed");
            }
	 } else {
	    if ( !treeSpawned) {
	       this.track.appendNode(adoptablePoint);
	       likelihoodIsClean = false;
	       treeSpawned = true;
               noOfAssignments[plotIndex]++;
	       if (debugging) pl( trackNumber
				  + " Assimilated point "
				  + "the x" + adoptablePoint.x
				  + "the y" + adoptablePoint.y);
	    } else {
	       hypotheses.add(new Hypothesis(adoptablePoint, adopteeTrack));
               noOfAssignments[plotIndex]++;
	       if ( testing) {
		  pl( trackNumber
		      + " Spawned hypo " + "the x "
		      + adoptablePoint.x + "the y " + adoptablePoint.y
		      + "the t " + adoptablePoint.t
		      );
	       }
	    } // if tree substantiated or not
	    // we've used it, no-one else can
	    if ( unassignedPlots.containsKey( adoptablePoint ) ) {
	       if (debugging) pl("Size is " + unassignedPlots.size());
	       unassignedPlots.remove( adoptablePoint);
	       if (debugging) pl("After remove size is " +
				 unassignedPlots.size() );
	    } else {
	       if (debugging) pl("What! Could not find child in list");
	       if (debugging) pl("Size is " + unassignedPlots.size());
	    }
	    unassignedPlots.remove(adoptablePoint);
	    continue;
	 } // if we can adopt
      }  // loop through children

      if (debugging) pl("The size of track is: " + track.nNodes());
      return;
   }

   /**
    * Single-plot form. If newPlot's speed from the last point is between 0 and maxspeed, it is
    * appended, the cached likelihood is cleared, and the method returns true. Otherwise it returns
    * false and the track is unchanged. No assignment counts or spawned hypotheses are involved.
    */
   public boolean spawn( XYZT newPlot) {
      if (debugging) pl("Entering Hypotheses.spawn (,,)");
      if (debugging) pl("The size of track is: " + track.nNodes());
      boolean hasBeenAdded = false;
      XYZT lastPointInTrack = track.getCurrentLocation();
      double speedNeeded = lastPointInTrack.speedTo( newPlot);
      if ( speedNeeded > this.maxspeed  || speedNeeded < 0.) {
						// bogus sign if not finite speed!
	 if (debugging) {
	    pl("Spawn NOT Adopt point %%%%%%%%%%");
	    if ( speedNeeded >= 0.) {
	       pl(trackNumber + "Too much speed " + speedNeeded);
	       pl(  trackNumber + " adoptable point "
		    + " the x " + newPlot.x
		    + " the y " + newPlot.y
		    + " the t " + newPlot.t);
	       pl(  trackNumber + " lastPointInTrack point "
		    + " the x " + lastPointInTrack.x
		    + " the y " + lastPointInTrack.y
		    + " the t " + lastPointInTrack.t
                  );
	    }
	    else
	       pl(trackNumber + "Negative speed" );
	 }
	 return hasBeenAdded;
      } else {
	 this.track.appendNode(newPlot);
	 likelihoodIsClean = false;
	 hasBeenAdded = true;
	 if ( testing) {
	    pl( trackNumber + " Adopted point "
		+ "the x " + newPlot.x
		+ "the y " + newPlot.y
		+ "the z " + newPlot.z
		+ "the t " + newPlot.t);
	 }
      }
      if (debugging) pl("The size of track is: " + track.nNodes());
      return hasBeenAdded;
   }

   /**
    * Delegates to Track.similar, passing 2 as the second argument.
    */
   public boolean prettyMuchTheSame(Hypothesis other) {
      return track.similar( other.track, 2);
   }



   /**
    * Orders hypotheses by merit in ascending order. The likelihood cache means repeated
    * comparisons do not recompute unchanged tracks.
    */
   public int compareTo(Object ptrOtherHypo) {
      if (debugging) pl("Entering compareTo");
      double myMerit = this.merit();
      double hisMerit = ((Hypothesis)ptrOtherHypo).merit();
      if ( myMerit < hisMerit) return -1;
      if ( myMerit > hisMerit) return  1;
      return 0;
   }

   /**
    * Sends trace output to AppLog.debugLow.
    */
   public static void pl( String s)
   {
      AppLog.debugLow(s);
   }

}
