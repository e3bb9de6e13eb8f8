package com.torrerio.data;

class TrialLicenseResponseResult {
	public int code = 0;
	/**
	 * Unlike the other response types, data stays null when absent.
	 */
	public TrialLicenseResponseResultData data = null;
}
