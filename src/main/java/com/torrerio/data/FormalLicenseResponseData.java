/*
 * Payload of a formal-license query; licenseCount and licenses are read.
 */
package com.torrerio.data;

import java.util.List;

class FormalLicenseResponseData {
	public  Boolean formal=false;
	public int licenseCount=0;
	public List<FormalLicenseResponseLicInfo> licenses=null;
}
