package com.sellabex.eagan;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the programs the README starts before the CORBA programs (the naming service, then the
 * event service stand-in), unless the naming service already answers; stops them when the tests end.
 */
public class Services
{
	public static final int PORT = 12809;
	private static boolean started = false;

	public static synchronized void start() throws Exception
	{
		if (started) return;
		started = true;
		if (listening()) return;
		launch(null, "-DOAPort=" + PORT, "org.jacorb.naming.NameServer");
		for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
		launch("ready", "standin.EventService", "VideoService", "ContactService", "TrackService",
			"NotificationService", "topic1", "topic2", "topic3");
	}

	/** Runs a java program on the build's class path; waits for a line containing readyWord, if any. */
	public static Process launch(String readyWord, String... args) throws Exception
	{
		List command = new ArrayList(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", "target/classes" + File.pathSeparator + "target/lib/*",
			"-Djava.library.path=target/native"));
		command.addAll(Arrays.asList(args));
		final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		long end = System.currentTimeMillis() + 20000;
		String line;
		while (readyWord != null && System.currentTimeMillis() < end && (line = out.readLine()) != null)
			if (line.contains(readyWord)) break;
		Thread drain = new Thread(() -> { try { while (out.readLine() != null); } catch (Exception e) { } });
		drain.setDaemon(true);
		drain.start();
		return p;
	}

	private static boolean listening()
	{
		try (Socket s = new Socket("localhost", PORT))
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
