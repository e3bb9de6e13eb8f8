/*
 * Top-level JSON payload that pairs the machine description with the software description.
 */
package com.torrerio.data;

class LicensePostParams {
	public MachineInfo machine = new MachineInfo();
	public SoftwareInfo software = new SoftwareInfo();

}
