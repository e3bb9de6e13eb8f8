/*
 * Host identity fields serialized into the license request; all default to empty strings.
 */
package com.torrerio.data;

class MachineInfo {
	public String name = "";
	public String ipAddr = "";
	public String macAddr = "";
	public String osName = "";
	public String osArch = "";
	public String des = "";
}
