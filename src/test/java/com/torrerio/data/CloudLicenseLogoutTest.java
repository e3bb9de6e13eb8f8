/*
 * Checks that logout without any earlier login returns false, yet still signs in with a service
 * ticket and sends the request that returns the trial licence.
 */
package com.torrerio.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * In a JVM of its own (surefire's reuseForks is off), so that logout starts with no session.
 */
public class CloudLicenseLogoutTest {

	@ClassRule
	public static final StandIn g_standIn = new StandIn();

	@Test
	public void logoutSignsInAndAsksToReturnTheLicence() throws Exception {
		assertFalse(CloudLicense.logout("alice", "secret"));
		// Waits for the return request, the last one expected, so the sign-in line before it is
		// already in the log.
		String served = StandIn.served("PUT " + CloudLicenseTest.LICENSE_PATH + "/trial/ids/returns/ids/");
		assertTrue(served, served.contains("GET /shiro-cas?ticket=ST-"));
		assertTrue(served, served.contains("PUT " + CloudLicenseTest.LICENSE_PATH + "/trial/ids/returns/ids/"));
	}
}
