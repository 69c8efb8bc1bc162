package com.sellabex.eagan.pces_demo.tracker;

import com.sellabex.eagan.pces_demo.messaging.mif.MIFMessage;
import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Receiver;
import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Sender;
import com.sellabex.eagan.pces_demo.messaging.mif.ObjectReceiverI;
import com.sellabex.eagan.pces_demo.utility.AppConfig;
import com.sellabex.eagan.pces_demo.utility.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.realtime.RealtimeThread;

/**
 * RTTracker.java
 */
public class RTTracker  {

    //states the amount of time this server has been running
    private long rcvTimeStamp = 0;
    private int counter = 1;
    private long runningTime = 0;

    //used for loop checking
    private static final long RECEIVER_SLEEP_TIME = 10; // milliseconds
    private static final long PROCESSOR_SLEEP_TIME = 10; // milliseconds

    //Number of hypothesis to send to GUI at most
    private int MAX_HYPOS_TO_SEND = AppConfig.getIntProperty("tracker.maxHyposToSend");

    //set when points arrive while there are no hypotheses yet
    private boolean noHypothesisOverride = false;

    /**
     * Written by the receiver thread and read by the processor when building the outgoing message.
     */
    volatile long sourceTimeStamp = 0;

    //hypos that are priority sorted, contains best hypos
    private SortedSet hypotheses = new TreeSet();

    //vector of hypos
    private Vector ideas = new Vector();

    private Vector newPlots = new Vector();

    //any new points thrown at the tracker (new tracks, new hypos)
    private Vector newPoints = new Vector();

    //incoming points queued by the receiver
    private Vector newXYZTs = new Vector();

    // the set of orphans that no hypotheses can latch onto.
    private Hashtable orphanTrain = new Hashtable();

    /**
     * Constructor, starts the processor and receiver threads. The processor and receiver
     * can be a RealTimeThread if the bolean is true, or a regular thread if false.
     */
    public RTTracker(boolean useRTThreads) {
        if (useRTThreads) {
            // A null parameter takes the RealtimeThread default.
            new RealtimeThread(null, null, null, null, null, new TrackReceiver()).start();
            new RealtimeThread(null, null, null, null, null, new TrackProcessor()).start();
        } else {
            // Constructing TrackReceiver registers it for contact messages before its thread
            // starts.
            new Thread(new TrackReceiver()).start();
            new Thread(new TrackProcessor()).start();
        }
    }

    /**
     * If no arguments are provided when running this tracker, the defualt (non RT thread) version
     * is run. If the argument "RTThreads=true" is added to the command line, the RT version
     * is run.
     */
    public static void main(String[] args) {
        boolean useRTThread = false;

        for (int ii = 0; ii < args.length; ii++) {
            // Matched without regard to case; any other argument is ignored.
            if (args[ii].equalsIgnoreCase("RTThreads=true")) {
                useRTThread = true;
            }
        }
        new RTTracker(useRTThread);
    }

    public static void pl(String s) {

        AppLog.debugLow(s);

    } // end pl()

    //returns current date and time string
    public static String displayDate() {
        Date today = new Date();
        // hh is a 12-hour clock and there is no AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yyyy 'at' hh:mm:ss z");
        return formatter.format(today);
    }

    /**
     * Processes the received points into hypotheses and sends the results out.
     */
    private class TrackProcessor implements Runnable {

        private MIF_Sender _mifSender = new MIF_Sender(MIFMessage.TRACK_SERVICE);

