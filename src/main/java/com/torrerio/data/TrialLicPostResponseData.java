/*
 * Payload of a license reply: user, company, license text and return id.
 */
package com.torrerio.data;

class TrialLicPostResponseData {
	public String userName = "";
	public String company = "";
	public String license = "";
	public String returnId = "";

}
