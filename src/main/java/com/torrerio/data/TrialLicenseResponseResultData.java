/*
 * Flag read from a license query result telling whether it is a trial.
 */
package com.torrerio.data;

class TrialLicenseResponseResultData {

	public boolean trial = false;

}
