package com.torrerio.data;

class TrialLicenseResponseResult {
	public int code = 0;
	/**
	 * data stays null when the response carries none.
	 */
	public TrialLicenseResponseResultData data = null;
}