        /**
         * Computes the hypotheses. Called by a Thread or RealTimeThread.
         */
        public void run() {
            while (true) {
                try {
                    // The order matters: points are queued before spawn() consumes them, and
                    // prune() relies on the order that respond() left in ideas on the previous
                    // pass.
                    addPlots(); /// Pop off reports queue, put in new points.
                    delPlots();
                    spawn();   // Move new things over to new tracks.
                    prune();	// Remove near-duplicate tracks.
                    respond();	// Send information to external agents.
                    Thread.sleep(PROCESSOR_SLEEP_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("TrackProcessor thread died at: " + displayDate());
                    System.exit(1);
                }
            }
        }

        // Looks at newXYZT list, adds to points and orphans lists
        // Marks as orphans if there are no tracks.

        private void addPlots() {

        	//true if there are no ideas yet
            boolean nothing2DoInThisTurn = ideas.size() < 1;
            XYZT newPoint = null;
					
            // The receiver adds to newXYZTs under this same lock, so draining here cannot lose a
            // point that arrives mid-loop.
            synchronized (newXYZTs) {
                Iterator incomingPoints = newXYZTs.iterator();
                while (incomingPoints.hasNext()) {
                    newPoint = (XYZT) incomingPoints.next();
                    if (nothing2DoInThisTurn) { // No ideas yet, must be orphan.
                        noHypothesisOverride = true;  //override the fact that no hypotheses exist
                    } else {
                        // There is one or more idea to consider this point. 
                        newPoints.add(newPoint);
                    }
                    // Every point goes into orphanTrain whether or not it was queued for
                    // hypotheses. It is keyed by the point itself, so an equal point replaces the
                    // earlier entry.
                    orphanTrain.put(newPoint, newPoint); //add the point to hashtable
                    // Removing through the iterator leaves the queue empty once the loop ends.
                    incomingPoints.remove();
                }
            }
        }

        protected void delPlots() {
            Hypothesis h = null;

            for (Iterator currentIdeas = ideas.iterator(); currentIdeas.hasNext();) {
                h = (Hypothesis) currentIdeas.next();
                
                // Hypotheses that report they are finished are dropped before new points are
                // offered.
                if (h.giveUpNow(0L)) {
                    currentIdeas.remove();
                }
            }
        }

        protected void spawn() {

            int nNewPoint = newPoints.size();
            XYZT newPoint = null;
            // The iterator and the count are taken from the same newPoints, which only this thread
            // changes.
            Iterator incomingPoints = newPoints.iterator();
            boolean thisGotUsed = false;

            for (int j = 0; j < nNewPoint; j++) {
                thisGotUsed = false;
                Iterator currentIdeas = ideas.iterator();
                newPoint = (XYZT) incomingPoints.next();

                int numTimesUsed = 0;
                Hypothesis h;
                Vector usedTwiceInASameUpdate = new Vector();

                while (currentIdeas.hasNext()) {
                	
                	h = (Hypothesis) currentIdeas.next();
                    if (h.spawn(newPoint)) {
                        numTimesUsed++;
                        thisGotUsed = true;
                    }
                    // Once a second hypothesis accepts the point, later hypotheses are not offered
                    // it.
                    if (numTimesUsed > 1) {
                        break;  // stop once the point has matched more than one hypothesis
                    }
                }

                // A point no hypothesis accepted starts a new hypothesis. Later points in this
                // pass are offered to it.
                if (!thisGotUsed) {
                    ideas.add(new Hypothesis(newPoint));
                }
            }
            newPoints.clear();
            if (noHypothesisOverride) {
                noHypothesisOverride = false;
                // Every point of this pass held in orphanTrain becomes its own hypothesis.
                if (orphanTrain.size() > 0) { //if there are points in the train (e.g. unused)

                    XYZT splitMe = null;
                    //turn each point into a hypothesis
                    for (Iterator l = orphanTrain.keySet().iterator(); l.hasNext();) {
                        splitMe = (XYZT) l.next();
                        ideas.add(new Hypothesis(splitMe));
                    }

                }
            }
            orphanTrain.clear();
        }

        // Removes hypotheses that are pretty much the same as the one before them.
        protected void prune() {

                Iterator i1 = ideas.iterator();
                if (!i1.hasNext()) {
                    return;
                }
                Hypothesis h1 = (Hypothesis)i1.next();
                if (!i1.hasNext()) {
                    return;
                }
                Hypothesis h2 = (Hypothesis)i1.next();

                while (true) {
                    // Only neighbours in the current order are compared. After a match, h2 is
                    // removed and h1 is compared with the next one.
                    if (h1.prettyMuchTheSame(h2)) {
                        i1.remove(); // drop h2, keep comparing against h1
                        if (i1.hasNext()) {
                            h2 = (Hypothesis)i1.next();
                            continue;
                        }
                        return;
                    }
                    if (!i1.hasNext()) {
                        return;
                    }
                    h1 = h2;
                    h2 = (Hypothesis)i1.next();
                }
            }

        /* Sorts the hypotheses and sends the top ones to the display. */
        protected void respond() {

            int margin = ideas.size();

            if (ideas == null || margin < 1) {
                return;
            }
            Object[] oIdeas = new Object[margin];
            oIdeas = ideas.toArray(oIdeas);
            Hypothesis[] hypoArray = new Hypothesis[margin];
            // Relies on the hypotheses' natural ordering; elements that cannot be compared throw
            // here.
            Arrays.sort(oIdeas);

            // hypoArray holds the sorted ideas in reverse order
            int cnt = oIdeas.length - 1;
            int len = oIdeas.length;
            for (int i = 0; i < len; i++) {
                // hypoArray ends up in descending order, so the first entries sent are those that
                // sort highest.
                hypoArray[cnt]=(Hypothesis) oIdeas[i];
                cnt--;
            }

            ideas.clear(); //clear out the original list
            len = oIdeas.length;
            // ideas keeps the ascending order, which prune() walks on the next pass.
            for (int i = 0; i < len; i++) { // add in order into vector
                ideas.add(oIdeas[i]);
            }

            // logic here determines the amount of tracks to display.
            try {

                  // Limit the number of tracks sent out to GUI's.
                    int maxToSend = hypoArray.length;
                    // Caps the message at the configured count. A count of zero or less sends an
                    // empty message.
                    if(maxToSend > MAX_HYPOS_TO_SEND) {
                        maxToSend = MAX_HYPOS_TO_SEND;
                    }
                    ArrayList aList = new ArrayList();
                    TrackData theData;
                    Hypothesis hypothesis;

                    // Construct a TrackData object for each hypothesis and
                    // add it to the list to be sent to GUI via the mif sender.

                    for(int i =0; i < maxToSend; ++i) {
                        hypothesis = hypoArray[i];

                        XYZT xyzt = hypothesis.getTrackXYZT();

                        // The merit value, not the likelihood, is what goes into TrackData.
                        theData = new TrackData((int)hypothesis.getTrackType(), xyzt, hypothesis.getCurrentSpeed(),
                                                hypothesis.getCurrentAcceleration(), hypothesis.merit(), xyzt.getT(),
                                                (int)hypothesis.getTrackNumber(), hypothesis.getCurrentHeadingVector());
                        aList.add(theData);
                    }
                    TrackData[] outData = (TrackData[])aList.toArray(new TrackData[0]);

                    DisplayMessage msgOut = new DisplayMessage(outData);
                    msgOut.setSourceTimeStamp(sourceTimeStamp); // set source tracks own origination time.
                    _mifSender.send(msgOut);  //send message via MIFsender to GUI

                    if (rcvTimeStamp != 0) { //update the running time and counter
                        runningTime += System.currentTimeMillis() - rcvTimeStamp;
                        counter++;
                        rcvTimeStamp = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The TrackReceiver is a MIF Receiver and receives inbound contact messages.
     */
    private class TrackReceiver implements Runnable, ObjectReceiverI {

        private int msgCount = 0;

        /**
         * Registers this receiver for the contact service.
         */
        public TrackReceiver() {
            MIF_Receiver mif_rec = new MIF_Receiver(this);
            mif_rec.register(MIFMessage.CONTACT_SERVICE);
        }

        public void run() {
            // Messages arrive through receive(); this thread only idles.
            while (true) {
                try {
                    Thread.sleep(RECEIVER_SLEEP_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        /**
         * Takes the contact message that was sent and queues its point
         * for the TrackProcessor.
         */
        public void receive(Object msg) {
            try {

                msgCount++;

                // Counted and printed before the type check, so dropped messages are included.
                System.out.println("ATR message received! number of messages = " + msgCount);
                ContactMessage cMsg = (ContactMessage)msg;
                sourceTimeStamp = cMsg.getSourceTimeStamp(); // record source time stamp.
                synchronized(newXYZTs) {
                    newXYZTs.add(cMsg.getXYZT());  // Wow, just got a track!
                }
            } catch (ClassCastException cce) {
                cce.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Track receiver thread died at: " + displayDate());
                System.exit(1);
            }
        }
    }
}
