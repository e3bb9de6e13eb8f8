/*
 * Runs CloudLicense login against the StandIn server, which refuses every licence, and checks the
 * requests sent and what CloudLicenseError reports. StandIn starts once for the class, and the
 * served log is cleared before each test, so a test sees only its own requests.
 */
package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class CloudLicenseTest {
	/**
	 * Shared prefix of licence-server paths, also used by CloudLicenseLogoutTest.
	 */
	static final String LICENSE_PATH = "/api/web/v1/ilicense/license";

	@ClassRule
	public static final StandIn g_standIn = new StandIn();

	@Before
	public void clearServed() {
		StandIn.clear();
	}

	@Test
	public void loginAsksForTheFormalLicenceThenATrialAndIsRefused() throws Exception {
		// The two-argument login is expected to try a formal licence first, by an id beginning
		// "F-", then fall back to a trial; both are refused.
		assertFalse(CloudLicense.login("alice", "secret"));
		assertEquals("Get formal license context failed...", CloudLicenseError.getLastError());
		String served = StandIn.served("POST " + LICENSE_PATH + "/trial/ids?");
		assertTrue(served, served.contains("POST " + LICENSE_PATH + "/formal/ids/F-"));
		assertTrue(served, served.contains("POST " + LICENSE_PATH + "/trial/ids?"));
	}

	@Test
	public void trialOnlyLoginAsksForATrialLicenceAlone() throws Exception {
		assertFalse(CloudLicense.login("alice", "secret", true));
		String served = StandIn.served("POST " + LICENSE_PATH + "/trial/ids?");
		assertTrue(served, served.contains("POST " + LICENSE_PATH + "/trial/ids?"));
		assertFalse(served, served.contains("/formal"));
	}

	@Test
	public void listenersHearEachErrorUntilRemoved() {
		List<String> heard = new ArrayList<String>();
		List<String> heardByRemoved = new ArrayList<String>();
		CloudLicenseErrorOccurredListener listener = heard::add;
		CloudLicenseErrorOccurredListener removed = heardByRemoved::add;
		CloudLicenseError.addCloudLicenseErrorOccurredListener(listener);
		CloudLicenseError.addCloudLicenseErrorOccurredListener(removed);
		CloudLicenseError.removeCloudLicenseErrorOccurredListener(removed);
		// An empty password gets no ticket: the portal is asked at no URL.
		assertFalse(CloudLicense.login("alice", "", true));
		CloudLicenseError.removeCloudLicenseErrorOccurredListener(listener);
		// The listener that stayed must hear the connection error and then the final error, which
		// equals getLastError; the removed one hears nothing.
		assertEquals(Arrays.asList("create https connect error...", CloudLicenseError.getLastError()), heard);
		assertTrue(heardByRemoved.isEmpty());
	}

	@Test
	public void loginWithNoServerReachableFailsWithALastError() throws Exception {
		// Saved so later tests in this JVM still go through StandIn.
		String proxyPort = System.getProperty("https.proxyPort");
		// Binding and at once closing a socket gives a port with no listener, so a connection
		// through it is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			assertFalse(CloudLicense.login("alice", "secret"));
		} finally {
			System.setProperty("https.proxyPort", proxyPort);
		}
		assertTrue(CloudLicenseError.getLastError(), CloudLicenseError.getLastError().startsWith("java.net.ConnectException"));
	}
}
