/*
 * Status code and description returned when a trial license is returned.
 */
package com.torrerio.data;

class TrialLicReturnResponseData {

	public int code = -1;
	public String des = "";

}
