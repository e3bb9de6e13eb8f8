/*
 * Top-level formal-query response; code -1 stays unless the response sets it.
 */
package com.torrerio.data;

class FormalLicenseResponseResult {
	 public int code=-1;
	 public FormalLicenseResponseData data=null;
}
