/*
 * Stand-in for the real-time JVM's RealtimeThread, which can't be had here: the six-argument
 * constructor RTTracker calls, running the Runnable as a plain thread with no real-time scheduling.
 */
package javax.realtime;

public class RealtimeThread extends Thread
{
    public RealtimeThread(Object scheduling, Object release, Object memory, Object area,
                          Object group, Runnable logic)
    {
        super(logic);
    }
}
