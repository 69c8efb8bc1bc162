package com.sellabex.eagan.pces_demo.messaging;

import static org.junit.Assert.*;

import com.sellabex.eagan.Services;
import com.sellabex.eagan.pces_demo.messaging.mif.MIFMessage;
import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Receiver;
import com.sellabex.eagan.pces_demo.messaging.mif.MIF_Sender;
import com.sellabex.eagan.pces_demo.messaging.sap.FTRTEC_SAP;
import com.sellabex.eagan.pces_demo.tracker.ContactMessage;
import com.sellabex.eagan.pces_demo.tracker.DisplayMessage;
import com.sellabex.eagan.pces_demo.tracker.XYZT;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FT-RTEC messaging through FTRTEC_SAP and the native gateway stand-ins: contacts to RTTracker and
 * its tracks back, without and with the quality connector, and FTRTEC_Gateway's main. Each program
 * runs in its own process from a folder holding lm-bootstrap.properties with
 * event.channel.type=ftrtec, with TMPDIR there so that the channels are the test's own.
 */
public class FtrtecMessagingTest
{
	private static final String ROOT = new File("").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Sends contacts in high priority mode until three of RTTracker's display messages are back. */
	public static class Client
	{
		public static void main(String[] args) throws Exception
		{
			CountDownLatch back = new CountDownLatch(3);
			new MIF_Receiver(o -> { if (o instanceof DisplayMessage) back.countDown(); })
				.register(MIFMessage.TRACK_SERVICE);
			MIF_Sender contacts = new MIF_Sender(MIFMessage.CONTACT_SERVICE);
			contacts.setMode(MIF_Sender.HIGH_PRIORITY);
			for (int i = 0; i < 150 && !back.await(200, TimeUnit.MILLISECONDS); i++)
				contacts.send(new ContactMessage(new XYZT(i, 0, 0, 1000L * i)));
			System.out.println(back.getCount() == 0 ? "tracks came back" : "no tracks");
			System.exit(0);
		}
	}

	/** Builds an FT-RTEC service access point and says whether it was built. */
	public static class Build
	{
		public static void main(String[] args)
		{
			try
			{
				new FTRTEC_SAP("topic1");
				System.out.println("built");
			}
			catch (RuntimeException e)
			{
				System.out.println("not built");
			}
			System.exit(0);
		}
	}

	/** Runs a java program in dir, its output going to dir/name.log. */
	private static Process run(File dir, String name, String... args) throws Exception
	{
		List<String> command = new ArrayList<>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			ROOT + "/target/classes:" + ROOT + "/target/test-classes:" + ROOT + "/target/lib/*",
			"-Djava.library.path=" + ROOT + "/target/native"));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir)
			.redirectErrorStream(true).redirectOutput(new File(dir, name + ".log"));
		builder.environment().put("TMPDIR", dir.getPath());
		Process p = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		return p;
	}

	/** A folder holding the shipped settings with FT-RTEC, the quality connector on or off. */
	private File folder(boolean qualityConnector) throws Exception
	{
		File dir = tmp.newFolder();
		String settings = new String(Files.readAllBytes(new File(ROOT, "lm-bootstrap.properties").toPath()))
			.replaceAll("(?m)^event.channel.type=.*", "event.channel.type=ftrtec")
			.replaceAll("(?m)^use.quality.connector=.*", "use.quality.connector=" + qualityConnector);
		Files.write(new File(dir, "lm-bootstrap.properties").toPath(), settings.getBytes());
		return dir;
	}

	/** Runs RTTracker and the client in dir; returns the client's output. */
	private static String roundTrip(File dir) throws Exception
	{
		Services.start();
		Process tracker = run(dir, "tracker", "com.sellabex.eagan.pces_demo.tracker.RTTracker");
		try
		{
			Process client = run(dir, "client", Client.class.getName());
			assertTrue("client still running", client.waitFor(90, TimeUnit.SECONDS));
			return new String(Files.readAllBytes(new File(dir, "client.log").toPath()));
		}
		finally
		{
			tracker.destroy();
		}
	}

	@Test
	public void tracksComeBackAndModeReachesTheGateway() throws Exception
	{
		String out = roundTrip(folder(false));
		assertTrue(out, out.contains("tracks came back"));
		assertTrue(out, out.contains("mode 1 urgency 4 importance 4"));
	}

	@Test
	public void tracksComeBackOnceTheQoSIsSet() throws Exception
	{
		Services.start();
		Services.launch("ready", "standin.QoSSystem");
		String out = roundTrip(folder(true));
		assertTrue(out, out.contains("tracks came back"));
	}

	@Test
	public void noAccessPointIsBuiltWhenTheQualityConnectorIsOutOfReach() throws Exception
	{
		File dir = folder(true);
		File settings = new File(dir, "lm-bootstrap.properties");
		Files.write(settings.toPath(), new String(Files.readAllBytes(settings.toPath()))
			.replaceAll("(?m)^name.service.port=.*", "name.service.port=1").getBytes());
		assertTrue(run(dir, "build", Build.class.getName()).waitFor(60, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(new File(dir, "build.log").toPath()));
		assertTrue(out, out.contains("not built"));
	}

	@Test
	public void gatewayMainRegistersProducerFoo() throws Exception
	{
		File dir = folder(false);
		Process gateway = run(dir, "gateway", "com.sellabex.eagan.pces_demo.messaging.gateway.FTRTEC_Gateway");
		assertTrue(gateway.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, gateway.exitValue());
		assertTrue(new File(dir, "ftrtec/foo").isDirectory());
	}
}
