/*
 * Response to a license request, deserialized by Genson; any code other than 0 is treated as
 * failure.
 */
package com.torrerio.data;

class FormalLicPostResponse {
	public int code=-1;
	public String des="";
	public FormalLicPostResponseData data=null;
}
