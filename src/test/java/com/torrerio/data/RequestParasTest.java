/*
 * Parses the JSON from RequestParas.buildGetLicensePost with Genson and checks the fixed product
 * type and version, the version detail from the data_resources bundle, and this machine's host
 * name and OS name.
 */
package com.torrerio.data;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.ResourceBundle;

import org.junit.Test;

import com.owlike.genson.Genson;

public class RequestParasTest {

	@Test
	public void buildGetLicensePostDescribesThisMachineAndTheProduct() throws Exception {
		LicensePostParams params = new Genson().deserialize(RequestParas.buildGetLicensePost(), LicensePostParams.class);
		assertEquals("60000", params.software.productType);
		assertEquals("8C", params.software.version);
		assertEquals(ResourceBundle.getBundle("com.torrerio.data.data_resources").getString("Global_ProductionVersion"),
				params.software.versionDetail);
		assertEquals(InetAddress.getLocalHost().getHostName(), params.machine.name);
		assertEquals(System.getProperty("os.name"), params.machine.osName);
	}
}
