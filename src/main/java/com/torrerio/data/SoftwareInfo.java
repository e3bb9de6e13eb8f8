package com.torrerio.data;

class SoftwareInfo {
	/**
	 * Default "" keeps unset fields out of the JSON as null.
	 */
	public String name = "";
	public String productType = "";
	public String version = "";
	public String arch = "";
	public String versionDetail = "";
	public String des = "";
}
