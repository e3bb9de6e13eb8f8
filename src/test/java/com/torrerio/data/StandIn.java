/*
 * A JUnit class rule. Before the class, it launches the stubs program as a child JVM and reads the
 * port from its first output line. A daemon thread then appends every later line to a shared list
 * that served polls.
 */
package com.torrerio.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * Starts stubs/CloudLicenseStandIn.java in a JVM of its own, points this JVM's proxies and trust store
 * at it, and keeps the lines it prints: one a request it serves. A test class holds it as its
 * ClassRule.
 */
class StandIn extends ExternalResource {
	private static Process g_process;
	/**
	 * Copy-on-write, so the reader thread can append while a test joins the list.
	 */
	private static final List<String> g_served = new CopyOnWriteArrayList<String>();

	@Override
	protected void before() throws IOException {
		g_process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CloudLicenseStandIn.java", "0")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(g_process.getInputStream()));
		// Blocks until the child prints its first line; if the child exits first, readLine gives
		// null and this throws NullPointerException.
		String port = out.readLine().replace("listening on port ", "");
		Thread reader = new Thread(() -> out.lines().forEach(g_served::add));
		reader.setDaemon(true);
		reader.start();
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", port);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", port);
		// The keystore holds the certificate the child serves, so HTTPS calls through the CONNECT
		// tunnel can complete their handshake.
		System.setProperty("javax.net.ssl.trustStore", "stubs/standin.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
	}

	@Override
	protected void after() {
		g_process.destroy();
	}

	static void clear() {
		g_served.clear();
	}

	/**
	 * Waits up to five seconds for the stand-in to print request, then gives all it printed since
	 * clear, a line a request.
	 */
	static String served(String request) throws InterruptedException {
		// Checks up to 50 times, 100 ms apart. On timeout it still returns what it has, so the
		// caller's assertion fails with the whole log as its message.
		for (int i = 0; i < 50 && !String.join("\n", g_served).contains(request); i++) {
			Thread.sleep(100);
		}
		return String.join("\n", g_served);
	}
}
