/*
 * Product identity fields serialized into the license request, empty by default.
 */
package com.torrerio.data;

class SoftwareInfo {
	public String name = "";
	public String productType = "";
	public String version = "";
	public String arch = "";
	public String versionDetail = "";
	public String des = "";
}
