/*
 * Runs RTTracker in this JVM and sends it two contact streams on the contact channel. One stream
 * steps 10 in x and 5 in y each second; the other jumps 5000 in x each second. The test then waits
 * up to 15 seconds for a display message with a track on the line x = 2y at speed sqrt(125).
 */
package com.sellabex.eagan.pces_demo.tracker;

import static org.junit.Assert.*;

import com.sellabex.eagan.Services;
import com.sellabex.eagan.pces_demo.messaging.mif.MIFMessage;
import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Receiver;
import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Sender;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Contacts in on the contact channel, tracks out on the track channel, as RTTracker runs. */
public class RTTrackerTest
{
	@Test
	public void contactsAlongALineComeOutAsATrack() throws Exception
	{
		Services.start();
		LinkedBlockingQueue out = new LinkedBlockingQueue();
		new MIF_Receiver(out::add).register(MIFMessage.TRACK_SERVICE);
		RTTracker.main(new String[] {"RTThreads=true"});
		// Gives RTTracker time to connect before any contacts go out.
		Thread.sleep(2000);
		MIF_Sender contacts = new MIF_Sender(MIFMessage.CONTACT_SERVICE, 7);
		for (int i = 0; i < 5; i++)
		{
			contacts.send(new ContactMessage(new XYZT(10 * i, 5 * i, 0, 1000L * (i + 1))));
			// Legs of 5000 per second are far above speed1, so these points cannot join a
			// hypothesis's track.
			contacts.send(new ContactMessage(new XYZT(-5000 * i, 9000, 0, 1000L * (i + 1))));
			Thread.sleep(300);
		}
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			Object o = out.poll(1, TimeUnit.SECONDS);
			if (!(o instanceof DisplayMessage)) continue;
			TrackData[] tracks = ((DisplayMessage) o).getTrackData();
			for (int i = 0; i < tracks.length; i++)
				if (tracks[i]._xyzt.x == 2 * tracks[i]._xyzt.y && tracks[i]._xyzt.y > 0
					&& Math.abs(tracks[i]._speed - Math.hypot(10, 5)) < 1e-6)
					return;
		}
		fail("no track along the line was sent");
	}
}
