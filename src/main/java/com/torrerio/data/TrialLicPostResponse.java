/*
 * Reply to a license post, with status code, description and payload data.
 */
package com.torrerio.data;

class TrialLicPostResponse {
	public int code = -1;
	public String des = "";
	public TrialLicPostResponseData data = new TrialLicPostResponseData();
}
