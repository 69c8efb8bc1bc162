package com.sellabex.eagan.pces_demo.messaging.mif;

import static org.junit.Assert.*;

import com.sellabex.eagan.Services;
import com.sellabex.eagan.pces_demo.messaging.sap.ES_SAP;
import com.sellabex.eagan.pces_demo.messaging.sap.SapMode;
import com.sellabex.eagan.pces_demo.messaging.mif.mif_example.Foo;
import com.sellabex.eagan.pces_demo.tracker.ContactMessage;
import com.sellabex.eagan.pces_demo.tracker.XYZT;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** MIF_Sender to MIF_Receiver over the event service stand-in, as the example programs join them. */
public class EventChannelMessagingTest
{
	/**
	 * Shared by all tests; an object a test leaves unread would be the next one handed to another
	 * test's next().
	 */
	private static final LinkedBlockingQueue received = new LinkedBlockingQueue();
	private static MIF_Sender sender;

	@BeforeClass
	public static void connect() throws Exception
	{
		// Runs first so that the receiver and sender below can find topic3 through the running
		// services.
		Services.start();
		new MIF_Receiver(received::add).register("topic3");
		sender = new MIF_Sender("topic3", 4242);
	}

	private static Object next() throws Exception
	{
		// Waits at most ten seconds, so a lost message fails the test instead of hanging it.
		Object o = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing received", o);
		return o;
	}

	@Test
	public void messageArrivesStampedWithItsSource() throws Exception
	{
		sender.send(new ContactMessage(new XYZT(1, 2, 3, 4)));
		ContactMessage m = (ContactMessage) next();
		// The receiving side sees the id 4242 the sender was built with, the channel name, and a
		// receive stamp no earlier than the send stamp.
		assertEquals(4242, m.getSourceId());
		assertEquals("topic3", m.getMessageSeviceName());
		assertTrue(m.getRecvTimeStamp() >= m.getSendTimeStamp());
		assertEquals(new XYZT(1, 2, 3, 4), m.getXYZT());
	}

	@Test
	public void plainObjectsArriveAsObjectsAndForeignClassesAsBytes() throws Exception
	{
		sender.send(new Foo());
		assertTrue(next() instanceof Foo);
		// Unlike Foo, this object comes back from the channel as a byte array, not as an object.
		sender.send(new java.net.InetSocketAddress(1));
		assertTrue(next() instanceof byte[]);
	}

	@Test
	public void modeChangeRaisesTheNamedSendersPriority() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once, so log.toString() sees lines
		// while the loop polls.
		System.setOut(new PrintStream(log, true));
		try
		{
			sender.send(new Foo());
			// Removes the Foo from the queue so it is not left for another test.
			next();
			// the receiver logs the mode after it hands the object on
			for (int i = 0; i < 50 && !log.toString().contains("Sent using"); i++) Thread.sleep(100);
			// Before any mode change, sender 4242 logs I:0 U:0.
			assertTrue(log.toString().contains("Sent using I:0 U:0"));
			MIF_Sender.setMode(4242, MIF_Sender.HIGH_PRIORITY);
			// the sender switches when the mode change reaches it: send until an event shows it
			for (int i = 0; i < 50 && !log.toString().contains("Sent using I:4 U:4"); i++)
			{
				sender.send(new Foo());
				next();
				Thread.sleep(100);
			}
			assertTrue(log.toString().contains("Sent using I:4 U:4"));
		}
		finally
		{
			System.setOut(out);
		}
	}
	@Test
	public void modeChangeLowersTheNamedSendersPriority() throws Exception
	{
		// A second sender, 4343, that starts at HIGH_PRIORITY, so lowering it shows up as a
		// change.
		MIF_Sender high = new MIF_Sender("topic3", 4343, MIF_Sender.HIGH_PRIORITY);
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			MIF_Sender.setMode(4343, MIF_Sender.BEST_EFFORT);
			// the mode change message itself logs I:0 U:0: look for a send that logs only that
			String seen = "";
			for (int i = 0; i < 50 && !(seen.contains("I:0 U:0") && !seen.contains("I:4 U:4")); i++)
			{
				// Clears the captured output on each pass, so seen holds only the latest send's
				// lines.
				log.reset();
				high.send(new Foo());
				next();
				Thread.sleep(100);
				seen = log.toString();
			}
			assertTrue(seen.contains("I:0 U:0") && !seen.contains("I:4 U:4"));
		}
		finally
		{
			System.setOut(out);
			// Disconnects 4343 so it does not go on hearing mode changes after this test.
			high.disconnect();
		}
	}

	@Test
	public void aDisconnectedSenderHearsNoModeChange() throws Exception
	{
		final int[] heard = {0};
		// Counts every object delivered to receive; once the sender is disconnected the test
		// expects the count to stay 0.
		MIF_Sender gone = new MIF_Sender("topic2", 4444) {
			public void receive(Object o) { heard[0]++; }
		};
		gone.disconnect();
		MIF_Sender.setMode(4444, MIF_Sender.HIGH_PRIORITY);
		// Allows two seconds for a mode change message to arrive before the count is checked.
		Thread.sleep(2000);
		assertEquals(0, heard[0]);
	}

	@Test(expected = RuntimeException.class)
	public void aChannelNotInTheNamingServiceIsNotBuilt()
	{
		// Building an access point for a channel the naming service does not hold must throw.
		new ES_SAP("NoSuchChannel");
	}

	@Test
	public void frequencyIsTheReciprocalOfThePeriod() throws Exception
	{
		// The expected frequency for a period argument of 5000000 is 2.
		assertEquals(2., new SapMode(1, "topic3", null, 0, 0, 5000000, 0L).getFrequency(), 1e-12);
	}

	@Test
	public void priorityWithoutASchedulerIsTheImportance() throws Exception
	{
		// With null as the third argument, getPriority is expected to return the importance, 3.
		assertEquals(3, new SapMode(1, "topic3", null, 3, 3, 0, 0L).getPriority());
	}
}
